/*
 * Shows a driving route on a map and keeps it live while the screen is visible. onCreate reads the
 * route, labels and endpoints from the arguments that newInstance writes, and puts the formatted
 * distance and duration in the bottom bar. onCreateView draws the decoded polyline with its
 * endpoint markers. onResume starts a 15-minute incidence refresh, a 25-second connectivity probe,
 * location updates and, in compass mode, the orientation sensors; onPause stops them. Each
 * location fix can move the camera and drives a state machine that announces a speed camera within
 * 500 m and then its passing, while the show and hide methods add or remove marker layers built
 * from the Data route lists.
 */
package es.drabenor.seguridadvial.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap.CancelableCallback;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.LatLngBounds.Builder;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.slidingmenu.lib.SlidingMenu;

import es.drabenor.seguridadvial.MainMenuActivity;
import es.drabenor.seguridadvial.R;
import es.drabenor.seguridadvial.data.Data;
import es.drabenor.seguridadvial.datamodel.IncidenciaTrafico;
import es.drabenor.seguridadvial.datamodel.Radar;
import es.drabenor.seguridadvial.datamodel.Ruta;
import es.drabenor.seguridadvial.geocoder.utils.GeocodingUtils;
import es.drabenor.seguridadvial.receivers.MyConnectivityChangeReceiver;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Silences the lint warning for the anonymous Handler subclasses created inside onResume.
 */
@SuppressLint("HandlerLeak") 
public class MapaRutaFragment extends ParentSupportMapFragment {
	
	private static final String TAG = "MapaRutaFragment";
	private static final String FLURRY_PARAM_ACTION = "ACCION";
	private static final String FLURRY_MAPA_RUTA = "Mapa de Ruta";
	/**
	 * Map modes: free navigation leaves the camera alone, following recenters it on each location
	 * fix, and compass mode turns its bearing from the sensor azimuth.
	 */
	public static final int FREE_NAVIGATION = 0;
	public static final int FOLLOWING_USER = 1;
	public static final int FOLLOWING_USER_COMPASS = 2;
	
	private LocationManager mLocManager;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	private Sensor mMagnetometer;
	private MySensorListener mSensorListener;
	private MyLocationListener mLocationListener;

	/**
	 * Display width in pixels; it scales the route line (width/120) and the fit-to-route padding
	 * (width/7), so 720 px gives a 6 px line and 102 px of padding.
	 */
	private int width;
	
	/**
	 * Last camera values recorded by the camera listener and reused by location and sensor camera
	 * moves; setMapMode resets them to zoom 16, bearing 0 and tilt 0.
	 */
	public float mBearing;
	private float mZoom;
	private float mTilt;
	
	/**
	 * Azimuth in degrees last applied to the camera; only a change of more than 2 degrees replaces
	 * it.
	 */
	private double mAzimut;
	
	private List<LatLng> mRuta;
	
	private Handler mHandler = new Handler();
	private Timer timer;
	private Timer timerInet;
	private GeocodingUtils.UpdateIncidences mUpdater;
	
	/**
	 * Checked by callbacks that can still arrive after onPause so they change nothing; onResume
	 * clears them again.
	 */
	private boolean mUpdaterCancelled;
	private boolean mConnectionCheckerCancelled;
	
	private int mapMode;
	/**
	 * True while a sensor-driven camera animation runs, so only one runs at a time; cleared when
	 * it finishes or is cancelled, and in onPause.
	 */
	private boolean animating;
	
	private boolean favorite;
	private String polyline;
	private String tooltip;
	private String origen;
	private String destino;
	
	private MainMenuActivity mActivity;
	private GeocodingUtils mGeoUtils;
	
	/**
	 * Set by the first camera change so the fit-to-route zoom runs only once per fragment
	 * instance.
	 */
	private boolean fixed;
	private LatLng mCurrentLocation;
	/**
	 * Centre of the camera after its last move; switching back to free navigation animates to it.
	 */
	private LatLng mTarget;
	private LatLng mOrigen;
	private LatLng mDestino;
	private static final double RAD_TO_DEG = 57.29577951308232;
	
	/**
	 * Tag strings written into marker snippets so the info window adapter can tell radar and
	 * incidence markers apart from the route endpoints.
	 */
	private static final String RADAR = "2931dde049de875L";
	private static final String INCIDENCIA = "1ec75bdde262ea6bL";
	
	/**
	 * Each list keeps the markers one layer added, so its hide method can remove exactly those.
	 */
	private ArrayList<Marker> mRadares;
	private ArrayList<Marker> mAtascos;
	private ArrayList<Marker> mObras;
	private ArrayList<Marker> mPuertos;
	private ArrayList<Marker> mMeteo;
	
	/**
	 * Read by the incidence refresh in onResume to decide which layers to redraw.
	 */
	public boolean radarsShown;
	public boolean atascosShown;
	public boolean obrasShown;
	public boolean puertosShown;
	public boolean meteoShown;
	
