package es.drabenor.seguridadvial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.drabenor.seguridadvial.stubs.Phone;

/** Normativas europeas: la lista de países y los cinco límites del elegido. */
@RunWith(RobolectricTestRunner.class)
public class NormativaTest {

	/** El texto que se ve bajo la etiqueta dada. */
	private static String bajo(String etiqueta) {
		View v = Phone.busca(Phone.ventana(), null, etiqueta);
		ViewGroup padre = (ViewGroup) v.getParent();
		return ((TextView) padre.getChildAt(padre.indexOfChild(v) + 1)).getText().toString();
	}

	@Test
	public void tocarUnPaisMuestraSusCincoLimites() throws Exception {
		MainMenuActivity main = (MainMenuActivity) Phone.abre();
		Phone.paso("menu:home");
		Phone.paso("tap:Utilidades");
		Phone.paso("tap:Normativas europeas");
		assertEquals("Normativas", MenuLateralTest.titulo(main));
		for (String pais : new String[] { "Alemania", "Francia", "Italia", "Portugal", "Reino Unido" })
			assertNotNull(pais, Phone.busca(Phone.ventana(), null, pais));

		// Francia: en autopista 130 (road en los datos) y en carretera 80 (highway)
		Phone.paso("tap:Francia");
		assertEquals("Francia", MenuLateralTest.titulo(main));
		assertEquals("50 km/h", bajo("Ciudad"));
		assertEquals("130 km/h", bajo("Autopistas y autovías"));
		assertEquals("80 km/h", bajo("Carreteras"));
		assertEquals("F", bajo("Distintivo del país"));
		assertEquals("0,5 gr/l", bajo("Tasa de alcohol"));
	}
}
