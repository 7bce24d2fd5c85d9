/*
 * Walks the weather section from the side menu: the choice of two sources, the AEMET alerts of one
 * province, and the DGT weather incidences grouped by community. The helpers read every row as its
 * adapter draws it. alertas flattens each alert row into one string, and nivel reports which
 * drawable resource the row's level icon was created from.
 */
package es.drabenor.seguridadvial;

import static es.drabenor.seguridadvial.Pantalla.filas;
import static es.drabenor.seguridadvial.Pantalla.fragment;
import static es.drabenor.seguridadvial.Pantalla.texto;
import static es.drabenor.seguridadvial.Pantalla.textos;
import static es.drabenor.seguridadvial.Pantalla.titulo;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.ImageView;
import es.drabenor.seguridadvial.stubs.Phone;

/** Información meteorológica: alertas AEMET de una provincia e incidencias DGT por comunidad. */
@RunWith(RobolectricTestRunner.class)
public class MeteoTest {

	@Test
	public void alertasDeUnaProvinciaEIncidenciasMeteoPorComunidad() throws Exception {
		Phone.abre();
		Phone.paso("menu:home");
		Phone.paso("tap:Utilidades");
		Phone.paso("tap:Info. meteorológica");
		assertEquals(Arrays.asList("Alertas AEMET", "Incidencias DGT"), textos(R.id.text_utilidad));

		// Solo las provincias con alertas, y en Ávila una fila por alerta con su nivel y unidad
		Phone.paso("tap:Alertas AEMET");
		// Only the provinces that have alerts are listed, in alphabetical order.
		assertEquals(Arrays.asList("Ávila", "Burgos", "Madrid", "Segovia", "Toledo"), textos(R.id.text_utilidad));
		Phone.paso("tap:Ávila");
		assertEquals("Ávila", titulo());
		assertEquals("Fuente: AEMET", texto(fragment().getView(), R.id.top_bar_info));
		assertEquals(Arrays.asList("NEVADAS 30 cm | Sierra de Gredos | 05/03/2014 06:00 - 06/03/2014 18:00 | 70%-100%",
				"TEMPERATURAS MÍNIMAS -8 ºC | Meseta de Ávila | 05/03/2014 00:00 - 05/03/2014 10:00 | 40%-70%"),
				alertas());
		// In this data the 70%-100% alert gets the red dot and the 40%-70% alert gets the orange
		// one.
		assertEquals(R.drawable.red_dot_center, nivel(0));
		assertEquals(R.drawable.orange_dot_center, nivel(1));

		// Una alerta sin probabilidad la muestra como N/D
		Phone.paso("back");
		Phone.paso("tap:Madrid");
		// Index 1 is Madrid's second alert, the one whose probability is missing.
		assertEquals("TEMPERATURAS MÍNIMAS -4 ºC | Metropolitana y Henares | 05/03/2014 00:00 - 06/03/2014 09:00 | N/D",
				alertas().get(1));

		// Incidencias meteorológicas de la DGT, agrupadas por comunidad
		Phone.paso("back");
		// The first back leaves Madrid's alerts for the province list. This second one returns to
		// the choice between AEMET and DGT.
		Phone.paso("back");
		Phone.paso("tap:Incidencias DGT");
		assertEquals(Arrays.asList("Aragón", "Castilla y León", "Castilla-La Mancha", "Comunidad de Madrid", "País Vasco"),
				textos(R.id.text_utilidad));
		Phone.paso("tap:Comunidad de Madrid");
		assertEquals("Comunidad de Madrid", titulo());
		assertEquals(Arrays.asList("A-1"), textos(R.id.carretera));
		assertEquals(Arrays.asList("Causa: Nieve"), textos(R.id.cause));
	}

	/**
	 * Each row becomes "cause amount unit | zone | from - to | probability", for example "NEVADAS
	 * 30 cm | Sierra de Gredos | … | 70%-100%".
	 */
	private static List<String> alertas() {
		List<String> alertas = new ArrayList<String>();
		for (View f : filas())
			alertas.add(texto(f, R.id.causa) + " " + texto(f, R.id.cantidad) + " " + texto(f, R.id.unidad) + " | "
					+ texto(f, R.id.zona) + " | " + texto(f, R.id.desde) + " - " + texto(f, R.id.hasta) + " | "
					+ texto(f, R.id.probabilidad));
		return alertas;
	}

	private static int nivel(int fila) {
		// getCreatedFromResId gives the resource id the drawable was built from, so it can be
		// compared with R.drawable constants. Each call redraws every row through filas().
		return shadowOf(((ImageView) filas().get(fila).findViewById(R.id.nivel)).getDrawable()).getCreatedFromResId();
	}
}
