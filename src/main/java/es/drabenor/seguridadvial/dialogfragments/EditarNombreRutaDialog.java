package es.drabenor.seguridadvial.dialogfragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import es.drabenor.seguridadvial.MainMenuActivity;
import es.drabenor.seguridadvial.R;
import es.drabenor.seguridadvial.fragments.ListadoRutasGuardadasFragment;

/**
 * Edits the name of a saved route; needs a ListadoRutasGuardadasFragment as target fragment.
 */
public class EditarNombreRutaDialog extends DialogFragment {
	
	private EditText ed;
	private ListadoRutasGuardadasFragment mTargetFragment;
	
	/**
	 * @param index, indice de la lista cuyo nombre se va a editar
	 * @param oldName, antiguo nombre para esa ruta
	 * @param msg, título del diálogo
	 * @return Devuelve una nueva instancia de este fragmento
	 */
	
	public static EditarNombreRutaDialog newInstance(int index, String oldName, int msg) {
		EditarNombreRutaDialog frag = new EditarNombreRutaDialog();
	    Bundle args = new Bundle();
	    args.putInt("pos", index);
	    args.putString("oldName", oldName);
	    args.putInt("msg", msg);
	    frag.setArguments(args);
	    frag.setCancelable(false);
	    return frag;
	}
	
	@Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	final Context ctx = getActivity();
    	final int index = getArguments().getInt("pos");
    	String oldName = getArguments().getString("oldName");
    	int msg = getArguments().getInt("msg");
    	
    	mTargetFragment = ((ListadoRutasGuardadasFragment)(getTargetFragment()));
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
    	
    	// Get the layout inflater
    	LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	View layout = inflater.inflate(R.layout.guardar_ruta, null);
    	
    	ed = (EditText)layout.findViewById(R.id.editText1);
    	
    	// Añadimos el último nombre puesto a esa ruta y colocamos el cursor al final
    	ed.setText(oldName);
    	// Puts the cursor after the old name; throws NullPointerException if oldName was not
    	// passed.
    	ed.setSelection(oldName.length());

    	// Set the layout for the dialog
    	builder.setCancelable(false)
    		   .setMessage(msg)
    	       .setView(layout)
    	       .setPositiveButton(R.string.guardar_ruta_ok, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   
    	        	   // Obtenemos el nombre guardado por el usuario y actualizamos la ruta
    	        	   
    	        	   String mNombre = ed.getText().toString();
    	        	   
    	        	   // An empty name is refused with a toast, the route is left unchanged and the
    	        	   // dialog is opened again; a name of only spaces still passes.
    	        	   if (!mNombre.equals("")){
	    	        	   mTargetFragment.modificaNombreRuta(index, mNombre);	    	        	   
	    	               dialog.dismiss();
	    	               ((MainMenuActivity)(getActivity())).dialogShown = false;
    	        	   }
    	        	   else{
    	        		   Toast.makeText(ctx, R.string.guardar_ruta_error, Toast.LENGTH_SHORT).show();
    	        		   mTargetFragment.muestraDialogoEditarRuta(index);
    	        	   }
    	           }
    	       })
    	       .setNegativeButton(R.string.guardar_ruta_cancelar, new DialogInterface.OnClickListener() {
    	           // Cancel does not reset dialogShown, unlike the accept path.
    	           public void onClick(DialogInterface dialog, int id) {
    	        	   // Cerramos el dialogo sin hacer más nada
    	        	   dialog.cancel();
    	           }
    	       });
    	
    	AlertDialog alert = builder.create();
    	// Cancelable is set again on the created dialog so back and outside touches cannot close
    	// it without a button.
    	alert.setCancelable(false);
	    alert.setCanceledOnTouchOutside(false);


    	// Opens the soft keyboard as soon as the dialog appears so the name can be typed directly.
    	alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    	return alert;
    }
	
}
