package es.drabenor.seguridadvial;

import static es.drabenor.seguridadvial.Pantalla.filas;
import static es.drabenor.seguridadvial.Pantalla.fragment;
import static es.drabenor.seguridadvial.Pantalla.texto;
import static es.drabenor.seguridadvial.Pantalla.titulo;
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

import android.view.View;
import android.webkit.WebChromeClient;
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
		// Each row reads "date | title", newest first.
		assertEquals(Arrays.asList("10 de abril de 2014 | La DGT prevé 5,3 millones de desplazamientos en Semana Santa",
				"5 de marzo de 2014 | Nuevos radares de tramo en la A-4 y la A-42",
				"12 de febrero de 2014 | Cadenas obligatorias en el puerto de Navacerrada",
				"20 de enero de 2014 | Consejos para conducir con niebla"), noticias());

		// La noticia se carga en el WebView
		Phone.paso("tap:Nuevos radares de tramo en la A-4 y la A-42");
		assertTrue(fragment() instanceof ActualidadDetalleFragment);
		assertEquals("Noticia", titulo());
		HTML5WebView web = (HTML5WebView) Phone.busca(fragment().getView(), HTML5WebView.class, null);
		// The news page is loaded as data with a base URL; only the embedded src is checked, not
		// the whole page.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data
				.contains("src=\"http://videos.example/emeta/noticias/radares-tramo.html\""));

		// Un vídeo HTML5 a pantalla completa: atrás lo cierra y deja la noticia
		final boolean[] oculto = { false };
		View video = new View(Phone.actual);
		// Calls the chrome client directly, as the page does when its video asks for full screen.
		shadowOf(web).getWebChromeClient().onShowCustomView(video, new WebChromeClient.CustomViewCallback() {
			@Override
			public void onCustomViewHidden() {
				oculto[0] = true;
			}
		});
		assertTrue(MainMenuActivity.isVideoFullScreen);
		// isShown is true only if the container holding the video is visible too.
		assertTrue(video.isShown());
		// The first back closes only the video and must notify the page through its callback.
		Phone.paso("back");
		assertFalse(MainMenuActivity.isVideoFullScreen);
		assertTrue(oculto[0]);
		assertFalse(video.isShown());
		assertTrue(fragment() instanceof ActualidadDetalleFragment);

		// Y otro atrás vuelve a las noticias
		Phone.paso("back");
		assertEquals("Actualidad", titulo());
		assertEquals(4, noticias().size());
	}

	/** "fecha | título" de cada noticia, tal como la pinta el adaptador de la lista. */
	private static List<String> noticias() {
		List<String> noticias = new ArrayList<String>();
		for (View f : filas())
			noticias.add(texto(f, R.id.text_fecha) + " | " + texto(f, R.id.text_titulo));
		return noticias;
	}
}
