/*
 * Checks three route rules with no network. A Ruta written by toJSON and read back keeps its name,
 * place names and both points. InfoRutaActivity turns the server's tooltip into a header with the
 * distance and a shortened duration. GeocodingUtils.decodePoly turns an encoded polyline into
 * points. Points are compared as text through the texto helper.
 */
package es.drabenor.seguridadvial;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import es.drabenor.seguridadvial.datamodel.Ruta;
import es.drabenor.seguridadvial.geocoder.utils.GeocodingUtils;

/** Reglas de las rutas: la ruta guardada en JSON, el formato de la duración y la polilínea de Google. */
@RunWith(RobolectricTestRunner.class)
public class ReglasRutaTest {

	@Test
	public void laRutaGuardadaSeLeeIgualDelJSON() throws Exception {
		Ruta ruta = new Ruta(new LatLng(40.4168, -3.7038), new LatLng(39.8628, -4.0273), "Madrid", "Toledo");
		ruta.setNombreRuta("Al trabajo");
		// The copy is built only from the JSON, so any field toJSON drops shows up as a mismatch
		// below.
		Ruta leida = new Ruta(ruta.toJSON());
		assertEquals("Al trabajo Madrid Toledo", leida.getNombreRuta() + " " + leida.getOrigen() + " " + leida.getDestino());
		// Comparing the exact text of each double shows any rounding of the coordinates on their
		// way through JSON.
		assertEquals("40.4168,-3.7038 39.8628,-4.0273", texto(leida.getPuntoOrigen()) + " " + texto(leida.getPuntoDestino()));
	}

	@Test
	public void laDuracionSeAbreviaEnHorasMinutosOSegundos() throws Exception {
		// Hours with minutes become h:mm, so "1 hora 5 minutos" gives 1:05 h; the distance is kept
		// and two spaces separate it from the duration.
		assertEquals("123,4 km  1:05 h", cabecera("123,4 km / 1 hora 5 minutos"));
		// Whole hours drop the minutes: "2 horas" gives 2 h.
		assertEquals("180,0 km  2 h", cabecera("180,0 km / 2 horas"));
		assertEquals("67,5 km  45 min", cabecera("67,5 km / 45 minutos"));
		// The singular "minuto" is shortened to min like the plural.
		assertEquals("1,5 km  1 min", cabecera("1,5 km / 1 minuto"));
		assertEquals("0,5 km  20 seg", cabecera("0,5 km / 20 segundos"));
	}

	/** La cabecera de la información de ruta para ese tooltip del servidor. */
	private static String cabecera(String tooltip) {
		Intent i = new Intent().putExtra("tooltip", tooltip).putExtra("origen", "A").putExtra("destino", "B");
		// setup() runs the activity through create, start and resume, so the header is filled in
		// by the time it is read.
		Activity a = Robolectric.buildActivity(InfoRutaActivity.class, i).setup().get();
		return ((TextView) a.findViewById(R.id.top_bar_text)).getText().toString();
	}

	/**
	 * Joins latitude and longitude with a comma and no space, using Java's default double text.
	 */
	private static String texto(LatLng p) {
		return p.latitude + "," + p.longitude;
	}

	@Test
	public void decodePolyDescodificaLaPolilineaDeGoogle() {
		// El ejemplo de la documentación de Google: (38.5, -120.2), (40.7, -120.95), (43.252, -126.453).
		List<LatLng> puntos = new GeocodingUtils().decodePoly("_p~iF~ps|U_ulLnnqC_mqNvxq`@");
		assertEquals(3, puntos.size());
		assertEquals("38.5,-120.2 40.7,-120.95 43.252,-126.453",
				texto(puntos.get(0)) + " " + texto(puntos.get(1)) + " " + texto(puntos.get(2)));
		// An empty encoded string gives an empty list rather than an error.
		assertEquals(0, new GeocodingUtils().decodePoly("").size());
	}
}
