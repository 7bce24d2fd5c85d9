/*
 * Shows speed cameras from the shared Data.mRadars list on a map, downloading the list once if it
 * is not loaded yet. When zoomed out below 9.5 with at least 25 radars in view, it groups them
 * with k-means++ into 25 cluster markers; otherwise it shows one marker per visible radar, tracked
 * by radar id. Every camera change reruns this placement. Tapping a cluster posts its centre to
 * ZoomHandler, which zooms there to 10.5, above the clustering limit. While the list is null,
 * onResume skips the map setup, so the download task calls onResume itself when it finishes.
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
import es.drabenor.seguridadvial.data.Data;
import es.drabenor.seguridadvial.datamodel.Radar;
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
 * Fragment de Google Maps
 * 
 *          Fragment que contiene el mapa para mostrar los radares.
 * 
 */
@SuppressLint({ "HandlerLeak", "UseSparseArrays" })
public class MapaFragment extends ParentSupportMapFragment {
	// Set only while addItemsToMap is building cluster markers; the camera listener skips
	// redrawing while it is true.
	protected boolean clustering;
	private KMeansPlusPlusClusterer<EuclideanDoublePoint> mClusterer;
	private CustomProgressDialog pd;
	// Maps radar id to its marker for radars drawn one by one, so a redraw adds only new ones and
	// removes those that left the view.
	private HashMap<Integer, Marker> visibleMarkers = new HashMap<Integer, Marker>();
	// Maps cluster index to its marker; when it is not empty, the map is showing clusters that
	// must be cleared before individual markers return.
	private HashMap<Integer, Marker> clusteredMarkers = new HashMap<Integer, Marker>();

	private float mCurrentZoom;
	// Captured once in onCreate; onResume centres the camera on it, so it must not be null.
	private Location mPos;
	private MainMenuActivity mActivity;
	private ZoomHandler mHandler;

	private static final String FLURRY_MAPA = "Radares en el mapa";
	
