/*
 * Lists the routes saved in the hosting MainMenuActivity by name and lets the user open, rename or
 * delete them. onCreate copies the activity's route list into mRutas and builds the parallel name
 * array mTitulos, which is all the inner adapter reads. After each rename or delete, the list is
 * read again from the activity, mTitulos is rebuilt and the adapter is notified. A tap fetches the
 * route with incidences between the saved origin and destination in the background, behind a
 * progress dialog, and on success replaces this screen with a route map. A long press opens an
 * option dialog whose target is this fragment.
 */
package es.drabenor.seguridadvial.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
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
import es.drabenor.seguridadvial.datamodel.Ruta;
import es.drabenor.seguridadvial.dialogfragments.BorrarRutaAlertDialog;
import es.drabenor.seguridadvial.dialogfragments.CustomProgressDialog;
import es.drabenor.seguridadvial.dialogfragments.EditarNombreRutaDialog;
import es.drabenor.seguridadvial.dialogfragments.EligeOpcionDialog;
import es.drabenor.seguridadvial.dialogfragments.ErrorAlertDialog;
import es.drabenor.seguridadvial.geocoder.utils.GeocodingUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The suppression covers the anonymous Handler created in myOnItemClick, an inner class that keeps
 * a reference to this fragment.
 */
@SuppressLint("HandlerLeak")
public class ListadoRutasGuardadasFragment extends ParentFragment{

	private static final String FLURRY_PARAM_SECTION_VALUE_CALCULO_RUTAS = "Cálculo de rutas";
	private static final String FLURRY_RUTAS_ACCION = "ACCION";
	private static final String FLURRY_RUTAS_GUARDADAS = "Rutas guardadas";
	
	private GeocodingUtils mGeoUtils;
	
	private ListadoRutasAdapter mAdapter;
	private TextView mText;
	private ListView lv;

	private ArrayList<Ruta> mRutas;
	/**
	 * Route names in the same order as mRutas; the adapter's count and row labels come only from
	 * here, so the array must be rebuilt whenever mRutas changes or the list shows stale rows.
	 */
	private String[] mTitulos;