	private ConnectionChecker mConnectionChecker;
	// System connectivity changes drive the banner through the same code as the periodic check.
	private MyConnectivityChangeReceiver mConnectivityReceiver = new MyConnectivityChangeReceiver(new ConnectionChecker());

	/**
	 * Radar warning state: a radar within 500 m is being tracked, the driver got under 50 m of it,
	 * and the distance has since begun to grow; the last distance is kept in metres.
	 */
	private boolean hayRadarSeleccionado;
	private boolean hePasadoElRadar;
	private boolean tengoUnRadarCerca;
	private int ultimaDistanciaAlRadar;
	
	private Radar mRadarCercano;
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onEvent(FLURRY_MAPA_RUTA);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Starts in free navigation, so no orientation sensors are registered until the mode
		// changes.
		mapMode = FREE_NAVIGATION;
		
		// Reads back, under the same keys, the arguments newInstance stores.
		ico = this.getArguments().getInt("ico");
		
		favorite = this.getArguments().getBoolean("favorite");
		parentTag = this.getArguments().getString("parentTag");
		
		polyline = this.getArguments().getString("polyline");
		tooltip = this.getArguments().getString("tooltip");
		origen = this.getArguments().getString("origen");
		destino = this.getArguments().getString("destino");
		
		mConnectionChecker = new ConnectionChecker();
		
		// Each array holds latitude at index 0 and longitude at index 1.
		double[] mLatLngOrigen = this.getArguments().getDoubleArray("LatLngOrigen");
		double[] mLatLngDestino = this.getArguments().getDoubleArray("LatLngDestino");
		
		mOrigen = new LatLng(mLatLngOrigen[0], mLatLngOrigen[1]);
		mDestino = new LatLng(mLatLngDestino[0], mLatLngDestino[1]);
		
		mActivity = (MainMenuActivity) this.getActivity();
		
		Display display = mActivity.getWindowManager().getDefaultDisplay(); 
		width = display.getWidth(); // deprecated
		
		mActivity.setLateralMenuMode(SlidingMenu.LEFT_RIGHT);
		mActivity.setBottomBarVisibility(View.VISIBLE);
		
		mGeoUtils = new GeocodingUtils();
		
		mRadares = new ArrayList<Marker>();
		mAtascos = new ArrayList<Marker>();
		mObras = new ArrayList<Marker>();
		mPuertos = new ArrayList<Marker>();
		mMeteo = new ArrayList<Marker>();
		
		// Seeds the position from the activity's last known location so camera moves and
		// visibility checks have a value before the first fix.
		mCurrentLocation = new LatLng(
				mActivity.getCurrentLocation().getLatitude(), 
				mActivity.getCurrentLocation().getLongitude()
				);
		
		mTarget = mCurrentLocation;
		
		mLocManager = (LocationManager) this.getActivity().getSystemService(Context.LOCATION_SERVICE);
		mSensorManager = (SensorManager)this.getActivity().getSystemService(Context.SENSOR_SERVICE);

		// The tooltip has the form "distance / duration"; for "120 km / 1 hora 5 minutos",
		// distancia is "120 km" and duracion "1 hora 5 minutos".
		String[] mSplit = tooltip.split(" / ");
		String distancia = mSplit[0];
		String duracion = mSplit[1];
		String mDurFormateada = null;
		
		// With both units the words split to ["1", "hora", "5", "minutos"], giving "1:" plus the
		// minutes padded to "05" plus " h", so "1:05 h".
		if(duracion.contains("hora") && duracion.contains("minuto")) {
			String[] mElements = duracion.split(" ");
			mDurFormateada = mElements[0] + ":";
			mDurFormateada += mElements[2].length() < 2 ? "0" + mElements[2] : mElements[2];
			mDurFormateada += " h";
		} else if(duracion.contains("hora")) {
			// The plural is replaced first; replacing "hora" first would turn "2 horas" into "2
			// hs" instead of "2 h".
			mDurFormateada = duracion.replace("horas", "h").replace("hora", "h");
		} else if(duracion.contains("minuto")) {
			mDurFormateada = duracion.replace("minutos", "min").replace("minuto", "min");
		} else if(duracion.contains("segundo")) {
			mDurFormateada = duracion.replace("segundos", "seg").replace("segundo", "seg");
		}
		
		// Two spaces keep the parts apart, e.g. "120 km  1:05 h".
		String mText = distancia + "  " + mDurFormateada;
		
		SpannableString span = new SpannableString(mText);
		// mDistSplit[1] is the distance unit; in "120 km  1:05 h" it is found at index 4, so the
		// bold span covers "120 ", and the duration span runs from 8 to 8 + length("1:05") = 12.
		String[] mDistSplit = distancia.split(" ");
		String[] mDuracionSplit = mDurFormateada.split(" ");

