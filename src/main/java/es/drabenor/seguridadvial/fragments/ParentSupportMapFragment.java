/*
 * Base screen for maps. It inflates a layout holding a MapView, forwards the fragment lifecycle to
 * it, and stores its GoogleMap in mMap for subclasses, which must check it for null. A layer
 * button switches the map between normal and hybrid and records the choice as an event. Every
 * SurfaceView in the layout is given a transparent background.
 */
package es.drabenor.seguridadvial.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;

import es.drabenor.seguridadvial.MainMenuActivity;
import es.drabenor.seguridadvial.R;

import java.util.HashMap;
import java.util.Map;

public class ParentSupportMapFragment extends ParentFragment {

	private static final String FLURRY_MAPA = "Mapa";
	private static final String FLURRY_MAPA_MODO = "MODO MAPA";

	protected GoogleMap mMap;

	private MapView mMapView;

	/**
	 * These fields hide the ones in ParentFragment, so the getters below are overridden to read
	 * them; MapaIncidenciasFragment assigns them.
	 */
	protected int ico;
	protected String parentTag;
	protected int nivel;

	private Bundle mBundle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View fragment = inflater.inflate(R.layout.support_map, null);
		try {
			MapsInitializer.initialize(getActivity());
		} catch (GooglePlayServicesNotAvailableException e) {
		}

		mMapView = (MapView) fragment.findViewById(R.id.map);
		// The MapView has to receive onCreate before its map is requested in setUpMapIfNeeded.
		mMapView.onCreate(mBundle);
		setUpMapIfNeeded(fragment);

		final ImageView mBotonCapas = (ImageView) fragment
				.findViewById(R.id.bt_capas);
		mBotonCapas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMap != null) {
					if (((MainMenuActivity) getActivity())
							.shouldClick(System.currentTimeMillis())) {
						// Only normal and hybrid are switched; with any other map type the click
						// has no effect. The button background follows the new type.
						if (mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
							mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
							mBotonCapas.setBackgroundResource(R.drawable.bt_mapa_capa_selector_on);

							Map<String, String> params = new HashMap<String, String>();
							params.put(FLURRY_MAPA_MODO,
									"Mapa híbrido");
							FlurryAgent.onEvent(FLURRY_MAPA, params);
						} else if (mMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
							mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
							mBotonCapas.setBackgroundResource(R.drawable.bt_mapa_capa_selector_off);

							Map<String, String> params = new HashMap<String, String>();
							params.put(FLURRY_MAPA_MODO,
									"Mapa normal");
							FlurryAgent.onEvent(FLURRY_MAPA, params);
						}
					}
				}
			}
		});

		setMapTransparent((ViewGroup) fragment);

		return fragment;
	}


	/**
	 * Walks the view tree depth-first and changes only SurfaceView leaves; other views keep their
	 * background.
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
	
	private void setUpMapIfNeeded(View inflatedView) {
		// Do a null check to confirm that we have not already instantiated the
		// map.
		if (mMap == null) {
			// getMap can return null; mMap then stays null and the settings below are skipped.
			mMap = ((MapView) inflatedView.findViewById(R.id.map)).getMap();

			// Check if we were successful in obtaining the map.
			if (mMap != null) {
				UiSettings mUiSettings = mMap.getUiSettings();
				// Rotation gestures are off so the user cannot turn the map;
				// MapaIncidenciasFragment turns the compass back on in its onResume.
				mUiSettings.setRotateGesturesEnabled(false);
				mUiSettings.setCompassEnabled(false);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// MapaIncidenciasFragment calls super.onResume before it uses mMap, so the MapView is
		// resumed by then.
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onDestroyView() {
		// The MapView is destroyed with its view, before super.onDestroyView, following the same
		// order as the other lifecycle calls. A view created again, back from the back stack, gets
		// a new MapView, so its map is set up again.
		mMapView.onDestroy();
		mMap = null;
		super.onDestroyView();
	}

	@Override
	public int getIco() {
		return ico;
	}

	@Override
	public String getParentTag() {
		return parentTag;
	}

	@Override
	public int getNivel() {
		return nivel;
	}

	@Override
	public void setNivel(int nivel) {
		this.nivel = nivel;
	}
}
