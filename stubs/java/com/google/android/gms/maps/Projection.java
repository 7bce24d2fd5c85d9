/*
 * Stand-in for Google Play Services Maps v2 Projection (com.google.android.gms.maps), written
 * from the app's calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

	private final VisibleRegion mVisibleRegion;

	Projection(VisibleRegion visibleRegion) {
		mVisibleRegion = visibleRegion;
	}

	public VisibleRegion getVisibleRegion() {
		return mVisibleRegion;
	}
}
