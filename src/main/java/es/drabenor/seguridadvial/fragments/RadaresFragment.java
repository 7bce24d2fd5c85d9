/*
 * Shows the second-level radar menu with three entries: map, by province and by road. The base
 * list fragment builds the list from the titles, images, layout and list id supplied here. A click
 * on entry 0, 1 or 2 opens the matching screen at level 2 through MainMenuActivity. It then logs a
 * Flurry Radares event whose SECCION parameter names the chosen entry.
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

public class RadaresFragment extends ListadoSegundoNivelFragment {

	/**
	 * Event name used both for the page view in onStart and for the click event.
	 */
	private static final String FLURRY_RADARES = "Radares";
	
	private static final String FLURRY_PARAM_SECTION = "SECCION";
	private static final String FLURRY_PARAM_SECTION_VALUE_MAPA = "Radares en el mapa";
	private static final String FLURRY_PARAM_SECTION_VALUE_PROVINCIA = "Radares por provincia";
	private static final String FLURRY_PARAM_SECTION_VALUE_CARRETERA = "Radares por carretera";
	
	/**
	 * Generamos un nuevo RadaresFragment. A éstos hay que
	 * indicarles, obligatoriamente el parentTag para saber desde donde
	 * se ha cargado y el Icono que tenemos que mostrar en el ActionBar
	 * @param parentTag
	 * @param resIco
	 * @return
	 */
	public static RadaresFragment newInstance(String parentTag, int resIco) {
		
		RadaresFragment mFragment = new RadaresFragment();
 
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
	    FlurryAgent.onEvent(FLURRY_RADARES);
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reads the arguments written by newInstance, so the fragment must be created through it.
		ico = getArguments().getInt( "ico" );
        parentTag = getArguments().getString( "parentTag" );
	}

	
	@Override
	protected String[] getTitulos() {
		// The array's order must follow the click positions: map, then province, then road.
		return getActivity().getResources().getStringArray(R.array.listado_segundo_nivel);
	}
	
	
	@Override
	protected int[] getImagenes() {
		// Three icons in click order: position 0 is the map, 1 is by province and 2 is by road.
		return  new int[]{R.drawable.en_el_mapa_selector, R.drawable.por_provincia_selector, R.drawable.por_carretera_selector};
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
	protected AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View son, int position,long id) {
            	// Clicks are handled only when shouldClick accepts the current time.
            	if(((MainMenuActivity)getActivity()).shouldClick(System.currentTimeMillis())) {
	            	// Any position outside 0 to 2 leaves this map empty, and the Flurry event
	            	// below is still sent with no section.
	            	Map<String, String> params = new HashMap<String, String>();
	            	if(position == 0) {
	            		// The map screen is a ParentSupportMapFragment rather than a
	            		// ParentFragment, so it is held in its own variable type.
	            		ParentSupportMapFragment mFragment = MapaFragment.newInstance(getTag(), getIco());
						mFragment.setNivel(2);
						((MainMenuActivity) mActivity).replaceFragment(mFragment, "Mapa",
								getIco());
						params.put(FLURRY_PARAM_SECTION, FLURRY_PARAM_SECTION_VALUE_MAPA);
	            	}else if(position == 1) {
	            		ParentFragment mFragment = ListadoProvinciasFragment.
								newInstance(getTag(), getIco());
						mFragment.setNivel(2);
						((MainMenuActivity) mActivity).replaceFragment(mFragment, "Provincias",
								getIco());
						params.put(FLURRY_PARAM_SECTION, FLURRY_PARAM_SECTION_VALUE_PROVINCIA);
	            	}else if(position == 2) {
	            		ParentFragment mFragment = ListadoCarreterasFragment.
								newInstance(getTag(), getIco());
						mFragment.setNivel(2);
						((MainMenuActivity) mActivity).replaceFragment(mFragment, "Carreteras",
								getIco());
						params.put(FLURRY_PARAM_SECTION, FLURRY_PARAM_SECTION_VALUE_CARRETERA);
	            	}
	            	
	            	// Evento en Flurry
	                FlurryAgent.onEvent(FLURRY_RADARES, params);
            	}
            }
        };
	}
	
	
	@Override
	protected String getTextInfoMsg() {
		// This list shows no info text: it returns a null message here and id 0 below.
		return null;
	}
	
	
	@Override
	protected int getTextInfoId() {
		return 0;
	}
}
