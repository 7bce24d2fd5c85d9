package es.drabenor.seguridadvial;

import static es.drabenor.seguridadvial.Pantalla.filas;
import static es.drabenor.seguridadvial.Pantalla.mapa;
import static es.drabenor.seguridadvial.Pantalla.texto;
import static es.drabenor.seguridadvial.Pantalla.textos;
import static es.drabenor.seguridadvial.Pantalla.titulo;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import es.drabenor.seguridadvial.stubs.Phone;

/** Gasolineras: combustibles, las más cercanas y las más baratas, el mapa de una y la ruta hasta ella. */
@RunWith(RobolectricTestRunner.class)
public class GasolinerasTest {

	@Test
	public void cercanasBaratasMapaYRutaAUnaGasolinera() throws Exception {
		Phone.abre();
		// The position must be set before opening Gasolineras. Both the distance filter and the
		// route start are measured from it.
		Phone.paso("gps:40.4168,-3.7038");
		Phone.paso("menu:home");
		Phone.paso("tap:Utilidades");
		Phone.paso("tap:Gasolineras");
		assertEquals("[Gasolina 95, Gasolina 98, Gasóleo A, Gasóleo Premium, Gases licuados del petróleo]",
				textos(R.id.text_utilidad).toString());

		// Más cercanas a Madrid, a menos de 50 km (SHELL Guadalajara, a 54, no).
		Phone.paso("tap:Gasolina 95");
		assertEquals("Gasolina 95", titulo());
		assertEquals("[CEPSA Atocha, BP Moncloa, GALP Méndez Álvaro, REPSOL Castellana, SHELL Arturo Soria, "
				+ "BALLENOIL Getafe, PLENOIL Alcorcón, CARREFOUR Alcobendas, REPSOL Alcalá de Henares, CEPSA Illescas]",
				gasolineras().toString());

		// Más baratas: por precio.
		Phone.paso("tap:Más baratas");
		// The same ten stations as the nearest tab, reordered by ascending price.
		assertEquals("[BALLENOIL Getafe 1,399 €/l., PLENOIL Alcorcón 1,405 €/l., CARREFOUR Alcobendas 1,419 €/l., "
				+ "CEPSA Illescas 1,429 €/l., GALP Méndez Álvaro 1,459 €/l., SHELL Arturo Soria 1,469 €/l., "
				+ "CEPSA Atocha 1,475 €/l., REPSOL Alcalá de Henares 1,479 €/l., REPSOL Castellana 1,489 €/l., "
				+ "BP Moncloa 1,495 €/l.]", gasolineras().toString());

		// La fila abre el mapa con su marcador y su ventana.
		Phone.paso("tap:BALLENOIL Getafe");
		GoogleMap mapa = mapa();
		assertEquals(1, mapa.getMarkers().size());
		Marker gasolinera = mapa.getMarkers().get(0);
		assertEquals("BALLENOIL Getafe", gasolinera.getTitle());
		assertEquals("1,399 €/l.", gasolinera.getSnippet());
		// A tolerance of 1e-4 degrees is about 11 m of latitude.
		assertEquals(40.307, gasolinera.getPosition().latitude, 1e-4);
		assertEquals(-3.725, gasolinera.getPosition().longitude, 1e-4);

		// Tocar la ventana calcula la ruta desde la posición hasta ella.
		Phone.paso("tap:BALLENOIL Getafe");
		assertEquals("Ir a gasolinera", titulo());
		mapa = mapa();
		assertEquals(1, mapa.getPolylines().size());
		Marker destino = null;
		for (Marker m : mapa.getMarkers())
			if ("Destino".equals(m.getTitle()))
				destino = m;
		// The route's destination marker carries the station name as its snippet. If no "Destino"
		// marker exists, destino stays null and this line throws.
		assertEquals("BALLENOIL Getafe", destino.getSnippet());
		assertEquals(40.307, destino.getPosition().latitude, 1e-4);
		assertEquals(-3.725, destino.getPosition().longitude, 1e-4);

		// Atrás vuelve al mapa de la gasolinera, que se pinta de nuevo con su marcador.
		Phone.paso("back");
		assertEquals("Mapa", titulo());
		// mapa() is fetched again because back replaced the view; the earlier reference belongs to
		// the route map.
		assertEquals("[BALLENOIL Getafe]", titulos(mapa()));

		// Si sale de la app mientras se calcula la ruta, al volver la tiene en pantalla.
		Pantalla.retieneDescargas();
		// The route task is held, so it has not run when the activity stops. It runs while stopped
		// and is checked after resuming.
		Phone.paso("tap:BALLENOIL Getafe");
		Pantalla.saleDeLaApp();
		Pantalla.sueltaDescargas();
		Pantalla.vuelveALaApp();
		assertEquals("Ir a gasolinera", titulo());
		assertEquals(1, mapa().getPolylines().size());

		// Y si la app se cierra mientras se calcula, la ruta que llega ya no hace nada (ni falla).
		Phone.paso("back");
		Pantalla.retieneDescargas();
		Phone.paso("tap:BALLENOIL Getafe");
		// No assertion follows: the test passes if releasing the route after destroy throws
		// nothing.
		Phone.controlador().pause().stop().destroy();
		Pantalla.sueltaDescargas();
	}

	/**
	 * Marker titles in the map's own order, unsorted.
	 */
	private static String titulos(GoogleMap mapa) {
		List<String> titulos = new ArrayList<String>();
		for (Marker m : mapa.getMarkers())
			titulos.add(m.getTitle());
		return titulos.toString();
	}

	/** Las gasolineras de la pestaña, con el precio en la de baratas. */
	private static List<String> gasolineras() {
		List<String> lista = new ArrayList<String>();
		for (View f : filas()) {
			String precio = texto(f, R.id.text_carretera);
			// Only the cheapest tab puts a price ending in "€/l." in text_carretera. In the
			// nearest tab that text is left out.
			lista.add(texto(f, R.id.marca) + (precio.endsWith("€/l.") ? " " + precio : ""));
		}
		return lista;
	}
}
