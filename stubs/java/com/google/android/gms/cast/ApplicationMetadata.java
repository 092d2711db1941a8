// Stand-in for Google Play services' Cast API (not served): the receiver application a Cast session runs.
package com.google.android.gms.cast;

public final class ApplicationMetadata {
	private final String applicationId;
	private final String name;

	public ApplicationMetadata(String applicationId, String name) {
		this.applicationId = applicationId;
		this.name = name;
	}

	public String getApplicationId() {
		return applicationId;
	}

	public String getName() {
		return name;
	}
}
