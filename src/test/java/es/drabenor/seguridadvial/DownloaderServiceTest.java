/*
 * Checks that the download service, started with a Messenger in its intent, fills the shared
 * country, province and road catalogs in Data and then replies once to that Messenger. The test
 * starts the fake server, clears the three catalogs, starts the service through Robolectric and
 * waits. The reply handler records the catalog sizes at the moment the message is handled, so the
 * sizes show what the service had filled before it sent the reply.
 */
package es.drabenor.seguridadvial;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;

import es.drabenor.seguridadvial.data.Data;
import es.drabenor.seguridadvial.services.DownloaderService;
import es.drabenor.seguridadvial.stubs.Phone;
import es.drabenor.seguridadvial.stubs.Servidor;

/** DownloaderService: arrancado con un Messenger, llena países, provincias y carreteras y avisa. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderServiceTest {

	@Test
	public void descargaLosCatalogosYAvisaAlMessenger() throws Exception {
		// The server must be running before the service starts, since the catalogs come from it.
		Servidor.arranca();
		// The catalogs are nulled so that the sizes come from this run. If the reply came before
		// they were filled, size() on null would throw inside the handler.
		Data.mCountries = null;
		Data.mProvinces = null;
		Data.mRoads = null;
		// Al llegar el aviso, los tres catálogos ya están: se anota el tamaño de cada uno
		final List<int[]> avisos = new ArrayList<int[]>();
		// The handler runs on the main looper, so the reply is only processed when that looper
		// runs, which the test expects to happen during the wait below.
		Handler cliente = new Handler(Looper.getMainLooper(), m -> {
			avisos.add(new int[] { Data.mCountries.size(), Data.mProvinces.size(), Data.mRoads.size() });
			return true;
		});
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloaderService.class)
				.putExtra(DownloaderService.EXTRA_MESSENGER, new Messenger(cliente));

		// startCommand(0, 1) passes no flags and start id 1, the way the system delivers the
		// intent to a newly created service.
		Robolectric.buildService(DownloaderService.class, intent).create().startCommand(0, 1);
		Phone.espera(300);

		// Exactly one reply: a second message, or none, fails here before any size is checked.
		assertEquals(1, avisos.size());
		assertEquals(5, avisos.get(0)[0]);
		assertEquals(13, avisos.get(0)[1]);
		assertEquals(11, avisos.get(0)[2]);
		assertEquals("Francia", Data.mCountries.get(1).getName());
	}
}
