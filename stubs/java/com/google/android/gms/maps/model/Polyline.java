/*
 * Stand-in for Google Play Services Maps v2 Polyline (com.google.android.gms.maps.model),
 * written from the app's calls: a line on the map, as its options gave it.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final List<LatLng> mPoints;
	private final int mColor;
	private final float mWidth;

	public Polyline(PolylineOptions options) {
		mPoints = new ArrayList<LatLng>(options.getPoints());
		mColor = options.getColor();
		mWidth = options.getWidth();
	}

	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(mPoints);
	}

	public int getColor() {
		return mColor;
	}

	public float getWidth() {
		return mWidth;
	}
}
