/*
 * Drives the app from the main menu to the list of useful phone numbers and checks every row's
 * name and number against a fixed table of six entries. It then taps one entry. The tap must open
 * a TelefonoAlertDialog under the tag "dialog". Back leaves that dialog open and the screen title
 * unchanged. Only Llamar sends an ACTION_CALL intent with a tel: URI, checked through
 * Phone.enviado, and closes the dialog.
 */
package es.drabenor.seguridadvial;

import static es.drabenor.seguridadvial.Pantalla.texto;
import static es.drabenor.seguridadvial.Pantalla.titulo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import es.drabenor.seguridadvial.dialogfragments.TelefonoAlertDialog;
import es.drabenor.seguridadvial.stubs.Phone;

/** Teléfonos de interés: la lista, la confirmación y la llamada al número elegido. */
@RunWith(RobolectricTestRunner.class)
public class TelefonosTest {

	@Test
	public void tocarUnTelefonoPideConfirmacionYLlamaASuNumero() throws Exception {
		MainMenuActivity main = (MainMenuActivity) Phone.abre();
		Phone.paso("menu:home");
		Phone.paso("tap:Utilidades");
		Phone.paso("tap:Teléfonos de interés");
		assertEquals("Teléfonos de interés", titulo());
		// Each entry is name then number, in list order; the count is checked first, so a missing
		// or extra row fails before the loop.
		String[][] filas = { { "RACE", "900112222" }, { "DGT", "011" }, { "Emergencias", "112" },
				{ "Guardia Civil", "062" }, { "Bomberos", "080" }, { "Policía Nacional", "091" } };
		ListView lista = (ListView) Phone.busca(Phone.ventana(), ListView.class, null);
		assertEquals(filas.length, lista.getCount());
		for (int i = 0; i < filas.length; i++) {
			// Asking the adapter with a null convertView builds each row fresh, so rows off screen
			// are checked too without scrolling.
			View fila = lista.getAdapter().getView(i, null, lista);
			assertEquals(filas[i][0], texto(fila, R.id.subtext_telefono));
			assertEquals(filas[i][1], texto(fila, R.id.text_telefono));
		}

		Phone.paso("tap:Guardia Civil");
		// The dialog must be both the fragment under this tag and the latest dialog shown, so a
		// plain AlertDialog without the fragment fails here.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof TelefonoAlertDialog);
		AlertDialog dialogo = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialogo.isShowing());
		assertNotNull(Phone.busca(Phone.ventana(), null, "¿Está seguro que quiere llamar a Guardia Civil?"));
		// Atrás no la cierra ni llega a la ventana: hay que elegir
		Phone.paso("back");
		assertTrue(dialogo.isShowing());
		assertEquals("Teléfonos de interés", titulo());
		Phone.paso("tap:Llamar");
		assertEquals(Intent.ACTION_CALL, Phone.enviado.getAction());
		// Guardia Civil's number is 062, so the call URI is exactly tel:062.
		assertEquals("tel:062", Phone.enviado.getDataString());
		assertFalse(dialogo.isShowing());
	}
}
