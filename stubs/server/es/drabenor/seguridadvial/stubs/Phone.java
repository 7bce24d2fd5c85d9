package es.drabenor.seguridadvial.stubs;

/*
 * Sustituto del teléfono: arranca la app en Robolectric (gráficos nativos) con el servidor
 * simulado, sigue las actividades que abre y hace los pasos de -Dsteps (separados por ';'):
 * tap:TEXTO, hold:TEXTO, type:ID=TEXTO, menu:ID (o home), back, wait:SEGUNDOS, gps:LAT,LNG,
 * marker:TÍTULO (o descripción), swipe:left|right, zoom:NIVEL, pan:LAT,LNG, net:off|on.
 * Tras el arranque y cada paso guarda target/phone/NN.png de la ventana superior e imprime los
 * textos de la pantalla, diálogos, menús desplegables, web views y vídeos, los marcadores del
 * mapa, los toasts, los intents a otras apps y los sonidos. Tiene una app de mensajes que
 * recibe lo que se comparte.
 * No es un test: solo lo lanza -Dtest=Phone.
 */

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.ActionMenuView;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {
	private static final String PAQUETE = "es.drabenor.seguridadvial";

	/** Actividad que se ve ahora, y las que quedan debajo. */
	public static Activity actual;
	/** El último intent que la app ha mandado a otra app, y el último sonido que ha reproducido. */
	public static Intent enviado;
	public static String sonido;
	private static final List<Activity> mPila = new ArrayList<Activity>();
	/** El controlador de cada actividad lanzada, que la lleva por su ciclo de vida. */
	private static final Map<Activity, ActivityController<? extends Activity>> mControladores = new HashMap<Activity, ActivityController<? extends Activity>>();
	private static int mToasts;
	/** El reproductor del último sonido dicho, y cuándo se dijo. */
	private static MediaPlayer mSonando;
	private static long mAvisado;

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
		mControladores.clear();
		enviado = null;
		sonido = null;
		Context ctx = org.robolectric.RuntimeEnvironment.getApplication();
		// Una app de mensajes que recibe textos para compartir
		ResolveInfo mensajes = new ResolveInfo();
		mensajes.activityInfo = new ActivityInfo();
		mensajes.activityInfo.packageName = "com.ejemplo.mensajes";
		mensajes.activityInfo.name = "com.ejemplo.mensajes.Enviar";
		mensajes.activityInfo.applicationInfo = new ApplicationInfo();
		mensajes.activityInfo.applicationInfo.packageName = "com.ejemplo.mensajes";
		mensajes.nonLocalizedLabel = "Mensajes";
		shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mensajes);
		// El reproductor acepta cualquier fuente: dura un segundo y dice qué suena al empezar
		ShadowMediaPlayer.setMediaInfoProvider(fuente -> {
			// Every source gets a length of one second here, however long the real file would
			// play.
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
			info.scheduleEventAtOffset(1, (mp, smp) -> {
				// Si la app lo arranca antes de que corra el aviso de prepare(), Robolectric programa
				// dos veces el evento: se dice una vez por arranque
				if (mp == mSonando && SystemClock.uptimeMillis() == mAvisado)
					return;
				mSonando = mp;
				mAvisado = SystemClock.uptimeMillis();
				sonido = smp.getSourceResId() != 0 ? actual.getResources().getResourceName(smp.getSourceResId())
						: String.valueOf(smp.getSourceUri());
				System.out.println("suena: " + sonido);
			});
			return info;
		});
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
		if (actual.isFinishing())
			throw new IllegalStateException("la app está cerrada");
		if (orden.equals("tap")) {
			toca(arg, 0);
		} else if (orden.equals("hold")) {
			toca(arg, 2 * ViewConfiguration.getLongPressTimeout());
		} else if (orden.equals("type")) {
			String[] partes = arg.split("=", 2);
			((TextView) ventana().findViewById(id(partes[0]))).setText(partes[1]);
		} else if (orden.equals("menu")) {
			// Una opción que la barra de acción muestra con su propia vista (compartir) se toca
			ActionMenuView barra = (ActionMenuView) busca(actual.getWindow().getDecorView(), ActionMenuView.class, null);
			MenuItem opcion = barra == null || arg.equals("home") ? null : barra.getMenu().findItem(id(arg));
			if (opcion != null && opcion.getActionView() != null && opcion.getActionView().isShown())
				toca(opcion.getActionView(), 0);
			else
				shadowOf(actual).clickMenuItem(arg.equals("home") ? android.R.id.home : id(arg));
		} else if (orden.equals("back")) {
			View arriba = ventana();
			if (arriba == actual.getWindow().getDecorView()) {
				// Back on the activity calls onBackPressed directly, without the key event that a
				// real back button sends.
				actual.onBackPressed();
			} else {
				// La tecla atrás cierra antes el diálogo o el menú desplegable
				arriba.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				arriba.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		} else if (orden.equals("swipe")) {
			ViewPager paginas = (ViewPager) busca(ventana(), ViewPager.class, null);
			// The page changes at once, without the drag and scroll animation a finger swipe would
			// produce.
			paginas.setCurrentItem(paginas.getCurrentItem() + (arg.equals("left") ? 1 : -1), false);
		} else if (orden.equals("zoom") || orden.equals("pan")) {
			// Como al pellizcar o arrastrar el mapa: la cámara cambia y la app lo oye
			GoogleMap mapa = ((MapView) busca(ventana(), MapView.class, null)).getMap();
			CameraPosition c = mapa.getCameraPosition();
			String[] p = arg.split(",");
			LatLng centro = orden.equals("pan") ? new LatLng(Double.parseDouble(p[0]), Double.parseDouble(p[1])) : c.target;
			float zoom = orden.equals("zoom") ? Float.parseFloat(arg) : c.zoom;
			mapa.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(centro, zoom, c.tilt, c.bearing)));
		} else if (orden.equals("net")) {
			// Sin red el servidor no contesta, y el sistema avisa del cambio de conectividad
			boolean hayRed = arg.equals("on");
			if (hayRed)
				Servidor.arranca();
			else
				Servidor.para();
			// Only the server and this broadcast change. What ConnectivityManager reports is left
			// as it was, unlike on a phone that really loses its network.
			actual.getApplicationContext().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
					.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !hayRed));
		} else if (orden.equals("wait")) {
			long ms = (long) (Double.parseDouble(arg) * 1000);
			Thread.sleep(ms);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		} else if (orden.equals("gps")) {
			String[] p = arg.split(",");
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(Double.parseDouble(p[0]));
			l.setLongitude(Double.parseDouble(p[1]));
			// Every fix has a fixed 5 m accuracy, unlike a real receiver, whose accuracy varies
			// from fix to fix.
			l.setAccuracy(5);
			l.setTime(System.currentTimeMillis());
			shadowOf((LocationManager) actual.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
		} else if (orden.equals("marker")) {
			// Por su título o, si ninguno lo tiene, por su descripción (marker:cluster toca un grupo)
			List<Marker> marcadores = ((MapView) busca(ventana(), MapView.class, null)).getMap().getMarkers();
			Marker tocado = null;
			for (Marker m : marcadores)
				if (tocado == null && arg.equals(m.getTitle()))
					tocado = m;
			for (Marker m : marcadores)
				if (tocado == null && arg.equals(m.getSnippet()))
					tocado = m;
			if (tocado == null)
				throw new IllegalStateException("no hay marcador \"" + arg + "\"");
			tocado.click();
		} else {
			throw new IllegalArgumentException("paso desconocido: " + paso);
		}
		espera(300);
	}

	/**
	 * Toca como un dedo, durante ms milisegundos, el centro de la vista (o de la fila de una
	 * lista) que muestra el texto: la ventana recibe la pulsación y, al soltar, su fin.
	 */
	public static void toca(String texto, long ms) throws Exception {
		List<View> vistas = new ArrayList<View>();
		busca(ventana(), null, texto, vistas);
		// Si no se ve, se desplaza hasta ella la lista que la tiene entre sus filas
		List<AdapterView<?>> listas = new ArrayList<AdapterView<?>>();
		busca(ventana(), AdapterView.class, null, listas);
		for (AdapterView<?> lista : listas)
			for (int i = 0; vistas.isEmpty() && i < lista.getCount(); i++)
				if (busca(lista.getAdapter().getView(i, null, lista), null, texto) != null) {
					lista.setSelection(i);
					espera(100);
					busca(ventana(), null, texto, vistas);
				}
		if (vistas.isEmpty())
			throw new IllegalStateException("no se ve \"" + texto + "\"");
		// La que está en pantalla (las páginas vecinas de un ViewPager quedan fuera)
		View v = vistas.get(0);
		for (View w : vistas)
			if (w.getGlobalVisibleRect(new Rect())) {
				v = w;
				break;
			}
		toca(v, ms);
	}

	/** Toca la vista como un dedo, durante ms milisegundos, en el centro de lo que se ve de ella. */
	private static void toca(View v, long ms) throws Exception {
		v.requestRectangleOnScreen(new Rect(0, 0, v.getWidth(), v.getHeight()), true);
		espera(100);
		Rect r = new Rect();
		v.getGlobalVisibleRect(r);
		View raiz = v.getRootView();
		long t = SystemClock.uptimeMillis();
		// The tap is only a down and an up at a single point, with no move events between them.
		raiz.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.exactCenterX(), r.exactCenterY(), 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		raiz.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, r.exactCenterX(), r.exactCenterY(), 0));
	}

	/** La vista visible de la clase dada, o la que muestra el texto (o lo lleva como descripción). */
	public static View busca(View v, Class<?> clase, String texto) {
		List<View> r = new ArrayList<View>();
		busca(v, clase, texto, r);
		return r.isEmpty() ? null : r.get(0);
	}

	/** Añade a r todas las vistas visibles que busca(v, clase, texto) encontraría. */
	@SuppressWarnings("unchecked")
	private static <T> void busca(View v, Class<?> clase, String texto, List<T> r) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (clase != null ? clase.isInstance(v) : texto.equals(texto(v)))
			r.add((T) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				busca(((ViewGroup) v).getChildAt(i), clase, texto, r);
	}

	private static String texto(View v) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			return ((TextView) v).getText().toString().trim();
		return v.getContentDescription() == null ? null : v.getContentDescription().toString();
	}

	/** La ventana de arriba de la actividad actual: el diálogo o menú desplegable que se muestra, o ella. */
	public static View ventana() {
		View decor = actual.getWindow().getDecorView();
		List<View> ventanas = WindowManagerGlobal.getInstance().getWindowViews();
		for (int i = ventanas.size() - 1; i >= 0 && ventanas.get(i) != decor; i--) {
			Context ctx = ventanas.get(i).getContext();
			while (!(ctx instanceof Activity) && ctx instanceof ContextWrapper)
				ctx = ((ContextWrapper) ctx).getBaseContext();
			if (ctx == actual && ventanas.get(i).getVisibility() == View.VISIBLE)
				return ventanas.get(i);
		}
		return decor;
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
			enviado = intent;
			System.out.println("intent: " + intent.getAction() + (intent.getData() == null ? "" : " " + intent.getDataString())
					+ (intent.getComponent() == null ? "" : " a " + intent.getComponent().getPackageName())
					+ (intent.hasExtra(Intent.EXTRA_TEXT) ? " texto: " + intent.getStringExtra(Intent.EXTRA_TEXT) : ""));
		}
		while (!mPila.isEmpty() && mPila.get(mPila.size() - 1).isFinishing())
			mPila.remove(mPila.size() - 1);
		if (!mPila.isEmpty())
			actual = mPila.get(mPila.size() - 1);
	}

	private static void lanza(Intent intent) throws Exception {
		Class<? extends Activity> clase = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		ActivityController<? extends Activity> controlador = Robolectric.buildActivity(clase, intent).setup();
		actual = controlador.get();
		mControladores.put(actual, controlador);
		mPila.add(actual);
	}

	/** El controlador de la actividad actual: con él se sale de la app y se vuelve a ella. */
	public static ActivityController<? extends Activity> controlador() {
		return mControladores.get(actual);
	}

	/** Guarda la ventana de arriba en target/phone/NN.png e imprime sus textos y los toasts. */
	private static void captura(int n) throws Exception {
		if (actual.isFinishing()) {
			System.out.println("== " + String.format("%02d", n) + " la app se ha cerrado");
			return;
		}
		View v = ventana();
		System.out.println("== " + String.format("%02d", n) + " " + actual.getClass().getSimpleName());
		imprime(v);
		MapView mapa = (MapView) busca(v, MapView.class, null);
		if (mapa != null)
			for (Marker m : mapa.getMap().getMarkers())
				System.out.println("  marcador: " + (m.getTitle() == null ? "(sin título)" : m.getTitle())
						+ (m.getSnippet() == null ? "" : " / " + m.getSnippet()) + " " + m.getPosition());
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
		// La pantalla se pinta fuera de su bucle de dibujo: las transiciones se dan por acabadas, y
		// la vista que se queda como la deja su animación se pinta como está al acabar esta
		Animation a = v.getAnimation();
		if (a != null && a.getFillAfter())
			a.setStartTime(v.getDrawingTime() - a.getStartOffset() - a.getDuration() - 1);
		else
			v.clearAnimation();
		if (v instanceof ViewGroup)
			((ViewGroup) v).clearDisappearingChildren();
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof VideoView)
			System.out.println("  vídeo: " + shadowOf((VideoView) v).getVideoURIString());
		if (v instanceof WebView) {
			// Lo que se le dio a mostrar: la URL, o el texto del HTML sin etiquetas (y las URLs de sus marcos)
			ShadowWebView web = shadowOf((WebView) v);
			String html = web.getLastLoadDataWithBaseURL() == null ? null : web.getLastLoadDataWithBaseURL().data;
			System.out.println("  web: " + (html == null ? web.getLastLoadedUrl()
					: html.replaceAll("<[^>]*\\ssrc=\"([^\"]*)\"[^>]*>", " $1 ").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim()));
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				imprime(((ViewGroup) v).getChildAt(i));
	}
}
