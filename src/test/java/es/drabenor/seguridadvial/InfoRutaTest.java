/*
 * Checks the route information screen for a Madrid to Toledo route: the header with distance,
 * time, origin and destination, and the single list that mixes radars and incidences. Each row is
 * drawn through the adapter with no view to reuse. The distance parsed from each row must never
 * decrease down the list, and the collected row texts must match the expected mixed order.
 */
package es.drabenor.seguridadvial;

import static es.drabenor.seguridadvial.Pantalla.texto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import es.drabenor.seguridadvial.stubs.Phone;

/** Información de la ruta: los radares e incidencias de la ruta, del más cercano al más lejano. */
@RunWith(RobolectricTestRunner.class)
public class InfoRutaTest {

	@Test
	public void listaRadaresEIncidenciasDelMasCercanoAlMasLejano() throws Exception {
		// The route is computed first, leaving the screen where "Información de la ruta" can be
		// tapped.
		RutaTest.calculaRuta("Madrid", "Toledo");
		Phone.paso("tap:Información de la ruta");

		assertTrue(Phone.actual instanceof InfoRutaActivity);
		// The header joins distance and time with two spaces. The same route gives "67,5 km / 45
		// minutos" in the task's tooltip.
		assertEquals("67,5 km  45 min", texto(R.id.top_bar_text));
		assertEquals("Desde Madrid", texto(R.id.origen));
		assertEquals("Hasta Toledo", texto(R.id.destino));
		// La posición del teléfono es la de Madrid guardada por defecto (40.4169, -3.7032).
		ListView lista = (ListView) Phone.actual.findViewById(R.id.incidences_list);
		List<String> filas = new ArrayList<String>();
		// The first distance is compared against 0, so it must be non-negative. Equal distances
		// are allowed because the check is >=.
		float anterior = 0;
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			View fila = lista.getAdapter().getView(i, null, lista);
			TextView sentido = (TextView) fila.findViewById(R.id.texto2);
			// Rows with a hidden second text, the radar rows in the expected list, add only their
			// first text.
			filas.add(texto(fila, R.id.texto1) + (sentido.getVisibility() == View.VISIBLE ? " / " + sentido.getText() : ""));
			// "12,3 km" becomes "12.3", so the Spanish decimal comma parses as a float.
			float km = Float.parseFloat(texto(fila, R.id.distancia).replace(" km", "").replace(',', '.'));
			assertTrue(km >= anterior);
			anterior = km;
		}
		// Ten rows: six radars and four incidences, interleaved by distance rather than grouped by
		// type.
		assertEquals("[Radar fijo 50 km/h, Radar fijo 100 km/h, Incidencia: Circulación intensa / Sentido: Decreciente, "
				+ "Radar fijo 100 km/h, Radar fijo 120 km/h, Incidencia: Obras de conservación / Sentido: Creciente, "
				+ "Incidencia: Niebla / Sentido: Ambos sentidos, Radar fijo 120 km/h, Radar fijo 100 km/h, "
				+ "Incidencia: N/D / Sentido: Ambos sentidos]", filas.toString());
	}
}
