/*
 * Shows the first-level utilities menu of seven entries, which the base list fragment builds from
 * the titles, images, layout and list id given here. Each click position opens one screen at level
 * 2 through MainMenuActivity. The screen is titled with the list entry at that position, except
 * Normativas, which uses a fixed title. After the branch, a Flurry Utilidades event is sent with a
 * SECCION parameter naming the chosen section.
 */
package es.drabenor.seguridadvial.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.flurry.android.FlurryAgent;

import es.drabenor.seguridadvial.MainMenuActivity;
import es.drabenor.seguridadvial.R;

import java.util.HashMap;
import java.util.Map;

public class UtilidadesFragment extends ListadoPrimerNivelFragment {

	/**
	 * Event name used both for the page view in onStart and for the click event.
	 */
	private static final String FLURRY_UTILIDADES = "Utilidades";
	
	
	/**
	 * Parameter key for the click event; the value constants below are the section names sent with
	 * it, one per menu entry.
	 */
	private static final String FLURRY_PARAM_SECTION = "SECCION";
	private static final String FLURRY_PARAM_SECTION_VALUE_RADARES = "Radares";
	private static final String FLURRY_PARAM_SECTION_VALUE_METEO = "Info. meteorológica";
	private static final String FLURRY_PARAM_SECTION_VALUE_CAMARAS = "Cámaras de tráfico";
	private static final String FLURRY_PARAM_SECTION_VALUE_INCIDENCIAS = "Incidencias";
	private static final String FLURRY_PARAM_SECTION_VALUE_GASOLINERAS = "Gasolineras";
	private static final String FLURRY_PARAM_SECTION_VALUE_TELEFONOS = "Teléfonos de interés";
	private static final String FLURRY_PARAM_SECTION_VALUE_NORMATIVAS = "Normativas Europeas";

	
	
	/**
	 * Generamos un nuevo UtilidadesFragment. A éstos hay que
	 * indicarles, obligatoriamente el parentTag para saber desde donde
	 * se ha cargado y el Icono que tenemos que mostrar en el ActionBar
	 * @param parentTag
	 * @param resIco
	 * @return
	 */
	public static UtilidadesFragment newInstance(String parentTag, int resIco) {
		
		UtilidadesFragment mFragment = new UtilidadesFragment();
 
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
	    FlurryAgent.onEvent(FLURRY_UTILIDADES);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Reads the parentTag and icon stored by newInstance, so the fragment must be built
		// through it.
		ico = getArguments().getInt( "ico" );
	    parentTag = getArguments().getString( "parentTag" );
	}
	
	
	@Override
	protected int getLayout() {
		return R.layout.listado_primer_nivel;
	}


	@Override
	protected int getListViewId() {
		return R.id.list_view_primer_nivel;
	}


	@Override
	protected String[] getTitulos() {
		// Needs seven entries in the same order as the icons and the click positions, because the
		// same position indexes all three.
		return getActivity().getResources().getStringArray(R.array.utilidades_lista);
	}


	@Override
	protected int[] getImagenes() {
		// Icons follow position order: 0 radars, 1 weather, 2 traffic cameras, 3 the puntos_negros
		// icon (which opens the incidents screen), 4 fuel, 5 phones and 6 regulations.
		return  new int[] {	
							R.drawable.utilidades_radares, 
							R.drawable.utilidades_meteo,
							R.drawable.utilidades_camaras_trafico, 
							R.drawable.utilidades_puntos_negros, 
							R.drawable.utilidades_gasolina, 
							R.drawable.utilidades_telefonos, 
							R.drawable.utilidades_normativa};
	}


