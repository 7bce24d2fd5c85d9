package es.drabenor.seguridadvial;

import static es.drabenor.seguridadvial.Pantalla.texto;
import static es.drabenor.seguridadvial.Pantalla.titulo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;

import es.drabenor.seguridadvial.stubs.Phone;

/** Rutas guardadas: guardar con nombre, listar, abrir, renombrar y borrar; todo queda en las preferencias. */
@RunWith(RobolectricTestRunner.class)
public class RutasGuardadasTest {

	@Test
	public void guardaListaRenombraYBorraLaRuta() throws Exception {
		Activity main = RutaTest.calculaRuta("Madrid", "Toledo");

		// Sin nombre no se guarda, y el diálogo sigue ahí para escribirlo.
		Phone.paso("menu:guardar_ruta");
		Phone.paso("tap:Aceptar");
		assertEquals("El nombre de la ruta no puede estar vacío", ShadowToast.getTextOfLatestToast());
		// Nothing may reach the preferences when the name is empty.
		assertEquals(0, rutas(main).length());

		// The dialog is still open, so the name goes into its editText1.
		Phone.paso("type:editText1=Al trabajo");
		Phone.paso("tap:Aceptar");
		assertEquals("Ruta guardada", ShadowToast.getTextOfLatestToast());
		JSONObject ruta = rutas(main).getJSONObject(0);
		assertEquals("Al trabajo Madrid Toledo", ruta.getString("nombre") + " " + ruta.getString("origen") + " " + ruta.getString("destino"));
		// Routes are stored with latOrigen, lngOrigen, latDestino and lngDestino; two of them are
		// checked here to 1e-5.
		assertEquals(40.4168, ruta.getDouble("latOrigen"), 1e-5);
		assertEquals(-4.0273, ruta.getDouble("lngDestino"), 1e-5);

		// La lista la muestra y la abre en el mapa, ya sin la opción de guardar.
		Phone.paso("back");
		Phone.paso("tap:Rutas guardadas");
		Phone.paso("tap:Al trabajo");
		assertEquals("Ruta", titulo());
		assertEquals("67,5 km  45 min", texto(R.id.bottom_bar_text));
		assertNull(Phone.busca(Phone.ventana(), null, "Guardar"));
		Phone.paso("back");

		// Al renombrar, sin nombre tampoco: el diálogo vuelve con el nombre de antes.
		Phone.paso("hold:Al trabajo");
		Phone.paso("tap:Editar nombre");
		// An empty type clears the field before accepting.
		Phone.paso("type:editText1=");
		Phone.paso("tap:Aceptar");
		assertEquals("El nombre de la ruta no puede estar vacío", ShadowToast.getTextOfLatestToast());
		// After the failed accept, the dialog comes back holding the old name, not the empty text.
		assertEquals("Al trabajo", texto(Phone.ventana(), R.id.editText1));
		Phone.paso("type:editText1=Al pueblo");
		Phone.paso("tap:Aceptar");
		assertNotNull(Phone.busca(Phone.ventana(), null, "Al pueblo"));
		assertEquals("Al pueblo", rutas(main).getJSONObject(0).getString("nombre"));
		// Renaming changes the entry in place, so the list still holds one route.
		assertEquals(1, rutas(main).length());

		Phone.paso("hold:Al pueblo");
		Phone.paso("tap:Borrar ruta");
		// Deleting waits for the Sí confirmation.
		Phone.paso("tap:Sí");
		assertNull(Phone.busca(Phone.ventana(), null, "Al pueblo"));
		assertEquals(0, rutas(main).length());
	}

	/** Si la app se cierra mientras se calcula la ruta guardada, su respuesta ya no hace nada (ni falla). */
	@Test
	public void laRutaGuardadaQueLlegaConLaAppCerradaNoHaceNada() throws Exception {
		// The route is written to the same preferences file and key the app reads, before the app
		// is opened; commit writes it synchronously.
		RuntimeEnvironment.getApplication().getSharedPreferences("preferences", 0).edit().putString("rutas",
				"[{nombre:'Al trabajo',origen:'Madrid',destino:'Toledo',latOrigen:40.4168,lngOrigen:-3.7038,"
						+ "latDestino:39.8628,lngDestino:-4.0273}]").commit();
		Phone.abre();
		Phone.paso("menu:home");
		Phone.paso("tap:Rutas");
		Phone.paso("tap:Rutas guardadas");
		// Downloads are held as in RutaTest, so the response comes after the destroy.
		Pantalla.retieneDescargas();
		Phone.paso("tap:Al trabajo");
		Phone.controlador().pause().stop().destroy();
		Pantalla.sueltaDescargas();
	}

	private static JSONArray rutas(Activity a) throws Exception {
		// A missing key reads as "[]", so having no saved routes gives an empty array, not an
		// error.
		return new JSONArray(a.getSharedPreferences("preferences", 0).getString("rutas", "[]"));
	}
}
