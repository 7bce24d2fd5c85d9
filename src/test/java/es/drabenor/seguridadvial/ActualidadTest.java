package es.drabenor.seguridadvial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.widget.ListView;
import android.widget.TextView;
import es.drabenor.seguridadvial.fragments.ActualidadDetalleFragment;
import es.drabenor.seguridadvial.stubs.Phone;
import es.drabenor.seguridadvial.util.HTML5WebView;

/** Actualidad: noticias con su fecha, la noticia en el WebView y su vídeo a pantalla completa. */
@RunWith(RobolectricTestRunner.class)
public class ActualidadTest {

	@Test
	public void noticiasConFechaYVideoAPantallaCompletaQueCierraAtras() throws Exception {
		Phone.abre();
		Phone.paso("menu:home");
		Phone.paso("tap:Actualidad");
		assertEquals(Arrays.asList("10 de abril de 2014 | La DGT prevé 5,3 millones de desplazamientos en Semana Santa",
				"5 de marzo de 2014 | Nuevos radares de tramo en la A-4 y la A-42",
				"12 de febrero de 2014 | Cadenas obligatorias en el puerto de Navacerrada",
				"20 de enero de 2014 | Consejos para conducir con niebla"), filas());

		// La noticia se carga en el WebView
		Phone.paso("tap:Nuevos radares de tramo en la A-4 y la A-42");
		assertTrue(actual() instanceof ActualidadDetalleFragment);
		assertEquals("Noticia", titulo());
		HTML5WebView web = (HTML5WebView) Phone.busca(actual().getView(), HTML5WebView.class, null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data
				.contains("src=\"http://videos.example/emeta/noticias/radares-tramo.html\""));

		// Un vídeo HTML5 a pantalla completa: atrás lo cierra y deja la noticia
		final boolean[] oculto = { false };
		View video = new View(Phone.actual);
		shadowOf(web).getWebChromeClient().onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
			@Override
			public void onCustomViewHidden() {
				oculto[0] = true;
			}
		});
		assertTrue(MainMenuActivity.isVideoFullScreen);
		assertTrue(video.isShown());
		Phone.paso("back");
		assertFalse(MainMenuActivity.isVideoFullScreen);
		assertTrue(oculto[0]);
		assertFalse(video.isShown());
		assertTrue(actual() instanceof ActualidadDetalleFragment);

		// Y otro atrás vuelve a las noticias
		Phone.paso("back");
		assertEquals("Actualidad", titulo());
		assertEquals(4, filas().size());
	}

	private static Fragment actual() {
		return ((FragmentActivity) Phone.actual).getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private static String titulo() {
		return ((TextView) Phone.actual.getActionBar().getCustomView().findViewById(R.id.action_bar_title)).getText().toString();
	}

	/** "fecha | título" de cada noticia, tal como la pinta el adaptador de la lista. */
	private static List<String> filas() {
		ListView lista = (ListView) actual().getView().findViewById(R.id.list_view_primer_nivel);
		List<String> filas = new ArrayList<String>();
		for (int i = 0; i < lista.getAdapter().getCount(); i++) {
			View fila = lista.getAdapter().getView(i, null, lista);
			filas.add(((TextView) fila.findViewById(R.id.text_fecha)).getText() + " | "
					+ ((TextView) fila.findViewById(R.id.text_titulo)).getText());
		}
		return filas;
	}
}
