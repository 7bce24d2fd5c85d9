package es.drabenor.seguridadvial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Transformation;

import es.drabenor.seguridadvial.stubs.Phone;

/** Conexión: en el mapa de la ruta, perder la red muestra el aviso sin conexión y recuperarla lo retira. */
@RunWith(RobolectricTestRunner.class)
public class ConexionTest {

	@Test
	public void sinConexionMuestraElAvisoYAlVolverLoRetira() throws Exception {
		Activity main = RutaTest.calculaRuta("Madrid", "Toledo");
		View aviso = main.findViewById(R.id.no_connection);
		assertEquals(View.GONE, aviso.getVisibility());
		// Pasa la primera comprobación periódica de la conexión (a los 2 s; la siguiente, a los 25 s).
		Phone.paso("wait:3");

		Phone.paso("net:off");
		assertEquals(View.VISIBLE, aviso.getVisibility());
		// 0 means the notice slides down into its own place.
		assertEquals(0f, finDeLaAnimacion(aviso), 0);

		Phone.paso("net:on");
		// El aviso sube por encima de su sitio y allí se queda.
		assertTrue(aviso.getHeight() > 0);
		// Minus its full height means it ends just above its place, out of sight.
		assertEquals(-aviso.getHeight(), finDeLaAnimacion(aviso), 0);
	}

	/** Desplazamiento vertical en que acaba la animación del aviso. */
	private static float finDeLaAnimacion(View v) {
		Transformation t = new Transformation();
		// The call at time 0 starts the animation; the call far past any duration yields its final
		// state.
		v.getAnimation().getTransformation(0, t);
		v.getAnimation().getTransformation(Long.MAX_VALUE / 2, t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		// MTRANS_Y is the vertical translation of the resulting matrix.
		return m[Matrix.MTRANS_Y];
	}
}