		span.setSpan(new StyleSpan(Typeface.BOLD), 0, mText.indexOf(mDistSplit[1]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(
				new StyleSpan(Typeface.BOLD),
				mText.indexOf(mDurFormateada),
				mText.indexOf(mDurFormateada) + mDuracionSplit[0].length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
			);
		// The same ranges are drawn at double size, so the numbers stand out and the units keep
		// their normal size.
		span.setSpan(new RelativeSizeSpan(2f), 0, mText.indexOf(mDistSplit[1]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(
				new RelativeSizeSpan(2f),
				mText.indexOf(mDurFormateada),
				mText.indexOf(mDurFormateada) + mDuracionSplit[0].length(),
				Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
			);
		
		mActivity.setBottomBarText(span);
		
		mGeoUtils = new GeocodingUtils();
		
		// Makes the activity rebuild its options menu for this screen.
		mActivity.invalidateOptionsMenu();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		
		setMapTransparent((ViewGroup) view);
		
		// The route is drawn once on each new map, not on every resume
		if(mMap != null) {
			printPolyline();
		}
		
		return view;
	}
	
	/**
	 * Walks the view tree recursively and gives every SurfaceView it finds a transparent
	 * background; other leaf views are left as they are.
	 */
	private void setMapTransparent(ViewGroup group) {
	    int childCount = group.getChildCount();
	    for (int i = 0; i < childCount; i++) {
	        View child = group.getChildAt(i);

	        if (child instanceof ViewGroup) {
	            setMapTransparent((ViewGroup) child);
	        } else if (child instanceof SurfaceView) {
	            child.setBackgroundColor(Color.TRANSPARENT);
	        }
	    }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Esto es para asegurarme que cuando vuelva a esta Activity pueda seguir actualizando las
		// incidencias en el mapa
			mUpdaterCancelled = false;
			mConnectionCheckerCancelled = false;
			
			mActivity.setKeepScreenOn(true);
			// Registered on each resume and unregistered in onPause; Android throws if a receiver
			// is unregistered without having been registered, so the two calls must stay paired.
			mActivity.registerReceiver(mConnectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			
			// Timers, sensors and location updates start only when the map exists; otherwise this
			// resume starts none of them.
			if(mMap != null) {
				mMap.setMyLocationEnabled(true);
				mMap.getUiSettings().setZoomControlsEnabled(false);
				mMap.getUiSettings().setMyLocationButtonEnabled(false);
				mMap.getUiSettings().setRotateGesturesEnabled(false);
				mMap.setOnCameraChangeListener(getCameraChangeListener());
				mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter(getActivity().getLayoutInflater()));
				
				int delay, period;
				
				// 15 minutos
				delay = period = 60*15*1000;
				
				// The TimerTask runs on the timer's own thread, so it only posts to mHandler,
				// which was built on the main thread; the AsyncTask and the reply Handler are then
				// created there.
				timer = new Timer();
				TimerTask doAsynchronousTask = new TimerTask() {       
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							public void run() {
								// UpdateIncidences replies through the Messenger with a Bundle
								// whose "ok" flag tells whether the refresh succeeded.
								mUpdater = mGeoUtils.new UpdateIncidences(mOrigen, mDestino, new Messenger(new Handler() {
									@Override
									public void handleMessage(Message m) {
										if(!mUpdaterCancelled) {
											boolean ok = m.getData().getBoolean("ok");
											
											// On success the banner gets the same call the
											// connectivity check makes when online, the right menu
											// is rebuilt, and each shown layer is redrawn from the
											// refreshed Data lists.
											if(ok) {
												mActivity.animateNoConnection(true);
												mActivity.prepareRightMenu();
												
												// Hiding first is needed because the show methods
												// append without clearing, so markers would double
												// on every refresh; each pair also logs two Flurry
												// events.
												if(radarsShown) {
													hideRadars();
													showRadars();
												}
												if(obrasShown) {
													hideObras();
													showObras();
												}
												if(puertosShown) {
													hidePuertos();
													showPuertos();
												}
												if(meteoShown) {
													hideMeteo();
													showMeteo();
												}
											} else {
												// On failure the no-connection banner is made
												// visible and animated in.
												mActivity.setNoConnectionVisibility(View.VISIBLE);
												mActivity.animateNoConnection(false);
											}
										}
									}
								}));
								mUpdater.execute();
							}
						});

					}
				};
				// The first refresh runs after 900000 ms (15 minutes), not at once, and then every
				// 15 minutes.
				timer.schedule(doAsynchronousTask, delay, period);
				
				int delayInet, periodInet;
				
				// The connectivity probe first runs 2 s after resume and then every 25 s.
				delayInet = 2*1000;
				periodInet = 25*1000;
				
				timerInet = new Timer();
				TimerTask doAsynchronousTaskInet = new TimerTask() {       
					@Override
					public void run() {
						mHandler.post(new Runnable() {
							public void run() {
								// A new checker is made each time because an AsyncTask instance
								// can be executed only once.
								mConnectionChecker = new ConnectionChecker();
								mConnectionChecker.execute();
							}
						});
					}
				};
				timerInet.schedule(doAsynchronousTaskInet, delayInet, periodInet);
				
				// onPause unregisters the sensors, so they are registered again here when the
				// fragment was left in compass mode.
				if(mSensorManager != null && mapMode == FOLLOWING_USER_COMPASS) {
					mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
					mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
					
					mSensorListener = new MySensorListener();
					mSensorManager.registerListener(mSensorListener, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
					mSensorManager.registerListener(mSensorListener, mMagnetometer, SensorManager.SENSOR_DELAY_UI);
				}
				
				// GPS is preferred and the network provider is the fallback; updates come at most
				// every 2000 ms and 5 m, and with neither enabled no updates are requested.
				if(mLocManager != null) {
					boolean gpsIsEnabled = mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
					boolean networkIsEnabled = mLocManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
					
					if(gpsIsEnabled) {
						mLocationListener = new MyLocationListener();
						mLocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 2000, 5, mLocationListener);
					} else if(networkIsEnabled) {
						mLocationListener = new MyLocationListener();
						mLocManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000, 5, mLocationListener);
					}
				}
			}
	 }
	
	/**
	 * Combines the latest accelerometer and magnetometer readings into a rotation matrix and turns
	 * the camera to the resulting azimuth, converted from radians by RAD_TO_DEG (180/π), so 1.0
	 * rad becomes about 57.3 degrees.
	 */
	public class MySensorListener implements SensorEventListener {
		
		float[] mAccelerometerValues;
		float[] mMagneticValues;
		
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}

		@Override
		public void onSensorChanged(SensorEvent event) {
			switch (event.sensor.getType()) {
				case Sensor.TYPE_ACCELEROMETER:
				    // The values are copied because the sensor framework can reuse the event's
				    // array.
				    mAccelerometerValues = event.values.clone();
				    break;
				case Sensor.TYPE_MAGNETIC_FIELD:
				    mMagneticValues = event.values.clone();
				    break;
				default:
			}
			
			// Nothing is computed until both sensors have reported at least once.
			if(mMagneticValues != null && mAccelerometerValues != null) {
				float[] R = new float[9];
				SensorManager.getRotationMatrix(R, null, mAccelerometerValues, mMagneticValues);
				
				float[] orientation = new float[3];
				SensorManager.getOrientation(R, orientation);
				
				double mNewAzimut = orientation[0] * RAD_TO_DEG;
				
				// A jitter threshold: going from 45.0 to 46.5 degrees is ignored, while 45.0 to
				// 48.0 moves the camera.
				if(Math.abs(mAzimut - mNewAzimut) > 2) {
					mAzimut = mNewAzimut;
					
					CameraPosition cameraPosition = new CameraPosition.Builder()
						.target(mCurrentLocation)
						.zoom(mZoom)
						.tilt(mTilt)
						.bearing((int) mAzimut)
						.build();
					CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
					// If an animation is still running, the new azimuth is stored but not applied;
					// the camera follows only after a later change of more than 2 degrees.
					if(!animating) {
						animating = true;
						mMap.animateCamera(cameraUpdate, new CancelableCallback() {
							
							@Override
							public void onFinish() {
								animating = false;
							}
							
							@Override
							public void onCancel() {
								animating = false;
							}
						});
					}
				}
				
			}
		}
	}
	
	@Override
	public void onPause() {
		// Esto es para asegurarme que cuando salgo de esta Activity puedo volver a repintar las
		// incidencias como estaban y que se paran los temporizadores
		super.onPause();
		
		if (mLocManager != null && mLocationListener != null) {
			mLocManager.removeUpdates(mLocationListener);
		}
		
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(mSensorListener);
		}
		
		// Cleared here because a cancelled animation may not report back, which would block sensor
		// moves after resume.
		animating = false;
		
		Log.d(TAG, "timer cancelled");
		
		// Cancelling interrupts the running tasks, and the flags make any result that still
		// arrives do nothing.
		if(mUpdater != null) {
			mUpdater.cancel(true);
			mUpdaterCancelled = true;
		}
		
		if(mConnectionChecker != null) {
			mConnectionChecker.cancel(true);
			mConnectionCheckerCancelled = true;
		}
		mActivity.unregisterReceiver(mConnectivityReceiver);
		
		// A cancelled Timer cannot be scheduled again, which is why onResume always creates new
		// ones. They are missing if the map was not available at that resume.
		if(timer != null) {
			timer.cancel();
			timerInet.cancel();
		}
		
		mActivity.setKeepScreenOn(false);
		
		// A showing banner is animated out and then set to GONE so it does not stay on screen
		// after leaving.
		if(mActivity.isNoConnectionVisible()) {
			mActivity.animateNoConnection(true);
		}
		
		mActivity.setNoConnectionVisibility(View.GONE);
	}
	
	/**
	 * Decodes the encoded polyline into points, draws it in blue, and marks the first and last
	 * points with the origin and destination labels as snippets; those snippets hold no tag, so
	 * the info window shows them as plain text.
	 */
	private void printPolyline(){
		// Dibuja el Polyline en el mapa
		mRuta = mGeoUtils.decodePoly(polyline); 
		PolylineOptions rectOptions = new PolylineOptions().addAll(mRuta);
		
        rectOptions.color(Color.BLUE); 
        rectOptions.width(width/120); 
        mMap.addPolyline(rectOptions);
        
        // Marcador de Origen
    	mMap.addMarker(new MarkerOptions()
			.position(mRuta.get(0))
			.snippet(origen)
			.title("Origen")
			.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE))
		);
    	// Marcador de Destino
    	mMap.addMarker(new MarkerOptions()
    		.position(mRuta.get(mRuta.size()-1))
    		.snippet(destino)
    		.title("Destino")
    		.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED))
		);
    	
	}

	/**
	 * Records every camera change; the first one fits the camera to the whole route, and when the
	 * user's position leaves the visible area, following mode falls back to free navigation and
	 * the bottom-bar icon switches off. Compass mode is left as it is.
	 */
	public OnCameraChangeListener getCameraChangeListener() {
		return new OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition position) {
				mZoom = position.zoom;
				mTilt = position.tilt;
				mBearing = position.bearing;
				mTarget = position.target;
				
				if(!fixed) {
					fixed = true;
					fixZoom(mRuta);
				}
				
				if(!mMap.getProjection().getVisibleRegion().latLngBounds.contains(mCurrentLocation)) {
					if(mapMode == MapaRutaFragment.FOLLOWING_USER) {
						setMapMode(MapaRutaFragment.FREE_NAVIGATION);
						mActivity.setBottomBarIcon(R.drawable.boton_localizacion_off);
					}
				}
			}
			
		};
	}
	
	/**
	 * Needs at least two points to build bounds; the padding is width/7, e.g. 102 px on a 720 px
	 * display.
	 */
	private void fixZoom(List<LatLng> items) {
		if(items.size() > 1) {
			Builder builder = LatLngBounds.builder(); //must be LatLngBounds
			for(LatLng l : items){
			  builder.include(l);
			}
			LatLngBounds llb = builder.build();
			
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(llb, width/7);//should be same padding of polyglon size
			mMap.animateCamera(cameraUpdate);
		}
	}

	/**
	 * Removes each radar marker from the map, empties the list, logs the Flurry event and clears
	 * the flag.
	 */
	public void hideRadars() {
		for(Marker m : mRadares) {
			m.remove();
		}
		mRadares.clear();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(FLURRY_PARAM_ACTION, "Ocultar radares");

		FlurryAgent.onEvent(FLURRY_MAPA_RUTA, params);
		
		radarsShown = false;
	}
	
	/**
	 * Adds one marker per radar in Data.mRadarsInRoute, titled with its speed, e.g. "120 km/h",
	 * and tagged with RADAR; it appends, so calling it twice without hideRadars duplicates every
	 * marker.
	 */
	public void showRadars() {
		for(Radar r : Data.mRadarsInRoute) {
			mRadares.add(
				mMap.addMarker(
					new MarkerOptions()
						.position(new LatLng(r.getLatitude(), r.getLongitude()))
						.snippet(RADAR)
						.title(r.getSpeed() + " km/h")
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_radar_camara))
				)
			);
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(FLURRY_PARAM_ACTION, "Mostrar radares");

		FlurryAgent.onEvent(FLURRY_MAPA_RUTA, params);
		
		radarsShown = true;
	}
	
	public void hideAtascos() {
		for(Marker m : mAtascos) {
			m.remove();
		}
		mAtascos.clear();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(FLURRY_PARAM_ACTION, "Ocultar atascos");

		FlurryAgent.onEvent(FLURRY_MAPA_RUTA, params);
		
		atascosShown = false;
		
		// Hiding jams also turns off the map's traffic layer, which showAtascos turns on.
		mMap.setTrafficEnabled(false);
	}
	
	/**
	 * Each snippet has the form tag;level;way; the info window turns the level into a coloured dot
	 * and shows the way as text.
	 */
	public void showAtascos() {
		for(IncidenciaTrafico r : Data.mRetencionesInRoute) {
			mAtascos.add(
				mMap.addMarker(
					new MarkerOptions()
						.position(new LatLng(r.getLatitude(), r.getLongitude()))
						.snippet(INCIDENCIA + ";" + r.getLevel() + ";" + r.getWay())
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_atasco))
						.title(r.getCause())
				)
			);
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(FLURRY_PARAM_ACTION, "Mostrar atascos");

		FlurryAgent.onEvent(FLURRY_MAPA_RUTA, params);
		
		atascosShown = true;
		
		mMap.setTrafficEnabled(true);
	}
	
	public void hideObras() {
		for(Marker m : mObras) {
			m.remove();
		}
		mObras.clear();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(FLURRY_PARAM_ACTION, "Ocultar obras");

		FlurryAgent.onEvent(FLURRY_MAPA_RUTA, params);
		
		obrasShown = false;
	}

	/**
	 * Works like showAtascos but reads Data.mObrasInRoute and uses the roadworks icon; the traffic
	 * layer is not touched.
	 */
	public void showObras() {
		for(IncidenciaTrafico r : Data.mObrasInRoute) {
			mObras.add(
				mMap.addMarker(
					new MarkerOptions()
						.position(new LatLng(r.getLatitude(), r.getLongitude()))
						.snippet(INCIDENCIA + ";" + r.getLevel() + ";" + r.getWay())
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_obras))
						.title(r.getCause())
				)
			);
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(FLURRY_PARAM_ACTION, "Mostrar obras");

		FlurryAgent.onEvent(FLURRY_MAPA_RUTA, params);
		
		obrasShown = true;
	}
	
	public void hidePuertos() {
		for(Marker m : mPuertos) {
			m.remove();
		}
		mPuertos.clear();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(FLURRY_PARAM_ACTION, "Ocultar incidencias en puertos");

		FlurryAgent.onEvent(FLURRY_MAPA_RUTA, params);
		
		puertosShown = false;
	}

	/**
	 * Same snippet format as the other incidence layers, read from Data.mPuertoInRoute.
	 */
	public void showPuertos() {
		for(IncidenciaTrafico r : Data.mPuertoInRoute) {
			mPuertos.add(
				mMap.addMarker(
					new MarkerOptions()
						.position(new LatLng(r.getLatitude(), r.getLongitude()))
						.snippet(INCIDENCIA + ";" + r.getLevel() + ";" + r.getWay())
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_otros))
						.title(r.getCause())
				)
			);
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(FLURRY_PARAM_ACTION, "Mostrar incidencias en puertos");

		FlurryAgent.onEvent(FLURRY_MAPA_RUTA, params);
		
		puertosShown = true;
	}
	
	public void hideMeteo() {
		for(Marker m : mMeteo) {
			m.remove();
		}
		mMeteo.clear();
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(FLURRY_PARAM_ACTION, "Ocultar avisos meteorológicos");

		FlurryAgent.onEvent(FLURRY_MAPA_RUTA, params);
		
		meteoShown = false;
	}

	/**
	 * Same snippet format as the other incidence layers, read from Data.mMeteoInRoute.
	 */
	public void showMeteo() {
		for(IncidenciaTrafico r : Data.mMeteoInRoute) {
			mMeteo.add(
				mMap.addMarker(
					new MarkerOptions()
						.position(new LatLng(r.getLatitude(), r.getLongitude()))
						.snippet(INCIDENCIA + ";" + r.getLevel() + ";" + r.getWay())
						.icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_meteo))
						.title(r.getCause())
				)
			);
		}
		
		Map<String, String> params = new HashMap<String, String>();
		params.put(FLURRY_PARAM_ACTION, "Mostrar avisos meteorológicos");

		FlurryAgent.onEvent(FLURRY_MAPA_RUTA, params);
		
		meteoShown = true;
	}
	
	public String getTooltip() {
		return tooltip;
	}
	
	public String getOrigen() {
		return origen;
	}
	
	public String getDestino() {
		return destino;
	}
	
	public int getMapMode() {
		return mapMode;
	}
	
	/**
	 * Resets zoom to 16 and bearing and tilt to 0 before applying the mode. Compass mode only
	 * registers the sensors, so the camera turns on the next sensor reading; free navigation
	 * animates to the last camera centre, and following animates to the current location, both
	 * after unregistering the sensors.
	 */
	public void setMapMode(int mode) {
		mapMode = mode;
		mZoom = 16f;
		mBearing = 0;
		mTilt = 0;
		
		if(mapMode == MapaRutaFragment.FOLLOWING_USER_COMPASS) {
			if(mSensorManager != null) {
				mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
				
				mSensorListener = new MySensorListener();
				mSensorManager.registerListener(mSensorListener, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
				mSensorManager.registerListener(mSensorListener, mMagnetometer, SensorManager.SENSOR_DELAY_UI);
			}
		} else {
			if(mapMode == MapaRutaFragment.FREE_NAVIGATION) {
				if(mSensorManager != null) {
					mSensorManager.unregisterListener(mSensorListener);
				}
				CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(mTarget)
				.zoom(mZoom)
				.tilt(0)
				.bearing(0)
				.build();
				CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
				mMap.animateCamera(cameraUpdate);
				
				Map<String, String> params = new HashMap<String, String>();
				params.put(FLURRY_PARAM_ACTION, "Mapa en modo libre");

				FlurryAgent.onEvent(FLURRY_MAPA_RUTA, params);
			} else if (mapMode == MapaRutaFragment.FOLLOWING_USER) {
				if(mSensorManager != null) {
					mSensorManager.unregisterListener(mSensorListener);
				}
				
				CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(mCurrentLocation)
				.zoom(mZoom)
				.tilt(0)
				.bearing(0)
				.build();
				CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
				mMap.animateCamera(cameraUpdate);
				
				Map<String, String> params = new HashMap<String, String>();
				params.put(FLURRY_PARAM_ACTION, "Mapa en modo siguiendo a usuario");

				FlurryAgent.onEvent(FLURRY_MAPA_RUTA, params);
			}
		}
	}

	/**
	 * Uses the first and last decoded route points, so printPolyline must have run first.
	 */
	public Ruta getRuta() {
		return new Ruta(mRuta.get(0), mRuta.get(mRuta.size()-1), origen, destino);
	}
	
	public boolean getIsFav() {
		return favorite;
	}
	
	public void setIsFav(boolean fav) {
		favorite = fav;
	}

	/**
	 * The keys written here must match the ones onCreate reads.
	 */
	public static MapaRutaFragment newInstance(String parentTag, int resIco, String polyline, String mTooltip, String mOrigen, String mDestino,
			double[] mLatLngOrigen, double[] mLatLngDestino, boolean fromFavList) {
		MapaRutaFragment mFragment = new MapaRutaFragment();
		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		args.putInt("ico", resIco);
		args.putBoolean("favorite", fromFavList);
		args.putString("polyline", polyline);
		args.putString("tooltip", mTooltip);
		args.putString("origen", mOrigen);
		args.putString("destino", mDestino);
		args.putDoubleArray("LatLngOrigen", mLatLngOrigen);
		args.putDoubleArray("LatLngDestino", mLatLngDestino);
		mFragment.setArguments(args);
		return mFragment;
	}
		
	/**
	 * Returning null from getInfoWindow keeps the map's default frame and fills it with the view
	 * from getInfoContents.
	 */
	class CustomInfoWindowAdapter implements InfoWindowAdapter {
		
		private LayoutInflater mInflater;

		public CustomInfoWindowAdapter(LayoutInflater mInf) {
			mInflater = mInf;
		}

		@Override
		public View getInfoWindow(Marker marker) {
			return null;
		}

		@Override
		public View getInfoContents(Marker marker) {
			LinearLayout mContents = (LinearLayout) mInflater.inflate(R.layout.info_content, null);
			
			ImageView iv = (ImageView) mContents.findViewById(R.id.level);
			TextView title = (TextView) mContents.findViewById(R.id.title);
			TextView snippet = (TextView) mContents.findViewById(R.id.snippet);
			
			title.setText(marker.getTitle());
			
			String mSnippet = marker.getSnippet();
			
			// Código de radar
			if(mSnippet.contains(RADAR)) {
				snippet.setVisibility(View.GONE);
				iv.setVisibility(View.GONE);
			} else if(mSnippet.contains(INCIDENCIA)){
				// The parts are [tag, level, way]; "…;AMARILLO;<way>" shows a yellow dot and the
				// way as text.
				String[] split = mSnippet.split(";");
				
				String mLevel = split[1];
				mSnippet = split[2];
				
				int mRes = 0;
				
				if(mLevel.equals("NEGRO")) {
					mRes = R.drawable.black_dot;
				} else if(mLevel.equals("AMARILLO")) {
					mRes = R.drawable.yellow_dot;
				} else if(mLevel.equals("ROJO")) {
					mRes = R.drawable.red_dot;
				} else if(mLevel.equals("VERDE")) {
					mRes = R.drawable.green_dot;
				}
				
				iv.setImageResource(mRes);
				iv.setVisibility(View.VISIBLE);
				snippet.setText(mSnippet);
			} else {
				// Route endpoint markers land here and show their origin or destination label.
				snippet.setVisibility(View.VISIBLE);
				iv.setVisibility(View.GONE);
				snippet.setText(mSnippet);
			}
			
			return mContents;
		}
	
	}
	
	public class MyLocationListener implements LocationListener {
		
		@Override
		public void onLocationChanged(Location loc) {
			// The latest fix feeds follow mode, the sensor camera and the camera listener's
			// visibility check.
			mCurrentLocation = new LatLng(loc.getLatitude(), loc.getLongitude());
			
			// Follow mode recenters on the fix and keeps the user's zoom, bearing and tilt.
			if(mapMode == MapaRutaFragment.FOLLOWING_USER) {
				CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(mCurrentLocation)
					.zoom(mZoom)
					.bearing(mBearing)
					.tilt(mTilt)
					.build();
				CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
				mMap.animateCamera(cameraUpdate, new CancelableCallback() {
					
					@Override
					public void onFinish() {
						animating = false;
					}
					
					@Override
					public void onCancel() {
						animating = false;
					}
				});
			}
			
			double lat = loc.getLatitude();
			double lng = loc.getLongitude();
			
			// Radar state machine, e.g. 480 m selects and announces a radar, then 300, 120, 40
			// sets "close", 30, then 35 is greater than 30 so it counts as passed and plays the
			// exit sound, and once past 500 m the radar is released so another can be chosen.
			if(Data.mRadarsInRoute.size() != 0) {
				
				if(!hayRadarSeleccionado) {
					for(Radar r : Data.mRadarsInRoute) {
						float[] results = new float[5];
						Location.distanceBetween(lat, lng, r.getLatitude(), r.getLongitude(), results);
						
						int metros = (int) results[0];
						
						// The flag check means only the first radar in list order within 500 m is
						// taken, not the nearest one.
						if( metros <= 500 && !hayRadarSeleccionado) {
							hayRadarSeleccionado = true;
							ultimaDistanciaAlRadar = metros;
							hePasadoElRadar = false;
							tengoUnRadarCerca = false;
							mRadarCercano = r;
							
							mActivity.setRadarCercano(r.getSpeed(), metros+" m");
							
							// Each player releases itself when the sound ends.
							MediaPlayer mp = MediaPlayer.create(mActivity, R.raw.in);
							try {
								mp.setVolume(300, 300);
								mp.start();
								mp.setOnCompletionListener(new OnCompletionListener() {
									public void onCompletion(MediaPlayer mp) {
										mp.release();
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					float[] results = new float[5];
					Location.distanceBetween(lat, lng, mRadarCercano.getLatitude(), mRadarCercano.getLongitude(), results);
					
					int metros = (int) results[0];
					
					// After passing, a new radar can be picked only once the driver is beyond 500
					// m, so the same radar is not announced again right away.
					if(hePasadoElRadar) {
						if(metros > 500) {
							mActivity.hideAvisoRadar();
							
							ultimaDistanciaAlRadar = 0;
							hePasadoElRadar = true;
							hayRadarSeleccionado = false;
						}
					} else {
						if(tengoUnRadarCerca) {
							// Once under 50 m, any growth over the last reading marks the radar as
							// passed.
							if(metros > ultimaDistanciaAlRadar) {
								mActivity.hideAvisoRadar();
								
								MediaPlayer mp = MediaPlayer.create(mActivity, R.raw.out);
								try {
									mp.setVolume(300, 300);
									mp.start();
									mp.setOnCompletionListener(new OnCompletionListener() {
										public void onCompletion(MediaPlayer mp) {
											mp.release();
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								ultimaDistanciaAlRadar = 0;
								hePasadoElRadar = true;								
							} else {
								mActivity.actualizaRadarCercano(metros+" m");
								ultimaDistanciaAlRadar = metros;
							}
						} else {
							// Before reaching 50 m the warning keeps updating; moving beyond 500 m
							// drops the radar without the exit sound.
							if(metros < 50) {
								tengoUnRadarCerca = true;
							} else if(metros > 500) {
								mActivity.hideAvisoRadar();
								
								ultimaDistanciaAlRadar = 0;
								hePasadoElRadar = true;
								hayRadarSeleccionado = false;
							}
							
							mActivity.actualizaRadarCercano(metros+" m");
							ultimaDistanciaAlRadar = metros;
						}
					}
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onStatusChanged(String provider, int status,
		Bundle extras) {}
	} // FIN CLASE LOCATION_LISTENER
	
	// Funciones de control de conexión
	
	private boolean hasActiveInternetConnection(Context context) {
	    HttpURLConnection urlc = null;
	    
	    try {
	        URL serverAddress = new URL("http://www.google.com");
	        
	        urlc = (HttpURLConnection)serverAddress.openConnection();
	        urlc.setConnectTimeout(2000);
	        urlc.connect();
	    } catch (MalformedURLException e1) {
	        e1.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    
	    boolean conectado = true;
	    
	    try {
	    	conectado = urlc.getResponseCode() == HttpURLConnection.HTTP_OK;
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	conectado = false;
	    }
	    
	    if(urlc != null) {
	    	urlc.disconnect();
	    }
	    return conectado;
	}
	
	/**
	 * Serves two paths into the same banner logic: as an AsyncTask started by the timer it probes
	 * in the background and reports on the main thread, and as the connectivity receiver's
	 * callback onConnectionChanged is called directly.
	 */
	private class ConnectionChecker extends AsyncTask<Void, Void, Void> implements MyConnectivityChangeReceiver.OnConnectionChanged {
		
		private boolean connection;

		@Override
		protected Void doInBackground(Void... params) {
			// Skips the probe once paused; onConnectionChanged checks the flag again, so the
			// default false result then changes nothing.
			if(!mConnectionCheckerCancelled) connection = hasActiveInternetConnection(mActivity);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			onConnectionChanged(connection);
		}

		@Override
		public void onConnectionChanged(boolean connection) {
			if(!mConnectionCheckerCancelled) {
				// When online the banner is animated out only if it is showing; when offline it is
				// made visible and animated in unless the activity reports it as already shown.
				if(connection) {
					if(mActivity.isNoConnectionVisible()) {
						mActivity.animateNoConnection(true);
					}
				} else {
					mActivity.setNoConnectionVisibility(View.VISIBLE);
					if(!mActivity.isNoConnectionVisible()) {
						mActivity.animateNoConnection(false);
					}
				}
			}
		}
		
	}
	
}
