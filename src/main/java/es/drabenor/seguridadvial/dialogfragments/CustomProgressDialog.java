package es.drabenor.seguridadvial.dialogfragments;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;

import es.drabenor.seguridadvial.MainMenuActivity;
import es.drabenor.seguridadvial.R;

/**
 * Implementación de un diálogo de progreso con layout y estilo propios
 *
 */

public class CustomProgressDialog extends DialogFragment {

	/**
	 * Set only in onCreateDialog, so dismiss throws NullPointerException if called before the
	 * dialog is built.
	 */
	private Dialog alert;
	
	/**
	 * @return Devuelve una nueva instancia de este fragmento
	 */

	public static CustomProgressDialog newInstance() {
		CustomProgressDialog frag = new CustomProgressDialog();
		frag.setCancelable(false);
		return frag;
	}

	/**
	 * The home button stays disabled while the dialog is up and is enabled again only through
	 * dismiss.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Deshabilitamos el botón home de la action bar
		((MainMenuActivity) getActivity()).setHomeButtonEnabled(false);
		
		// Definimos un layout propio para conseguir el efecto deseado
		alert = new Dialog(getActivity(), R.style.MyDialogTheme);

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.loading, null);

		alert.setContentView(view);
		// Not cancelable by back or outside touch, so dismiss is the only exit and the home button
		// is always restored there.
		alert.setCancelable(false);
	    alert.setCanceledOnTouchOutside(false);

		return alert;

	}

	/**
	 * @return Si el diálogo se está mostrando o no, también mientras la actividad parada lo oculta
	 */
	
	public boolean isShowing(){
		return isAdded();
	}
	
	@Override 
	public void dismiss(){
		// Closing the dialog removes this fragment allowing state loss, so a download may end
		// after the activity saved its state; getActivity must still be a MainMenuActivity at
		// this point or the cast fails.
		alert.dismiss();
		
		// Habilitamos de nuevo el botón home de la action bar
		((MainMenuActivity) getActivity()).setHomeButtonEnabled(true);
	}
	
}
