/*
 * Stand-in for Google Play Services Maps v2 VisibleRegion (com.google.android.gms.maps.model),
 * written from the app's calls: the part of the world the camera shows.
 */
package com.google.android.gms.maps.model;

public final class VisibleRegion {

	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
