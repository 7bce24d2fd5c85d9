/*
 * Second-level incidents menu with two entries, built from the same overrides of
 * ListadoSegundoNivelFragment as the weather menu. Entry 0 opens the incidents map and entry 1
 * opens ListadoComunidadesFragment with its flag set to false, both at level 2 and with fixed
 * titles. A tap is acted on only when the host's shouldClick accepts it, and no analytics events
 * are logged here.
 */
package es.drabenor.seguridadvial.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import es.drabenor.seguridadvial.MainMenuActivity;
import es.drabenor.seguridadvial.R;

public class IncidenciasSubnivelFragment extends
		ListadoSegundoNivelFragment {
	
	/**
	 * Stores the parent tag and icon under the keys that onCreate reads back.
	 */
	public static IncidenciasSubnivelFragment newInstance(String parentTag, int resIco) {
		IncidenciasSubnivelFragment mFragment = new IncidenciasSubnivelFragment();
		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		args.putInt("ico", resIco);
		mFragment.setArguments(args);
		return mFragment;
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
		return getActivity().getResources().getStringArray(R.array.listado_segundo_nivel_incidencias);
	}

	@Override
	protected int[] getImagenes() {
		// Index 0 goes with the map entry and index 1 with the by-province entry, in the order of
		// the title array.
		return new int[] {
				R.drawable.en_el_mapa_selector,
				R.drawable.por_provincia_selector
		};
	}

	@Override
	protected int getTextInfoId() {
		// No info text is supplied: id 0 here and a null message below.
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
				// The tap is ignored when the host's shouldClick rejects the current time.
				if (((MainMenuActivity)getActivity()).shouldClick(System.currentTimeMillis())) {
					if (position == 0) {
						// The map screen is a ParentSupportMapFragment rather than a
						// ParentFragment, but it is still given level 2.
						ParentSupportMapFragment mFragment = MapaIncidenciasFragment.newInstance(getTag(),
								getIco());
						mFragment.setNivel(2);
						((MainMenuActivity) mActivity).replaceFragment(
								mFragment, "Mapa", getIco());
					} else if (position == 1) {
						// Passes false where the weather menu passes true for the same list of
						// regions.
						ParentFragment mFragment = ListadoComunidadesFragment.newInstance(
								getTag(), getIco(), false);
						mFragment.setNivel(2);
						((MainMenuActivity) mActivity).replaceFragment(
								mFragment, "Autonomías", getIco());
					}
				}
			}
		};
	}
}
