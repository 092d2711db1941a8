package com.bralanix.utilities;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Helper class to extract the youtube video link.
 * 
 */
public class YoutubeVideoUrlExtrator {

	/** standard charset for encoding. */
	public static final String CHARSET = "UTF-8";

	/** End point. */
	public static final String ENDPOINT = System.getProperty("qit.youtubeEndpoint", "http://www.youtube.com/get_video_info?&video_id=");

	/**
	 * Enum that holds all the formats available on YouTube.
	 */
	public enum YoutubeFormatQuality {

		/** 3gp video format with 240p quality. */
		FORMAT_3GP_QUALITY_240P(36),

		/** mp4 video format with 360p quality. */
		FORMAT_MP4_QUALITY_360P(18),

		/** mp4 video format with 720p quality. */
		FORMAT_MP4_QUALITY_720P(22),

		/** mp4 video format with 1080p quality. */
		FORMAT_MP4_QUALITY_1080P(37);

		/** Assigned value to hold the quality for the video. */
		private int value;

		/**
		 * Constructor sets the value for the video quality.
		 * 
		 * @param value
		 *            The video quality.
		 */
		private YoutubeFormatQuality(int value) {
			this.value = value;
		}

		/**
		 * Returns the assigned integer value in string format.
		 * 
		 * @return The string representation of integer value.
		 */
		public String getValue() {
			// The value is returned as a string because urlMap keys are the itag strings taken
			// from the response.
			return Integer.toString(value);
		}

	}

	/**
	 * Method to access the extracted video link from YouTube.
	 * 
	 * (perform all the redirection and assume we are one of the decider. since
	 * we cant run javascript parser, we cant know the parameters that are
	 * mandetory for each stream query)
	 * 
	 * @param youtubeFormatQuality
	 *            The enum type of the youtube format.
	 * @param youTubeVideoId
	 *            The video id that has to be extracted.
	 * @return Video link extracted from youtube.
	 * @throws IOException
	 *             Information throws the IO exception.
	 * @throws ClientProtocolException
	 *             Information thorws the ClientProtocolException.
	 * @throws UnsupportedEncodingException
	 *             Information throws the UnsupportedEncodingException.
	 */
	public static String calculateYouTubeUrl(final YoutubeFormatQuality youtubeFormatQuality,
			final String youTubeVideoId) throws IOException, ClientProtocolException, UnsupportedEncodingException {

		/** To execute the get call to the server. */
		HttpClient client = new DefaultHttpClient();
		// The id is appended without URL encoding, so the caller must pass a bare video id.
		HttpGet get = new HttpGet(ENDPOINT + youTubeVideoId);
		HttpResponse response = client.execute(get);
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		/** Write the content in to the output stream. */
		response.getEntity().writeTo(out);
		// The whole body is held in memory and decoded as UTF-8 before parsing.
		String informationString = new String(out.toString(CHARSET));

		// The body is a form-encoded query string. For example, "a=1&b=x%2Cy" yields a → "1" and b
		// → "x,y". Only the text between the first and second "=" of each field is kept. Fields
		// without a value are skipped.
		String[] arguments = informationString.split("&");
		Map<String, String> argumentsMap = new HashMap<String, String>();
		for (int i = 0; i < arguments.length; i++) {
			String[] argumentValueStringArray = arguments[i].split("=");
			if ((argumentValueStringArray != null) && (argumentValueStringArray.length >= 2)) {
				// This first decode exposes the "," and "&" separators inside the stream map so
				// that it can be split again below.
				argumentsMap.put(argumentValueStringArray[0],
						java.net.URLDecoder.decode(argumentValueStringArray[1], CHARSET));
			}
		}

		/** The URL encoded format stream map. */
		String urlEncodeFormatStreamMap = argumentsMap.get("url_encoded_fmt_stream_map");
		// If the response has no stream map, the method returns null.
		if (urlEncodeFormatStreamMap != null) {
			// Streams are separated by commas. Each one is its own query string, which is decoded
			// a second time in getParameterMap.
			String[] streamQueries = urlEncodeFormatStreamMap.split(",");
			HashMap<String, String> urlMap = new HashMap<String, String>();

			for (String streamQuery : streamQueries) {
				HashMap<String, String> stream = getParameterMap(streamQuery);

				String type = stream.get("type");
				String urlString = stream.get("url");
				String signature = stream.get("sig");

				// Streams come in two forms: a ready URL, or a URL plus a "sig" value that is
				// appended as the signature parameter.
				if (signature == null) {
					// no mark indicates simple parameter format.
					if (!urlString.isEmpty()) {
						String itag = stream.get("itag");
						// Entries are keyed by itag, so a later stream with the same itag replaces
						// an earlier one.
						urlMap.put(itag, urlString);
					}
				} else {
					if (!urlString.isEmpty() && !signature.isEmpty()) {
						String url = urlString + "&signature=" + signature;
						String itag = stream.get("itag");
						urlMap.put(itag, url);
					}
				}
			}
			// The result is null when none of the four known itags is present.
			return getPreferedUrl(youtubeFormatQuality, urlMap);
		}
		return null;
	}