	@Override
	public void onStart() {
		super.onStart();
		
		FlurryAgent.onEvent(FLURRY_MAPA);
	}
	
	
	/**
	 * @param parentTag
	 * 				etiqueta del padre del fragment
	 * @param resIco
	 * 				icono de la barra de acciones
	 * 
	 * @return Devuelve una instancia del Fragment parametrizado
	 */
	public static MapaFragment newInstance(String parentTag, int resIco) {
		MapaFragment mFragment = new MapaFragment();

		Bundle args = new Bundle();		
		args.putString("parentTag", parentTag);
		args.putInt("ico", resIco);
		
		mFragment.setArguments(args);

		return mFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.ico = this.getArguments().getInt("ico");
		this.parentTag = this.getArguments().getString("parentTag");
		
		this.mHandler = new ZoomHandler();
		
		// The cast requires the host activity to be a MainMenuActivity.
		this.mActivity = (MainMenuActivity)getActivity();
		this.mPos = this.mActivity.getCurrentLocation();
		this.mActivity.invalidateOptionsMenu();
		
		// The download runs only when the shared list is missing, so later instances reuse it;
		// DownloaderTask dismisses the dialog.
		if(Data.mRadars == null) {
			pd = CustomProgressDialog.newInstance();
			pd.show(getActivity().getSupportFragmentManager(), "dialog");
			new DownloaderTask().execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (this.mMap != null && Data.mRadars != null) {
			this.mMap.setMyLocationEnabled(true);
			this.mMap.getUiSettings().setZoomControlsEnabled(false);
			this.mMap.getUiSettings().setCompassEnabled(true);

			// 13 is above the 9.5 clustering limit, so the first draw shows individual markers.
			this.mCurrentZoom = 13.0f;
			
			CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(mPos.getLatitude(),
							mPos.getLongitude())).zoom(this.mCurrentZoom)
					.bearing(0).build();
			this.mMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
			
			// Draws using the region visible before the animation; the camera listener redraws
			// once the camera moves.
			addItemsToMap(this.mCurrentZoom);
			
			this.mMap.setOnCameraChangeListener(getCameraChangeListener());
			this.mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker mMarker) {
					// Cluster markers are recognised by the snippet "cluster". Radar markers have
					// no snippet. Returning false keeps the map's default click behaviour.
					if(mMarker.getSnippet() != null) {
						if(mMarker.getSnippet().equals("cluster")) {
							mMarker.hideInfoWindow();
							
							Bundle args = new Bundle();
							LatLng mPosCluster = mMarker.getPosition();
							args.putDouble("lat", mPosCluster.latitude);
							args.putDouble("lng", mPosCluster.longitude);
							// The zoom goes through ZoomHandler as a message, so the camera
							// animation starts after this click callback returns rather than
							// inside it.
							Message mMessage = Message.obtain();
							mMessage.setData(args);
							mHandler.sendMessage(mMessage);	
						} else {
							mMarker.showInfoWindow();
						}
					}
					
					return false;
				}
			});
		}
	}

	/**
	 * Listener del cambio de camara del mapa. Controla los marcadores con
	 * respecto al zoom.
	 * 
	 * @return OnCameraChangeListener
	 */
	public GoogleMap.OnCameraChangeListener getCameraChangeListener() {
		return new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition position) {
				mCurrentZoom = position.zoom;

				if (!clustering) {
					addItemsToMap(position.zoom);
				}
			}
		};
	}

	/**
	 * Metodo para agregar los marcadores de la lista al mapa. Controla que
	 * marcadores hay que añadir al mapa dentro del rango de la camara.
	 */
	private void addItemsToMap(float zoom) {
		if(mMap != null) {
			// A new clusterer with a fresh Random is built on every pass, so cluster positions can
			// differ between redraws of the same view.
			this.mClusterer = new KMeansPlusPlusClusterer<EuclideanDoublePoint>(new Random());
			
			Map<Integer, Radar> radaresVisibles = new HashMap<Integer, Radar>();
			List<Cluster<EuclideanDoublePoint>> mClusteredEuclideanPointList = new ArrayList<Cluster<EuclideanDoublePoint>>();
	
			LatLngBounds bounds = this.mMap.getProjection()
					.getVisibleRegion().latLngBounds;
	
			// Each radar is tested against the visible bounds. Markers for radars outside them are
			// removed and forgotten, so panning back creates them again.
			for (Radar item : Data.mRadars) {
				if (bounds.contains(new LatLng(item.getLatitude(), item
						.getLongitude()))) {
					radaresVisibles.put(item.getRadarId(), item);
				} else {
					// El radar está fuera de la región visible
					if (this.visibleMarkers.containsKey(item.getRadarId())) {
						Marker foundMarker = this.visibleMarkers.get(item.getRadarId());
						foundMarker.remove();
		
						this.visibleMarkers.remove(item.getRadarId());
					}
				}
			}
			
			// Example: zoom 8 with 40 radars in view gives 25 cluster markers, zoom 8 with 24
			// gives individual markers, and zoom 10 gives individual markers at any count. The
			// size check also ensures at least as many points as clusters, which the clusterer
			// needs.
			if(zoom < 9.5f && radaresVisibles.size() >= 25) {
				 this.clustering = true;
				
				List<EuclideanDoublePoint> mValues = new ArrayList<EuclideanDoublePoint>();			
				for(Radar mRadar : radaresVisibles.values()) {
					mValues.add(mRadar.getEuclideanLatLng());
				}
				
				// 25 clusters, the best of 25 trials kept, each trial of at most 625 iterations (25
				// × 25 = 625).
				mClusteredEuclideanPointList = this.mClusterer.cluster(mValues, 25, 25, 625);
				// Clearing the map also removes the individual markers, so both tracking maps are
				// reset to match.
				this.mMap.clear();
				
				visibleMarkers.clear();
				clusteredMarkers.clear();
				
				int i = 0;
				for(Cluster<EuclideanDoublePoint> c : mClusteredEuclideanPointList) {
					// Each centre's point array is read as latitude then longitude; cluster
					// markers have no title, only the "cluster" snippet.
					clusteredMarkers.put(i, this.mMap.addMarker(new MarkerOptions()
							.position(new LatLng(c.getCenter().getPoint()[0], c.getCenter().getPoint()[1]))
							.snippet("cluster")
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_radar_camara))));
					i++;
				}
				
				this.clustering = false;
			} else {
				// visibleMarkers was already emptied when the clusters were drawn, so after this
				// clear every visible radar gets a new marker below.
				if(!clusteredMarkers.isEmpty()) {
					this.mMap.clear();
					clusteredMarkers.clear();
				}
				
				for(Radar mRadar : radaresVisibles.values()) {
					// Radars that already have a marker are skipped, so a small pan adds only the
					// newly visible ones.
					if (!visibleMarkers.containsKey(mRadar.getRadarId())) {
							visibleMarkers.put(mRadar.getRadarId(), this.mMap.addMarker(getMarkerForItem(mRadar)));					
					}
				}
			}
		}
		
	}

	/**
	 * Método para generar el marcador del elemento pasado como parámetro.
	 * 
	 * @param radar
	 *            Radar para generar el marcador.
	 * @return Opciones del marcador del radar
	 */
	private MarkerOptions getMarkerForItem(Radar radar) {
		return new MarkerOptions()
				.position(
						new LatLng(radar
								.getLatitude(), radar
								.getLongitude()))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.poi_radar_camara))
				.title(radar.getSpeed() + " km/h");
	}

	/**
	 * AsyncTask que descarga la lista de radares.
	 */
	private class DownloaderTask extends AsyncTask<Void, Void, Void> {
		/**
		 * Taken from the exception message and may be null if the exception has none.
		 */
		String errorMsg;
		
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Data.mRadars = DownloaderHelper.radarsListAll();
			} catch(Exception e) {
				this.errorMsg = e.getMessage();
				// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute once
				// doInBackground returns.
				cancel(true);
			}
			
			return null;
		}

		@Override
		protected void onCancelled() {
			if(getActivity() == null) return;
			if(pd.isShowing())
				pd.dismiss();
			
			ErrorAlertDialog alert = ErrorAlertDialog.newInstance(errorMsg, "Error", true);
			alert.show(getActivity().getSupportFragmentManager(), "dialog");
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if(pd.isShowing())
				pd.dismiss();
			
			// Reruns onResume to do the map setup that was skipped while Data.mRadars was null.
			onResume();
		}
	}
	
	// Created in onCreate on the main thread, so messages are handled on the main looper, where
	// map calls must run.
	class ZoomHandler extends Handler
	{
	  @Override
	  public void handleMessage(Message msg) {
		super.handleMessage(msg);
	    Bundle args = msg.getData();	    
	    if (args!=null) {
	    	double lat = args.getDouble("lat");
	    	double lng = args.getDouble("lng");
	    	
	    	// 10.5 is above the 9.5 clustering limit, so the redraw after this move shows the
	    	// individual radars around the tapped cluster.
	    	CameraPosition cameraPosition = new CameraPosition.Builder()
					.target(new LatLng(lat, lng)).zoom(10.5f)
					.bearing(0).build();
			mMap.animateCamera(CameraUpdateFactory
					.newCameraPosition(cameraPosition));
	    }
	  }
	}
}
