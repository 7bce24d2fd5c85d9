/*
 * Stand-in for Google Play Services GooglePlayServicesNotAvailableException
 * (com.google.android.gms.common), written from the app's calls: a checked exception that
 * MapsInitializer.initialize declares.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

	private static final long serialVersionUID = 1L;

	public final int errorCode;

	public GooglePlayServicesNotAvailableException(int errorCode) {
		super("Google Play Services not available: " + errorCode);
		this.errorCode = errorCode;
	}
}
