package es.drabenor.seguridadvial;

import static es.drabenor.seguridadvial.Pantalla.fragment;
import static es.drabenor.seguridadvial.Pantalla.titulo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.slidingmenu.lib.SlidingMenu;

import es.drabenor.seguridadvial.fragments.ActualidadFragment;
import es.drabenor.seguridadvial.fragments.CalculaRutaFragment;
import es.drabenor.seguridadvial.fragments.FormacionFragment;
import es.drabenor.seguridadvial.fragments.InformacionFragment;
import es.drabenor.seguridadvial.fragments.PortadaFragment;
import es.drabenor.seguridadvial.fragments.RadaresFragment;
import es.drabenor.seguridadvial.fragments.UtilidadesFragment;
import es.drabenor.seguridadvial.stubs.Phone;

/** Ventana principal: el menú lateral cambia de sección; atrás y arriba vuelven al padre. */
@RunWith(RobolectricTestRunner.class)
public class MenuLateralTest {

	@Test
	public void elMenuAbreCadaSeccionYAtrasVuelveAlPadre() throws Exception {
		MainMenuActivity main = (MainMenuActivity) Phone.abre();
		SlidingMenu menu = (SlidingMenu) Phone.busca(main.getWindow().getDecorView(), SlidingMenu.class, null);
		String[] secciones = { "Rutas", "Utilidades", "Formación", "Actualidad", "Información", "Portada" };
		Class<?>[] clases = { CalculaRutaFragment.class, UtilidadesFragment.class, FormacionFragment.class,
				ActualidadFragment.class, InformacionFragment.class, PortadaFragment.class };
		for (int i = 0; i < secciones.length; i++) {
			Phone.paso("menu:home");
			// Home in a top-level section opens the menu; choosing an item closes it again.
			assertTrue(menu.isMenuShowing());
			Phone.paso("tap:" + secciones[i]);
			assertEquals(secciones[i], titulo());
			assertTrue(secciones[i], clases[i].isInstance(fragment()));
			assertFalse(menu.isMenuShowing());
		}

		// Utilidades > Radares, y atrás vuelve a Utilidades
		Phone.paso("menu:home");
		Phone.paso("tap:Utilidades");
		Phone.paso("tap:Radares");
		assertEquals("Radares", titulo());
		assertTrue(fragment() instanceof RadaresFragment);
		Phone.paso("back");
		assertEquals("Utilidades", titulo());
		assertTrue(fragment() instanceof UtilidadesFragment);

		// Arriba (home) desde Radares también vuelve a Utilidades, sin abrir el menú
		Phone.paso("tap:Radares");
		// From a subsection, home goes up to its parent instead of opening the menu.
		Phone.paso("menu:home");
		assertEquals("Utilidades", titulo());
		assertTrue(fragment() instanceof UtilidadesFragment);
		assertFalse(menu.isMenuShowing());

		// Atrás en una sección abre el menú; otro atrás cierra la app
		Phone.paso("back");
		assertTrue(menu.isMenuShowing());
		// The first back only opens the menu; the activity finishes on the second.
		assertFalse(main.isFinishing());
		Phone.paso("back");
		assertTrue(main.isFinishing());
	}

	@Test
	public void shouldClickIgnoraToquesAMenosDe500msDelAnterior() throws Exception {
		MainMenuActivity main = (MainMenuActivity) Phone.abre();
		// An arbitrary base time; only the differences between taps matter.
		long t = 1000000;
		assertTrue(main.shouldClick(t));
		// The limit is inclusive: exactly 500 ms is rejected.
		assertFalse(main.shouldClick(t + 500));		// 500 ms justos: ignorado
		assertTrue(main.shouldClick(t + 1001));		// 501 ms tras el ignorado, que también cuenta
		assertFalse(main.shouldClick(t + 1401));	// toques cada 400 ms: todos ignorados
		assertFalse(main.shouldClick(t + 1801));
		assertFalse(main.shouldClick(t + 2201));
		// The gap is taken in either direction: t+1600 is 601 ms before the last tap (t+2201) and
		// still passes.
		assertTrue(main.shouldClick(t + 1600));		// 601 ms antes del anterior también pasa
		// 400 ms before the previous tap at t+1600.
		assertFalse(main.shouldClick(t + 1200));	// 400 ms antes: ignorado
	}
}
