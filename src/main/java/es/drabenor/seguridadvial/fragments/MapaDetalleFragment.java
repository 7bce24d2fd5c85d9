/*
 * Shows one Radar on the map. setDataToShow stores it, and onResume, when the map exists, adds a
 * marker at the radar's coordinates titled with its speed and animates the camera there at zoom
 * 15. setDataToShow must be called before a resume with a map, since radar is read without a null
 * check.
 */
package es.drabenor.seguridadvial.fragments;

import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import es.drabenor.seguridadvial.R;
import es.drabenor.seguridadvial.datamodel.Radar;

public class MapaDetalleFragment extends ParentSupportMapFragment {

	private static final String FLURRY_DETALLE_RADAR = "Detalle mapa radar";
	private Radar radar;
	
	public static MapaDetalleFragment newInstance(String parentTag, int resIco) {
		MapaDetalleFragment mFragment = new MapaDetalleFragment();
		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		args.putInt("ico", resIco);
		mFragment.setArguments(args);
		return mFragment;
	}
	
	public void setDataToShow(Radar r) {
		radar = r;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onEvent(FLURRY_DETALLE_RADAR);		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ico = getArguments().getInt("ico");
		parentTag = getArguments().getString("parentTag");
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// All map setup is skipped when the map is not available.
		if(mMap != null) {
			
			mMap.setMyLocationEnabled(true);
			mMap.getUiSettings().setZoomControlsEnabled(false);
			mMap.getUiSettings().setCompassEnabled(true);
			
			// The title is the speed followed by the unit; for example, a speed of 120 gives "120
			// km/h".
			mMap.addMarker(new MarkerOptions()
			.position(
			    new LatLng(radar.getLatitude(),
			    				radar.getLongitude()))
			.title(radar.getSpeed() + " km/h")
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_radar_camara)));
		
		
			
			// Centres on the radar at street-level zoom 15 with bearing 0, so north is up.
			CameraPosition cameraPosition = new CameraPosition.Builder()
			.target(new LatLng(radar.getLatitude(),
					radar.getLongitude())).zoom(15).bearing(0).build();
			
			mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
			
		}
		
	}
	
	
	
}
