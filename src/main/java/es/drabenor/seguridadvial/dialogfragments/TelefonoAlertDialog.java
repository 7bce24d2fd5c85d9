/*
 * Asks the user to confirm a call to a phone number. On confirmation it starts the call and
 * records an analytics event with that number. Message, title and number arrive through the
 * fragment arguments. The dialog can only be closed with its two buttons, and both clear the
 * activity's dialogShown flag.
 */
package es.drabenor.seguridadvial.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.flurry.android.FlurryAgent;

import es.drabenor.seguridadvial.MainMenuActivity;

import java.util.HashMap;
import java.util.Map;

public class TelefonoAlertDialog extends DialogFragment {
	
	/**
	 * Parameter key under which the dialled number is logged; the next constant is the event name.
	 */
	private static final String FLURRY_PARAM_SECTION = "TELEFONO MARCADO";
	private static final String FLURRY_TELEFONOS = "Teléfonos de interés";
	
	public static TelefonoAlertDialog newInstance(String msg, String titulo, String telefono) {
		TelefonoAlertDialog frag = new TelefonoAlertDialog();
	    Bundle args = new Bundle();
	    args.putString("msg", msg);
	    args.putString("titulo", titulo);
	    args.putString("telefono", telefono);
	    frag.setArguments(args);
	    
	    frag.setCancelable(false);
	    return frag;
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	String msg = getArguments().getString("msg");
    	String titulo = getArguments().getString("titulo");
    	final String telefono = getArguments().getString("telefono");
    	
    	Context ctx = getActivity();
    	AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
    	builder.setTitle(titulo)
    		   .setMessage(msg)
    	       .setCancelable(false)
    	       .setPositiveButton("Llamar", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
      	        	   
    	        	    // Flurry: RACE / Teléfonos de interés
    	        	   	Intent callIntent = new Intent(Intent.ACTION_CALL);
    	    	        // The number is placed after the tel: scheme exactly as it was passed,
    	    	        // with no formatting or checks.
    	    	        callIntent.setData(Uri.parse("tel:"+telefono));
    	    	        // ACTION_CALL starts the call directly instead of opening the dialer, and
    	    	        // it needs the CALL_PHONE permission.
    	    	        startActivity(callIntent);
    	                dialog.dismiss();
    	                ((MainMenuActivity)(getActivity())).dialogShown = false;
    	                // The event is sent only after the call has started and the dialog has
    	                // been dismissed. The cancel path logs nothing.
    	                Map<String, String> params = new HashMap<String, String>();
    	                params.put(FLURRY_PARAM_SECTION, telefono);
    	                FlurryAgent.onEvent(FLURRY_TELEFONOS, params);
    	          
    	           }
    	       })
    	       .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	                dialog.dismiss();
    	                ((MainMenuActivity)(getActivity())).dialogShown = false;
    	           }
    	       });
    	AlertDialog alert = builder.create();
    	alert.setCancelable(false);
	    alert.setCanceledOnTouchOutside(false);

    	return alert;
    }
}
