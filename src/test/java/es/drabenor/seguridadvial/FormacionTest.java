package es.drabenor.seguridadvial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import es.drabenor.seguridadvial.stubs.Phone;

/** Formación: vídeos del servidor por categoría, emergencias locales, su detalle y el reproductor. */
@RunWith(RobolectricTestRunner.class)
public class FormacionTest {

	@Test
	public void videosPorCategoriaYEmergenciasConSuDetalle() throws Exception {
		Phone.abre();
		Phone.paso("menu:home");
		Phone.paso("tap:Formación");

		// Los vídeos de las categorías en su orden: Seguridad infantil, Conducción segura, Motos
		assertEquals(Arrays.asList("Sillitas infantiles | Cómo elegir y colocar la silla",
				"Niños peatones | Cruzar la calle con seguridad", "Distancia de seguridad | La regla de los dos segundos",
				"Conducir con lluvia | Aquaplaning y frenada", "Fatiga al volante | Descansa cada dos horas",
				"Equipamiento del motorista | Casco, guantes y protecciones"), filas(R.id.list_view_primer_nivel));
		Phone.paso("tap:Conducir con lluvia");
		assertTrue(Phone.actual instanceof VideoPlayerFullScreen);
		assertEquals("http://videos.example/emeta/upload/lluvia.mp4", Phone.actual.getIntent().getStringExtra("url"));
		Phone.paso("back");

		// Emergencias: las de los arrays locales, y el detalle de una con sus pasos
		assertTrue(Phone.actual instanceof MainMenuActivity);
		Phone.paso("tap:Emergencias");
		assertEquals(Arrays.asList("Accidente de tráfico | Proteger, avisar y socorrer",
				"Primeros auxilios | Cómo ayudar a un herido", "Incendio en el vehículo | Qué hacer si el coche arde"),
				filas(R.id.list_view_primer_nivel));
		Phone.paso("tap:Accidente de tráfico");
		assertEquals("Emergencias",
				((TextView) Phone.actual.getActionBar().getCustomView().findViewById(R.id.action_bar_title)).getText().toString());
		assertEquals("Accidente de tráfico", ((TextView) vista().findViewById(R.id.textView1)).getText().toString());
		assertEquals(Arrays.asList(
				"Proteger | Señaliza el lugar con los triángulos y ponte el chaleco reflectante.",
				"Avisar | Llama al 112 y di dónde ha ocurrido y cuántos heridos hay.",
				"Socorrer | Atiende a los heridos sin moverlos salvo peligro."), filas(R.id.lista_emergencias));

		// La imagen del detalle abre el vídeo de la emergencia
		Phone.espera(550);
		vista().findViewById(R.id.img_detalle_emergencia).performClick();
		Phone.espera(300);
		assertTrue(Phone.actual instanceof VideoPlayerFullScreen);
		assertEquals("http://videos.example/emeta/upload/emergencia_accidente.mp4",
				Phone.actual.getIntent().getStringExtra("url"));
	}

	private static View vista() {
		return ((FragmentActivity) Phone.actual).getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
	}

	/** "título | subtítulo" de cada fila de la lista, tal como la pinta su adaptador. */
	private static List<String> filas(int idLista) {
		ListView lista = (ListView) vista().findViewById(idLista);
		List<String> filas = new ArrayList<String>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			View fila = lista.getAdapter().getView(i, null, lista);
			filas.add(((TextView) fila.findViewById(R.id.titulo)).getText() + " | "
					+ ((TextView) fila.findViewById(R.id.subtitulo)).getText());
		}
		return filas;
	}
}
