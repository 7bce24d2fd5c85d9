/*
 * Second-level weather menu with two entries. It supplies ListadoSegundoNivelFragment, through
 * overrides, with the layout, the titles from a string array, matching icons and a click listener.
 * Tapping entry 0 opens the provincial weather alert list, and entry 1 opens
 * ListadoComunidadesFragment with its flag set to true, both at level 2. Each accepted tap logs an
 * analytics event with the chosen section, and each start logs the section event.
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

public class IncidenciasMeteoSubnivelFragment extends
		ListadoSegundoNivelFragment {
	
	/** FLURRY */
	private static final String FLURRY_METEO = "Info. meteorológica";

	private static final String FLURRY_PARAM_SECTION = "SECCION";

	/**
	 * Stores the parent tag and icon under the keys that onCreate reads back.
	 */
	public static IncidenciasMeteoSubnivelFragment newInstance(
			String parentTag, int resIco) {
		IncidenciasMeteoSubnivelFragment mFragment = new IncidenciasMeteoSubnivelFragment();
		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		args.putInt("ico", resIco);
		mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public void onStart() {
		super.onStart();
		/** FLURRY */
		FlurryAgent.onEvent(FLURRY_METEO);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* Cargamos argumentos */
		ico = getArguments().getInt("ico");
		parentTag = getArguments().getString("parentTag");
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
		// The array order must match getImagenes and the positions handled in the click listener.
		return getActivity().getResources().getStringArray(R.array.listado_segundo_nivel_meteo);
	}

	@Override
	protected int[] getImagenes() {
		// Index 0 goes with the AEMET alerts entry and index 1 with the DGT incidents entry.
		return new int[] {
				R.drawable.lista_aemet,
				R.drawable.lista_dgt
		};
	}

	@Override
	protected int getTextInfoId() {
		// Both info hooks return empty values: id 0 here and a null message below.
		return 0;
	}

	@Override
	protected String getTextInfoMsg() {
		return null;
	}

	@Override
	protected AdapterView.OnItemClickListener getItemClickListener() {
		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View son,
					int position, long id) {
				// The host's shouldClick, given the current time, gates the tap; when it returns
				// false, nothing is opened or logged.
				if (((MainMenuActivity)getActivity()).shouldClick(System.currentTimeMillis())) {
					Map<String, String> params = new HashMap<String, String>();
					
					// Positions follow the title array. Any other position opens nothing but still
					// logs the event with empty params.
					if (position == 0) {
						ParentFragment mFragment = ListadoProvinciasAlertaMeteoFragment.newInstance(getTag(), getIco());
						mFragment.setNivel(2);
						((MainMenuActivity) mActivity).replaceFragment(mFragment, titulos[position], getIco());
						
						/** FLURRY */
						params.put(FLURRY_PARAM_SECTION, "Alertas AEMET");
						
					} else if (position == 1) {

						ParentFragment mFragment = ListadoComunidadesFragment.newInstance(getTag(), getIco(),true);
						mFragment.setNivel(2);
						((MainMenuActivity) mActivity).replaceFragment(mFragment, titulos[position], getIco());
						
						/** FLURRY */
						params.put(FLURRY_PARAM_SECTION, "Incidencias DGT");
					}
					
					/** FLURRY */
					FlurryAgent.onEvent(FLURRY_METEO, params);
				}
			}
		};
	}
}
