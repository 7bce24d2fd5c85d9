package es.drabenor.seguridadvial;

import static es.drabenor.seguridadvial.Pantalla.fragment;
import static es.drabenor.seguridadvial.Pantalla.texto;
import static es.drabenor.seguridadvial.Pantalla.titulo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;

import es.drabenor.seguridadvial.fragments.MapaFragment;
import es.drabenor.seguridadvial.stubs.Phone;

/** Portada: compartir, las páginas encienden su viñeta y su enlace lleva al mapa de radares o al vídeo. */
@RunWith(RobolectricTestRunner.class)
public class PortadaTest {

	/** La única viñeta encendida (-1 ninguna, -2 varias). */
	private static int vinetaEncendida(MainMenuActivity main) {
		LinearLayout vinetas = (LinearLayout) main.findViewById(R.id.bullet_points);
		int encendida = -1;
		// A second lit bullet turns the result into -2, so two lit at once fails the index checks
		// as well as a wrong one does.
		for (int i = 0; i < vinetas.getChildCount(); i++)
			if (shadowOf(((ImageView) vinetas.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.bullet_on)
				encendida = encendida == -1 ? i : -2;
		return encendida;
	}

	@Test
	public void compartirYLasPaginasConSuVinetaYSuEnlace() throws Exception {
		// The cast holds only if the app opens on MainMenuActivity; vinetaEncendida needs that
		// activity to find the bullets.
		MainMenuActivity main = (MainMenuActivity) Phone.abre();

		// Compartir ofrece la app de mensajes del teléfono, que recibe el texto con el enlace a la tienda
		Phone.paso("menu:menu_item_share");
		Phone.paso("tap:Mensajes");
		assertEquals(Intent.ACTION_SEND, Phone.enviado.getAction());
		assertEquals("com.ejemplo.mensajes", Phone.enviado.getComponent().getPackageName());
		// Only the ending is checked, so the text before the store link may change freely.
		assertTrue(Phone.enviado.getStringExtra(Intent.EXTRA_TEXT).endsWith(
				"https://play.google.com/store/apps/details?id=es.drabenor.seguridadvial"));

		// Pasar de página mueve la viñeta encendida y el título del enlace
		assertEquals(0, vinetaEncendida(main));
		Phone.paso("swipe:left");
		assertEquals(1, vinetaEncendida(main));
		assertEquals("Cámaras de tráfico", texto(R.id.tit_actual));
		Phone.paso("swipe:right");
		assertEquals(0, vinetaEncendida(main));

		// Página 0: el mapa de radares
		Phone.paso("tap:Radares");
		assertEquals("Radares", titulo());
		assertTrue(fragment() instanceof MapaFragment);
		// Back must return to the cover at page 0, since the two swipes that follow count from
		// there to reach page 2.
		Phone.paso("back");

		// Página 2: el vídeo a pantalla completa
		Phone.paso("swipe:left");
		Phone.paso("swipe:left");
		assertEquals(2, vinetaEncendida(main));
		Phone.paso("tap:Sillas infantiles");
		assertTrue(Phone.actual instanceof VideoPlayerFullScreen);
		// The exact URL is passed to the player under the "url" extra.
		assertEquals("http://videos.example/emeta/upload/android_sillitas.mp4", Phone.actual.getIntent().getStringExtra("url"));
	}
}
