/*
 * Shows downloaded traffic incidents as markers on a Google map, and groups them into k-means
 * clusters when the view is zoomed out. onResume centers the camera on the activity's location,
 * sets the listeners and starts DownloaderTask. The task fills data, and its onPostExecute draws
 * the first markers; after that, camera moves redraw through addItemsToMap. visibleMarkers and
 * clusteredMarkers mirror the markers on the map. Tapping a cluster sends its position to
 * ZoomHandler, which zooms in so single markers come back.
 */
package es.drabenor.seguridadvial.fragments;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import es.drabenor.seguridadvial.MainMenuActivity;
import es.drabenor.seguridadvial.R;
import es.drabenor.seguridadvial.datamodel.IncidenciaTrafico;
import es.drabenor.seguridadvial.dialogfragments.CustomProgressDialog;
import es.drabenor.seguridadvial.dialogfragments.ErrorAlertDialog;
import es.drabenor.seguridadvial.downloader.DownloaderHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.commons.math3.stat.clustering.Cluster;
import org.apache.commons.math3.stat.clustering.EuclideanDoublePoint;
import org.apache.commons.math3.stat.clustering.KMeansPlusPlusClusterer;

/**
 * Pantalla en la que se muestran las incidencias de trafico en el mapa.
 * 
 * 
 */
@SuppressLint({ "HandlerLeak", "UseSparseArrays" })
public class MapaIncidenciasFragment extends ParentSupportMapFragment {

	private static final String FLURRY_MAPA = "Incidencias en el mapa";

	private MainMenuActivity mActivity;
	private Location mPos;
	private List<IncidenciaTrafico> data;
	private CustomProgressDialog pd;
	
	private ZoomHandler mHandler;
	// Markers for single incidents, keyed by incident id, so each is added once and can be removed
	// when its incident leaves the view.
	private HashMap<String, Marker> visibleMarkers = new HashMap<String, Marker>();
	// Cluster markers keyed by their index as a string; cleared together with the map whenever the
	// display changes mode.
	private HashMap<String, Marker> clusteredMarkers = new HashMap<String, Marker>();
	
	// Set while clusters are being built; camera changes that arrive while it is true are ignored.
	private boolean clustering;
	// Zoom for the first camera move and for the first draw after the download; later draws take
	// the zoom from the camera event instead.
	private float mCurrentZoom;

	private KMeansPlusPlusClusterer<EuclideanDoublePoint> mClusterer;
	
	public static MapaIncidenciasFragment newInstance(String parentTag,
			int resIco) {
		MapaIncidenciasFragment mFragment = new MapaIncidenciasFragment();
		Bundle args = new Bundle();
		args.putString("parentTag", parentTag);
		args.putInt("ico", resIco);
		mFragment.setArguments(args);
		return mFragment;
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onEvent(FLURRY_MAPA);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ico = getArguments().getInt("ico");
		parentTag = getArguments().getString("parentTag");
		mHandler = new ZoomHandler();
		mActivity = (MainMenuActivity) this.getActivity();
		mPos = mActivity.getCurrentLocation();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mMap != null) {
			mMap.setMyLocationEnabled(true);

			mMap.getUiSettings().setZoomControlsEnabled(false);
			mMap.getUiSettings().setCompassEnabled(true);

			mCurrentZoom = 10.0f;
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(mPos.getLatitude(), mPos.getLongitude()))
					.zoom(mCurrentZoom)
					.bearing(0.0f).build();
			mMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
			
			mMap.setOnCameraChangeListener(getCameraChangeListener());
			
