package es.drabenor.seguridadvial.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import es.drabenor.seguridadvial.MainMenuActivity;

/**
 * Shows an error with a single button; when goBack is true the button also goes back one
 * screen. newInstance only stores the arguments and the dialog is built in onCreateDialog.
 */
public class ErrorAlertDialog extends DialogFragment {
	
	/**
	 * The values go in the arguments Bundle, not in fields, so they are still there when the
	 * system recreates the fragment.
	 */
	public static ErrorAlertDialog newInstance(String msg, String titulo, boolean goBack) {
		ErrorAlertDialog frag = new ErrorAlertDialog();
	    Bundle args = new Bundle();
	    args.putString("msg", msg);
	    args.putString("titulo", titulo);
	    args.putBoolean("goBack", goBack);
	    frag.setArguments(args);
	    // With the fragment not cancelable, back cannot dismiss the dialog; the button is the only
	    // way out.
	    frag.setCancelable(false);
	    return frag;
	}
	
	/**
	 * Like DialogFragment.show, but allowing state loss: a download may fail after the activity
	 * saved its state.
	 */
	@Override
	public void show(FragmentManager manager, String tag) {
		manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	String msg = getArguments().getString("msg");
    	String titulo = getArguments().getString("titulo");
    	final boolean goBack = getArguments().getBoolean("goBack");
    	
    	Context ctx = getActivity();
    	AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
    	builder.setTitle(titulo)
    		   .setMessage(msg)
    	       .setCancelable(false)
    	       .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   // The cast ties this dialog to MainMenuActivity: shown from any other
    	        	   // activity, the button throws ClassCastException.
    	        	   MainMenuActivity mActivity = (MainMenuActivity)(getActivity());
    	                dialog.dismiss();
    	                mActivity.dialogShown = false;
    	                if (goBack) {
    	                	mActivity.performOnBack();
    	                }
    	           }
    	       });
    	AlertDialog alert = builder.create();
    	// Both the builder and the dialog are marked non-cancelable, and touches outside the
    	// dialog are ignored as well.
    	alert.setCancelable(false);
	    alert.setCanceledOnTouchOutside(false);

    	return alert;
    }
}
