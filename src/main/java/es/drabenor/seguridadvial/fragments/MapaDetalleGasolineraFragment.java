/*
 * Shows a single gas station as a marker on the map and, when its info window is tapped, asks for
 * a route from the user's current location to it and swaps in a route map. newInstance puts the
 * icon and parent tag into the arguments, which onCreate reads back; onCreate also builds the
 * GeocodingUtils used for route requests. setDataToShow must be called before onResume runs with a
 * map, because onResume uses the station without a null check. The route result comes back through
 * a Messenger wrapping a Handler: success opens MapaRutaFragment and logs a Flurry event, and
 * failure shows an error dialog.
 */
package es.drabenor.seguridadvial.fragments;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import es.drabenor.seguridadvial.MainMenuActivity;
import es.drabenor.seguridadvial.R;
import es.drabenor.seguridadvial.datamodel.GasStation;
import es.drabenor.seguridadvial.dialogfragments.CustomProgressDialog;
import es.drabenor.seguridadvial.dialogfragments.ErrorAlertDialog;
import es.drabenor.seguridadvial.geocoder.utils.GeocodingUtils;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("HandlerLeak")
public class MapaDetalleGasolineraFragment extends ParentSupportMapFragment {
	private GasStation gasStation;
	private GeocodingUtils mGeoUtils;

	private static final String FLURRY_DETALLE_GASOLINERA = "Detalle mapa gasolinera";
	private static final String FLURRY_PARAM_SECTION = "Cálculo de ruta";
	
	/**
	 * The values go into the arguments Bundle under "parentTag" and "ico" so onCreate can read
	 * them; a fragment built another way has no arguments, and onCreate would fail on them.
	 */
	public static MapaDetalleGasolineraFragment newInstance(String parentTag, int resIco) {
		MapaDetalleGasolineraFragment mFragment = new MapaDetalleGasolineraFragment();
		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		args.putInt("ico", resIco);
		mFragment.setArguments(args);
		return mFragment;
	}
	
	/**
	 * The station is kept only in a field, not in the arguments Bundle.
	 */
	public void setDataToShow(GasStation station) {
		this.gasStation = station;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onEvent(FLURRY_DETALLE_GASOLINERA);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.ico = this.getArguments().getInt("ico");
		this.parentTag = this.getArguments().getString("parentTag");
		this.mGeoUtils = new GeocodingUtils();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// mMap comes from the parent class; while it is null, nothing is set up, including the
		// info window listener.
		if (this.mMap != null) {
			this.mMap.setMyLocationEnabled(true);
			this.mMap.getUiSettings().setZoomControlsEnabled(false);
			this.mMap.getUiSettings().setCompassEnabled(true);
			
			// Coordinates pass through float, so precision drops to about seven significant digits
			// before the marker is placed. The map is cleared first, so a new resume does not
			// stack markers.
			this.mMap.clear();
			final Marker mGasMarker = mMap.addMarker(new MarkerOptions()
					.position(new LatLng(gasStation.getLatitude(), gasStation.getLongitude()))
					.title(gasStation.getName())
					.snippet(gasStation.getPrice() + " €/l.")
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_gasolinera)));

			CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(gasStation.getLatitude(), gasStation.getLongitude()))
					.zoom(15).bearing(0).build();

			// The info window opens only when the animation finishes; if the animation is
			// cancelled, for example by a user gesture, onCancel does nothing and the window stays
			// closed.
			this.mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition), new GoogleMap.CancelableCallback() {
				@Override
				public void onFinish() {
					mGasMarker.showInfoWindow();	
				}
				
				@Override
				public void onCancel() { }
			});
			
			this.mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
				
				@Override
				public void onInfoWindowClick(Marker marker) {
					// Requires the host to be a MainMenuActivity with a known current location;
					// the route origin is taken at the moment of the tap.
					Location mLoc = ((MainMenuActivity)getActivity()).getCurrentLocation();
					LatLng mOrigin = new LatLng(mLoc.getLatitude(), mLoc.getLongitude());
					
					final CustomProgressDialog pd = CustomProgressDialog.newInstance();
					pd.show(getActivity().getSupportFragmentManager(), "dialog");
					// GetRouteWithIncidences is an inner class of GeocodingUtils, hence the
					// mGeoUtils.new form; it replies through the Messenger, so handleMessage runs
					// on the thread that created this Handler, which is the UI thread that
					// delivers the click.
					mGeoUtils.new GetRouteWithIncidences(mOrigin, marker.getPosition(), new Messenger(new Handler() {
						@Override
						public void handleMessage(Message message) {
							// Nothing to show once the fragment has left its activity
							if(getActivity() == null) return;
							pd.dismiss();

							Bundle data = message.getData();
							
							// The reply carries "ok"; on success it also has the polyline, the
							// tooltip and the two coordinate arrays, and on failure it has
							// "error".
							if(data.getBoolean("ok")) {
								String mPolyline = data.getString("polyline");
								String mTooltip = data.getString("tooltip");
								double[] mLatLngOrigen = data.getDoubleArray("mLatLngOrigen");
								double[] mLatLngDestino = data.getDoubleArray("mLatLngDestino");
								
								// The route fragment takes this fragment's tag as its parent and
								// the same icon, with "Mi ubicación" and the station name
								// labelling the two ends.
								ParentSupportMapFragment mFragment = MapaRutaFragment.newInstance(getTag(), getIco(), mPolyline, mTooltip, "Mi ubicación", gasStation.getName(), mLatLngOrigen, mLatLngDestino, true);
								mFragment.setNivel(2);
								((MainMenuActivity)getActivity()).replaceFragment(mFragment, "Ir a gasolinera", getIco());
								
								Map<String, String> params = new HashMap<String, String>();
								params.put(FLURRY_PARAM_SECTION, gasStation.getName());
								
								// Same event name as in onStart, but with the station name as a
								// parameter, so route requests can be told apart from plain views.
								FlurryAgent.onEvent(FLURRY_DETALLE_GASOLINERA, params);
							} else {
								ErrorAlertDialog alert = ErrorAlertDialog.newInstance(data.getString("error"), "Error", false);
								alert.show(getActivity().getSupportFragmentManager(), "dialog");
							}
						}
					})).execute();
				}
			});
		}
	}
}