	/**
	 * Returns the HashMap container for the parameters of the URL link.
	 * 
	 * @param queryString
	 *            The video request queries.
	 * @return HashMap container for the parameters of the URL link.
	 * @throws UnsupportedEncodingException
	 *             Informs about the exception.
	 */
	private static HashMap<String, String> getParameterMap(String queryString) throws UnsupportedEncodingException {

		HashMap<String, String> map = new HashMap<String, String>();
		String[] fields = queryString.split("&");

		for (String field : fields) {
			String[] pair = field.split("=");

			// This is stricter than the first parse: a field whose value itself contains "=" is
			// dropped entirely.
			if (pair.length == 2) {

				String key = pair[0];
				String value = java.net.URLDecoder.decode(pair[1], CHARSET);
				map.put(key, value);
			}
		}
		return map;
	}

	/**
	 * Gets the preferred video URL from the streams.
	 * 
	 * @param youtubeFormatQuality
	 *            the enum Id as specified above ("format/qualities")
	 * @param urlMap
	 *            The map to store the DRL of video.
	 * @return The preferred URL.
	 */
	private static String getPreferedUrl(final YoutubeFormatQuality youtubeFormatQuality,
			final HashMap<String, String> urlMap) {

		/** To get the appropriate quality video. */
		String url = null;
		// Fallback order: for 1080p it is 1080, 720, 360, 240. For 720p it is 720, 1080, 360, 240.
		// For 360p it is 360, 720, 1080, 240.
		switch (youtubeFormatQuality) {
		case FORMAT_MP4_QUALITY_1080P:

			if (urlMap.containsKey(YoutubeFormatQuality.FORMAT_MP4_QUALITY_1080P.getValue())) {
				url = urlMap.get(YoutubeFormatQuality.FORMAT_MP4_QUALITY_1080P.getValue());
			} else if (urlMap.containsKey(YoutubeFormatQuality.FORMAT_MP4_QUALITY_720P.getValue())) {
				url = urlMap.get(YoutubeFormatQuality.FORMAT_MP4_QUALITY_720P.getValue());
			} else if (urlMap.containsKey(YoutubeFormatQuality.FORMAT_MP4_QUALITY_360P.getValue())) {
				url = urlMap.get(YoutubeFormatQuality.FORMAT_MP4_QUALITY_360P.getValue());
			} else if (urlMap.containsKey(YoutubeFormatQuality.FORMAT_3GP_QUALITY_240P.getValue())) {
				url = urlMap.get(YoutubeFormatQuality.FORMAT_3GP_QUALITY_240P.getValue());
			}
			break;
		case FORMAT_MP4_QUALITY_720P:

			if (urlMap.containsKey(YoutubeFormatQuality.FORMAT_MP4_QUALITY_720P.getValue())) {
				url = urlMap.get(YoutubeFormatQuality.FORMAT_MP4_QUALITY_720P.getValue());
			} else if (urlMap.containsKey(YoutubeFormatQuality.FORMAT_MP4_QUALITY_1080P.getValue())) {
				url = urlMap.get(YoutubeFormatQuality.FORMAT_MP4_QUALITY_1080P.getValue());
			} else if (urlMap.containsKey(YoutubeFormatQuality.FORMAT_MP4_QUALITY_360P.getValue())) {
				url = urlMap.get(YoutubeFormatQuality.FORMAT_MP4_QUALITY_360P.getValue());
			} else if (urlMap.containsKey(YoutubeFormatQuality.FORMAT_3GP_QUALITY_240P.getValue())) {
				url = urlMap.get(YoutubeFormatQuality.FORMAT_3GP_QUALITY_240P.getValue());
			}
			break;
		case FORMAT_MP4_QUALITY_360P:

			if (urlMap.containsKey(YoutubeFormatQuality.FORMAT_MP4_QUALITY_360P.getValue())) {
				url = urlMap.get(YoutubeFormatQuality.FORMAT_MP4_QUALITY_360P.getValue());
			} else if (urlMap.containsKey(YoutubeFormatQuality.FORMAT_MP4_QUALITY_720P.getValue())) {
				url = urlMap.get(YoutubeFormatQuality.FORMAT_MP4_QUALITY_720P.getValue());
			} else if (urlMap.containsKey(YoutubeFormatQuality.FORMAT_MP4_QUALITY_1080P.getValue())) {
				url = urlMap.get(YoutubeFormatQuality.FORMAT_MP4_QUALITY_1080P.getValue());
			} else if (urlMap.containsKey(YoutubeFormatQuality.FORMAT_3GP_QUALITY_240P.getValue())) {
				url = urlMap.get(YoutubeFormatQuality.FORMAT_3GP_QUALITY_240P.getValue());
			}
			break;
		default:
			// The 240p 3gp request has no fallback, so the result is null unless itag 36 is
			// present.
			url = urlMap.get(YoutubeFormatQuality.FORMAT_3GP_QUALITY_240P.getValue());
			break;
		}
		return url;
	}

}
