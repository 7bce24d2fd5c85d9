/*
 * Shows a list of regions whose incidents are downloaded in the background, either weather or
 * traffic depending on the meteo argument. onCreate shows a progress dialog, builds the adapter
 * over an empty list and starts DownloaderTask. When the task succeeds it swaps in the downloaded
 * list and notifies the adapter; when it fails it shows an error dialog. Tapping a row opens a
 * second-level detail fragment with that region's incidents and logs an analytics event with the
 * region's name.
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
import es.drabenor.seguridadvial.datamodel.Autonomy;
import es.drabenor.seguridadvial.dialogfragments.CustomProgressDialog;
import es.drabenor.seguridadvial.dialogfragments.ErrorAlertDialog;
import es.drabenor.seguridadvial.downloader.DownloaderHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment que muestra el listado de Comunidades.
 *
 */
public class ListadoComunidadesFragment extends ParentFragment {

	/**
	 * FLURRY_PARAM_SECTION is the parameter key for the tapped region's name; FLURRY_COMUNIDADES
	 * is the event name, used both for the plain event in onStart and for the per-tap event.
	 */
	private static final String FLURRY_PARAM_SECTION = "COMUNIDAD";
	private static final String FLURRY_COMUNIDADES = "Listado comunidades";

	private ListView lv;
	private FragmentActivity mActivity;
	private ListadoComunidadesAdapter mAdapter;
	private List<Autonomy> data;
	private CustomProgressDialog pd;
	/**
	 * Read from the arguments in onCreate; true makes the task download weather incidents, false
	 * traffic incidents.
	 */
	private boolean meteo;

	/**
	 * The keys "parentTag", "ico" and "meteo" must match those read back in onCreate, or the
	 * fragment gets defaults instead.
	 */
	public static ListadoComunidadesFragment newInstance(String parentTag, int resIco, boolean meteo) {

		ListadoComunidadesFragment mFragment = new ListadoComunidadesFragment();
		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		args.putInt("ico", resIco);
		args.putBoolean("meteo", meteo);
		mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Fires on every onStart, so returning to this screen logs the event again.
		FlurryAgent.onEvent(FLURRY_COMUNIDADES);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ico = getArguments().getInt("ico");
		parentTag = getArguments().getString("parentTag");
		meteo = getArguments().getBoolean("meteo");

		// Shown before any view exists; whichever task callback runs, onPostExecute or
		// onCancelled, dismisses it.
		pd = CustomProgressDialog.newInstance();
		pd.show(getActivity().getSupportFragmentManager(), "dialog");

		mActivity = getActivity();
		// Starts as an empty list so the adapter can report a count of zero before the download
		// ends. The task later replaces the reference, on the UI thread, instead of filling this
		// list.
		data = new ArrayList<Autonomy>();
		// Built once in onCreate so the task can notify it even if onCreateView has not run yet,
		// and each onCreateView attaches this same instance.
		mAdapter = new ListadoComunidadesAdapter();

		// Descarga la lista de incidencias (meteorológicas o de tráfico) de Comunidades
		new DownloaderTask().execute();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		
		View fragment = inflater.inflate(R.layout.listado_primer_nivel, null);
		lv = (ListView) fragment.findViewById(R.id.list_view_primer_nivel);
		lv.setSelector(R.drawable.list_selector);
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View son, int position, long id) {
				// A tap only does something when shouldClick accepts the current time, so some
				// taps are ignored.
				if (((MainMenuActivity) getActivity()).shouldClick(System.currentTimeMillis())) {
					// Crea un fragment de detalle con el listado
					// de incidencias de la Comunidad seleccionada
					ParentFragment mFragment = DetalleIncidenciaFragment.newInstance(getTag(), getIco(), data.get(position)
							.getJSONIncidenciasList());
					// The detail is set to level 2, one step below this list.
					mFragment.setNivel(2);

					((MainMenuActivity) mActivity).replaceFragment(mFragment, data.get(position).getName(), getIco());

					// position indexes data directly, which holds because getCount reports
					// data.size().
					Map<String, String> params = new HashMap<String, String>();
					params.put(FLURRY_PARAM_SECTION, data.get(position).getName());
					FlurryAgent.onEvent(FLURRY_COMUNIDADES, params);
				}
			}
		});
		return fragment;
	}

	/**
	 * Downloads off the UI thread and fills data in onPostExecute. Any exception cancels the task,
	 * so onCancelled runs in place of onPostExecute.
	 */
	private class DownloaderTask extends AsyncTask<Void, Void, Void> {

		private String errorMsg;
		private List<Autonomy> mComunidades;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (meteo)
					mComunidades = DownloaderHelper.incidenciasMeteoComunidadesList();
				else
					mComunidades = DownloaderHelper.incidenciasTraficoComunidadesList();
			} catch (Exception e) {
				// Kept for onCancelled, which shows it in the error dialog.
				errorMsg = e.getMessage();
				cancel(true);
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// The fragment may be detached by the time the download fails; returning here keeps
			// getActivity() from being used as null below.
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

			if (pd.isShowing())
				pd.dismiss();

			// Runs on the UI thread. The adapter reads the data field on every call, so swapping
			// the reference and notifying is enough to redraw the rows.
			data = mComunidades;
			mAdapter.notifyDataSetChanged();
		}
	}

	private class ListadoComunidadesAdapter extends BaseAdapter {

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {
			// Zero until onPostExecute swaps in the downloaded list.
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