			// A marker with the "cluster" snippet posts its position to mHandler, and any other
			// marker with a snippet opens its info window. Returning false also lets the map run
			// its default marker-click handling.
			mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				
				@Override
				public boolean onMarkerClick(Marker mMarker) {
					if (mMarker.getSnippet() != null){
						if (mMarker.getSnippet().equals("cluster")){
							// Al pulsar un cluster se acerca la camara a su posicion
							mMarker.hideInfoWindow();
							Bundle args = new Bundle();
							LatLng mPosCluster = mMarker.getPosition();
							args.putDouble("lat", mPosCluster.latitude);
							args.putDouble("lng", mPosCluster.longitude);
							Message mMessage = Message.obtain();
							mMessage.setData(args);
							mHandler.sendMessage(mMessage);
						}else{
							mMarker.showInfoWindow();
						}
					}
					return false;
				}
			});

			// A new download runs on every resume, behind a progress dialog that the task
			// dismisses on success or failure.
			pd = CustomProgressDialog.newInstance();
			pd.show(getActivity().getSupportFragmentManager(), "dialog");
			new DownloaderTask().execute();
		}
	}

	public GoogleMap.OnCameraChangeListener getCameraChangeListener() {
		return new GoogleMap.OnCameraChangeListener() {

            @Override
			public void onCameraChange(CameraPosition position) {
				if (data != null) {
					if (!clustering) {
						addItemsToMap(position.zoom);	
					}
				}
			}
		};
	}

	private void addItemsToMap(float zoom) {
		if (mMap != null) {
			// A fresh clusterer with a new Random on each call, so cluster centers can differ
			// between two draws of the same region.
			mClusterer = 
	                new KMeansPlusPlusClusterer<EuclideanDoublePoint>(new Random());
			
			Map<String, IncidenciaTrafico> incidenciasVisibles = new HashMap<String, IncidenciaTrafico>();
			LatLngBounds bounds = mMap.getProjection().getVisibleRegion().latLngBounds;
			// Incidents without both coordinates are skipped; those outside the visible bounds
			// lose any single marker they had.
			for (IncidenciaTrafico item : data) {
				if (item.getLatitude() != null && item.getLongitude() != null) {
					if (bounds.contains(new LatLng(item.getLatitude(), item.getLongitude()))) {
							incidenciasVisibles.put(item.getId(), item);	
					}else{
						if (visibleMarkers.containsKey(item.getId())){
							visibleMarkers.get(item.getId()).remove();
							visibleMarkers.remove(item.getId());
						}
					}
				}
			}
			
			// Clusters are used only below zoom 8.5 with at least 25 visible incidents, which
			// keeps the point count at least the 25 clusters requested. Zoom 7 with 40 visible
			// gives 25 cluster markers; zoom 7 with 24 visible, or zoom 9 with 100 visible, gives
			// single markers.
			if (zoom<8.5f && incidenciasVisibles.size() >= 25){
				clustering = true;
				List<EuclideanDoublePoint> mValues = new ArrayList<EuclideanDoublePoint>();
				for (IncidenciaTrafico mIncidencia : incidenciasVisibles.values()){
					mValues.add(mIncidencia.getEuclideanLatLng());
				}
                int numClusters = 25;
                int numTrials = 25;
                int maxIterationsPerTrial = 625;
				// k-means++ runs 25 trials of at most 625 iterations each over the visible
				// incidents' points.
				List<Cluster<EuclideanDoublePoint>> mClusteredEuclideanPointList = mClusterer.cluster(mValues, numClusters, numTrials, maxIterationsPerTrial);
				
				// clear removes every marker from the map, so both marker maps are emptied to
				// match.
				mMap.clear();
				visibleMarkers.clear();
				clusteredMarkers.clear();
				
				int i=0;
				for (Cluster<EuclideanDoublePoint> c : mClusteredEuclideanPointList){
					// The center's first coordinate is used as latitude and the second as
					// longitude.
					clusteredMarkers.put(""+i++, mMap.addMarker(new MarkerOptions()
							.position(new LatLng(c.getCenter().getPoint()[0], c.getCenter().getPoint()[1]))
							.snippet("cluster")
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_incidencia))));
				}
				clustering = false; 
			}else{

				// Leaving cluster mode wipes the cluster markers. visibleMarkers was emptied when
				// clustering, so every visible incident gets a new marker below.
				if (!clusteredMarkers.isEmpty()){
					mMap.clear();
					clusteredMarkers.clear();
				}
				for (IncidenciaTrafico mIncidencia : incidenciasVisibles.values()){
					// Only incidents without a marker are added, so repeated camera moves don't
					// duplicate markers.
					if (!visibleMarkers.containsKey(mIncidencia.getId())) {
						visibleMarkers.put(mIncidencia.getId(), mMap.addMarker(getMarkerForItem(mIncidencia)));
					}
				}
			}
		}
	}

	private MarkerOptions getMarkerForItem(IncidenciaTrafico item) {
		// The incident's cause becomes the title, and its way becomes the snippet that the click
		// listener checks.
		MarkerOptions options = new MarkerOptions()
				.position(
						new LatLng(item.getLatitude(), item
								.getLongitude()))
								.icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_incidencia))
				.title(item.getCause()).snippet(item.getWay());
		return options;
	}

	private class DownloaderTask extends AsyncTask<Void, Void, Void> {

		private String errorMsg;

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Runs off the main thread. On any exception the message is kept, and cancel makes
				// the task end through onCancelled instead of onPostExecute.
				data = DownloaderHelper.incidenciasListAll();
			} catch (Exception e) {
				errorMsg = e.getMessage();
				cancel(true);
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// No dialog is shown if the fragment left its activity while the download ran.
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
			// Camera changes before this point were ignored because data was still null, so the
			// first draw uses the starting zoom.
			addItemsToMap(mCurrentZoom);
		}
	}
	
	// Created in onCreate, so it handles messages on the main thread, where the camera is moved.
	// Zoom 10 is above the 8.5 cluster limit, so the camera change that follows shows single
	// markers.
	class ZoomHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle args = msg.getData();
			if (args != null){
				double lat = args.getDouble("lat");
				double lng = args.getDouble("lng");
				CameraPosition cameraPosition = new CameraPosition.Builder()
				.target(new LatLng(lat, lng))
				.zoom(10.0f)
				.bearing(0.0f).build();
				mMap.animateCamera(CameraUpdateFactory
				.newCameraPosition(cameraPosition));
			}
		}
	}
}
