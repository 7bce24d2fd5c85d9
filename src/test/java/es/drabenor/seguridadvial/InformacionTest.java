/*
 * Checks that the Información section loads the legal notice string resource into its WebView as
 * HTML. It reads the last loadDataWithBaseURL call that Robolectric's WebView shadow recorded.
 */
package es.drabenor.seguridadvial;

import static es.drabenor.seguridadvial.Pantalla.titulo;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import android.webkit.WebView;

import es.drabenor.seguridadvial.stubs.Phone;

/** Información: el aviso legal se carga en la vista web. */
@RunWith(RobolectricTestRunner.class)
public class InformacionTest {

	@Test
	public void informacionMuestraElAvisoLegal() throws Exception {
		MainMenuActivity main = (MainMenuActivity) Phone.abre();
		Phone.paso("menu:home");
		Phone.paso("tap:Información");
		assertEquals("Información", titulo());
		// Searching by class with no text returns the WebView in the current window.
		WebView web = (WebView) Phone.busca(Phone.ventana(), WebView.class, null);
		// Only the most recent load is recorded, so any earlier load into the same view goes
		// unchecked.
		ShadowWebView.LoadDataWithBaseURL cargado = shadowOf(web).getLastLoadDataWithBaseURL();
		assertEquals(main.getString(R.string.aviso_legal), cargado.data);
		assertEquals("text/html", cargado.mimeType);
	}
}
