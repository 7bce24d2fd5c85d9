package es.drabenor.seguridadvial;

import static es.drabenor.seguridadvial.Pantalla.filas;
import static es.drabenor.seguridadvial.Pantalla.mapa;
import static es.drabenor.seguridadvial.Pantalla.texto;
import static es.drabenor.seguridadvial.Pantalla.textos;
import static es.drabenor.seguridadvial.Pantalla.titulo;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import es.drabenor.seguridadvial.stubs.Phone;

/** Incidencias: el mapa con sus marcadores, las comunidades y las incidencias de una comunidad. */
@RunWith(RobolectricTestRunner.class)
public class IncidenciasTest {

	@Test
	public void mapaComunidadesEIncidenciasDeUnaComunidad() throws Exception {
		Phone.abre();
		Phone.paso("menu:home");
		Phone.paso("tap:Utilidades");
		Phone.paso("tap:Incidencias (puntos negros)");

		// En el mapa, a zoom 10 sobre Madrid: las tres incidencias de alrededor, causa y sentido.
		Phone.paso("tap:En el mapa");
		GoogleMap mapa = mapa();
		// marcadores() sorts, so marker order does not matter; duplicates stay as separate
		// entries.
		assertEquals("[Accidente / Creciente, Circulación intensa / Decreciente, Circulación intensa / Decreciente]",
				marcadores(mapa));
		// Alejado (zoom 6) se ven más de 25 y se agrupan en 25 marcadores de grupo.
		Phone.paso("zoom:6");
		// Every marker is a group marker: no single incident is left among the 25.
		assertEquals(25, mapa.getMarkers().size());
		for (Marker m : mapa.getMarkers())
			assertEquals("cluster", m.getSnippet());
		// De nuevo a zoom 10, al llevar el mapa al sur se ven las de la A-42 en Toledo (la del
		// puerto, sin causa "[]", como N/D) y se quitan las de Madrid.
		Phone.paso("zoom:10");
		// The pan is done back at zoom 10, so the Toledo incidents show one by one instead of
		// grouped.
		Phone.paso("pan:40.0,-3.93");
		assertEquals("[N/D / Ambos sentidos, Niebla / Ambos sentidos, Obras de conservación / Creciente]", marcadores(mapa));

		// Por comunidad autónoma: los nombres de Google Maps, por orden alfabético.
		Phone.paso("back");
		Phone.paso("tap:Por comunidad autónoma");
		// Plain string order: "Comunidad Valenciana" sorts before "Comunidad de Madrid" because
		// 'V' (0x56) comes before 'd' (0x64).
		assertEquals("[Cantabria, Castilla y León, Castilla-La Mancha, Cataluña, Comunidad Valenciana, "
				+ "Comunidad de Madrid, Principado de Asturias]", textos(R.id.text_utilidad).toString());

		// Las incidencias de tráfico de Castilla-La Mancha (la meteorológica no).
		Phone.paso("tap:Castilla-La Mancha");
		assertEquals("Castilla-La Mancha", titulo());
		List<String> filas = new ArrayList<String>();
		for (View f : filas())
			filas.add(texto(f, R.id.carretera) + " " + texto(f, R.id.km) + " " + texto(f, R.id.cause) + " " + texto(f, R.id.sentido));
		// Only the two A-42 traffic incidents; the Niebla one on the same road is meteorological
		// and is left out.
		assertEquals("[A-42 Kms 36 - 38 Causa: Obras de conservación Sentido: Creciente, "
				+ "A-42 Kms 62 - 64 Causa: N/D Sentido: Ambos sentidos]", filas.toString());
	}

	/** Si sale de la app mientras se descarga el mapa, al volver lo ve; si la app se cierra, el fallo ya no avisa (ni falla). */
	@Test
	public void irseMientrasSeDescargaElMapa() throws Exception {
		abreElMapaConLaDescargaRetenida();
		Pantalla.saleDeLaApp();
		Pantalla.sueltaDescargas();
		Pantalla.vuelveALaApp();
		// These are the three markers around Madrid at zoom 10.
		assertEquals(3, mapa().getMarkers().size());
		// Sin la espera de la descarga encima
		assertEquals(Phone.actual.getWindow().getDecorView(), Phone.ventana());

		abreElMapaConLaDescargaRetenida();
		// Turning the network off before the release makes the held download fail after destroy.
		// There is no assertion: the test passes if nothing throws.
		Phone.paso("net:off");
		Phone.controlador().pause().stop().destroy();
		Pantalla.sueltaDescargas();
	}

	/**
	 * Leaves the map's download held, so the caller decides what happens before it runs.
	 */
	private static void abreElMapaConLaDescargaRetenida() throws Exception {
		Phone.abre();
		Phone.paso("menu:home");
		Phone.paso("tap:Utilidades");
		Phone.paso("tap:Incidencias (puntos negros)");
		Pantalla.retieneDescargas();
		Phone.paso("tap:En el mapa");
	}

	/** "Causa / sentido" de cada marcador del mapa, ordenados. */
	private static String marcadores(GoogleMap mapa) {
		List<String> lista = new ArrayList<String>();
		for (Marker m : mapa.getMarkers())
			lista.add(m.getTitle() + " / " + m.getSnippet());
		Collections.sort(lista);
		return lista.toString();
	}
}
