/*
 * Stand-in for Google Play Services Maps v2 PolylineOptions (com.google.android.gms.maps.model),
 * written from the app's calls.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {

	private final List<LatLng> mPoints = new ArrayList<LatLng>();
	private int mColor = 0xff000000;
	private float mWidth = 10f;

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng p : points) {
			mPoints.add(p);
		}
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}

	public PolylineOptions width(float width) {
		mWidth = width;
		return this;
	}

	public List<LatLng> getPoints() {
		return mPoints;
	}

	public int getColor() {
		return mColor;
	}

	public float getWidth() {
		return mWidth;
	}
}
