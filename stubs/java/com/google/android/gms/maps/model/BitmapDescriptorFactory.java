/*
 * Stand-in for Google Play Services Maps v2 BitmapDescriptorFactory
 * (com.google.android.gms.maps.model), written from the app's calls.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

	public static final float HUE_RED = 0.0f;
	public static final float HUE_AZURE = 210.0f;

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, 0f);
	}

	/** The default pin, tinted with a hue in [0, 360). */
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(0, hue);
	}
}
