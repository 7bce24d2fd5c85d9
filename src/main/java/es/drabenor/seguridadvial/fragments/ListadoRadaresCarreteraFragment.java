/*
 * Downloads the radars of one road and lists each one by its kilometer point, opening a map detail
 * of the tapped radar. onCreate reads the arguments, creates an empty data list and the adapter,
 * shows a progress dialog and starts DownloaderTask; onCreateView binds the ListView to that
 * adapter. The task either replaces data with the downloaded list and notifies the adapter, or
 * cancels itself and shows an error dialog, dismissing the progress dialog first in both cases.
 * The adapter and the click handler both read the data field, so they follow whichever list it
 * currently holds.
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
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import es.drabenor.seguridadvial.MainMenuActivity;
import es.drabenor.seguridadvial.R;
import es.drabenor.seguridadvial.datamodel.Radar;
import es.drabenor.seguridadvial.dialogfragments.CustomProgressDialog;
import es.drabenor.seguridadvial.dialogfragments.ErrorAlertDialog;
import es.drabenor.seguridadvial.downloader.DownloaderHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListadoRadaresCarreteraFragment extends ParentFragment {

	// Tracking: nombre de la sección.
	private static final String FLURRY_CARRETERAS = "Radares por carretera";
	private static final String FLURRY_PARAM_SECTION = "RADAR";
	
	private FragmentActivity mActivity;
	private ListView lv;
	private TextView mText;
	private CustomProgressDialog pd;
	private String roadId;
	private List<Radar> data;
	public ListadoRadaresAdapter mAdapter;

	public static ListadoRadaresCarreteraFragment newInstance(String parentTag, int resIco, String roadId) {

		ListadoRadaresCarreteraFragment mFragment = new ListadoRadaresCarreteraFragment();

		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		// The road id is stored under the "provinceId" key, the same key onCreate reads it back
		// from.
		args.putString("provinceId", roadId);
		args.putInt("ico", resIco);
		mFragment.setArguments(args);

		return mFragment;
	}

    @Override
    public void onStart() {
        super.onStart();
        // Registrar en el sistema de análisis el nombre de la sección de la aplicación.
        FlurryAgent.onEvent(FLURRY_CARRETERAS);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ico = getArguments().getInt("ico");
		parentTag = getArguments().getString("parentTag");
		roadId = getArguments().getString("provinceId");
		// The activity is kept so the click handler can cast it to MainMenuActivity and call
		// replaceFragment.
		mActivity = getActivity();
		// Starting with an empty list lets the adapter report zero rows while the download runs or
		// after it fails.
		data = new ArrayList<Radar>();
		mAdapter = new ListadoRadaresAdapter();

		pd = CustomProgressDialog.newInstance();
		pd.show(getActivity().getSupportFragmentManager(), "dialog");

		new DownloaderTask().execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.listado_primer_nivel, null);

		mText = (TextView) fragment.findViewById(R.id.top_bar_info);
		mText.setText(R.string.info_dgt);
		mText.setVisibility(View.VISIBLE);

		lv = (ListView) fragment.findViewById(R.id.list_view_primer_nivel);
		lv.setSelector(R.drawable.list_selector);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View son, int position, long id) {
				// Acts only when the activity's shouldClick accepts the current time; the tapped
				// row's Radar is handed to the map fragment as the data to show.
				if (((MainMenuActivity) getActivity()).shouldClick(System.currentTimeMillis())) {
					MapaDetalleFragment mFragment = MapaDetalleFragment.newInstance(getTag(), getIco());
					mFragment.setNivel(2);
					mFragment.setDataToShow(data.get(position));
					((MainMenuActivity) mActivity)
							.replaceFragment(mFragment, "Mapa", getIco());
		            
		            // Tracking: prepare an event for when the user clicks on a list item.
		            Map<String, String> params = new HashMap<String, String>();
		            params.put(FLURRY_PARAM_SECTION, "Detalle radar");
		            FlurryAgent.onEvent(FLURRY_PARAM_SECTION, params);				
				}
			}
		});

		return fragment;
	}
	
	// Adaptador del listado
	private class ListadoRadaresAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; rows are looked up by position, not by id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View vi = convertView;
			Radar r = data.get(position);

			LayoutInflater vi_ = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			// A recycled row already carries its ViewHolder as tag, so the TextView lookup happens
			// only when a new row is inflated.
			if (vi == null) {
				vi = vi_.inflate(R.layout.listado_primer_nivel_item, null);
				holder = new ViewHolder();
				holder.km = (TextView) vi.findViewById(R.id.text_utilidad);
				vi.setTag(holder);
			} else
				holder = (ViewHolder) vi.getTag();

			// A radar with kilometer "42" shows "Km 42"; an empty kilometer shows "N/D".
			if (!r.getKilometer().equals("")) {
				holder.km.setText("Km " + r.getKilometer());
			} else {
				holder.km.setText("N/D");
			}
			return vi;
		}
	}

	static class ViewHolder {
		TextView km;
	}
	
	private class DownloaderTask extends AsyncTask<Void, Void, Void> {
		private String errorMsg;
		private List<Radar> mRadares;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The whole list reference replaces data in onPostExecute. The adapter reads data
				// on every call, so it only has to be notified then.
				mRadares = DownloaderHelper.radarsListByRoad(roadId);
			} catch (Exception e) {
				// This runs on the background thread, so the error is shown on the main thread, in
				// onCancelled, and data stays as the empty list.
				errorMsg = e.getMessage();
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// If the fragment is detached there is no fragment manager, so neither dialog is
			// touched.
			if (getActivity() == null) return;
			if (pd.isShowing())
				pd.dismiss();
			ErrorAlertDialog alert = ErrorAlertDialog.newInstance(errorMsg, "Error", true);
			alert.show(getActivity().getSupportFragmentManager(), "dialog");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pd.isShowing())
				pd.dismiss();
			// Notificar al adaptador que hay cambios
			data = mRadares;
			mAdapter.notifyDataSetChanged();
		}
	}
}
