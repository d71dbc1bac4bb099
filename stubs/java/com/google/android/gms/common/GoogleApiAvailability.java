// Stand-in for Google Play services' GoogleApiAvailability: this device has Play services.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

	private static final GoogleApiAvailability instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return instance;
	}

	/**
	 * Always SUCCESS, ignoring the context; the library checks the device's Play services.
	 */
	public int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	public boolean isUserResolvableError(int errorCode) {
		return false;
	}

	public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
		return new Dialog(activity);
	}
}
