/*
 * Lists the provinces that have weather alerts, downloaded in the background when the fragment is
 * created. onCreate shows a progress dialog, builds the adapter over an empty list and starts
 * DownloaderTask. On success the task swaps in the downloaded list, refreshes the adapter and
 * shows the "no items" text when the list is empty; on failure it shows an error dialog. Tapping a
 * row opens a second-level weather-alert detail for that province's name.
 */
package es.drabenor.seguridadvial.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import es.drabenor.seguridadvial.MainMenuActivity;
import es.drabenor.seguridadvial.R;
import es.drabenor.seguridadvial.datamodel.Province;
import es.drabenor.seguridadvial.dialogfragments.CustomProgressDialog;
import es.drabenor.seguridadvial.dialogfragments.ErrorAlertDialog;
import es.drabenor.seguridadvial.downloader.DownloaderHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment que muestra el listado de Provincias con alertas meteorológicas.
 *
 */
public class ListadoProvinciasAlertaMeteoFragment extends ParentFragment {

	/**
	 * FLURRY_PARAM_SECTION is the parameter key for the tapped province's name;
	 * FLURRY_PROVINCIAS_METEO is the event name, used in onStart and for each tap.
	 */
	private static final String FLURRY_PARAM_SECTION = "PROVINCIA";
	private static final String FLURRY_PROVINCIAS_METEO = "Listado provincias alerta";

	private ListView lv;
	private TextView mText;
	private FragmentActivity mActivity;
	private ListadoProvinciasAdapter mAdapter;
	private List<Province> data;
	private CustomProgressDialog pd;

	public static ListadoProvinciasAlertaMeteoFragment newInstance(String parentTag, int resIco) {

		ListadoProvinciasAlertaMeteoFragment mFragment = new ListadoProvinciasAlertaMeteoFragment();
		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		args.putInt("ico", resIco);
		mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onEvent(FLURRY_PROVINCIAS_METEO);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ico = getArguments().getInt("ico");
		parentTag = getArguments().getString("parentTag");

		// Shown before any view exists; whichever task callback runs dismisses it.
		pd = CustomProgressDialog.newInstance();
		pd.show(getActivity().getSupportFragmentManager(), "dialog");

		mActivity = getActivity();
		// Starts as an empty list so the adapter has a valid count while downloading. The task
		// then swaps the reference for the downloaded list, on the UI thread.
		data = new ArrayList<Province>();
		// Built in onCreate so the task can notify it whether or not the view exists yet.
		mAdapter = new ListadoProvinciasAdapter();

		// Descarga la lista de Provincias con alertas meteorológicas
		new DownloaderTask().execute();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		
		View fragment = inflater.inflate(R.layout.listado_primer_nivel, null);
		lv = (ListView) fragment.findViewById(R.id.list_view_primer_nivel);
		// mText stays null until this runs, which is why onPostExecute checks it before use.
		mText = (TextView)fragment.findViewById(R.id.sin_elem);
		lv.setSelector(R.drawable.list_selector);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View son, int position, long id) {
				// A tap only does something when shouldClick accepts the current time. The detail
				// receives the province's name, not a list of alerts.
				if (((MainMenuActivity) getActivity()).shouldClick(System.currentTimeMillis())) {
					// Crea un fragment de detalle con las alertas
					// meteorológicas de la Provincia seleccionada
					ParentFragment mFragment = DetalleAlertaMeteoFragment
							.newInstance(getTag(), getIco(), data.get(position).getName());

					// The detail is set to level 2, one step below this list.
					mFragment.setNivel(2);

					((MainMenuActivity) mActivity).replaceFragment(mFragment, data.get(position).getName(), getIco());

					// position indexes data directly, which holds because getCount reports
					// data.size().
					Map<String, String> params = new HashMap<String, String>();
					params.put(FLURRY_PARAM_SECTION, data.get(position).getName());
					FlurryAgent.onEvent(FLURRY_PROVINCIAS_METEO, params);
				}
			}
		});
		return fragment;
	}

	private class DownloaderTask extends AsyncTask<Void, Void, Void> {

		private String errorMsg;
		private List<Province> mProvincias;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The result replaces data as a whole in onPostExecute. If it throws, the task is
				// cancelled and the error dialog is shown.
				mProvincias = DownloaderHelper.getProvincesOfWeatherAlerts();
			} catch (Exception e) {
				// Kept so onCancelled can show it in the error dialog.
				errorMsg = e.getMessage();
				cancel(true);
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// The fragment may be detached by the time the download fails; returning keeps
			// getActivity() from being used as null.
			if (getActivity() == null) return;

			if (pd.isShowing()) {
				pd.dismiss();
			}

			// The exception message is shown in a dialog titled "Error".
			ErrorAlertDialog alert = ErrorAlertDialog.newInstance(errorMsg, "Error", true);
			alert.show(getActivity().getSupportFragmentManager(), "dialog");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (pd.isShowing())
				pd.dismiss();

			// Runs on the UI thread; the adapter reads the data field on each call, so swapping
			// the reference and notifying redraws the rows.
			data = mProvincias;
			mAdapter.notifyDataSetChanged();
			
			// Example: an empty download gives getCount 0 and makes the text visible. If the view
			// has not been created yet, mText is null and the text stays hidden.
			if(data.isEmpty() && mText != null)
				mText.setVisibility(View.VISIBLE);
		}
	}

	private class ListadoProvinciasAdapter extends BaseAdapter {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			// Zero while downloading, since data starts as an empty list.
			return data.size();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			// Every row has id 0; the click listener uses position instead.
			return 0;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;
			ViewHolder holder;
			LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A recycled row already carries its ViewHolder in the tag, so only new rows are
			// inflated and searched for the TextView.
			if (vi == null) {
				vi = mInflater.inflate(R.layout.listado_primer_nivel_item, null);
				holder = new ViewHolder();
				holder.nombre = (TextView) vi.findViewById(R.id.text_utilidad);

				vi.setTag(holder);
			} else {
				holder = (ViewHolder) vi.getTag();
			}

			holder.nombre.setText(data.get(position).getName());

			return vi;
		}
	}

	/**
	 * Holds the row's TextView so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView nombre;
	}

}
