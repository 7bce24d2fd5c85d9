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
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.SubMenu;
import android.widget.ActionMenuView;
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
		for (int i = 0; i < vinetas.getChildCount(); i++)
			if (shadowOf(((ImageView) vinetas.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.bullet_on)
				encendida = encendida == -1 ? i : -2;
		return encendida;
	}

	private static void pagina(int n) throws Exception {
		((ViewPager) Phone.busca(Phone.ventana(), ViewPager.class, null)).setCurrentItem(n);
		Phone.espera(300);
	}

	@Test
	public void compartirYLasPaginasConSuVinetaYSuEnlace() throws Exception {
		// Una app del teléfono que recibe textos para compartir
		ResolveInfo mensajes = new ResolveInfo();
		mensajes.activityInfo = new ActivityInfo();
		mensajes.activityInfo.packageName = "com.ejemplo.mensajes";
		mensajes.activityInfo.name = "com.ejemplo.mensajes.Enviar";
		mensajes.activityInfo.applicationInfo = new ApplicationInfo();
		mensajes.activityInfo.applicationInfo.packageName = "com.ejemplo.mensajes";
		mensajes.nonLocalizedLabel = "Mensajes";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mensajes);
		MainMenuActivity main = (MainMenuActivity) Phone.abre();

		// Compartir ofrece esa app, que recibe el texto con el enlace a la tienda
		Menu menu = ((ActionMenuView) Phone.busca(Phone.ventana(), ActionMenuView.class, null)).getMenu();
		menu.performIdentifierAction(R.id.menu_item_share, 0);
		SubMenu apps = menu.findItem(R.id.menu_item_share).getSubMenu();
		assertEquals("Mensajes", apps.getItem(0).getTitle().toString());
		apps.performIdentifierAction(apps.getItem(0).getItemId(), 0);
		Intent compartir = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, compartir.getAction());
		assertEquals("com.ejemplo.mensajes", compartir.getComponent().getPackageName());
		assertTrue(compartir.getStringExtra(Intent.EXTRA_TEXT).endsWith(
				"https://play.google.com/store/apps/details?id=es.drabenor.seguridadvial"));

		// Pasar de página mueve la viñeta encendida y el título del enlace
		assertEquals(0, vinetaEncendida(main));
		pagina(1);
		assertEquals(1, vinetaEncendida(main));
		assertEquals("Cámaras de tráfico", texto(R.id.tit_actual));
		pagina(0);
		assertEquals(0, vinetaEncendida(main));

		// Página 0: el mapa de radares
		Phone.paso("tap:Radares");
		assertEquals("Radares", titulo());
		assertTrue(fragment() instanceof MapaFragment);
		Phone.paso("back");

		// Página 2: el vídeo a pantalla completa
		pagina(2);
		assertEquals(2, vinetaEncendida(main));
		Phone.paso("tap:Sillas infantiles");
		assertTrue(Phone.actual instanceof VideoPlayerFullScreen);
		assertEquals("http://videos.example/emeta/upload/android_sillitas.mp4", Phone.actual.getIntent().getStringExtra("url"));
	}
}