	@Override
	protected AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
	        @Override
	        public void onItemClick(AdapterView<?> parent, View son, int position,
	                long id) {
	        	// Clicks are handled only when shouldClick accepts the current time.
	        	if(((MainMenuActivity)getActivity()).shouldClick(System.currentTimeMillis())) {
		        	// Each branch assigns this before use; a position above 6 leaves it unset and
		        	// unused.
		        	ParentFragment mFragment;
		        	// Each branch adds one section entry; if no branch matches, the Flurry event
		        	// is still sent with an empty map.
		        	Map<String, String> params = new HashMap<String, String>();
		        	if(position == 0) {
		        		mFragment = RadaresFragment.
								newInstance(getTag(), getIco());
						mFragment.setNivel(2);
						((MainMenuActivity) mActivity).replaceFragment(mFragment, titulos[position],
								getIco());
						params.put(FLURRY_PARAM_SECTION, FLURRY_PARAM_SECTION_VALUE_RADARES);
		        	}else if(position == 1) {
		        		// Position 1 opens the weather incidents subscreen and is logged as Info.
		        		// meteorológica.
		        		mFragment = IncidenciasMeteoSubnivelFragment.
								newInstance(getTag(), getIco());
						mFragment.setNivel(2);
						((MainMenuActivity) mActivity).replaceFragment(mFragment, titulos[position],
								getIco());
						// Evento en Flurry
		            	params.put(FLURRY_PARAM_SECTION, FLURRY_PARAM_SECTION_VALUE_METEO);
		        	}else if(position == 2) {
		        		// Position 2 opens the traffic cameras screen, the same fragment the cover
		        		// screen opens from its second page.
		        		mFragment = CamarasFragment.
		        				newInstance(getTag(), getIco());
		        		mFragment.setNivel(2);
						((MainMenuActivity) mActivity).replaceFragment(mFragment, titulos[position],
								getIco());
						// Evento en Flurry
		            	params.put(FLURRY_PARAM_SECTION, FLURRY_PARAM_SECTION_VALUE_CAMARAS);
		        	}else if(position == 3) {
		        		// Position 3 opens the incidents subscreen and is logged as Incidencias.
		        		mFragment = IncidenciasSubnivelFragment.
								newInstance(getTag(), getIco());
						mFragment.setNivel(2);
						((MainMenuActivity) mActivity).replaceFragment(mFragment, titulos[position],
								getIco());
						// Evento en Flurry
		            	params.put(FLURRY_PARAM_SECTION, FLURRY_PARAM_SECTION_VALUE_INCIDENCIAS);
		        	}else if(position == 4) {
		        		// Position 4 opens the fuel station list and is logged as Gasolineras.
		        		mFragment = ListadoGasolinasFragment.
		        				newInstance(getTag(), getIco());
		        		mFragment.setNivel(2);
						((MainMenuActivity) mActivity).replaceFragment(mFragment, titulos[position],
								getIco());
						// Evento en Flurry
		            	params.put(FLURRY_PARAM_SECTION, FLURRY_PARAM_SECTION_VALUE_GASOLINERAS);
		        	}else if(position == 5) {
		        		// newInstance is protected in TelefonosFragment; this call compiles
		        		// because both classes share a package.
		        		mFragment = TelefonosFragment.
								newInstance(getTag(), getIco());
						mFragment.setNivel(2);
						((MainMenuActivity) mActivity).replaceFragment(mFragment, titulos[position],
								getIco());
						// Evento en Flurry
		            	params.put(FLURRY_PARAM_SECTION, FLURRY_PARAM_SECTION_VALUE_TELEFONOS);
		        	}else if(position == 6) {
		        		// Unlike the other entries, this one passes the fixed title Normativas
		        		// instead of the list entry at its position.
		        		mFragment = NormativaFragment.
									newInstance(getTag(), getIco());
							mFragment.setNivel(2);
							((MainMenuActivity) mActivity).replaceFragment(mFragment, "Normativas",
									getIco());
							// Evento en Flurry
			            	params.put(FLURRY_PARAM_SECTION, FLURRY_PARAM_SECTION_VALUE_NORMATIVAS);
		        	}

		            	// Evento en Flurry
		            	FlurryAgent.onEvent(FLURRY_UTILIDADES, params);
	        	}
	        }
	    };
	}
	
}
