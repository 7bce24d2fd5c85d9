package es.drabenor.seguridadvial;

import static es.drabenor.seguridadvial.Pantalla.titulo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.drabenor.seguridadvial.data.Data;
import es.drabenor.seguridadvial.datamodel.Country;
import es.drabenor.seguridadvial.stubs.Phone;

/** Normativas europeas: la lista de países y los cinco límites del elegido. */
@RunWith(RobolectricTestRunner.class)
public class NormativaTest {

	/** El texto que se ve bajo la etiqueta dada. */
	private static String bajo(String etiqueta) {
		// The label is found by its text. The value is its next sibling under the same parent, so
		// the layout must keep each value right after its label.
		View v = Phone.busca(Phone.ventana(), null, etiqueta);
		ViewGroup padre = (ViewGroup) v.getParent();
		return ((TextView) padre.getChildAt(padre.indexOfChild(v) + 1)).getText().toString();
	}

	@Test
	public void tocarUnPaisMuestraSusCincoLimites() throws Exception {
		Phone.abre();
		Phone.paso("menu:home");
		Phone.paso("tap:Utilidades");
		Phone.paso("tap:Normativas europeas");
		assertEquals("Normativas", titulo());
		for (String pais : new String[] { "Alemania", "Francia", "Italia", "Portugal", "Reino Unido" })
			assertNotNull(pais, Phone.busca(Phone.ventana(), null, pais));

		// Francia: en autopista 130 (road en los datos) y en carretera 80 (highway)
		Phone.paso("tap:Francia");
		assertEquals("Francia", titulo());
		assertEquals("50 km/h", bajo("Ciudad"));
		assertEquals("130 km/h", bajo("Autopistas y autovías"));
		assertEquals("80 km/h", bajo("Carreteras"));
		assertEquals("F", bajo("Distintivo del país"));
		assertEquals("0,5 gr/l", bajo("Tasa de alcohol"));
	}

	/** Una descarga fallida (un país del que el servidor no tiene límites) avisa y vuelve a la lista. */
	@Test
	public void unaDescargaFallidaAvisaYVuelveALaLista() throws Exception {
		Phone.abre();
		Country sinLimites = new Country();
		sinLimites.setId("XX");
		sinLimites.setName("Atlántida");
		// Added to the list already loaded at startup, so Normativas shows the country without
		// downloading. The server has no limits for "XX".
		Data.mCountries.add(sinLimites);
		Phone.paso("menu:home");
		Phone.paso("tap:Utilidades");
		Phone.paso("tap:Normativas europeas");
		Phone.paso("tap:Atlántida");
		assertNotNull(Phone.busca(Phone.ventana(), null, "No se ha podido realizar la conexión"));
		Phone.paso("tap:Aceptar");
		// After Aceptar the country list stays on screen under the same title.
		assertEquals("Normativas", titulo());
		assertNotNull(Phone.busca(Phone.ventana(), null, "Francia"));
	}

	/** Atrás mientras fallan los límites no avisa (ni falla); tras salir de la app mientras fallan los países, al volver avisa. */
	@Test
	public void irseMientrasFallaUnaDescarga() throws Exception {
		Phone.abre();
		Phone.paso("menu:home");
		Phone.paso("tap:Utilidades");
		Phone.paso("tap:Normativas europeas");
		Pantalla.retieneDescargas();
		Phone.paso("tap:Francia");
		// Leaves before the held limits download runs. The network goes off next, so that download
		// fails after leaving.
		Phone.paso("back");
		Phone.paso("net:off");
		Pantalla.sueltaDescargas();
		assertEquals("Normativas", titulo());
		// No error dialog appears, because the screen that asked for the limits is gone.
		assertNull(Phone.busca(Phone.ventana(), null, "No se ha podido realizar la conexión"));

		Phone.paso("back");
		// Clearing the countries forces them to be downloaded again. The network is still off, so
		// that download fails.
		Data.mCountries = null;
		Pantalla.retieneDescargas();
		Phone.paso("tap:Normativas europeas");
		Pantalla.saleDeLaApp();
		Pantalla.sueltaDescargas();
		Pantalla.vuelveALaApp();
		assertNotNull(Phone.busca(Phone.ventana(), null, "No se ha podido realizar la conexión"));
		// Sin la espera de la descarga encima: Aceptar vuelve a Utilidades
		Phone.paso("tap:Aceptar");
		assertEquals(Phone.actual.getWindow().getDecorView(), Phone.ventana());
		// A failure of the country list goes back to Utilidades, unlike the limits failure, which
		// stays on Normativas.
		assertEquals("Utilidades", titulo());
	}
}
