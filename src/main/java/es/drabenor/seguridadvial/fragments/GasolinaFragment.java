/*
 * Shows a list of gas stations for one fuel type around the activity's current location, in two
 * tabs: nearest and cheapest. onCreate reads the arguments, creates empty lists and adapters,
 * shows the progress dialog and starts a DownloaderTask for the starting tab, while onCreateView
 * wires up the tab frames and the list. The shared `type` field decides three things when they
 * run: which request the task sends, which list both adapters read, and which station a row tap
 * opens in the map detail fragment. A tab switch downloads only while that tab's list is still
 * empty; otherwise it shows the list it already has. Analytics events are logged on start, on each
 * tab switch and on each row tap.
 */
package es.drabenor.seguridadvial.fragments;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import es.drabenor.seguridadvial.MainMenuActivity;
import es.drabenor.seguridadvial.R;
import es.drabenor.seguridadvial.datamodel.GasStation;
import es.drabenor.seguridadvial.dialogfragments.CustomProgressDialog;
import es.drabenor.seguridadvial.dialogfragments.ErrorAlertDialog;
import es.drabenor.seguridadvial.downloader.DownloaderHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GasolinaFragment extends ParentFragment implements View.OnClickListener {

	/**
	 * Holds NEAREST or CHEAPEST. It is set from the arguments in onCreate and changed by onClick,
	 * and the adapters, task and click listener all read it at call time rather than keeping a
	 * copy.
	 */
	private int type = NEAREST;
	public static final int NEAREST = 0;
	public static final int CHEAPEST = 1;
	/** Tipo de combustible */
	private String typeGas;

	/**
	 * ListView
	 */
	private ListView lv;
	private FrameLayout frameLayout1;
	private FrameLayout frameLayout2;

	private ImageView selectedIzq;
	private ImageView selectedDrcha;

	private TextView tvIzquierdo;
	private TextView tvDerecho;

	/**
	 * Listas de Datos de la búsqueda
	 */
	private List<GasStation> dataNearest;
	/**
	 * Both lists start empty, and onPostExecute replaces them whole. An empty list is what makes
	 * onClick start a new download for that tab.
	 */
	private List<GasStation> dataCheaper;
	/* Adaptadores para las listas */
	private ListadoGasolinerasAdapter mAdapterNearest;
	/**
	 * Both adapters are the same class. onPostExecute tells them apart only by identity, to choose
	 * which list field gets the result.
	 */
	private ListadoGasolinerasAdapter mAdapterCheaper;
	/**
	 * Read once in onCreate and never refreshed. It is used both for the request coordinates and
	 * for each row's distance.
	 */
	private Location mLocation;

	/**
	 * Kept from onCreate so the row click listener can call replaceFragment on the host.
	 */
	private FragmentActivity mActivity;

	/**
	 * A single dialog instance is shown for every download, in onCreate and on tab switches, and
	 * is dismissed by the task.
	 */
	private CustomProgressDialog pd;

	/** FLURRY */
	private static final String FLURRY_GASOLINAS_BARATAS = "Listado gasolineras baratas";
	private static final String FLURRY_GASOLINAS_CERCANAS = "Listado gasolineras cercanas";

	private static final String FLURRY_PARAM_SECTION = "GASOLINERA";

	/**
	 * Packs the values into a Bundle under the keys that onCreate reads back. `type` is expected
	 * to be NEAREST or CHEAPEST.
	 */
	public static GasolinaFragment newInstance(String parentTag, int resIco,
			int type, String typeGas) {
		GasolinaFragment mFragment = new GasolinaFragment();
		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		args.putInt("ico", resIco);
		args.putInt("type", type);
		args.putString("typeGas", typeGas);
		mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public void onStart() {
		super.onStart();
		/** FLURRY */
		if (type == NEAREST) {
			FlurryAgent.onEvent(FLURRY_GASOLINAS_CERCANAS);
		} else {
			FlurryAgent.onEvent(FLURRY_GASOLINAS_BARATAS);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* Cargamos argumentos */
		ico = getArguments().getInt("ico");
		parentTag = getArguments().getString("parentTag");
		typeGas = getArguments().getString("typeGas");
		type = getArguments().getInt("type");
		// The host must be a MainMenuActivity. If the location is null, mLocation.getLatitude
		// throws inside the task's try, so the error dialog appears, and rows show N/D for
		// distance.
		mLocation = ((MainMenuActivity) getActivity()).getCurrentLocation();
		mActivity = getActivity();
		// decidir operaciones segun si estamos en baratas o cercanas
		dataNearest = new ArrayList<GasStation>();
		dataCheaper = new ArrayList<GasStation>();
		mAdapterNearest = new ListadoGasolinerasAdapter();
		mAdapterCheaper = new ListadoGasolinerasAdapter();
		/* Crear dialogo de progreso */
		pd = CustomProgressDialog.newInstance();
		pd.show(getActivity().getSupportFragmentManager(), "dialog");
		/* Lanzamos la petición */
		DownloaderTask task = new DownloaderTask();
		// The download starts before any view exists, which is why onPostExecute checks lv for
		// null.
		task.execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		/* Inflamos el layout */
		View fragment = inflater.inflate(R.layout.listado_gasolineras, null);

		/* Buscar elementos graficos */
		lv = (ListView) fragment.findViewById(R.id.list_view_primer_nivel);
		lv.setSelector(R.drawable.list_selector);

		frameLayout1 = (FrameLayout) fragment.findViewById(R.id.izquierdo);
		frameLayout2 = (FrameLayout) fragment.findViewById(R.id.derecho);

		tvIzquierdo = (TextView) fragment.findViewById(R.id.bt1);
		tvDerecho = (TextView) fragment.findViewById(R.id.bt2);

		/* ImageView que actuan como botones tabs */
		selectedIzq = (ImageView) fragment.findViewById(R.id.selected_izq);
		selectedDrcha = (ImageView) fragment.findViewById(R.id.selected_drcha);

		// The tab highlight mirrors `type`: the selected side gets yellow text and a visible
		// marker, the other side white text and a hidden one.
		if (type == NEAREST) {

			/* Dejar visible a la izquierda */
			lv.setAdapter(mAdapterNearest);
			tvIzquierdo.setTextColor(Color.parseColor("#fff20a"));
			tvDerecho.setTextColor(Color.parseColor("#ffffff"));

			selectedIzq.setVisibility(View.VISIBLE);
			selectedDrcha.setVisibility(View.GONE);
		} else {
			/* Dejar visible a la derecha */
			lv.setAdapter(mAdapterCheaper);
			tvIzquierdo.setTextColor(Color.parseColor("#ffffff"));
			tvDerecho.setTextColor(Color.parseColor("#fff20a"));

			selectedIzq.setVisibility(View.GONE);
			selectedDrcha.setVisibility(View.VISIBLE);
		}
		/* Añadir clickListener a los botones */
		frameLayout1.setOnClickListener(this);
		frameLayout2.setOnClickListener(this);

		/** Item CLICK LISTENER */
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View son,
					int position, long id) {
				MapaDetalleGasolineraFragment mFragment = MapaDetalleGasolineraFragment.newInstance(
						getTag(), getIco());
				mFragment.setNivel(2);

				Map<String, String> params = new HashMap<String, String>();

				// `position` indexes the same list the adapter showed, because both read `type`.
				if (type == NEAREST) {
					mFragment.setDataToShow(dataNearest.get(position));
					/** FLURRY */
					params.put(FLURRY_PARAM_SECTION, dataNearest.get(position).getName());
					
				} else if (type == CHEAPEST) {
					mFragment.setDataToShow(dataCheaper.get(position));
					/** FLURRY */
					params.put(FLURRY_PARAM_SECTION, dataCheaper.get(position).getName());
				}
				((MainMenuActivity) mActivity).replaceFragment(mFragment, "Mapa",
						getIco());
				
				/** FLURRY */
				FlurryAgent.onEvent(FLURRY_PARAM_SECTION, params);
				
			}
		});

		return fragment;
	}

	@Override
	public void onClick(View v) {
		// izquierdo is the nearest tab and derecho the cheapest. `type` is set before the adapter
		// is attached, so getCount already reads the right list.
		switch (v.getId()) {
		case R.id.izquierdo:
			tvIzquierdo.setTextColor(Color.parseColor("#fff20a"));
			tvDerecho.setTextColor(Color.parseColor("#ffffff"));

			selectedIzq.setVisibility(View.VISIBLE);
			selectedDrcha.setVisibility(View.GONE);

			type = NEAREST;
			
			/** FLURRY */
			FlurryAgent.onEvent(FLURRY_GASOLINAS_CERCANAS);
			
			// Example: the fragment opens on cheapest and the left tab is tapped. dataNearest is
			// still empty, so a nearest download starts. Tapping back to the right tab reuses
			// dataCheaper without a new request.
			if (dataNearest.size() == 0) {
				// The adapters read the type, so this tab's adapter is shown while it downloads
				lv.setAdapter(mAdapterNearest);
				pd.show(getActivity().getSupportFragmentManager(), "dialog");
				DownloaderTask task = new DownloaderTask();
				task.execute();
			} else {
				lv.setAdapter(mAdapterNearest);
			}
			break;
		case R.id.derecho:
			tvIzquierdo.setTextColor(Color.parseColor("#ffffff"));
			tvDerecho.setTextColor(Color.parseColor("#fff20a"));

			selectedIzq.setVisibility(View.GONE);
			selectedDrcha.setVisibility(View.VISIBLE);

			type = CHEAPEST;
			
			/** FLURRY */
			FlurryAgent.onEvent(FLURRY_GASOLINAS_BARATAS);
			
			// Same rule for the cheapest tab. A download that returned no stations leaves the list
			// empty, so the next tap retries.
			if (dataCheaper.size() == 0) {
				lv.setAdapter(mAdapterCheaper);
				pd.show(getActivity().getSupportFragmentManager(), "dialog");
				DownloaderTask task = new DownloaderTask();
				task.execute();
			} else {
				lv.setAdapter(mAdapterCheaper);
			}
			break;
		}

	}

	/**
	 * Runs once per execute. The value of `type` at doInBackground time picks the request, and the
	 * result and adapter are held in fields until they are handed over on the main thread.
	 */
	private class DownloaderTask extends AsyncTask<Void, Void, Void> {
		/**
		 * The exception's message, shown in the error dialog. It may be null if the exception
		 * carried none.
		 */
		private String errorMsg;
		private BaseAdapter mAdapter;
		private List<GasStation> mGasolineras;

		@Override
		protected Void doInBackground(Void... arg0) {
			try {
				/* Descargamos la lista según el tipo seleccionado */
				if (type == NEAREST) {
					// The whole list reference is replaced on the main thread, in onPostExecute;
					// the adapters read the field each time, so they see the new list only once
					// notifyDataSetChanged runs.
					mGasolineras = DownloaderHelper.gasStationListNearest(
							typeGas, (float) mLocation.getLatitude(),
							(float) mLocation.getLongitude());
					mAdapter = mAdapterNearest;
				} else if (type == CHEAPEST) {
					mGasolineras = DownloaderHelper.gasStationListCheaper(
							typeGas, (float) mLocation.getLatitude(),
							(float) mLocation.getLongitude());
					mAdapter = mAdapterCheaper;
				}
			} catch (Exception e) {
				errorMsg = e.getMessage();
				// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute on the
				// main thread.
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// When the fragment is no longer attached there is no activity to show dialogs on, so
			// nothing is shown.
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
			// The identity of the chosen adapter decides which list field stores the downloaded
			// list.
			if (mAdapter == mAdapterNearest) {
				dataNearest = mGasolineras;
			} else {
				dataCheaper = mGasolineras;
			}
			if (lv != null) {
				lv.setAdapter(mAdapter);
			}
			// Makes the ListView read getCount again, now from the new list.
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Every call reads `type` to pick dataCheaper or dataNearest, so one instance shows whichever
	 * list is current.
	 */
	private class ListadoGasolinerasAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (type == CHEAPEST) ? dataCheaper.size() : dataNearest.size();
		}

		@Override
		public Object getItem(int position) {
			return (type == CHEAPEST) ? dataCheaper.get(position)
					: dataNearest.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Always 0; rows are told apart only by position.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			/** Elemento a pintar */
			GasStation itemToPaint = (type == CHEAPEST) ? dataCheaper
					.get(position) : dataNearest.get(position);

			LayoutInflater inflater = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listado_gasolineras_item, null);
				ViewHolder holder = new ViewHolder();
				/** encontramos vistas */
				holder.mostrando = (TextView) convertView.findViewById(R.id.textView4);
				// For nearest, the distance goes into text_carretera and the price into
				// text_velocidad; for cheapest the two are swapped.
				if (type == NEAREST) {
					holder.distancia = (TextView) convertView.findViewById(R.id.text_carretera);
					holder.precio = (TextView) convertView.findViewById(R.id.text_velocidad);
				} else {
					holder.distancia = (TextView) convertView.findViewById(R.id.text_velocidad);
					holder.precio = (TextView) convertView.findViewById(R.id.text_carretera);
				}
				
				holder.marca = (TextView) convertView.findViewById(R.id.marca);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();

			holder.marca.setText(itemToPaint.getName());

			try {
				// distanceBetween writes metres into result[0]. Divided by 1000 and formatted to
				// one decimal in the default locale, 12400 m becomes "12.4 km".
				float[] result = new float[5];
				Location.distanceBetween(mLocation.getLatitude(), mLocation.getLongitude(),itemToPaint.getLatitude(), itemToPaint.getLongitude(), result);
				holder.distancia.setText(String.format("%.1f", result[0]/1000)+" km");
			} catch (Exception e) {
				// Any failure, such as a null location, shows N/D instead of a distance.
				holder.distancia.setText("N/D");
			}

			holder.precio.setText(itemToPaint.getPrice() + " €/l.");

			// Sets the label string that goes with each tab.
			if (type == NEAREST) {
				holder.mostrando.setText(R.string.gasolinera_item_precio);
			} else {
				holder.mostrando.setText(R.string.gasolinera_item_distancia);
			}

			return convertView;
		}

	}

	/**
	 * Stored as the row view's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView mostrando;
		TextView marca;
		TextView distancia;
		TextView precio;
		TextView horario;
	}
}
