/*
 * Runs each asynchronous task of GeocodingUtils against the fake server and checks the Bundle it
 * sends back. Every task is created as an inner instance of one shared GeocodingUtils and given
 * the test's Messenger. The Messenger's main-looper handler stores the reply in mRespuesta, and
 * ejecuta returns it. The route tasks also fill the route lists in Data, and later steps read
 * those lists or reset them. Failures come back in the same Bundle, with ok set to false and an
 * error text.
 */
package es.drabenor.seguridadvial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.gms.maps.model.LatLng;

import es.drabenor.seguridadvial.data.Data;
import es.drabenor.seguridadvial.geocoder.utils.GeocodingUtils;
import es.drabenor.seguridadvial.stubs.Phone;
import es.drabenor.seguridadvial.stubs.Servidor;

/** GeocodingUtils: cada tarea contesta a su Messenger con lo que da el servidor, o con el mensaje del error. */
@RunWith(RobolectricTestRunner.class)
public class GeocodingUtilsTest {

	/**
	 * There is one instance because the tasks are inner classes built with mGeo.new, and
	 * decodePoly is called on it directly.
	 */
	private final GeocodingUtils mGeo = new GeocodingUtils();
	/**
	 * This holds the last reply received, or null until a reply arrives after ejecuta clears it.
	 */
	private Bundle mRespuesta;

	private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message m) {
			mRespuesta = m.getData();
		}
	});

	/**
	 * Clearing the field first makes a task that never replies return null instead of the previous
	 * task's Bundle.
	 */
	private Bundle ejecuta(AsyncTask<Void, Void, Void> tarea) throws Exception {
		mRespuesta = null;
		tarea.execute();
		// With a zero wait, the task and the delivery of its message still get to run on the
		// looper before the field is read.
		Phone.espera(0);
		return mRespuesta;
	}

	@Test
	public void lasTareasContestanConLosDatosDelServidorOConElError() throws Exception {
		Servidor.arranca();
		LatLng madrid = new LatLng(40.4168, -3.7038), toledo = new LatLng(39.8628, -4.0273);

		// The coordinates returned for "Toledo" are the same as the toledo LatLng used by the
		// later steps.
		Bundle r = ejecuta(mGeo.new GetLatLngFromAddress("Toledo", mMessenger));
		assertTrue(r.getBoolean("ok"));
		assertEquals(39.8628, r.getDouble("lat"), 1e-9);
		assertEquals(-4.0273, r.getDouble("lng"), 1e-9);

		// Google responde en UTF-8: la tilde llega entera
		r = ejecuta(mGeo.new GetAddressFromLatLng(new LatLng(40.65, -4.68), mMessenger));
		assertEquals("Ávila, Spain", r.getString("address"));

		r = ejecuta(mGeo.new GetRoute("Madrid", "Toledo", mMessenger));
		// The encoded polyline is decoded with the same instance into 69 points. The first point
		// has Madrid's latitude and point 68, the last one, has Toledo's longitude.
		List<LatLng> linea = mGeo.decodePoly(r.getString("polyline"));
		assertEquals(69, linea.size());
		assertEquals(40.4168, linea.get(0).latitude, 1e-9);
		assertEquals(-4.0273, linea.get(68).longitude, 1e-9);

		// Nulling the radars means a non-null list of 6 afterwards can only have been filled by
		// this task.
		Data.mRadarsInRoute = null;
		r = ejecuta(mGeo.new GetRouteWithIncidences(madrid, "Toledo", mMessenger));
		assertEquals("67,5 km / 45 minutos", r.getString("tooltip"));
		// mLatLngDestino is a two-element lat/lng array, so index 1 is the destination longitude.
		assertEquals(-4.0273, r.getDoubleArray("mLatLngDestino")[1], 1e-9);
		assertEquals(6, Data.mRadarsInRoute.size());
		assertEquals(1, Data.mRetencionesInRoute.size());
		assertEquals("Niebla", Data.mMeteoInRoute.get(0).getCause());

		// El refresco trae solo las incidencias y deja los radares como estaban.
		Data.mRetencionesInRoute = null;
		r = ejecuta(mGeo.new UpdateIncidences(madrid, toledo, mMessenger));
		assertTrue(r.getBoolean("ok"));
		assertEquals(1, Data.mRetencionesInRoute.size());
		assertEquals(6, Data.mRadarsInRoute.size());

		r = ejecuta(mGeo.new GetLatLngFromAddress("Atlántida", mMessenger));
		assertFalse(r.getBoolean("ok"));
		assertEquals("No se ha encontrado posición para la dirección proporcionada", r.getString("error"));
		// This is the reverse overload of the call above: the origin is given as an address string
		// and the destination as a LatLng. An unknown origin gives the same error as the plain
		// address lookup.
		r = ejecuta(mGeo.new GetRouteWithIncidences("Atlántida", toledo, mMessenger));
		assertEquals("No se ha encontrado posición para la dirección proporcionada", r.getString("error"));
	}
}
