/*
 * Shows a list of actions for one saved route that cannot be cancelled, and forwards the choice to
 * the target list fragment. That fragment opens the follow-up delete or rename dialog for the same
 * index. Every exit clears the activity's dialogShown flag.
 */
package es.drabenor.seguridadvial.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import es.drabenor.seguridadvial.MainMenuActivity;
import es.drabenor.seguridadvial.R;
import es.drabenor.seguridadvial.fragments.ListadoRutasGuardadasFragment;

public class EligeOpcionDialog extends DialogFragment{
	
	private ListadoRutasGuardadasFragment mTargetFragment;
	
	public static EligeOpcionDialog newInstance(int index) {
		EligeOpcionDialog frag = new EligeOpcionDialog();
	    Bundle args = new Bundle();
	    args.putInt("pos", index);
	    frag.setArguments(args);
	    frag.setCancelable(false);
	    return frag;
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
		final int index = getArguments().getInt("pos");
    	mTargetFragment = ((ListadoRutasGuardadasFragment)(getTargetFragment()));
		// Construimos el dialogo
  		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
  		// Items come from the dialog_elegir_opcion array. Only index 1 opens deletion, and any
  		// other index, for example 0, opens the rename dialog.
  		builder.setItems(R.array.dialog_elegir_opcion, new DialogInterface.OnClickListener() {
  		            public void onClick(DialogInterface dialog, int which) {
  		            	if (which==1){
  		            		mTargetFragment.muestraDialogoBorrarRuta(index);
  		            	}
  		            	else{
  		            		mTargetFragment.muestraDialogoEditarRuta(index);
  		            	}
  		            	// The follow-up dialog is requested first, and only then does this one
  		            	// close and reset the flag.
  		            	dialog.dismiss();
  		            	((MainMenuActivity)(getActivity())).dialogShown = false;
  		           }
  		    });
  		
  		builder.setNegativeButton(R.string.guardar_ruta_cancelar, new DialogInterface.OnClickListener() {
            
	// Dejamos la ruta intacta
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
  		    	((MainMenuActivity)(getActivity())).dialogShown = false;
			}
			
		});
  		
  		// The cancel flags are set on the built dialog as well as on the fragment, so neither a
  		// back press nor a touch outside closes it.
  		Dialog mDialog = builder.create();
		mDialog.setCancelable(false);
	    mDialog.setCanceledOnTouchOutside(false);

	    return mDialog;
	}
	  
}
