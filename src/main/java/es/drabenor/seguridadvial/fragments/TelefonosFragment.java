package es.drabenor.seguridadvial.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import es.drabenor.seguridadvial.MainMenuActivity;
import es.drabenor.seguridadvial.R;
import es.drabenor.seguridadvial.dialogfragments.TelefonoAlertDialog;

/**
 * Fragment que muestra un listado de telefonos con iconos
 * personalizados, de tal forma que pulsando en cualquiera de
 * ellos, se intente ejecutar la llamada.
 */
public class TelefonosFragment extends ParentFragment{

	protected String[] telefonos;
	protected String[] subtitulos;
	protected ListView lv;
	protected Activity mActivity;
	
	private static final String FLURRY_TELEFONOS = "Tel\u00E9fonos de inter\u00E9s";
	

	/**
	 * Icons are indexed by row position. They must keep the order of the phone arrays and be at
	 * least as many as the phone entries.
	 */
	protected int imagenes[] = { 	R.drawable.telefonos_race, 
														R.drawable.telefonos_dgt,
														R.drawable.telefonos_emergencias,
														R.drawable.telefonos_guardia_civil,
														R.drawable.telefonos_bomberos, 
														R.drawable.telefonos_cnp};
	
	
	/**
	 * Generamos un nuevo TelefonosFragment. A éstos hay que
	 * indicarles, obligatoriamente el parentTag para saber desde donde
	 * se ha cargado y el Icono que tenemos que mostrar en el ActionBar.
	 * @param parentTag
	 * @param resIco
	 * @return
	 */
	protected static TelefonosFragment newInstance(String parentTag, int resIco) {
		
		TelefonosFragment mFragment = new TelefonosFragment();
 
        Bundle args = new Bundle();
        args.putString( "parentTag", parentTag );
        args.putInt("ico", resIco);
        mFragment.setArguments(args);
 
        return mFragment;
    }
	
	/**
	 * En el onStart se lanza el evento a Flurry
	 * de la page view
	 */
    @Override
	public void onStart() {
		super.onStart();
	    FlurryAgent.onEvent(FLURRY_TELEFONOS);
	}
	
	
	/**
	 * Se aprovecha para obtener los valores de los telefonos y sus
	 * correspondientes subtítulos
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The activity is cached here, so the resource reads below need the fragment to already be
		// attached.
		mActivity = getActivity();
		ico = getArguments().getInt( "ico" );
        parentTag = getArguments().getString( "parentTag" );
        
		// The phone numbers and the names are parallel arrays. Both the adapter and the click
		// handler read the same index from each.
		telefonos = mActivity.getResources().getStringArray(R.array.telefonos_interes_tlf);
		subtitulos = mActivity.getResources().getStringArray(R.array.telefonos_interes_nombre);
		
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View fragment =  inflater.inflate(R.layout.listado_primer_nivel, null);
		
		lv = (ListView) fragment.findViewById(R.id.list_view_primer_nivel);
		lv.setAdapter(new TelefonosAdapter());
		lv.setSelector(R.drawable.list_selector);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(((MainMenuActivity)getActivity()).shouldClick(System.currentTimeMillis())) {
					// The call is not started directly: the dialog asks for confirmation and
					// receives the number for the chosen row.
					TelefonoAlertDialog alert = TelefonoAlertDialog.newInstance("¿Está seguro que quiere llamar a " +	subtitulos[position] + "?", "Seguridad Vial",
							telefonos[position]);
					alert.show(getActivity().getSupportFragmentManager(),"dialog");
				}
			}
		});
		
		return fragment;
	}
	
	
	/**
	 * Adaptador de la lista de teléfonos, con el nombre y el
	 * icono de cada uno
	 *
	 */
	private class TelefonosAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				// The row count comes from the phone array, so the names and icons need at least
				// as many entries.
				return telefonos.length;
			}
	
			@Override
			public Object getItem(int position) {
				return telefonos[position];
			}
	
			@Override
			public long getItemId(int position) {
				// Every row reports id 0, so the id passed to the click handler cannot tell rows
				// apart; use the position instead.
				return 0;
			}
	
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				LayoutInflater vi =  (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				ViewHolder holder;
	            
	            // Recycled rows keep their holder in the tag, so the findViewById lookups run only
	            // when a row is first inflated.
	            if(convertView == null)
	            {
	                convertView = vi.inflate(R.layout.telefonos_item, null);
	                holder = new ViewHolder();
	                holder.telefono = (TextView)convertView.findViewById(R.id.text_telefono);
	                holder.nombre = (TextView)convertView.findViewById(R.id.subtext_telefono);
	                holder.iv = (ImageView)convertView.findViewById(R.id.image_telefono); 
	                convertView.setTag(holder);
	            }
	            else
	                holder = (ViewHolder)convertView.getTag();
	            
	            // Every field is rebound on each call, because a recycled row still shows the data
	            // of its previous position.
	            holder.telefono.setText(telefonos[position]);
	            holder.nombre.setText(subtitulos[position]);
	            holder.iv.setImageResource(imagenes[position]);
	            
	        return convertView;
			}
			
		}
	
	
	/**
	 * Clase cacheadora, con ella evitamos buscar de nuevo
	 * las vistas de cada fila al reutilizarla.
	 */
	static class ViewHolder {
		TextView telefono;
		TextView nombre;
	    ImageView iv;
	}
	
}
