// Stand-in for Google Play services' Cast API (not served): the descriptive data of a media item
// (type, text fields by key, images in the order they were added).
package com.google.android.gms.cast;

import com.google.android.gms.common.images.WebImage;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MediaMetadata {
	public static final int MEDIA_TYPE_MOVIE = 1;

	public static final String KEY_TITLE = "title";
	public static final String KEY_SUBTITLE = "subtitle";
	public static final String KEY_STUDIO = "studio";

	private final int mediaType;
	private final Map<String, String> strings = new LinkedHashMap<String, String>();
	private final List<WebImage> images = new ArrayList<WebImage>();

	public MediaMetadata(int mediaType) {
		this.mediaType = mediaType;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void putString(String key, String value) {
		strings.put(key, value);
	}

	public String getString(String key) {
		return strings.get(key);
	}

	public Set<String> keySet() {
		return strings.keySet();
	}

	public void addImage(WebImage image) {
		images.add(image);
	}

	public List<WebImage> getImages() {
		return images;
	}
}
