/*
 * Downloads the radars of one province and lists each with its road, distance from the user's
 * current location, kilometer point and speed, opening a map detail for the tapped radar. onCreate
 * takes the location from MainMenuActivity once, creates an empty data list and the adapter, shows
 * a progress dialog and starts DownloaderTask; onCreateView binds the ListView to the adapter. On
 * success the task swaps data for the downloaded list and notifies the adapter; on failure it
 * cancels itself and shows an error dialog, dismissing the progress dialog first in both cases.
 */
package es.drabenor.seguridadvial.fragments;

import android.content.Context;
import android.location.Location;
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

public class ListadoRadaresProvinciaFragment extends ParentFragment {

	// Tracking: nombre de la sección.
	private static final String FLURRY_PROVINCIAS = "Listado radares por provincia";
	private static final String FLURRY_PARAM_SECTION = "RADAR";
	
	private FragmentActivity mActivity;
	private ListView lv;
	private TextView mText;
	private CustomProgressDialog pd;
	private Location mLocation;
	private String provinceId;
	private List<Radar> data;
	public ListadoRadaresAdapter mAdapter;

	public static ListadoRadaresProvinciaFragment newInstance(String parentTag, int resIco, String provinceId) {

		ListadoRadaresProvinciaFragment mFragment = new ListadoRadaresProvinciaFragment();

		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		args.putString("provinceId", provinceId);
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
		provinceId = getArguments().getString("provinceId");
		mActivity = getActivity();
		// The location is read once here, so distances are measured from where the user was when
		// the list opened and do not change while it is shown.
		mLocation = ((MainMenuActivity) getActivity()).getCurrentLocation();
		// data has to be non-null before the adapter is attached, because getCount reads its size;
		// the empty list shows zero rows until the download finishes.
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
				// Acts only when the activity's shouldClick accepts the current time;
				// data.get(position) matches the tapped row because the adapter draws its rows
				// from the same list.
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
			// Rows are read from the current data list, so once onPostExecute swaps the list every
			// row is drawn from the downloaded radars.
			Radar r = data.get(position);

			LayoutInflater vi_ = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			// New rows inflate the item layout and cache its four TextViews in a ViewHolder tag;
			// recycled rows reuse that holder and skip the lookups.
			if (vi == null) {
				vi = vi_.inflate(R.layout.listado_provincias_item, null);
				holder = new ViewHolder();
				holder.carretera = (TextView) vi.findViewById(R.id.text_carretera);
				holder.distancia = (TextView) vi.findViewById(R.id.text_distancia);
				holder.km = (TextView) vi.findViewById(R.id.text_km);
				holder.velocidad = (TextView) vi.findViewById(R.id.text_velocidad);
				vi.setTag(holder);
			} else
				holder = (ViewHolder) vi.getTag();

			holder.carretera.setText(r.getRoad());

			try {
				// distanceBetween writes the distance in metres to result[0]; 12345 m becomes
				// 12.345 and is shown with one decimal as "12.3 km", using the default locale's
				// decimal mark.
				float[] result = new float[5];
				Location.distanceBetween(mLocation.getLatitude(), mLocation.getLongitude(), r.getLatitude(),
						r.getLongitude(), result);
				holder.distancia.setText(String.format("%.1f", result[0] / 1000f) + " km");
			} catch (Exception e) {
				holder.distancia.setText("N/D");
			}

			// An empty kilometer shows "N/D"; otherwise a kilometer of "42" becomes "KM 42".
			if (!r.getKilometer().equals("")) {
				holder.km.setText("KM " + r.getKilometer());
			} else {
				holder.km.setText("N/D");
			}
			// A speed of 120 is shown as "120 km/h".
			holder.velocidad.setText(r.getSpeed() + " km/h");

			return vi;
		}
	}

	static class ViewHolder {
		TextView carretera;
		TextView distancia;
		TextView km;
		TextView velocidad;
	}
	

	private class DownloaderTask extends AsyncTask<Void, Void, Void> {
		private String errorMsg;
		private List<Radar> mRadares;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// provinceId was set in onCreate before the task started, so the background thread
				// requests the province this fragment was created for.
				mRadares = DownloaderHelper.radarsListByProvince(provinceId);
			} catch (Exception e) {
				// This runs on the background thread, so the error is shown on the main thread, in
				// onCancelled, and data stays as the empty list created in onCreate.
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
