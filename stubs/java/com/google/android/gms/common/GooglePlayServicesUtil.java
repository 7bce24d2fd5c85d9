/*
 * Stand-in for Google Play Services GooglePlayServicesUtil (com.google.android.gms.common),
 * written from the app's calls. The maps here are the stand-ins under stubs/java, which are
 * always present, so the check reports SUCCESS.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public final class GooglePlayServicesUtil {

	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	/** Missing, outdated or disabled services can be fixed by the user. */
	public static boolean isUserRecoverableError(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING
				|| errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| errorCode == ConnectionResult.SERVICE_DISABLED;
	}

	/** A dialog telling the user about the error; cancelling it calls cancelListener. */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
			DialogInterface.OnCancelListener cancelListener) {
		// requestCode goes unused and no repair button is offered, unlike Play Services.
		AlertDialog dialog = new AlertDialog.Builder(activity)
				.setMessage("Google Play Services no está disponible (" + errorCode + ").")
				.create();
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}
}
