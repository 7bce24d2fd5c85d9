/*
 * Checks that a PositionableList holding both radars and traffic incidents, each built from JSON,
 * sorts by distance to an origin set before the sort. The test then checks both the resulting
 * order and each element's distance to that origin, allowing one metre either way.
 */
package es.drabenor.seguridadvial;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.android.gms.maps.model.LatLng;

import es.drabenor.seguridadvial.datamodel.IncidenciaTrafico;
import es.drabenor.seguridadvial.datamodel.PositionableList;
import es.drabenor.seguridadvial.datamodel.Radar;

/** Reglas de los datos en que se apoyan las pantallas. */
@RunWith(RobolectricTestRunner.class)
public class ReglasDatosTest {

	/** Como en la información de la ruta: radares e incidencias mezclados, del más cercano al origen al más lejano. */
	@Test
	public void laListaSeOrdenaPorDistanciaAlOrigen() throws Exception {
		Radar lejano = new Radar(new JSONObject("{id:48,latitude:41.06,longitude:-4.73,speed:120}"));
		Radar cercano = new Radar(new JSONObject("{id:1,latitude:40.429,longitude:-3.671,speed:70}"));
		IncidenciaTrafico obras = new IncidenciaTrafico(new JSONObject("{ref_incidencia:'418202',x:40.1111,y:-3.8801}"));
		IncidenciaTrafico accidente = new IncidenciaTrafico(new JSONObject("{ref_incidencia:'418205',x:40.3985,y:-3.67}"));

		PositionableList lista = new PositionableList();
		// Set before sorting: the order asserted below is by distance from this point.
		lista.setOriginToSort(new LatLng(40.416904, -3.703197));
		// The items go in as lejano, cercano, obras, accidente, unlike the expected order, so the
		// test passes only if the sort mixes radars and incidents.
		lista.addAll(Arrays.asList(lejano, cercano));
		lista.addAll(Arrays.asList(obras, accidente));
		Collections.sort(lista);

		assertEquals(Arrays.asList(cercano, accidente, obras, lejano), lista);
		// Expected metres for each position after sorting: the near radar is about 3.0 km from the
		// origin and the far one about 112 km.
		float[] metros = { 3044.7f, 3481.0f, 37141.4f, 112347.8f };
		for (int i = 0; i < metros.length; i++)
			assertEquals(metros[i], lista.get(i).getDistanceToOrigin(), 1);
	}
}
