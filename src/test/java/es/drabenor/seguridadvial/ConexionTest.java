package es.drabenor.seguridadvial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.animation.Transformation;

import es.drabenor.seguridadvial.stubs.Phone;

/** Conexión: en el mapa de la ruta, los avisos de conectividad del sistema muestran y ocultan el aviso sin conexión. */
@RunWith(RobolectricTestRunner.class)
public class ConexionTest {

	@Test
	public void sinConexionMuestraElAvisoYAlVolverLoRetira() throws Exception {
		Activity main = RutaTest.calculaRuta("Madrid", "Toledo");
		View aviso = main.findViewById(R.id.no_connection);
		assertEquals(View.GONE, aviso.getVisibility());
		// Pasa la primera comprobación periódica de la conexión (a los 2 s; la siguiente, a los 25 s).
		Phone.paso("wait:3");

		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		Phone.espera(300);
		assertEquals(View.VISIBLE, aviso.getVisibility());
		assertEquals(0f, finDeLaAnimacion(aviso), 0);

		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
		Phone.espera(300);
		// El aviso sube por encima de su sitio y allí se queda.
		assertTrue(aviso.getHeight() > 0);
		assertEquals(-aviso.getHeight(), finDeLaAnimacion(aviso), 0);
	}

	/** Desplazamiento vertical en que acaba la animación del aviso. */
	private static float finDeLaAnimacion(View v) {
		Transformation t = new Transformation();
		v.getAnimation().getTransformation(0, t);
		v.getAnimation().getTransformation(Long.MAX_VALUE / 2, t);
		float[] m = new float[9];
		t.getMatrix().getValues(m);
		return m[Matrix.MTRANS_Y];
	}
}
