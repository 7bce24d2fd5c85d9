/*
 * Shows the names of the provinces kept in the shared Data.mProvinces list and, on a tap, opens
 * the radar list for that province. onCreate downloads the list on a background DownloaderTask
 * only while Data.mProvinces is null, so later instances reuse the cached list without a progress
 * dialog. getTitulos reads the names from that list in order, which keeps each row position equal
 * to its index in Data.mProvinces for the click handler.
 */
package es.drabenor.seguridadvial.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.flurry.android.FlurryAgent;

import es.drabenor.seguridadvial.MainMenuActivity;
import es.drabenor.seguridadvial.R;
import es.drabenor.seguridadvial.data.Data;
import es.drabenor.seguridadvial.dialogfragments.CustomProgressDialog;
import es.drabenor.seguridadvial.dialogfragments.ErrorAlertDialog;
import es.drabenor.seguridadvial.downloader.DownloaderHelper;

import java.util.HashMap;
import java.util.Map;

public class ListadoProvinciasFragment extends ListadoSegundoNivelFragment {

	// Tracking: nombre de la sección.
	private static final String FLURRY_PROVINCIAS = "Radares";
	private static final String FLURRY_PARAM_SECTION = "PROVINCIA";

	private CustomProgressDialog pd;

	public static ListadoProvinciasFragment newInstance(String parentTag, int resIco) {

		ListadoProvinciasFragment mFragment = new ListadoProvinciasFragment();

		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		args.putInt("ico", resIco);
		mFragment.setArguments(args);

		return mFragment;
	}

    @Override
    public void onStart() {
        super.onStart();
        // Registrar en el sistema de análisis el nombre de la sección de la aplicación.
        FlurryAgent.onEvent(FLURRY_PROVINCIAS);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ico = getArguments().getInt("ico");
		parentTag = getArguments().getString("parentTag");

		// The progress dialog is created only in this branch, and the task that dismisses it is
		// started only here, so pd is not touched when the list was already cached.
		if (Data.mProvinces == null) {
			pd = CustomProgressDialog.newInstance();
			pd.show(getActivity().getSupportFragmentManager(), "dialog");
			new DownloaderTask().execute();
		}
	}

	@Override
	protected String[] getTitulos() {
		// With no list yet, the empty array gives an empty list instead of failing; after a
		// download of, say, 52 provinces the array holds 52 names at the same indices as the list.
		String[] titulos = new String[] {};
		if (Data.mProvinces != null) {
			titulos = new String[Data.mProvinces.size()];
			for (int i = 0; i < Data.mProvinces.size(); i++) {
				titulos[i] = Data.mProvinces.get(i).getName();
			}
			return titulos;
		}
		return titulos;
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
			public void onItemClick(AdapterView<?> parent, View son, int position, long id) {
				// Navigation and tracking happen only when the activity's shouldClick accepts the
				// current time.
				if (((MainMenuActivity) getActivity()).shouldClick(System.currentTimeMillis())) {
					// position indexes Data.mProvinces directly, which works because getTitulos
					// built the rows from that list in the same order.
					ParentFragment mFragment = ListadoRadaresProvinciaFragment.newInstance(getTag(), getIco(),
							Data.mProvinces.get(position).getId());
					mFragment.setNivel(2);
					((MainMenuActivity) mActivity)
							.replaceFragment(mFragment, titulos[position], getIco());

		            // Tracking: prepare an event for when the user clicks on a list item.
		            Map<String, String> params = new HashMap<String, String>();
		            params.put(FLURRY_PARAM_SECTION, titulos[position]);
		            FlurryAgent.onEvent(FLURRY_PROVINCIAS, params);
				}
			}
		};
	}

	@Override
	protected int getTextInfoId() {
		return 0;
	}

	@Override
	protected String getTextInfoMsg() {
		return null;
	}

	private class DownloaderTask extends AsyncTask<Void, Void, Void> {

		String errorMsg;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Data.mProvinces = DownloaderHelper.provinceList();
			} catch (Exception e) {
				// The message is kept for onCancelled, which runs on the main thread after
				// cancel(true) and shows it in an error dialog; Data.mProvinces then stays null,
				// so a new instance tries the download again.
				errorMsg = e.getMessage();
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			// A detached fragment has no activity or fragment manager, so nothing is dismissed or
			// shown.
			if (getActivity() == null) return;
			if (pd.isShowing())
				pd.dismiss();

			ErrorAlertDialog alert = ErrorAlertDialog.newInstance(errorMsg, "Error", true);
			alert.show(getActivity().getSupportFragmentManager(), "dialog");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pd.isShowing()) {
				pd.dismiss();
			}
			// Runs only on success, once Data.mProvinces is set, so the rows can be refreshed from
			// the names getTitulos now returns.
			notifyAdapter();
		}
	}
}
