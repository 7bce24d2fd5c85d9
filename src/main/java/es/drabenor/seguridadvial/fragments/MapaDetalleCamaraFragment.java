/*
 * Shows one Camera on the map. setDataToShow stores the camera and setCameraImage stores a bitmap.
 * When the map exists, onResume clears it, adds a marker at the camera's coordinates titled with
 * its name, animates to it at zoom 15 and opens the marker's info window once the animation ends.
 * An inner adapter draws that window from the stored bitmap and the marker title. setDataToShow
 * must be called before a resume with a map, since camera is read without a null check.
 */
package es.drabenor.seguridadvial.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import es.drabenor.seguridadvial.R;
import es.drabenor.seguridadvial.datamodel.Camera;

public class MapaDetalleCamaraFragment extends ParentSupportMapFragment {

	private static final String FLURRY_DETALLE_CAMARA = "Detalle mapa camara";
	
	/**
	 * Both views are inflated when an adapter is constructed and are reused for every render.
	 */
	private View mWindow;
	private View mContents;
	
	

	/**
	 * Null until setCameraImage is called; while it is null, render leaves the image and loading
	 * spinner as laid out.
	 */
	private Bitmap mBitmap;

	private Camera camera;


	/**
	 * Parent tag and icon resource go into the arguments, which onCreate reads back.
	 */
	public static MapaDetalleCamaraFragment newInstance(String parentTag, int resIco) {
		    
			MapaDetalleCamaraFragment mFragment = new MapaDetalleCamaraFragment();
		    Bundle args = new Bundle();
		    args.putString("parentTag", parentTag);
		    args.putInt("ico", resIco);
		    mFragment.setArguments(args);
		    return mFragment;
	}
	
	public void setDataToShow(Camera camera) {
		this.camera = camera;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onEvent(FLURRY_DETALLE_CAMARA);		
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
			
			// The map is cleared first, so a new resume does not stack markers.
			mMap.clear();
			final Marker mCameraMarker = mMap.addMarker(new MarkerOptions()
			.position(
			    new LatLng(camera.getLatitude(),
			    				camera.getLongitude()))
			.title(camera.getName())
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_camara)));
			
			CameraPosition cameraPosition = new CameraPosition.Builder()
			.target(new LatLng(camera.getLatitude(),
					camera.getLongitude())).zoom(15).bearing(0).build();
			
			mMap.animateCamera(
			    CameraUpdateFactory.newCameraPosition(cameraPosition),
			    new GoogleMap.CancelableCallback() {
			
			        @Override
			        public void onFinish() {
			            
			        		// The info window opens only when the animation completes; onCancel
			        		// does nothing, so an interrupted animation leaves it closed.
			        		mCameraMarker.showInfoWindow();
			            
			        }
			
			        @Override
			        public void onCancel() {}
			
			});
			

	        
			
			// A new adapter is set on each resume, so both info-window layouts are inflated again.
			mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
 
			
		}
		
	}
	
	/**
	 * Only stores the bitmap; render uses it the next time the info window is drawn.
	 */
	public void setCameraImage(Bitmap loadedImage) {
		mBitmap = loadedImage;
	}

	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {


	    /**
	     * Uses getActivity(), so the adapter can be built only while the fragment is attached.
	     */
	    CustomInfoWindowAdapter() {
	        mWindow = getActivity().getLayoutInflater().inflate(R.layout.custom_info_window, null);
	        mContents = getActivity().getLayoutInflater().inflate(R.layout.custom_info_contents, null);
	    }

	    @Override
	    public View getInfoWindow(Marker marker) {
	        // Returning a view here makes the map use it as the whole window, so getInfoContents
	        // is reached only if this returns null.
	        render(marker, mWindow);
	        return mWindow;
	    }

	    @Override
	    public View getInfoContents(Marker marker) {
	    	render(marker, mContents);
	        return mContents;
	    }

	    private void render(Marker marker, View view) {
	        
	    	ImageView iv = (ImageView) view.findViewById(R.id.badge);
			ProgressBar spinner = (ProgressBar) view.findViewById(R.id.loading);
			
			if(mBitmap != null) {
				iv.setImageBitmap(mBitmap);
				spinner.setVisibility(View.GONE);
			}
			

	        String title = marker.getTitle();
	        TextView titleUi = ((TextView) view.findViewById(R.id.title));
	        // A null title is written as empty text so a reused view does not keep an earlier
	        // title.
	        if (title != null) {
	            titleUi.setText(title);
	        } else {
	            titleUi.setText("");
	        }

	    }
	}

	
	
}
