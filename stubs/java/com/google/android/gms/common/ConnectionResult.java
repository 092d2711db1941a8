// Stand-in for Google Play services (not served): why a client's connection failed, with the
// pending screen (if any) that lets the user resolve it.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {
	public static final int SIGN_IN_REQUIRED = 4;

	private final int errorCode;
	private final PendingIntent resolution;

	public ConnectionResult(int errorCode, PendingIntent resolution) {
		this.errorCode = errorCode;
		this.resolution = resolution;
	}

	public boolean hasResolution() {
		return resolution != null;
	}

	/** Starts the resolution screen; its result comes back to the activity with requestCode. */
	public void startResolutionForResult(Activity activity, int requestCode)
			throws IntentSender.SendIntentException {
		if (resolution != null) {
			activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
		}
	}

	@Override
	public String toString() {
		String code = errorCode == SIGN_IN_REQUIRED ? "SIGN_IN_REQUIRED" : String.valueOf(errorCode);
		return "ConnectionResult{statusCode=" + code + ", resolution=" + resolution + "}";
	}
}
