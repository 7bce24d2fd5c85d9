package es.drabenor.seguridadvial;

import static es.drabenor.seguridadvial.Pantalla.fragment;
import static es.drabenor.seguridadvial.Pantalla.mapa;
import static es.drabenor.seguridadvial.Pantalla.texto;
import static es.drabenor.seguridadvial.Pantalla.titulo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import es.drabenor.seguridadvial.fragments.MapaRutaFragment;
import es.drabenor.seguridadvial.stubs.Phone;

/** Rutas: de Madrid a Toledo, el mapa de la ruta con sus marcadores, el submenú y el aviso de radar. */
@RunWith(RobolectricTestRunner.class)
public class RutaTest {

	/** Abre la app, va a Rutas y calcula la ruta entre los dos lugares; devuelve la ventana principal. */
	static Activity calculaRuta(String origen, String destino) throws Exception {
		// RutasGuardadasTest shares this method and saves the route it leaves on screen.
		Activity main = Phone.abre();
		Phone.paso("menu:home");
		Phone.paso("tap:Rutas");
		Phone.paso("type:origen=" + origen);
		Phone.paso("type:destino=" + destino);
		Phone.paso("tap:Calcular ruta");
		return main;
	}

	@Test
	public void deMadridAToledoMuestraLaRutaSusRadaresYElAvisoDeRadar() throws Exception {
		Activity main = calculaRuta("Madrid", "Toledo");

		assertEquals("Ruta", titulo());
		assertEquals("67,5 km  45 min", texto(R.id.bottom_bar_text));
		GoogleMap mapa = mapa();
		assertEquals(1, mapa.getPolylines().size());
		List<LatLng> linea = mapa.getPolylines().get(0).getPoints();
		// Each end is checked on one coordinate: the start latitude is Madrid's and the end
		// longitude Toledo's, to 1e-5 degrees, about a metre.
		assertEquals(40.4168, linea.get(0).latitude, 1e-5);
		assertEquals(-4.0273, linea.get(linea.size() - 1).longitude, 1e-5);
		assertEquals("[Origen, Destino]", titulos(mapa).toString());
		// Snippets are read by index, so the origin must stay marker 0 and the destination marker
		// 1.
		assertEquals("Madrid Toledo", mapa.getMarkers().get(0).getSnippet() + " " + mapa.getMarkers().get(1).getSnippet());

		// El submenú de la derecha muestra y oculta los seis radares de la ruta.
		Phone.paso("tap:Capas de la ruta");
		Phone.paso("tap:Radares");
		// Radar markers come after the two ends, and hiding them leaves only those two.
		assertEquals("[Origen, Destino, 50 km/h, 100 km/h, 100 km/h, 120 km/h, 120 km/h, 100 km/h]", titulos(mapa).toString());
		Phone.paso("tap:Radares");
		assertEquals(2, mapa.getMarkers().size());
		Phone.paso("tap:Capas de la ruta");

		// El marcador de destino abre su ventana; los botones cambian las capas y el seguimiento.
		Phone.paso("marker:Destino");
		// The window must sit inside the MapView and show the destination snippet.
		assertNotNull(Phone.busca(Phone.busca(Phone.ventana(), MapView.class, null), null, "Toledo"));
		Phone.paso("tap:Capas del mapa");
		assertEquals(GoogleMap.MAP_TYPE_HYBRID, mapa.getMapType());
		// The follow button toggles the mode; 1 - modo is the other value only while the modes are
		// 0 and 1.
		int modo = ((MapaRutaFragment) fragment()).getMapMode();
		Phone.paso("tap:Seguir mi posición");
		assertEquals(1 - modo, ((MapaRutaFragment) fragment()).getMapMode());

		// A 30 m del radar 53 (A-42, 100 km/h) avisa con la señal, la distancia y el sonido.
		Phone.paso("gps:40.3350,-3.7539");
		assertEquals(View.VISIBLE, main.findViewById(R.id.radar_cercano).getVisibility());
		assertEquals("33 m", texto(R.id.bottom_bar_radar_text));
		// The sound is checked by resource name: raw/in in the app package.
		assertEquals("es.drabenor.seguridadvial:raw/in", Phone.sonido);

		// El seguimiento continuo escucha al GPS en lugar del oyente de antes, no a la red.
		ShadowLocationManager gps = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
		// The count before must equal the count after, so activateGPSListener replaces the earlier
		// GPS listener rather than adding one.
		int oyentes = gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size();
		((MainMenuActivity) main).activateGPSListener();
		assertEquals(oyentes, gps.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
		assertEquals(0, gps.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());
	}

	/** Si la app se cierra mientras se calcula la ruta, su respuesta ya no hace nada (ni falla). */
	@Test
	public void laRutaQueLlegaConLaAppCerradaNoHaceNada() throws Exception {
		Phone.abre();
		Phone.paso("menu:home");
		Phone.paso("tap:Rutas");
		Phone.paso("type:origen=Madrid");
		Phone.paso("type:destino=Toledo");
		// Downloads are held so that the route response arrives only after the activity is
		// destroyed.
		Pantalla.retieneDescargas();
		Phone.paso("tap:Calcular ruta");
		// The activity is paused, stopped and destroyed in lifecycle order before the held
		// response is released.
		Phone.controlador().pause().stop().destroy();
		// Releasing delivers the response; with no assertion here, the test passes as long as
		// nothing throws.
		Pantalla.sueltaDescargas();
	}

	@Test
	public void lasValidacionesAvisanConToastODialogo() throws Exception {
		Phone.abre();
		Phone.paso("menu:home");
		Phone.paso("tap:Rutas");
		Phone.paso("type:origen=Madrid");
		// Only the origin is typed, so the missing destination is reported first.
		Phone.paso("tap:Calcular ruta");
		assertEquals("Debes especificar un destino", ShadowToast.getTextOfLatestToast());
		Phone.paso("type:destino=Madrid");
		Phone.paso("tap:Calcular ruta");
		assertEquals("El punto de origen y destino es el mismo", ShadowToast.getTextOfLatestToast());
		// A place with no position gets a dialog instead of a toast.
		Phone.paso("type:destino=Atlántida");
		Phone.paso("tap:Calcular ruta");
		assertNotNull(Phone.busca(Phone.ventana(), null, "No se ha encontrado posición para la dirección proporcionada"));
		Phone.paso("tap:Aceptar");
		// Accepting the dialog leaves the user on Rutas, not on a route.
		assertEquals("Rutas", titulo());
	}

	private static List<String> titulos(GoogleMap mapa) {
		List<String> r = new ArrayList<String>();
		for (Marker m : mapa.getMarkers())
			r.add(m.getTitle());
		return r;
	}
}
