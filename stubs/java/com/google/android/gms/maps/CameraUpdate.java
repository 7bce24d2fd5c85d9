/*
 * Stand-in for Google Play Services Maps v2 CameraUpdate (com.google.android.gms.maps), written
 * from the app's calls: a camera move, either to a position or to fit a box; GoogleMap applies it.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	final CameraPosition mPosition;
	final LatLngBounds mBounds;
	final int mPadding;

	CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
		mPosition = position;
		mBounds = bounds;
		mPadding = padding;
	}
}
