/*
 * Stand-in for Google Play Services Maps v2 BitmapDescriptor (com.google.android.gms.maps.model),
 * written from the app's calls: names a marker icon, either a drawable resource or the default
 * pin in a hue. Two descriptors of the same icon are equal.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final int mResource;
	private final float mHue;

	BitmapDescriptor(int resource, float hue) {
		mResource = resource;
		mHue = hue;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof BitmapDescriptor && ((BitmapDescriptor) o).mResource == mResource
				&& Float.compare(((BitmapDescriptor) o).mHue, mHue) == 0;
	}

	@Override
	public int hashCode() {
		return 31 * mResource + Float.floatToIntBits(mHue);
	}

	@Override
	public String toString() {
		return mResource != 0 ? "resource:0x" + Integer.toHexString(mResource) : "defaultMarker:" + mHue;
	}
}
