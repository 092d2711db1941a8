// Stand-in for Google Play services' Cast API (not served): a media item to play on a Cast device
// (content id = the stream URL, stream type, content type, metadata), made with its Builder.
package com.google.android.gms.cast;

public final class MediaInfo {
	public static final int STREAM_TYPE_NONE = 0;
	public static final int STREAM_TYPE_BUFFERED = 1;

	private final String contentId;
	private int streamType = STREAM_TYPE_NONE;
	private String contentType;
	private MediaMetadata metadata;

	private MediaInfo(String contentId) {
		this.contentId = contentId;
	}

	public String getContentId() {
		return contentId;
	}

	public int getStreamType() {
		return streamType;
	}

	public String getContentType() {
		return contentType;
	}

	public MediaMetadata getMetadata() {
		return metadata;
	}

	public static class Builder {
		private final MediaInfo info;

		public Builder(String contentId) {
			if (contentId == null) {
				throw new IllegalArgumentException("contentId cannot be null");
			}
			info = new MediaInfo(contentId);
		}

		public Builder setStreamType(int streamType) {
			info.streamType = streamType;
			return this;
		}

		public Builder setContentType(String contentType) {
			info.contentType = contentType;
			return this;
		}

		public Builder setMetadata(MediaMetadata metadata) {
			info.metadata = metadata;
			return this;
		}

		public MediaInfo build() {
			return info;
		}
	}
}
