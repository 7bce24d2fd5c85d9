package es.drabenor.seguridadvial;

import static es.drabenor.seguridadvial.Pantalla.filas;
import static es.drabenor.seguridadvial.Pantalla.fragment;
import static es.drabenor.seguridadvial.Pantalla.texto;
import static es.drabenor.seguridadvial.Pantalla.titulo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.ListView;
import android.widget.ViewSwitcher;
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
				"Equipamiento del motorista | Casco, guantes y protecciones"), titulos());
		// The video row opens the player activity, not a fragment of the main window.
		Phone.paso("tap:Conducir con lluvia");
		assertTrue(Phone.actual instanceof VideoPlayerFullScreen);
		// The player receives its address only through the "url" extra.
		assertEquals("http://videos.example/emeta/upload/lluvia.mp4", Phone.actual.getIntent().getStringExtra("url"));
		Phone.paso("back");

		// Emergencias: las de los arrays locales, y el detalle de una con sus pasos
		assertTrue(Phone.actual instanceof MainMenuActivity);
		Phone.paso("tap:Emergencias");
		assertEquals(Arrays.asList("Accidente de tráfico | Proteger, avisar y socorrer",
				"Primeros auxilios | Cómo ayudar a un herido", "Incendio en el vehículo | Qué hacer si el coche arde"),
				titulos());
		// Una fila reciclada al desplazar la lista sigue mostrando la imagen, no la carga
		ListView lista = (ListView) Phone.busca(Phone.ventana(), ListView.class, null);
		// Row 0's view is passed as convertView to build row 1. The check fails if the adapter
		// reuses that view without setting row 1's switcher.
		View fila = lista.getAdapter().getView(1, lista.getAdapter().getView(0, null, lista), lista);
		assertEquals(1, ((ViewSwitcher) fila.findViewById(R.id.loading)).getDisplayedChild());
		Phone.paso("tap:Accidente de tráfico");
		// The detail keeps the section title; only the fragment changes.
		assertEquals("Emergencias", titulo());
		assertEquals("Accidente de tráfico", texto(fragment().getView(), R.id.textView1));
		// titulos() reads whatever list is visible, so here the rows are the steps of the detail,
		// not the emergencies.
		assertEquals(Arrays.asList(
				"Proteger | Señaliza el lugar con los triángulos y ponte el chaleco reflectante.",
				"Avisar | Llama al 112 y di dónde ha ocurrido y cuántos heridos hay.",
				"Socorrer | Atiende a los heridos sin moverlos salvo peligro."), titulos());

		// La imagen del detalle abre el vídeo de la emergencia
		Phone.paso("tap:Vídeo de la emergencia");
		assertTrue(Phone.actual instanceof VideoPlayerFullScreen);
		assertEquals("http://videos.example/emeta/upload/emergencia_accidente.mp4",
				Phone.actual.getIntent().getStringExtra("url"));
	}

	/** "título | subtítulo" de cada fila de la lista que se ve, tal como la pinta su adaptador. */
	private static List<String> titulos() {
		// filas() builds every row through the adapter, so rows off screen are included too.
		List<String> titulos = new ArrayList<String>();
		for (View f : filas())
			titulos.add(texto(f, R.id.titulo) + " | " + texto(f, R.id.subtitulo));
		return titulos;
	}
}
