// Stand-in for the Cast Companion Library (not served): turns a MediaInfo into a Bundle (to pass in an
// Intent) and back.
package com.google.sample.castcompanionlibrary.utils;

import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;

public final class Utils {
	private static final String KEY_CONTENT_ID = "content-id";
	private static final String KEY_CONTENT_TYPE = "content-type";
	private static final String KEY_STREAM_TYPE = "stream-type";
	private static final String KEY_MEDIA_TYPE = "media-type";
	private static final String KEY_STRINGS = "strings";
	private static final String KEY_IMAGES = "images";

	private Utils() {
	}

	/**
	 * Custom data is not copied into the Bundle in this stub, unlike the library's Utils, which
	 * carries it across as a JSON string.
	 */
	public static Bundle fromMediaInfo(MediaInfo info) {
		if (info == null) {
			return null;
		}
		Bundle bundle = new Bundle();
		bundle.putString(KEY_CONTENT_ID, info.getContentId());
		bundle.putString(KEY_CONTENT_TYPE, info.getContentType());
		bundle.putInt(KEY_STREAM_TYPE, info.getStreamType());
		MediaMetadata metadata = info.getMetadata();
		if (metadata != null) {
			bundle.putInt(KEY_MEDIA_TYPE, metadata.getMediaType());
			Bundle strings = new Bundle();
			for (String key : metadata.keySet()) {
				strings.putString(key, metadata.getString(key));
			}
			bundle.putBundle(KEY_STRINGS, strings);
			ArrayList<String> images = new ArrayList<String>();
			for (WebImage image : metadata.getImages()) {
				images.add(image.getUrl() == null ? null : image.getUrl().toString());
			}
			bundle.putStringArrayList(KEY_IMAGES, images);
		}
		return bundle;
	}

	public static MediaInfo toMediaInfo(Bundle bundle) {
		if (bundle == null || bundle.getString(KEY_CONTENT_ID) == null) {
			return null;
		}
		MediaInfo.Builder builder = new MediaInfo.Builder(bundle.getString(KEY_CONTENT_ID))
				.setStreamType(bundle.getInt(KEY_STREAM_TYPE))
				.setContentType(bundle.getString(KEY_CONTENT_TYPE));
		if (bundle.containsKey(KEY_MEDIA_TYPE)) {
			MediaMetadata metadata = new MediaMetadata(bundle.getInt(KEY_MEDIA_TYPE));
			Bundle strings = bundle.getBundle(KEY_STRINGS);
			if (strings != null) {
				for (String key : strings.keySet()) {
					metadata.putString(key, strings.getString(key));
				}
			}
			ArrayList<String> images = bundle.getStringArrayList(KEY_IMAGES);
			if (images != null) {
				for (String url : images) {
					metadata.addImage(new WebImage(url == null ? null : Uri.parse(url)));
				}
			}
			builder.setMetadata(metadata);
		}
		return builder.build();
	}
}
