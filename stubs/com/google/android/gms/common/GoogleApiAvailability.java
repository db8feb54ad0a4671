package com.google.android.gms.common;

import android.content.Context;

/**
 * Stand-in for the Play services check: Play services are never present here.
 */
public class GoogleApiAvailability {

	public static final int SERVICE_MISSING = 1;

	private static GoogleApiAvailability instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return instance;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		return SERVICE_MISSING;
	}
}
