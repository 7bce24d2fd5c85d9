/*
 * Stand-in for Google Play Services Maps v2 Marker (com.google.android.gms.maps.model), written
 * from the app's calls: a marker keeps its options as given; the map that adds it supplies the
 * actions (info window, removal, tap).
 */
package com.google.android.gms.maps.model;

public abstract class Marker {

	private final LatLng mPosition;
	private final String mTitle;
	private final String mSnippet;
	private final BitmapDescriptor mIcon;

	protected Marker(MarkerOptions options) {
		mPosition = options.getPosition();
		mTitle = options.getTitle();
		mSnippet = options.getSnippet();
		mIcon = options.getIcon();
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}

	/** Exactly the string given to MarkerOptions.snippet, or null when none was. */
	public String getSnippet() {
		return mSnippet;
	}

	/** Stand-in only: the icon given to MarkerOptions.icon. */
	public BitmapDescriptor getIcon() {
		return mIcon;
	}

	public abstract void showInfoWindow();

	public abstract void hideInfoWindow();

	public abstract void remove();

	/**
	 * Stand-in only: a tap on the marker. The map's OnMarkerClickListener is asked first; when
	 * there is none or it returns false, the camera centres on the marker and its info window
	 * opens.
	 */
	public abstract void click();
}
