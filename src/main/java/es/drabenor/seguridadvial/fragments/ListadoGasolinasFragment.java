/*
 * Lists fuel types whose names come from the static list Data.mGasTypes, downloading that list
 * only when it is still null. getTitulos turns the list into row titles in the same order, so a
 * row's position also indexes Data.mGasTypes. Tapping a row opens a second-level GasolinaFragment
 * in NEAREST mode for that fuel type's id and logs the type's name.
 */
package es.drabenor.seguridadvial.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.flurry.android.FlurryAgent;

import es.drabenor.seguridadvial.MainMenuActivity;
import es.drabenor.seguridadvial.R;
import es.drabenor.seguridadvial.data.Data;
import es.drabenor.seguridadvial.datamodel.GasType;
import es.drabenor.seguridadvial.dialogfragments.CustomProgressDialog;
import es.drabenor.seguridadvial.dialogfragments.ErrorAlertDialog;
import es.drabenor.seguridadvial.downloader.DownloaderHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Listado de los tipos de gasolina.
 *
 */
public class ListadoGasolinasFragment extends ListadoSegundoNivelFragment {

	/**
	 * FLURRY_PARAM_SECTION is the parameter key for the fuel name; FLURRY_GASOLINAS is logged on
	 * each onStart.
	 */
	private static final String FLURRY_PARAM_SECTION = "GASOLINA";
	private static final String FLURRY_GASOLINAS = "Listado tipos gasolina";

	private CustomProgressDialog pd;

	public static ListadoGasolinasFragment newInstance(String parentTag, int resIco) {
		ListadoGasolinasFragment mFragment = new ListadoGasolinasFragment();
		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		args.putInt("ico", resIco);
		mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onEvent(FLURRY_GASOLINAS);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ico = getArguments().getInt("ico");
		parentTag = getArguments().getString("parentTag");
		mActivity = getActivity();

		// Data.mGasTypes is static and shared, so once loaded, later instances skip both the
		// download and the dialog. pd is created only on this path, and the task callbacks that
		// use it only run when the task was started here.
		if (Data.mGasTypes == null) {
			pd = CustomProgressDialog.newInstance();
			pd.show(getActivity().getSupportFragmentManager(), "dialog");
			new DownloaderTask().execute();
		}

	}

	@Override
	protected int getListViewId() {
		return R.id.list_view_primer_nivel;
	}

	@Override
	protected int getLayout() {
		return R.layout.listado_primer_nivel;
	}

	@Override
	protected String[] getTitulos() {

		// With no types yet, an empty array gives the list zero rows instead of failing.
		String[] mTits = new String[] {};
		if (Data.mGasTypes != null) {
			// Example: with three types the array has length 3 and mTits[0..2] follow the list
			// order, so titulos[1] is the name of Data.mGasTypes.get(1).
			mTits = new String[Data.mGasTypes.size()];
			int i = 0;
			for (GasType gt : Data.mGasTypes) {
				mTits[i] = gt.getName();
				i++;
			}
			return mTits;
		}

		return mTits;
	}

	@Override
	protected OnItemClickListener getItemClickListener() {
		return new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View son, int position, long id) {
				// The position indexes both titulos, for the title and the logged name, and
				// Data.mGasTypes, for the id passed to GasolinaFragment.
				if (((MainMenuActivity) getActivity()).shouldClick(System.currentTimeMillis())) {
					// Crea un fragment de tipo GasolinaFragment con el
					// tipo de gasolina seleccionado
					GasolinaFragment mFragment = GasolinaFragment.newInstance(getTag(), getIco(), GasolinaFragment.NEAREST, Data.mGasTypes.get(position)
							.getId());
					mFragment.setNivel(2);

					((MainMenuActivity) mActivity).replaceFragment(mFragment, titulos[position], getIco());

					Map<String, String> params = new HashMap<String, String>();
					params.put(FLURRY_PARAM_SECTION, titulos[position]);
					FlurryAgent.onEvent(FLURRY_PARAM_SECTION, params);
				}

			}
		};
	}

	@Override
	protected int[] getImagenes() {
		return null;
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
		protected Void doInBackground(Void... arg0) {
			try {
				// Writes straight into the shared static list. Any exception cancels the task, so
				// onCancelled runs instead of onPostExecute.
				Data.mGasTypes = DownloaderHelper.gasTypeList();
			} catch (Exception e) {
				errorMsg = e.getMessage();
				cancel(true);
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			// Stops here if the fragment was detached before the failure, so getActivity() is not
			// used as null.
			if (getActivity() == null) return;
			if (pd.isShowing()) {
				pd.dismiss();
			}

			ErrorAlertDialog alert = ErrorAlertDialog.newInstance(errorMsg, "Error", true);
			alert.show(getActivity().getSupportFragmentManager(), "dialog");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (pd.isShowing()) {
				pd.dismiss();
			}

			// Refreshes the list now that Data.mGasTypes is set.
			notifyAdapter();
		}
	}
}
