package es.drabenor.seguridadvial;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import es.drabenor.seguridadvial.stubs.Phone;

/**
 * Lo que ve el usuario en la actividad actual del teléfono (Phone.actual), y lo que hace fuera de
 * los pasos: irse mientras se descarga.
 */
final class Pantalla {
	private static final List<Runnable> mRetenidas = new ArrayList<Runnable>();
	/**
	 * Set only by saleDeLaApp(). Calling vuelveALaApp() first throws on null.
	 */
	private static ActivityController<? extends Activity> mFuera;

	/** El título de la barra de acción. */
	static String titulo() {
		return texto(Phone.actual.getActionBar().getCustomView(), R.id.action_bar_title);
	}

	/** El fragment que se ve en la ventana principal. */
	static Fragment fragment() {
		// The cast throws if the current activity is not a FragmentActivity.
		return ((FragmentActivity) Phone.actual).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** Las filas de la lista que se ve, todas, tal como las pinta su adaptador (como al desplazarla). */
	static List<View> filas() {
		// The search is limited to fragment_container, so other lists in the window are ignored.
		ListView lista = (ListView) Phone.busca(Phone.actual.findViewById(R.id.fragment_container), ListView.class, null);
		List<View> filas = new ArrayList<View>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++)
			filas.add(lista.getAdapter().getView(i, null, lista));
		return filas;
	}

	/** El texto de la vista id de cada fila de la lista que se ve. */
	static List<String> textos(int id) {
		List<String> textos = new ArrayList<String>();
		for (View fila : filas())
			textos.add(texto(fila, id));
		return textos;
	}

	/** El texto de la vista id dentro de v. */
	static String texto(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** El texto de la vista id de la actividad actual. */
	static String texto(int id) {
		return texto(Phone.actual.getWindow().getDecorView(), id);
	}

	/** Desde ahora las descargas (AsyncTask) no empiezan hasta sueltaDescargas(): da tiempo a irse antes. */
	static void retieneDescargas() {
		// Drops tasks left over from an earlier hold that was never released.
		mRetenidas.clear();
		// The executor only stores the runnables; nothing runs until sueltaDescargas().
		ShadowPausedAsyncTask.overrideExecutor(mRetenidas::add);
	}

	/** Deja correr las descargas retenidas, y las que vengan, y espera a sus resultados. */
	static void sueltaDescargas() throws Exception {
		// The executor is restored before the replay, so tasks started by the released ones run
		// instead of being held again.
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.SERIAL_EXECUTOR);
		// Held tasks are replayed in their original order, one after another, on the serial
		// executor.
		for (Runnable descarga : mRetenidas)
			AsyncTask.SERIAL_EXECUTOR.execute(descarga);
		mRetenidas.clear();
		Phone.espera(300);
	}

	/** Sale de la app (botón de inicio): la actividad se pausa, guarda su estado y se para. */
	static void saleDeLaApp() {
		// State is saved before stop, as when the user leaves with the home button.
		mFuera = Phone.controlador().pause().saveInstanceState(new Bundle()).stop();
	}

	/** Vuelve a la app que dejó saleDeLaApp(). */
	static void vuelveALaApp() throws Exception {
		mFuera.restart().resume().visible();
		Phone.espera(300);
	}

	/** El mapa que se ve en la ventana principal. */
	static GoogleMap mapa() {
		return ((MapView) Phone.busca(Phone.actual.findViewById(R.id.fragment_container), MapView.class, null)).getMap();
	}
}
