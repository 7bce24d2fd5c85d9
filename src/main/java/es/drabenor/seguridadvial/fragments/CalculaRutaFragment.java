/*
 * Runs the route request screen: the user types an origin and a destination, or uses the device
 * position for one end, and gets a route drawn on a map. mMobilePos holds the device position.
 * onCreate seeds it from the activity, and the listener registered in onResume and removed in
 * onPause keeps it current. On the compute click the input is checked and a progress dialog is
 * shown, then a GetRouteWithIncidences task is started. Its reply comes back through a Messenger
 * to a Handler, which opens MapaRutaFragment or shows an error dialog. The calculando flag stops a
 * second request from starting until that reply arrives.
 */
package es.drabenor.seguridadvial.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.LatLng;

import es.drabenor.seguridadvial.MainMenuActivity;
import es.drabenor.seguridadvial.R;
import es.drabenor.seguridadvial.dialogfragments.CustomProgressDialog;
import es.drabenor.seguridadvial.dialogfragments.ErrorAlertDialog;
import es.drabenor.seguridadvial.geocoder.utils.GeocodingUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class CalculaRutaFragment extends ParentFragment {

	/**
	 * Keys and values for the analytics events logged when the screen starts, when a route
	 * succeeds and when saved routes are opened.
	 */
	private static final String FLURRY_PARAM_SECTION="SECCION";
	private static final String FLURRY_PARAM_SECTION_VALUE_CALCULO_RUTAS="Cálculo de rutas";
	private static final String FLURRY_PARAM_SECTION_VALUE_RUTAS_GUARDADAS="Rutas guardadas";
	private static final String FLURRY_ROUTES="Rutas";

	
	private View fragment;
	private EditText mEditTextOrigen, mEditTextDestino;
	private Button mCalculaRuta,mRutasGuardadas;
	private ImageButton mMyPos, mSwitchDirections;
	/**
	 * mAutoLoc means the origin is the device position; mAutoLocDestino means the destination is.
	 * Both are read when a route is requested.
	 */
	private boolean mAutoLoc,mAutoLocDestino;
	private FragmentActivity mActivity;
	private GeocodingUtils mGeoUtils;
	private LocationManager mLocManager;
	private MyLocationListener mLocationListener;
	public Location mCurrentLocation;
	/**
	 * Latest device coordinates, used as one end of the route when auto-location applies.
	 */
	private LatLng mMobilePos;
	
	/**
	 * True while a route request is in flight. It is reset when a reply is handled or when
	 * validation fails.
	 */
	private boolean calculando;
		
	/**
	 * Packs the parent tag and icon resource into the arguments, which onCreate reads back; the
	 * framework keeps arguments when it recreates the fragment.
	 */
	public static CalculaRutaFragment newInstance(String parentTag, int resIco) {
		CalculaRutaFragment mFragment = new CalculaRutaFragment();
		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		args.putInt("ico", resIco);
		mFragment.setArguments(args);
		return mFragment;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onEvent(FLURRY_ROUTES);
	}

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		ico = getArguments().getInt("ico");
		parentTag = getArguments().getString("parentTag");
		// Seeds mMobilePos from the activity's current location, so a position exists before any
		// provider reports.
		Location mLoc = ((MainMenuActivity)getActivity()).getCurrentLocation();
		mMobilePos = new LatLng(mLoc.getLatitude(), mLoc.getLongitude());
		mGeoUtils = new GeocodingUtils();
		mActivity = getActivity();
		mLocManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// Registers with GPS if it is enabled, otherwise with the network provider. Min time and
		// min distance of 0 deliver every fix. The last known fix is used at once when there is
		// one. If neither provider is enabled, no listener is created and mMobilePos keeps its
		// earlier value.
		if(mLocManager != null){
			boolean gpsIsEnabled = mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean networkIsEnabled = mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			if (gpsIsEnabled) {
				mLocationListener = new MyLocationListener();
				mLocManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0, 0,
						mLocationListener);
				Location mLoc = mLocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if(mLoc != null){
					mMobilePos = new LatLng(mLoc.getLatitude(), mLoc.getLongitude());
				}
			} else if (networkIsEnabled) {
				mLocationListener = new MyLocationListener();
				mLocManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 0, 0,
						mLocationListener);
				Location mLoc = mLocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				if(mLoc != null){
					mMobilePos = new LatLng(mLoc.getLatitude(), mLoc.getLongitude());
				}
			} 
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// The null check covers the case where onResume registered no listener.
		if(mLocManager != null && mLocationListener != null){
			mLocManager.removeUpdates(mLocationListener);
		}
	}
	    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragment= inflater.inflate(R.layout.calcular_ruta, null);
		mEditTextOrigen = (EditText) fragment.findViewById(R.id.origen);
		mEditTextDestino = (EditText) fragment.findViewById(R.id.destino);
		mMyPos = (ImageButton) fragment.findViewById(R.id.mi_pos);
		mSwitchDirections = (ImageButton) fragment.findViewById(R.id.imageButton1);
		mCalculaRuta = (Button) fragment.findViewById(R.id.calcula_ruta);
		mRutasGuardadas = (Button) fragment.findViewById(R.id.rutas_guardadas);
		mSwitchDirections.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each click handler first asks the activity's shouldClick with the current time
				// and does nothing if it returns false.
				if(((MainMenuActivity) mActivity).shouldClick(System.currentTimeMillis())){
					String origen = mEditTextOrigen.getText().toString();
					String destino = mEditTextDestino.getText().toString();
					if(origen != null && destino != null){
						mEditTextOrigen.setText(destino);
						// Puts the cursor at the end of the swapped text.
						mEditTextOrigen.setSelection(destino.length());
						mEditTextDestino.setText(origen);
						mEditTextDestino.setSelection(origen.length());
					}
				}
			}
		});
		// Any edit of the origin text clears mAutoLoc, so typed text is geocoded instead of the
		// device position.
		mEditTextOrigen.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mAutoLoc = false;
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {					
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				mAutoLoc = false;
			}
		});
		mMyPos.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(((MainMenuActivity) mActivity).shouldClick(System.currentTimeMillis())){
					// setText fires the origin watcher, which clears mAutoLoc.
					mEditTextOrigen.setText(R.string.calcula_ruta_mi_ubic);
					mEditTextOrigen.setSelection(mEditTextOrigen.getText().toString().length());
					// Set after setText for that reason; in the reverse order the watcher would
					// leave the flag false.
					mAutoLoc = true;
				}
			}
		});
		mCalculaRuta.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// calculando is set before validation, so every early-exit branch below must reset
				// it.
				if(((MainMenuActivity) mActivity).shouldClick(System.currentTimeMillis()) && !calculando){
					calculando = true;
					final String mDestino = mEditTextDestino.getText().toString();
					final String mOrigen = mEditTextOrigen.getText().toString();
					// Checks run in this order: both empty, destination empty, origin empty, then
					// equal text. For example, origin "Madrid" with an empty destination shows the
					// destination message.
					if((mDestino == null || mDestino.equals("")) && (mOrigen == null || mOrigen.equals(""))){
						Toast.makeText(getActivity(), "Debes especificar un origen y un destino", Toast.LENGTH_SHORT).show();
						calculando = false;
					}
					else if(mDestino == null || mDestino.equals("")){
						Toast.makeText(getActivity(), "Debes especificar un destino", Toast.LENGTH_SHORT).show();
						calculando = false;
					}
					else if(mOrigen == null || mOrigen.equals("")){
						Toast.makeText(getActivity(), "Debes especificar un origen", Toast.LENGTH_SHORT).show();
						calculando = false;
					}
					else if(mOrigen.equals(mDestino)){
						Toast.makeText(getActivity(), "El punto de origen y destino es el mismo", Toast.LENGTH_SHORT).show();
						calculando = false;
					}
					else{
						final CustomProgressDialog pd = CustomProgressDialog.newInstance();
						pd.show(getActivity().getSupportFragmentManager(),"dialog");
						// The destination flag is only valid for the current request
						mAutoLocDestino = false;
						// When the origin text is the literal "Ubicación actual", the device
						// position is the origin. Otherwise the destination is checked against the
						// same literal.
						if(mOrigen.equals("Ubicación actual")){
							mAutoLoc = true;
						}
						else if(mDestino.equals("Ubicación actual")){
							mAutoLocDestino = true;
						}
						if(mAutoLoc || mAutoLocDestino){
							if(mAutoLoc){
								// The task is an inner class of GeocodingUtils, so it is built on
								// mGeoUtils. This branch routes from mMobilePos to the typed
								// destination. The Handler is created on the UI thread inside
								// onClick, so handleMessage runs there.
								mGeoUtils.new GetRouteWithIncidences(mMobilePos, mDestino, 
									new Messenger(new Handler(){
	
									@Override
									public void handleMessage(Message m) {
										// Nothing to show once the fragment has left its activity
										if(getActivity() == null) return;
										// Dismisses the dialog and clears calculando so the button
										// works again.
										pd.dismiss();
										Bundle data = m.getData();
										calculando = false;
										// The reply Bundle carries "ok". On success it also
										// carries "polyline", "tooltip", "mLatLngOrigen" and
										// "mLatLngDestino"; on failure it carries "error".
										if(data.getBoolean("ok")){
											String mPolyline = data.getString("polyline");
											String mTooltip = data.getString("tooltip");
											double[] mLatLngOrigen = data.getDoubleArray("mLatLngOrigen");
											double[] mLatLngDestino = data.getDoubleArray("mLatLngDestino");
											// The map screen gets the typed strings as labels and
											// the coordinate arrays from the reply. It opens at
											// level 2, after which the activity's GPS listener is
											// turned off and the route is logged.
											ParentSupportMapFragment mFragment = MapaRutaFragment.newInstance(getTag(), getIco(), mPolyline, mTooltip, mOrigen, mDestino, mLatLngOrigen, mLatLngDestino,false);
											mFragment.setNivel(2);
											((MainMenuActivity) mActivity).replaceFragment(mFragment,"Ruta",getIco());
											((MainMenuActivity) mActivity).deactivateGPSListener();
											Map<String,String> params = new HashMap<String,String>();
											params.put(FLURRY_PARAM_SECTION, FLURRY_PARAM_SECTION_VALUE_CALCULO_RUTAS);
											params.put("ORIGEN", mOrigen);
											params.put("DESTINO", mDestino);
											FlurryAgent.onEvent(FLURRY_ROUTES, params);
										}
										else{
											// Shows the task's own error text in a dialog.
											ErrorAlertDialog alert = ErrorAlertDialog.newInstance(data.getString("error"),"Error",false);
											alert.show(getActivity().getSupportFragmentManager(),"dialog");
										}
									}
								})).execute();									
							}
							if(mAutoLocDestino){
								// Same flow as above, but the typed origin is routed to the device
								// position.
								mGeoUtils.new GetRouteWithIncidences(mOrigen, mMobilePos, 
										new Messenger(new Handler(){

										@Override
										public void handleMessage(Message m) {
											// Skips the reply when the fragment has no activity.
											if(getActivity() == null) return;
											pd.dismiss();
											Bundle data = m.getData();
											calculando = false;
											if(data.getBoolean("ok")){
												String mPolyline = data.getString("polyline");
												String mTooltip = data.getString("tooltip");
												double[] mLatLngOrigen = data.getDoubleArray("mLatLngOrigen");
												double[] mLatLngDestino = data.getDoubleArray("mLatLngDestino");												
												// Builds the same map screen as the other branches.
												ParentSupportMapFragment mFragment = MapaRutaFragment.newInstance(getTag(), getIco(), mPolyline, mTooltip, mOrigen, mDestino, mLatLngOrigen, mLatLngDestino,false);
												mFragment.setNivel(2);
												((MainMenuActivity) mActivity).replaceFragment(mFragment,"Ruta",getIco());
												((MainMenuActivity) mActivity).deactivateGPSListener();
												Map<String,String> params = new HashMap<String,String>();
												params.put(FLURRY_PARAM_SECTION, FLURRY_PARAM_SECTION_VALUE_CALCULO_RUTAS);
												params.put("ORIGEN", mOrigen);
												params.put("DESTINO", mDestino);
												FlurryAgent.onEvent(FLURRY_ROUTES, params);
											}
											else{
												ErrorAlertDialog alert = ErrorAlertDialog.newInstance(data.getString("error"),"Error",false);
												alert.show(getActivity().getSupportFragmentManager(),"dialog");
											}
										}
									})).execute();									
								}
						}
						else{
							// Both ends are typed text, and validation has already made both
							// non-empty.
							if(mOrigen != null){				
								mGeoUtils.new GetRouteWithIncidences(mOrigen, mDestino, 
										new Messenger(new Handler(){

											@Override
											public void handleMessage(Message m) {
												if(getActivity() == null) return;
												pd.dismiss();
												Bundle data = m.getData();
												calculando = false;
												if(data.getBoolean("ok")){
													String mPolyline = data.getString("polyline");
													String mTooltip = data.getString("tooltip");
													double[] mLatLngOrigen = data.getDoubleArray("mLatLngOrigen");
													double[] mLatLngDestino = data.getDoubleArray("mLatLngDestino");
													ParentSupportMapFragment mFragment = MapaRutaFragment.newInstance(getTag(), getIco(), mPolyline, mTooltip, mOrigen, mDestino, mLatLngOrigen,mLatLngDestino,false);
													mFragment.setNivel(2);
													((MainMenuActivity) mActivity).replaceFragment(mFragment,"Ruta",getIco());
													((MainMenuActivity) mActivity).deactivateGPSListener();
													Map<String,String> params = new HashMap<String,String>();
													params.put(FLURRY_PARAM_SECTION, FLURRY_PARAM_SECTION_VALUE_CALCULO_RUTAS);
													params.put("ORIGEN", mOrigen);
													params.put("DESTINO", mDestino);
													FlurryAgent.onEvent(FLURRY_ROUTES, params);
												}
												else{
													ErrorAlertDialog alert = ErrorAlertDialog.newInstance(data.getString("error"),"Error",false);
													alert.show(getActivity().getSupportFragmentManager(),"dialog");
												}
											}
									})).execute();	
							}
						}	
						// Runs as soon as the task starts, without waiting for its reply.
						hideKeyboard();
					}
				}
			}
		});
		mRutasGuardadas.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				if(((MainMenuActivity) mActivity).shouldClick(System.currentTimeMillis())){
					// Opens the saved-route list only when the activity holds at least one route;
					// otherwise it shows a toast.
					if(((MainMenuActivity) getActivity()).getRutasGuardadas().size() != 0){
						ParentFragment mFragment = ListadoRutasGuardadasFragment.newInstance(getTag(), getIco());
						mFragment.setNivel(2);
						((MainMenuActivity) mActivity).replaceFragment(mFragment,"Rutas guardadas",getIco());
						Map<String,String> params = new HashMap<String,String>();
						params.put(FLURRY_PARAM_SECTION, FLURRY_PARAM_SECTION_VALUE_RUTAS_GUARDADAS);
						FlurryAgent.onEvent(FLURRY_ROUTES, params);
					}
					else{
						Toast.makeText(getActivity(), R.string.calcula_ruta_no_guardadas, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		return fragment;
	}
	
	/**
	 * Only onLocationChanged acts: it replaces mMobilePos with a new LatLng. A request already
	 * started keeps the object it was given, because the field is replaced, not changed.
	 */
	public class MyLocationListener implements LocationListener {
		
		@Override
		public void onLocationChanged(Location loc) {
			if (loc != null) {
				mMobilePos = new LatLng(loc.getLatitude(),loc.getLongitude());
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

			
		}
		
	}
	
	/**
	 * Hides the soft keyboard, using each field's window token in turn.
	 */
	public void hideKeyboard(){
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(mEditTextOrigen.getWindowToken(), 0);
	    imm.hideSoftInputFromWindow(mEditTextDestino.getWindowToken(), 0);
	}
}
