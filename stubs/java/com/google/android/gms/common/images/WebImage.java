// Stand-in for Google Play services (not served): an image of a media item, known by its web address.
package com.google.android.gms.common.images;

import android.net.Uri;

public final class WebImage {
	private final Uri url;

	public WebImage(Uri url) {
		this.url = url;
	}

	public Uri getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return "WebImage(" + url + ")";
	}
}
