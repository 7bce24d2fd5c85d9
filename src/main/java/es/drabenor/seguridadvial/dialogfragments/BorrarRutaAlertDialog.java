/*
 * Builds a yes/no confirmation dialog that cannot be cancelled, used to delete a saved route. Its
 * arguments carry the title and the list position. Yes hands that position back to the fragment
 * that opened it. Either button closes the dialog and clears the activity's dialogShown flag.
 */
package es.drabenor.seguridadvial.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import es.drabenor.seguridadvial.MainMenuActivity;
import es.drabenor.seguridadvial.R;
import es.drabenor.seguridadvial.fragments.ListadoRutasGuardadasFragment;

public class BorrarRutaAlertDialog extends DialogFragment {
	
	private ListadoRutasGuardadasFragment mTargetFragment;
	
	/**
	 * Before showing it, the caller must also set a ListadoRutasGuardadasFragment as the target
	 * fragment, because onCreateDialog casts it.
	 */
	public static BorrarRutaAlertDialog newInstance(String titulo, int position) {
		BorrarRutaAlertDialog frag = new BorrarRutaAlertDialog();
	    Bundle args = new Bundle();
	    args.putString("titulo", titulo);
	    args.putInt("position", position);
	    frag.setArguments(args);
	    frag.setCancelable(false);
	    return frag;
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	String titulo = getArguments().getString("titulo");
    	final int position = getArguments().getInt("position");
    	
    	// The target is looked up on every creation, so it is found again when the dialog is
    	// rebuilt from its saved arguments.
    	mTargetFragment = (ListadoRutasGuardadasFragment)(getTargetFragment());
    	
    	Context ctx = getActivity();
    	AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
    	builder.setTitle(titulo)
    		   .setMessage(R.string.borrar_ruta_msg)
    	       .setCancelable(false)
    	       .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   // The route is deleted before the dialog closes, using the position
    	        	   // captured when the dialog was built.
    	        	   mTargetFragment.borraRuta(position);
    	                dialog.dismiss();
    	                ((MainMenuActivity)(getActivity())).dialogShown = false;
    	           }
    	       })
    	       .setNegativeButton("No", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	                dialog.dismiss();
    	                ((MainMenuActivity)(getActivity())).dialogShown = false;
    	           }
    	       });
    	AlertDialog alert = builder.create();
    	return alert;
    }
}
