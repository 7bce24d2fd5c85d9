package es.drabenor.seguridadvial;

import static es.drabenor.seguridadvial.Pantalla.filas;
import static es.drabenor.seguridadvial.Pantalla.mapa;
import static es.drabenor.seguridadvial.Pantalla.texto;
import static es.drabenor.seguridadvial.Pantalla.textos;
import static es.drabenor.seguridadvial.Pantalla.titulo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import es.drabenor.seguridadvial.data.Data;
import es.drabenor.seguridadvial.datamodel.Radar;
import es.drabenor.seguridadvial.stubs.Phone;

/** Radares: por provincia, por carretera, el mapa con agrupación y el mapa de un radar. */
@RunWith(RobolectricTestRunner.class)
public class RadaresTest {

	@Test
	public void radaresPorProvinciaPorCarreteraYEnElMapa() throws Exception {
		Phone.abre();
		Phone.paso("menu:home");
		Phone.paso("tap:Utilidades");
		Phone.paso("tap:Radares");

		// Por provincia: Zaragoza (50), al final de la lista, tiene el radar 21 de la A-2.
		Phone.paso("tap:Por provincia");
		Phone.paso("tap:Zaragoza");
		assertEquals("Zaragoza", titulo());
		List<String> filas = new ArrayList<String>();
		for (View f : filas())
			filas.add(texto(f, R.id.text_carretera) + " " + texto(f, R.id.text_km) + " " + texto(f, R.id.text_velocidad));
		// The whole list is compared as one string, so an extra or a missing radar fails too.
		assertEquals("[A-2 KM 305 110 km/h]", filas.toString());

		// La fila abre el mapa del radar: un marcador con su velocidad, la cámara encima.
		Phone.paso("tap:KM 305");
		GoogleMap mapa = mapa();
		assertEquals(1, mapa.getMarkers().size());
		Marker radar = mapa.getMarkers().get(0);
		assertEquals("110 km/h", radar.getTitle());
		// Coordinates must match to 1e-4 degrees, about 11 m of latitude.
		assertEquals(41.63, radar.getPosition().latitude, 1e-4);
		assertEquals(-0.96, radar.getPosition().longitude, 1e-4);
		// Only the latitude of the camera target is checked.
		assertEquals(41.63, mapa.getCameraPosition().target.latitude, 1e-4);

		// Por carretera: la A-6 tiene siete radares, del km 18 al 120.
		Phone.paso("back");
		Phone.paso("back");
		Phone.paso("back");
		Phone.paso("tap:Por carretera");
		Phone.paso("tap:A-6");
		assertEquals("A-6", titulo());
		assertEquals("[Km 18, Km 29, Km 40, Km 50, Km 72, Km 84, Km 120]", textos(R.id.text_utilidad).toString());

		// En el mapa: a zoom 13 sobre Madrid, radares sueltos.
		Phone.paso("back");
		Phone.paso("back");
		Phone.paso("tap:En el mapa");
		mapa = mapa();
		// At zoom 13 the count depends on the view, so only a non-empty map with no cluster marker
		// is required.
		assertTrue(mapa.getMarkers().size() > 0);
		for (Marker m : mapa.getMarkers())
			assertTrue(m.getTitle(), m.getTitle().endsWith(" km/h") && m.getSnippet() == null);

		// Al alejarse por debajo de 9,5, los radares se agrupan en 25 marcadores de grupo.
		Phone.paso("zoom:6");
		assertEquals(25, mapa.getMarkers().size());
		// At zoom 6 every marker must be a cluster, with no single radar left.
		for (Marker m : mapa.getMarkers())
			assertEquals("cluster", m.getSnippet());

		// Tocar un grupo acerca la cámara a él y vuelven los radares sueltos: los que caen en la
		// vista. Los grupos salen al azar, y el centro de alguno queda lejos de todo radar.
		Marker grupo = mapa.getMarkers().get(0);
		// The tapped cluster must be the first one, saved in grupo, because the camera target is
		// compared with it to 1e-9.
		Phone.paso("marker:cluster");
		assertTrue(mapa.getCameraPosition().zoom > 9.5f);
		assertEquals(grupo.getPosition().latitude, mapa.getCameraPosition().target.latitude, 1e-9);
		assertEquals(grupo.getPosition().longitude, mapa.getCameraPosition().target.longitude, 1e-9);
		// The expected count is rebuilt from Data.mRadars over the visible bounds, because cluster
		// centres are random.
		LatLngBounds vista = mapa.getProjection().getVisibleRegion().latLngBounds;
		int enVista = 0;
		// Every radar inside the view must be a loose marker, none outside it, and no cluster may
		// remain.
		for (Radar r : Data.mRadars)
			if (vista.contains(new LatLng(r.getLatitude().floatValue(), r.getLongitude().floatValue())))
				enVista++;
		assertEquals(enVista, mapa.getMarkers().size());
		for (Marker m : mapa.getMarkers())
			assertTrue(m.getTitle(), m.getTitle().endsWith(" km/h") && m.getSnippet() == null);
	}
}
