/*
 * Stand-in for Google Play Services Maps v2 UiSettings (com.google.android.gms.maps), written
 * from the app's calls: the map's control switches, kept as set.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean mZoomControlsEnabled = true;
	private boolean mCompassEnabled = true;
	private boolean mMyLocationButtonEnabled = true;
	private boolean mRotateGesturesEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		mZoomControlsEnabled = enabled;
	}

	public void setCompassEnabled(boolean enabled) {
		mCompassEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		mMyLocationButtonEnabled = enabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		mRotateGesturesEnabled = enabled;
	}

	public boolean isZoomControlsEnabled() {
		return mZoomControlsEnabled;
	}

	public boolean isCompassEnabled() {
		return mCompassEnabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return mMyLocationButtonEnabled;
	}

	public boolean isRotateGesturesEnabled() {
		return mRotateGesturesEnabled;
	}
}