	/**
	 * Parent tag and icon resource travel in the arguments and are read back in onCreate, which
	 * calls getArguments() without a null check, so instances must come from this factory.
	 */
	public static ListadoRutasGuardadasFragment newInstance(
			String parentTag, int resIco) {
		ListadoRutasGuardadasFragment mFragment = new ListadoRutasGuardadasFragment();
		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		args.putInt("ico", resIco);
		mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onEvent(FLURRY_RUTAS_GUARDADAS);	
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ico = getArguments().getInt("ico");
		parentTag = getArguments().getString("parentTag");

		mGeoUtils = new GeocodingUtils();
		
		// The host must be a MainMenuActivity, or this cast throws.
		mRutas = ((MainMenuActivity)getActivity()).getRutasGuardadas();
		// Index i in mTitulos matches index i in mRutas; for example, three saved routes give a
		// three-element array, and no saved routes give an empty one.
		mTitulos = new String[mRutas.size()];
		int i = 0;
		for(Ruta r : mRutas) {
			mTitulos[i] = r.getNombreRuta();
			i++;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View fragment = inflater.inflate(R.layout.listado_primer_nivel, null);

		lv = (ListView) fragment.findViewById(R.id.list_view_primer_nivel);
		mText = (TextView) fragment.findViewById(R.id.sin_elem);
		
	    mAdapter = new ListadoRutasAdapter();
		lv.setAdapter(mAdapter);
		
		lv.setSelector(R.drawable.list_selector);

		lv.setOnItemClickListener(getItemClickListener());
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View son,
					final int position, long id) {
				
				// The option dialog is shown only when the activity's shouldClick accepts the
				// current time; the position is passed so the chosen option can be applied to that
				// row.
				if(((MainMenuActivity)getActivity()).shouldClick(System.currentTimeMillis())) {
					EligeOpcionDialog alert = EligeOpcionDialog.newInstance(position);
					alert.setTargetFragment(ListadoRutasGuardadasFragment.this, 0);
					alert.show(getActivity().getSupportFragmentManager(), "dialog");
				}

				return false;
			}
		});
		return fragment;
	}
	
	/**
	 * The dialog gets the route's name and position, and this fragment is set as its target so the
	 * dialog can reach it.
	 */
	public void muestraDialogoBorrarRuta(int position) {
		BorrarRutaAlertDialog alert = BorrarRutaAlertDialog.newInstance(mRutas.get(position).getNombreRuta(), position);
		alert.setTargetFragment(this, 0);
		alert.show(getActivity().getSupportFragmentManager(), "dialog");
	}
	
	public void muestraDialogoEditarRuta(int position) {
		EditarNombreRutaDialog alert = EditarNombreRutaDialog.newInstance(position, mRutas.get(position).getNombreRuta(), R.string.guardar_ruta_editar_text);
		alert.setTargetFragment(this, 0);
		alert.show(getActivity().getSupportFragmentManager(), "dialog");
	}
	
	/**
	 * Renames the Ruta object in place, hands it and its position to the activity, then refreshes
	 * mRutas, mTitulos and the list, in that order.
	 */
	public void modificaNombreRuta(int position, String nombre) {
		Ruta mRuta = mRutas.get(position);
		mRuta.setNombreRuta(nombre);
		
		((MainMenuActivity)getActivity()).modificarRutaGuardada(mRuta, position);
		
		// The list is read again from the activity so that mRutas and mTitulos reflect what the
		// activity now holds.
		mRutas = ((MainMenuActivity)getActivity()).getRutasGuardadas();
		mTitulos = new String[mRutas.size()];
		int i = 0;
		for(Ruta r : mRutas) {
			mTitulos[i] = r.getNombreRuta();
			i++;
		}
		
		mAdapter.notifyDataSetChanged();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(FLURRY_RUTAS_ACCION, "Nombre de ruta modificado");
		FlurryAgent.onEvent(FLURRY_RUTAS_GUARDADAS, params);	

	}

	
	/**
	 * The route is removed from mRutas, the list obtained from the activity, before
	 * savePreferences is called, and then the list is read back and the rows are rebuilt.
	 */
	public void borraRuta(int position) {

		// The name is read before removal because the entry is gone afterwards, and it is still
		// needed for the analytics event.
		String title = mRutas.get(position).getNombreRuta();
		mRutas.remove(position);
		
		((MainMenuActivity)getActivity()).savePreferences();
		mRutas = ((MainMenuActivity)getActivity()).getRutasGuardadas();
		mTitulos = new String[mRutas.size()];
		int i = 0;
		for(Ruta r : mRutas) {
			mTitulos[i] = r.getNombreRuta();
			i++;
		}
		
		mAdapter.notifyDataSetChanged();
		
		// When the last route is deleted, the empty-list message is shown.
		if(mTitulos.length == 0) {
			mText.setVisibility(View.VISIBLE);
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(FLURRY_RUTAS_ACCION, "Ruta borrada: " + title);
		FlurryAgent.onEvent(FLURRY_RUTAS_GUARDADAS, params);	
	}
	
	/**
	 * Serves rows from mTitulos; item ids are always 0, so rows are identified by position alone.
	 */
	private class ListadoRutasAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mTitulos.length;
		}

		@Override
		public Object getItem(int position) {
			return mTitulos[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final LayoutInflater vi = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			ViewHolder holder;

			// A row layout is inflated only when no recycled view is offered; its TextView is
			// cached in a ViewHolder tag so that reused rows skip findViewById.
			if (convertView == null) {
				convertView = vi.inflate(R.layout.listado_primer_nivel_item,
						null);
				holder = new ViewHolder();

				holder.nombre = (TextView) convertView
						.findViewById(R.id.text_utilidad);

				convertView.setTag(holder);
			} else {

				holder = (ViewHolder) convertView.getTag();

			}

			holder.nombre.setText(mTitulos[position]);

			return convertView;
		}

	}
	

	private AdapterView.OnItemClickListener getItemClickListener() {

		return new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				if(((MainMenuActivity)getActivity()).shouldClick(System.currentTimeMillis()))
					myOnItemClick(position);
			}
		};
	}

	/**
	 * The Ruta is captured here because the handler below needs its origin and destination names
	 * after the request finishes.
	 */
	private void myOnItemClick(int position) {

		Ruta mRuta = mRutas.get(position); 
		
		final CustomProgressDialog pd = CustomProgressDialog.newInstance(); 
		pd.show(getActivity().getSupportFragmentManager(), "dialog");
		
		// GetRouteWithIncidences is an inner class of GeocodingUtils, hence mGeoUtils.new; its
		// result comes back as a Message delivered through the Messenger to this Handler.
		mGeoUtils.new GetRouteWithIncidences(mRuta.getPuntoOrigen(), mRuta.getPuntoDestino(), new Messenger(new Handler() {
			@Override
			public void handleMessage(Message m) {
				
				// Nothing to show once the fragment has left its activity
				if(getActivity() == null) return;
				pd.dismiss();
				
				Bundle data = m.getData();
				
				// The "ok" flag chooses the branch: on success the bundle carries polyline,
				// tooltip and both coordinate arrays; otherwise it carries an "error" text for the
				// alert.
				if(data.getBoolean("ok")) {
					
					String mPolyline = data.getString("polyline");
					String mTooltip = data.getString("tooltip");
					double[] mLatLngOrigen = data.getDoubleArray("mLatLngOrigen");
					double[] mLatLngDestino = data.getDoubleArray("mLatLngDestino");
					
					// This fragment's tag becomes the map's parent tag, and the saved origin and
					// destination names travel along with the fetched coordinates.
					ParentSupportMapFragment mFragment = MapaRutaFragment.newInstance(getTag(),
																		    getIco(),
																		    mPolyline,
																		    mTooltip,
																		    mRuta.getOrigen(),
																		    mRuta.getDestino(),
																		    mLatLngOrigen,
																		    mLatLngDestino,
																		    true);
					mFragment.setNivel(2);
					((MainMenuActivity)getActivity()).replaceFragment(mFragment, "Ruta", getIco());
					
					Map<String, String> params = new HashMap<String, String>();
					params.put(FLURRY_RUTAS_ACCION, FLURRY_PARAM_SECTION_VALUE_CALCULO_RUTAS);
					params.put("ORIGEN", mRuta.getOrigen());
					params.put("DESTINO", mRuta.getDestino());
					FlurryAgent.onEvent(FLURRY_RUTAS_GUARDADAS, params);	

				} else {
					
					ErrorAlertDialog alert = ErrorAlertDialog.newInstance(data.getString("error"), "Error", false);
					alert.show(getActivity().getSupportFragmentManager(), "dialog");
				}
				
				
			}
		})).execute();
		

	}
	
	/**
	 * Holds the row's TextView so getView can relabel a recycled row without a lookup.
	 */
	static class ViewHolder {
		TextView nombre;
	}
}
