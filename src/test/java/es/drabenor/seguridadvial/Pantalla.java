package es.drabenor.seguridadvial;

import java.util.ArrayList;
import java.util.List;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;

import es.drabenor.seguridadvial.stubs.Phone;

/** Lo que ve el usuario en la actividad actual del teléfono (Phone.actual). */
final class Pantalla {

	/** El título de la barra de acción. */
	static String titulo() {
		return texto(Phone.actual.getActionBar().getCustomView(), R.id.action_bar_title);
	}

	/** El fragment que se ve en la ventana principal. */
	static Fragment fragment() {
		return ((FragmentActivity) Phone.actual).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** Las filas de la lista que se ve, todas, tal como las pinta su adaptador (como al desplazarla). */
	static List<View> filas() {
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

	/** El mapa que se ve en la ventana principal. */
	static GoogleMap mapa() {
		return ((MapView) Phone.busca(Phone.actual.findViewById(R.id.fragment_container), MapView.class, null)).getMap();
	}
}
