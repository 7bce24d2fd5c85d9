/*
 * Stand-in for Google Play Services Maps v2 MapsInitializer (com.google.android.gms.maps),
 * written from the app's calls.
 */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;

public final class MapsInitializer {

	private MapsInitializer() {
	}

	public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
		int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		if (code != ConnectionResult.SUCCESS) {
			throw new GooglePlayServicesNotAvailableException(code);
		}
	}
}
