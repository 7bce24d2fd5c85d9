/*
 * Runs start-up and checks that every catalogue in Data was filled and that the main screen opened
 * on Portada with its menu.
 */
package es.drabenor.seguridadvial;

import static es.drabenor.seguridadvial.Pantalla.titulo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.ListView;
import es.drabenor.seguridadvial.data.Data;
import es.drabenor.seguridadvial.stubs.Phone;

/** Arranque: el splash descarga los catálogos del servidor y abre la ventana principal en la Portada. */
@RunWith(RobolectricTestRunner.class)
public class ArranqueTest {

	@Test
	public void elSplashDescargaLosCatalogosYAbrePortada() throws Exception {
		// Nulling the catalogues first means the size checks below can only pass if start-up loads
		// them again, not if they survive from an earlier test in the same process.
		Data.mCountries = null;
		Data.mProvinces = null;
		Data.mRoads = null;
		Data.mRadars = null;
		Data.mRoadsDGT = null;
		Data.mGasTypes = null;

		Activity main = Phone.abre();

		assertTrue(main instanceof MainMenuActivity);
		assertEquals(5, Data.mCountries.size());
		assertEquals(13, Data.mProvinces.size());
		assertEquals(11, Data.mRoads.size());
		assertEquals(57, Data.mRadars.size());
		assertEquals(8, Data.mRoadsDGT.size());
		assertEquals(5, Data.mGasTypes.size());
		assertEquals("Portada", titulo());
		// The main menu is expected to list six entries.
		assertEquals(6, ((ListView) main.findViewById(R.id.menu_list)).getAdapter().getCount());
	}
}
