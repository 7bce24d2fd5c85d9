package es.drabenor.seguridadvial;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.drabenor.seguridadvial.datamodel.Article;

/** Regla de la fecha de una noticia: la ISO del servidor se muestra en castellano, o vacía si no se entiende. */
@RunWith(RobolectricTestRunner.class)
public class ReglasArticuloTest {

	@Test
	public void laFechaIsoSeMuestraEnCastellanoYLaIlegibleVacia() {
		assertEquals("5 de marzo de 2014", fecha("2014-03-05T10:20:30Z"));
		// These expect the day as written in UTC; in a zone east of UTC, 23:59:59Z would show the
		// next day.
		assertEquals("31 de diciembre de 2013", fecha("2013-12-31T23:59:59Z"));
		assertEquals("1 de enero de 2014", fecha("2014-01-01T00:00:00Z"));
		// Unreadable or empty input gives an empty string, not an exception.
		assertEquals("", fecha("ayer"));
		assertEquals("", fecha(""));
	}

	private static String fecha(String iso) {
		Article a = new Article();
		a.setDate(iso);
		return a.getDate();
	}
}
