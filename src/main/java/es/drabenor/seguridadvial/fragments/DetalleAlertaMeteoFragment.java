/*
 * Shows the weather alerts for one province, downloaded in the background. onCreate reads the
 * arguments, shows a progress dialog, marks the hosting activity as showing a dialog and starts
 * DownloaderTask. The task calls DownloaderHelper.getWeather off the UI thread. On success,
 * onPostExecute dismisses the dialog, replaces data and notifies the adapter. On an exception the
 * task cancels itself, so onCancelled shows an error dialog instead. The adapter reads the shared
 * data field on every call, so the list shows nothing until the swap.
 */
package es.drabenor.seguridadvial.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import es.drabenor.seguridadvial.MainMenuActivity;
import es.drabenor.seguridadvial.R;
import es.drabenor.seguridadvial.datamodel.WeatherAlert;
import es.drabenor.seguridadvial.dialogfragments.CustomProgressDialog;
import es.drabenor.seguridadvial.dialogfragments.ErrorAlertDialog;
import es.drabenor.seguridadvial.downloader.DownloaderHelper;

import java.util.ArrayList;
import java.util.List;

public class DetalleAlertaMeteoFragment extends ParentFragment {
	private ListView lv;
	/**
	 * Starts as an empty list in onCreate and is replaced by the downloaded list once the task
	 * succeeds.
	 */
	public List<WeatherAlert> data;
	private ListadoAlertasAdapter mAdapter;
	private TextView mText;
	private String provincia;
	/**
	 * Shown in onCreate and dismissed by whichever of the task's two completion callbacks runs.
	 */
	private CustomProgressDialog pd;

	/**
	 * Packs the arguments into a Bundle; the keys "parentTag", "provincia" and "ico" must match
	 * the ones onCreate reads back.
	 */
	public static DetalleAlertaMeteoFragment newInstance(String parentTag,
			int resIco, String provincia) {

		DetalleAlertaMeteoFragment mFragment = new DetalleAlertaMeteoFragment();

		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		args.putString("provincia", provincia);
		args.putInt("ico", resIco);
		mFragment.setArguments(args);

		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ico = getArguments().getInt("ico");
		parentTag = getArguments().getString("parentTag");
		provincia = getArguments().getString("provincia");
		// The empty list lets getCount return 0 if the view is attached before the download
		// finishes.
		data = new ArrayList<WeatherAlert>();
		mAdapter = new ListadoAlertasAdapter();
		pd = CustomProgressDialog.newInstance();
		pd.show(getActivity().getSupportFragmentManager(), "dialog");
		((MainMenuActivity) getActivity()).dialogShown = true;

		// Runs asynchronously, so onCreateView may build the list before any alerts exist.
		new DownloaderTask().execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragment = inflater
				.inflate(R.layout.listado_primer_nivel, null);

		mText = (TextView) fragment.findViewById(R.id.top_bar_info);
		mText.setText(R.string.info_aemet);
		mText.setVisibility(View.VISIBLE);

		lv = (ListView) fragment.findViewById(R.id.list_view_primer_nivel);

		lv.setSelector(R.drawable.list_selector);

		lv.setAdapter(mAdapter);

		// This call replaces the list_selector set above, so the rows end up with a transparent
		// selector.
		lv.setSelector(android.R.color.transparent);
		return fragment;
	}

	private class DownloaderTask extends AsyncTask<Void, Void, Void> {
		private String errorMsg;
		private List<WeatherAlert> mAlertas;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The list is kept here and replaces data on the UI thread, in onPostExecute; the
				// adapter reads the field on every call, so it sees the new list once notified.
				mAlertas = DownloaderHelper.getWeather(provincia);
			} catch (Exception e) {
				// The message can be null if the exception carries none; it becomes the error
				// dialog's text.
				errorMsg = e.getMessage();
				// Cancelling makes AsyncTask call onCancelled rather than onPostExecute once
				// doInBackground returns.
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Without an attached activity there is no fragment manager to host the dialogs, so it
			// returns before touching either one.
			if (getActivity() == null) return;
			if (pd.isShowing())
				pd.dismiss();
			ErrorAlertDialog alert = ErrorAlertDialog.newInstance(errorMsg,
					"Error", true);
			alert.show(getActivity().getSupportFragmentManager(), "dialog");

		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pd.isShowing())
				pd.dismiss();
			// Runs on the UI thread, where data is swapped just before the notification.
			data = mAlertas;
			mAdapter.notifyDataSetChanged();
		}

	}

	private class ListadoAlertasAdapter extends BaseAdapter {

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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			WeatherAlert mAlerta = data.get(position);

			LayoutInflater vi = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			ViewHolder holder;
			// A new row is inflated once and its child views are cached in a ViewHolder stored as
			// the tag; a recycled row reuses that holder.
			if (convertView == null) {

				convertView = vi.inflate(R.layout.listado_alerta_item, null);
				holder = new ViewHolder();

				holder.nivel = (ImageView) convertView.findViewById(R.id.nivel);
				holder.causa = (TextView) convertView.findViewById(R.id.causa);
				holder.cantidad = (TextView) convertView
						.findViewById(R.id.cantidad);
				holder.desde = (TextView) convertView.findViewById(R.id.desde);
				holder.hasta = (TextView) convertView.findViewById(R.id.hasta);
				holder.probabilidad = (TextView) convertView
						.findViewById(R.id.probabilidad);
				holder.zona = (TextView) convertView.findViewById(R.id.zona);
				holder.unidad = (TextView) convertView.findViewById(R.id.unidad);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			String mCausa = mAlerta.getType();
			String mCausaItem = "";

			// Maps the alert type code to a caption and a unit label: NE, BT and NI each have one.
			// For any other code the caption is empty and the unit label is not set here.
			if (mCausa.equals("NE")) {
				mCausaItem = "NEVADAS";
				holder.unidad.setText(R.string.alerta_meteo_item_cantidad);
			} else if (mCausa.equals("BT")) {
				mCausaItem = "TEMPERATURAS MÍNIMAS";
				holder.unidad.setText(R.string.alerta_meteo_item_temp);
			} else if (mCausa.equals("NI")) {
				mCausaItem = "NIEBLA";
				holder.unidad.setText(R.string.alerta_meteo_item_niebla);
			}

			holder.causa.setText(mCausaItem);

			// HAndle level from here
			if (mAlerta.getLevel() == 1) {
				holder.nivel.setImageResource(R.drawable.red_dot_center);
			} else if (mAlerta.getLevel() == 2) {
				holder.nivel.setImageResource(R.drawable.orange_dot_center);
			} else if (mAlerta.getLevel() == 3) {
				holder.nivel.setImageResource(R.drawable.yellow_dot_center);
			}

			holder.cantidad.setText(mAlerta.getParam());
			holder.zona.setText(mAlerta.getZone());
			holder.desde.setText(mAlerta.getStartDate());
			holder.hasta.setText(mAlerta.getEndDate());
			// An empty probability string is shown as "N/D".
			holder.probabilidad
					.setText(mAlerta.getProb().equals("") ? "N/D" : mAlerta
							.getProb());

			return convertView;
		}

	}

	/**
	 * Caches the views of one alert row so getView does not look them up again.
	 */
	static class ViewHolder {
		ImageView nivel;
		TextView causa;
		TextView cantidad;
		TextView desde;
		TextView hasta;
		TextView probabilidad;
		TextView zona;
		TextView unidad;

	}

}
