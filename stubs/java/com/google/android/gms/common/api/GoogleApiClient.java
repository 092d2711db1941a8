// Stand-in for Google Play services (not served): the causes a suspended API client connection reports.
package com.google.android.gms.common.api;

public interface GoogleApiClient {

	interface ConnectionCallbacks {
		int CAUSE_SERVICE_DISCONNECTED = 1;
		int CAUSE_NETWORK_LOST = 2;
	}
}
