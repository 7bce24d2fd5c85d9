package es.drabenor.seguridadvial.stubs;

/*
 * Sustituto del teléfono: arranca la app en Robolectric (gráficos nativos) con el servidor
 * simulado, sigue las actividades que abre y hace los pasos de -Dsteps (separados por ';'):
 * tap:TEXTO, type:ID=TEXTO, menu:ID (o home), back, wait:SEGUNDOS, gps:LAT,LNG, marker:TÍTULO.
 * Tras el arranque y cada paso guarda target/phone/NN.png de la ventana superior e imprime los
 * textos de la pantalla, diálogos y toasts. No es un test: solo lo lanza -Dtest=Phone.
 */

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
	private static final String PAQUETE = "es.drabenor.seguridadvial";

	/** Actividad que se ve ahora, y las que quedan debajo. */
	public static Activity actual;
	private static final List<Activity> mPila = new ArrayList<Activity>();
	private static int mToasts;

	@Test
	public void ejecuta() throws Exception {
		abre();
		captura(0);
		int n = 1;
		for (String paso : System.getProperty("steps", "").split(";")) {
			if (paso.trim().isEmpty())
				continue;
			System.out.println("> " + paso.trim());
			try {
				paso(paso.trim());
			} catch (Throwable t) {
				System.out.println("! " + t);
			}
			captura(n++);
		}
	}

	/** Arranca el servidor y la actividad de inicio del manifiesto, y espera a la ventana principal. */
	public static Activity abre() throws Exception {
		Servidor.arranca();
		mPila.clear();
		Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
		Intent inicio = ctx.getPackageManager().getLaunchIntentForPackage(PAQUETE);
		lanza(inicio);
		Activity splash = actual;
		long limite = System.currentTimeMillis() + 20000;
		while (actual == splash && System.currentTimeMillis() < limite) {
			ShadowLooper.idleMainLooper();
			sigue();
			Thread.sleep(50);
		}
		// La primera vez la ventana principal insinúa el menú lateral durante 2,5 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		espera(600);
		return actual;
	}

	/**
	 * Deja correr el hilo principal y las tareas en segundo plano hasta que todo queda quieto,
	 * al menos ms milisegundos reales (la app ignora toques a menos de 500 ms del anterior).
	 */
	public static void espera(long ms) throws Exception {
		long ahora = System.currentTimeMillis(), fin = ahora + ms, limite = ahora + 30000;
		ThreadPoolExecutor tareas = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int quietos = 0;
		while (System.currentTimeMillis() < limite) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
			sigue();
			boolean ocupado = tareas.getActiveCount() > 0 || !tareas.getQueue().isEmpty()
					|| !shadowOf(Looper.getMainLooper()).isIdle();
			quietos = ocupado || System.currentTimeMillis() < fin ? 0 : quietos + 1;
			if (quietos > 4)
				return;
			Thread.sleep(40);
		}
	}

	/** Un paso de -Dsteps. */
	public static void paso(String paso) throws Exception {
		int i = paso.indexOf(':');
		String orden = i < 0 ? paso : paso.substring(0, i), arg = i < 0 ? "" : paso.substring(i + 1);
		espera(550);
		if (orden.equals("tap")) {
			toca(arg);
		} else if (orden.equals("type")) {
			String[] partes = arg.split("=", 2);
			((TextView) ventana().findViewById(id(partes[0]))).setText(partes[1]);
		} else if (orden.equals("menu")) {
			shadowOf(actual).clickMenuItem(arg.equals("home") ? android.R.id.home : id(arg));
		} else if (orden.equals("back")) {
			actual.onBackPressed();
		} else if (orden.equals("wait")) {
			long ms = (long) (Double.parseDouble(arg) * 1000);
			Thread.sleep(ms);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		} else if (orden.equals("gps")) {
			String[] p = arg.split(",");
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(Double.parseDouble(p[0]));
			l.setLongitude(Double.parseDouble(p[1]));
			l.setAccuracy(5);
			l.setTime(System.currentTimeMillis());
			shadowOf((LocationManager) actual.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		} else if (orden.equals("marker")) {
			MapView mapa = (MapView) busca(ventana(), MapView.class, null);
			for (Marker m : mapa.getMap().getMarkers())
				if (arg.equals(m.getTitle())) {
					m.click();
					break;
				}
		} else {
			throw new IllegalArgumentException("paso desconocido: " + paso);
		}
		espera(300);
	}

	/** Toca la vista (o la fila de una lista) que muestra el texto. */
	public static void toca(String texto) {
		View v = busca(ventana(), null, texto);
		if (v == null)
			throw new IllegalStateException("no se ve \"" + texto + "\"");
		for (View hijo = v; hijo.getParent() instanceof View; hijo = (View) hijo.getParent()) {
			if (hijo.getParent() instanceof AdapterView) {
				AdapterView<?> lista = (AdapterView<?>) hijo.getParent();
				int pos = lista.getPositionForView(hijo);
				lista.performItemClick(hijo, pos, lista.getItemIdAtPosition(pos));
				return;
			}
		}
		while (!v.isClickable() && v.getParent() instanceof View)
			v = (View) v.getParent();
		v.performClick();
	}

	/** La vista visible de la clase dada, o la que muestra el texto (o lo lleva como descripción). */
	public static View busca(View v, Class<?> clase, String texto) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (clase != null ? clase.isInstance(v) : texto.equals(texto(v)))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = busca(((ViewGroup) v).getChildAt(i), clase, texto);
				if (r != null)
					return r;
			}
		return null;
	}

	private static String texto(View v) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			return ((TextView) v).getText().toString().trim();
		return v.getContentDescription() == null ? null : v.getContentDescription().toString();
	}

	/** La ventana de arriba: el diálogo que se muestra, o la actividad actual. */
	public static View ventana() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing())
			return d.getWindow().getDecorView();
		return actual.getWindow().getDecorView();
	}

	private static int id(String nombre) {
		return actual.getResources().getIdentifier(nombre, "id", PAQUETE);
	}

	/** Lanza las actividades de la app que se han pedido y cierra las que han terminado. */
	private static void sigue() throws Exception {
		if (actual == null)
			return;
		Intent intent = shadowOf(actual).getNextStartedActivity();
		if (intent != null && intent.getComponent() != null
				&& intent.getComponent().getPackageName().equals(PAQUETE)) {
			lanza(intent);
		} else if (intent != null) {
			System.out.println("intent: " + intent);
		}
		while (actual.isFinishing() && mPila.size() > 1) {
			mPila.remove(mPila.size() - 1);
			actual = mPila.get(mPila.size() - 1);
		}
	}

	private static void lanza(Intent intent) throws Exception {
		Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		actual = Robolectric.buildActivity(clase, intent).setup().get();
		mPila.add(actual);
	}

	/** Guarda la ventana de arriba en target/phone/NN.png e imprime sus textos y los toasts. */
	private static void captura(int n) throws Exception {
		View v = ventana();
		System.out.println("== " + String.format("%02d", n) + " " + actual.getClass().getSimpleName());
		imprime(v);
		MapView mapa = (MapView) busca(v, MapView.class, null);
		if (mapa != null)
			for (Marker m : mapa.getMap().getMarkers())
				System.out.println("  marcador: " + m.getTitle() + " " + m.getPosition());
		if (ShadowToast.shownToastCount() > mToasts) {
			mToasts = ShadowToast.shownToastCount();
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		if (v.getWidth() > 0 && v.getHeight() > 0) {
			Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
			v.draw(new Canvas(b));
			File f = new File("target/phone/" + String.format("%02d", n) + ".png");
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		}
	}

	private static void imprime(View v) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		// La pantalla se pinta fuera de su bucle de dibujo: las transiciones se dan por acabadas
		v.clearAnimation();
		if (v instanceof ViewGroup)
			((ViewGroup) v).clearDisappearingChildren();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				imprime(((ViewGroup) v).getChildAt(i));
	}
}
