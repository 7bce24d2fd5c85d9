/*
 * Lists countries by name and opens NormativaDetalleFragment for the one tapped. The list is kept
 * in the static Data.mCountries, so it is downloaded only while that is null, behind a progress
 * dialog; the task then dismisses the dialog and calls notifyAdapter. getTitulos builds the names
 * in list order, so a row position is also the index into Data.mCountries used on click.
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
import es.drabenor.seguridadvial.datamodel.Country;
import es.drabenor.seguridadvial.dialogfragments.CustomProgressDialog;
import es.drabenor.seguridadvial.dialogfragments.ErrorAlertDialog;
import es.drabenor.seguridadvial.downloader.DownloaderHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Pantalla en la que se muestran las normativas por pais.
 * 
 * 
 */
public class NormativaFragment extends ListadoSegundoNivelFragment {

	private static final String FLURRY_NORMATIVA = "Normativas europeas";
	/**
	 * Used both as the event name and as the parameter key when a country is opened.
	 */
	private static final String FLURRY_PARAM_SECTION = "PAIS";

	private CustomProgressDialog pd;

	public static NormativaFragment newInstance(String parentTag, int resIco) {
		NormativaFragment mFragment = new NormativaFragment();
		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		args.putInt("ico", resIco);
		mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onEvent(FLURRY_NORMATIVA);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ico = getArguments().getInt("ico");
		parentTag = getArguments().getString("parentTag");

		// pd is created only here, together with the task, so the task's callbacks find it set.
		if (Data.mCountries == null) {
			pd = CustomProgressDialog.newInstance();
			pd.show(getActivity().getSupportFragmentManager(), "dialog");
			new DownloaderTask().execute();
		}

	}

	@Override
	protected String[] getTitulos() {
		// An empty array, not null, is returned while the countries are not loaded.
		String[] mTits = new String[] {};
		if (Data.mCountries != null) {
			mTits = new String[Data.mCountries.size()];
			int i = 0;
			for (Country c : Data.mCountries) {
				mTits[i] = c.getName();
				i++;
			}
			return mTits;
		}
		return mTits;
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The click goes ahead only when the activity's shouldClick accepts the current
				// time.
				if (((MainMenuActivity) getActivity())
						.shouldClick(System.currentTimeMillis())) {

					// The detail screen gets this fragment's tag as its parent tag, the same icon,
					// level 2 and the country id at the tapped position.
					NormativaDetalleFragment mFragment = NormativaDetalleFragment
							.newInstance(getTag(), getIco(),
									Data.mCountries.get(position).getId());
					mFragment.setNivel(2);

					((MainMenuActivity) mActivity).replaceFragment(mFragment,
							titulos[position], getIco());
					
					Map<String, String> params = new HashMap<String, String>();
					params.put(FLURRY_PARAM_SECTION, titulos[position]);
					FlurryAgent.onEvent(FLURRY_PARAM_SECTION, params);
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
				// Fills the shared cache; on failure it stays null, so the next onCreate tries the
				// download again.
				Data.mCountries = DownloaderHelper.limitsCountryList();
			} catch (Exception e) {
				errorMsg = e.getMessage();
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			if (getActivity() == null) return;
			if (pd.isShowing()) {
				pd.dismiss();
			}
			ErrorAlertDialog alert = ErrorAlertDialog.newInstance(errorMsg,
					"Error", true);
			alert.show(getActivity().getSupportFragmentManager(), "dialog");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pd.isShowing()) {
				pd.dismiss();
			}
			notifyAdapter();
		}
	}
}
