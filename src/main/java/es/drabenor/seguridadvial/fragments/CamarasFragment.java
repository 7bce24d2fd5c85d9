/*
 * Shows a list of traffic camera sources, with titles taken from a string array resource. Tapping
 * a row opens that source's second-level screen at level 2 and logs an analytics event naming the
 * section. Row 0 opens a road list; rows 1 to 3 open ListadoCamarasFragment with a source code.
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

public class CamarasFragment extends ListadoSegundoNivelFragment {
		
	private static final String FLURRY_CAMARAS="Cámaras de tráfico";
	
	private static final String FLURRY_PARAM_SECTION="SECCION";
	
	/**
	 * Source codes handed to ListadoCamarasFragment.newInstance for rows 1 to 3.
	 */
	public static final int DGT = 1;
	public static final int AYUNTAMIENTO_MADRID = 2;
	public static final int SERVEI_CATALA = 3;
	public static final int PAIS_VASCO = 4;

	
	public static CamarasFragment newInstance(String parentTag, int resIco) {
		CamarasFragment mFragment = new CamarasFragment();
		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		args.putInt("ico", resIco);
		mFragment.setArguments(args);
		return mFragment;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onEvent(FLURRY_CAMARAS);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		ico = getArguments().getInt("ico");
		parentTag = getArguments().getString("parentTag");
		// Asks the activity to rebuild its options menu for this screen.
		getActivity().invalidateOptionsMenu();
	}	
	
	

	@Override
	protected String[] getTitulos() {		
		// The order of this array must match the positions handled in the click listener: 0 DGT, 1
		// Madrid, 2 Catalonia, 3 Basque Country.
		return getActivity().getResources().getStringArray(R.array.listado_camaras);
	}


	@Override
	protected int[] getImagenes() {
		return null;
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
			public void onItemClick(AdapterView<?> parent, View son, int position,
					long id) {
				if(((MainMenuActivity)getActivity()).shouldClick(System.currentTimeMillis())){
					Map<String,String> params = new HashMap<String,String>();
					// Rows 0 and 1 use fixed screen titles; rows 2 and 3 use their list title. Any
					// other position opens nothing but still logs an event with empty parameters.
					if(position == 0){
						ListadoCarreterasDGTFragment mFragment = ListadoCarreterasDGTFragment.newInstance(getTag(), getIco());
						mFragment.setNivel(2);
						((MainMenuActivity)mActivity).replaceFragment(mFragment, "Carreteras", getIco());
						params.put(FLURRY_PARAM_SECTION, "Cámaras DGT");
					}
					else if(position == 1){
						ParentFragment mFragment = ListadoCamarasFragment.newInstance(getTag(), getIco(), AYUNTAMIENTO_MADRID, null);
						mFragment.setNivel(2);
						((MainMenuActivity)mActivity).replaceFragment(mFragment, "Ayto. de Madrid", getIco());
						params.put(FLURRY_PARAM_SECTION, "Cámaras Ayto. de Madrid");
					}
					else if(position == 2){
						ParentFragment mFragment = ListadoCamarasFragment.newInstance(getTag(), getIco(), SERVEI_CATALA, null);
						mFragment.setNivel(2);
						((MainMenuActivity)mActivity).replaceFragment(mFragment, titulos[position], getIco());
						params.put(FLURRY_PARAM_SECTION, "Cámaras Cataluña");
					}
					else if(position == 3){
						ParentFragment mFragment = ListadoCamarasFragment.newInstance(getTag(), getIco(), PAIS_VASCO, null);
						mFragment.setNivel(2);
						((MainMenuActivity)mActivity).replaceFragment(mFragment, titulos[position], getIco());
						params.put(FLURRY_PARAM_SECTION, "Cámaras País Vasco");
					}
					FlurryAgent.onEvent(FLURRY_CAMARAS, params);
				}
			}		
		};
	}

	/**
	 * Returns 0 here and null below, so no info text is supplied.
	 */
	@Override
	protected int getTextInfoId() {
		return 0;
	}

	@Override
	protected String getTextInfoMsg() {
		return null;
	}
}
