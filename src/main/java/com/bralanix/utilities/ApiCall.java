/*
 * Wraps each backend call in one blocking static method that sends an HTTP request and turns the
 * JSON reply into a model object with Gson, giving null for most failures. Most methods follow one
 * path: build a URL from an EndpointManager constant, usually with the shared Cache.token as a
 * query parameter; for https, install a process-wide TLS socket factory and set the hostname
 * verifier; for POSTs, write a form body built by getQuery; then, on status 200, read the body
 * with convertStreamToString and parse it leniently. signUpUser and the two social logins use an
 * Apache HttpClient prepared by sslClient instead, and signUpUser follows a successful
 * registration with a call to login. getVimeoVideoUrl reads a nested JSON config with org.json to
 * pull out one stream URL. All requests do network I/O on the calling thread, so they belong off
 * the Android main thread, where the platform rejects network calls.
 */
package com.bralanix.utilities;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.bralanix.model.BaseUser;
import com.bralanix.model.FavoriteStatusResponse;
import com.bralanix.model.FavoriteVideoResponse;
import com.bralanix.model.ForgotPasswordResponse;
import com.bralanix.model.LogoutResponse;
import com.bralanix.model.ParentResponse;
import com.bralanix.model.RecentVideoResponse;
import com.bralanix.model.TermsConditionResponse;
import com.bralanix.model.VideoDetailResponse;
import com.bralanix.model.VideoInsightResponse;
import com.bralanix.model.VideoResponse;
import com.bralanix.model.VideoSearchResponse;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Makes the service call to the server and gets the response and convert the
 * response string into the specific POJO
 */
public final class ApiCall {
	/**
	 * The private constructor blocks instantiation, since every member is static.
	 */
	private ApiCall() {
	}

	/**
	 * Used only by the android Log call in afterFacebookCall; every other log line goes through
	 * Timber.
	 */
	private static final String TAG = "ApiCall$";

	/**
	 * Seconds, not milliseconds. Only signUpUser reads these two, converting 30 to 30000 ms
	 * through TimeUnit; the HttpURLConnection methods pass 30000 directly to setConnectTimeout.
	 */
	private static final int TIME_OUT_CONNECTION = 30;
	private static final int TIME_OUT_SOCKET = 30;
	// Delegates to the platform's default hostname verification
	final static HostnameVerifier DEFAULT_HOSTNAME_VERIFIER = new HostnameVerifier() {
		// Looks up the default verifier on every call, so a default set later in the process is
		// also used for connections already configured with this instance.
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(
					hostname, session);
		}
	};

	// Login To Application
	public static BaseUser login(String email, String password)
			throws ConnectTimeoutException {
		// Building the URL sits in its own try, so a MalformedURLException is only printed and the
		// method moves on to open the connection.
		URL url = null;
		HttpURLConnection urlConnection = null;
		try {
			url = new URL(EndpointManager.LOGIN);
			// The full URL is logged here; the credentials travel in the request body, not in the
			// URL, so they do not appear in this line.
			Timber.i(url.toString());
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}
		try {
			// The protocol is lower-cased before the comparison, so "HTTPS" also takes this
			// branch. Plain http connections skip both the socket factory and the verifier.
			if (url.getProtocol().toLowerCase().equals("https")) {
				// Must run before openConnection, because HttpsURLConnection copies the default
				// socket factory into each new connection when it is created.
				installDefaultTlsSocketFactory();
				HttpsURLConnection https = (HttpsURLConnection) url
						.openConnection();
				https.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
				urlConnection = https;
			} else {
				urlConnection = (HttpURLConnection) url.openConnection();
			}
			// setDoOutput(true) is required before getOutputStream; without it the body cannot be
			// written.
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			// Only the connect timeout is set, at 30 s; reading the response uses the connection's
			// own default read timeout.
			urlConnection.setConnectTimeout(30000);

			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			params.add(new BasicNameValuePair("email", email));
			params.add(new BasicNameValuePair("password", password));

			params.add(new BasicNameValuePair("isDevice", "yes"));
			// getOutputStream opens the connection itself, so the later connect() call has no
			// further effect. Closing the writer flushes the UTF-8 bytes before the response is
			// requested.
			OutputStream os = urlConnection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			writer.write(getQuery(params));
			writer.close();
			os.close();
			urlConnection.connect();
		} catch (IOException e) {
			// Connection failures surface when the response code is read
		}
		// getResponseCode sends the request if needed and blocks until the status line arrives. An
		// IOException here drops to the catch below and ends in null.
		try {
			// Getting the Status code
			int statusCode = urlConnection.getResponseCode();
			Timber.i("STATUS CODE: " + statusCode);
			// Any status other than 200, including a rejected password, returns null, so callers
			// cannot tell a refusal apart from a network failure.
			if (statusCode == 200) { // Success Response ###########
				InputStream is = null;
				try {
					is = urlConnection.getInputStream();
				} catch (IOException e) {
					Timber.e("IOException" + e);
				}
				// Reads the whole body into memory and closes the stream.
				String data = convertStreamToString(is);

				// Wrapping Response to Gson
				Gson gson = new Gson();
				// Lenient mode lets Gson accept loosely formed JSON such as unquoted names. An
				// empty body yields null, and a malformed one throws JsonSyntaxException out of
				// this method, because only IOException is caught here.
				JsonReader reader = new JsonReader(new StringReader(data));
				reader.setLenient(true);
				return gson.fromJson(reader, BaseUser.class);
			} else {
				return null;
			}
		} catch (IOException ioe) {
			Timber.e(ioe.getMessage().toString());
		} finally {
			// Runs on every exit, including the returns inside the try, so the connection is
			// always released.
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		// Reached only after getResponseCode or the stream read throws IOException.
		return null;
	}

	// Fetching Terms and Conditions
	public static TermsConditionResponse getTermsAndConditions()
			throws ConnectTimeoutException {

		// A plain GET with no token and no body, so terms can be fetched before the user is logged
		// in.
		URL url = null;
		HttpURLConnection urlConnection = null;
		try {
			url = new URL(EndpointManager.TERMS);
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}
		try {
			if (url.getProtocol().toLowerCase().equals("https")) {
				installDefaultTlsSocketFactory();
				HttpsURLConnection https = (HttpsURLConnection) url
						.openConnection();
				https.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
				urlConnection = https;
			} else {
				urlConnection = (HttpURLConnection) url.openConnection();
			}
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("GET");
			urlConnection.setConnectTimeout(30000);
			// An explicit connect() is needed here because no body is written. If it fails, the
			// method logs, disconnects and returns null at once, unlike login, which defers the
			// error to getResponseCode.
			urlConnection.connect();
		} catch (IOException e) {
			Timber.e(e.getMessage().toString());
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			return null;
		}
		// The outer try exists only for its finally, which disconnects on every later path.
		try {
			// Getting the Status code
			int statusCode = 0;
			// statusCode starts at 0, so if getResponseCode throws, the check below fails and the
			// method returns null instead of throwing.
			try {
				statusCode = urlConnection.getResponseCode();
				Timber.i("TERMS FETCHING STATUS CODE: " + statusCode);
			} catch (IOException ioe) {
				Timber.e(ioe.getMessage().toString());
			}
			if (statusCode == 200) { // Success Response ###########
				// This catch takes any Exception, including Gson parse errors and a null stream,
				// and falls through to the null return after the finally.
				try {
					InputStream is = null;
					try {
						is = urlConnection.getInputStream();
					} catch (IOException e) {
						Timber.e(e.getMessage().toString());
					}
					String data = convertStreamToString(is);

					// Wrapping Response to Gson
					Gson gson = new Gson();
					JsonReader reader = new JsonReader(new StringReader(data));
					reader.setLenient(true);
					return gson.fromJson(
							reader, TermsConditionResponse.class);

				} catch (Exception e) {
					Timber.e(e.getMessage().toString());
				}
			} else {
				return null;
			}
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return null;
	}

	// Getting Videos from the Sandbox
	public static VideoResponse getSandboxVideos(int limit, int skip)
			throws ConnectTimeoutException {
		URL url = null;
		HttpURLConnection urlConnection = null;
		try {
			// limit and skip are written as plain decimals, so limit 20 and skip 40 give
			// "...?q-it-token=<token>&limit=20&skip=40". The token is concatenated without
			// URL-encoding.
			url = new URL(EndpointManager.VIDEO_LIST + "?q-it-token="
					+ Cache.token + "&limit=" + String.valueOf(limit) + "&skip="
					+ String.valueOf(skip));
			// getPath leaves out the query string, so the token does not appear in the log.
			Timber.i("Sandbox Url : " + url.getPath());
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}
		try {
			if (url.getProtocol().toLowerCase().equals("https")) {
				installDefaultTlsSocketFactory();
				HttpsURLConnection https = (HttpsURLConnection) url
						.openConnection();
				https.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
				urlConnection = https;
			} else {
				urlConnection = (HttpURLConnection) url.openConnection();
			}
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("GET");
			urlConnection.setConnectTimeout(30000);
			urlConnection.connect();
		} catch (IOException e) {
			Timber.e(e.getMessage().toString());
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			return null;
		}
		try {
			// Getting the Status code
			int statusCode = 0;
			try {
				statusCode = urlConnection.getResponseCode();
				Timber.i("VIDEO FETCHING STATUS CODE: " + statusCode);
			} catch (IOException ioe) {
				Timber.e(ioe.getMessage().toString());
			}
			if (statusCode == 200) { // Success Response ###########
				try {
					InputStream is = null;
					try {
						is = urlConnection.getInputStream();
					} catch (IOException e) {
						Timber.e(e.getMessage().toString());
					}
					String data = convertStreamToString(is);

					// Wrapping Response to Gson
					Gson gson = new Gson();
					JsonReader reader = new JsonReader(new StringReader(data));
					reader.setLenient(true);
					return gson.fromJson(reader,
							VideoResponse.class);

				} catch (Exception e) {
					Timber.e(e.getMessage().toString());
				}
			} else {
				return null;
			}
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return null;
	}

	// Search Videos In the Sandbox
	public static VideoSearchResponse searchVideos(String query,
			int limit, int skip) throws ConnectTimeoutException {
		URL url = null;
		HttpURLConnection urlConnection = null;
		// The catch below takes IOException because URLEncoder.encode can throw
		// UnsupportedEncodingException, which, like MalformedURLException, is an IOException
		// subclass.
		try {
			// The query is URL-encoded, e.g. "math & art" becomes q=math+%26+art. A null query
			// throws NullPointerException out of this method.
			url = new URL(EndpointManager.SEARCH_VIDEOS + "?q="
					+ URLEncoder.encode(query, "UTF-8") + "&q-it-token="
					+ Cache.token + "&limit=" + String.valueOf(limit)
					+ "&skip=" + String.valueOf(skip));
			// getPath drops the query, so neither the search text nor the token is logged.
			Timber.i(url.getPath());
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		try {
			if (url.getProtocol().toLowerCase().equals("https")) {
				installDefaultTlsSocketFactory();
				HttpsURLConnection https = (HttpsURLConnection) url
						.openConnection();
				https.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
				urlConnection = https;
			} else {
				urlConnection = (HttpURLConnection) url.openConnection();
			}
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("GET");
			urlConnection.setConnectTimeout(30000);
			urlConnection.connect();
		} catch (IOException e) {
			Timber.e(e.getMessage().toString());
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			return null;
		}
		try {
			// Getting the Status code
			int statusCode = 0;
			try {
				statusCode = urlConnection.getResponseCode();
				Timber.i("VIDEO SEARCHING STATUS CODE: " + statusCode);
			} catch (IOException ioe) {
				Timber.e(ioe.getMessage().toString());
			}
			// Parsing mirrors getSandboxVideos; any parse error is logged and the method returns
			// null.
			if (statusCode == 200) { // Success Response ###########
				try {
					InputStream is = null;
					try {
						is = urlConnection.getInputStream();
					} catch (IOException e) {
						Timber.e("IOException" + e);
					}
					String data = convertStreamToString(is);

					// Wrapping Response to Gson
					Gson gson = new Gson();
					JsonReader reader = new JsonReader(new StringReader(data));
					reader.setLenient(true);
					return gson.fromJson(
							reader, VideoSearchResponse.class);
				} catch (Exception e) {
					Timber.e(e.getMessage().toString());
				}
			} else {
				return null;
			}
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return null;
	}

	// Getting Parent info
	public static ParentResponse getParentInfo(long time)
			throws ConnectTimeoutException {
		URL url = null;
		HttpURLConnection urlConnection = null;
		try {
			// The offset is computed for the current instant, so daylight saving time is included.
			TimeZone tz = TimeZone.getDefault();
			Date now = new Date();
			// getOffset returns milliseconds and is divided down to seconds: UTC+05:30 gives
			// 19800000 / 1000 = 19800, and UTC-05:00 gives -18000.
			int offsetFromUtc = tz.getOffset(now.getTime()) / 1000;
			// time is sent unchanged as timeStamp, next to the zone offset in seconds.
			url = new URL(EndpointManager.PARENT_INFO + "?q-it-token="
					+ Cache.token + "&timeStamp=" + String.valueOf(time)
					+ "&timeZone=" + String.valueOf(offsetFromUtc));
			Timber.i(url.getPath());
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}
		try {
			if (url.getProtocol().toLowerCase().equals("https")) {
				installDefaultTlsSocketFactory();
				HttpsURLConnection https = (HttpsURLConnection) url
						.openConnection();
				https.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
				urlConnection = https;
			} else {
				urlConnection = (HttpURLConnection) url.openConnection();
			}
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("GET");
			urlConnection.setConnectTimeout(30000);
			urlConnection.connect();
		} catch (IOException e) {
			Timber.e(e.getMessage().toString());
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			return null;
		}
		try {
			// Getting the Status code
			int statusCode = 0;
			try {
				statusCode = urlConnection.getResponseCode();
				Timber.i("PARENT INFO STATUS CODE: " + statusCode);
			} catch (IOException ioe) {
				Timber.e(ioe.getMessage().toString());
			}
			if (statusCode == 200) { // Success Response ###########
				try {
					InputStream is = null;
					try {
						is = urlConnection.getInputStream();
					} catch (IOException e) {
						Timber.e("IOException" + e);
					}
					String data = convertStreamToString(is);

					// Wrapping Response to Gson
					Gson gson = new Gson();
					JsonReader reader = new JsonReader(new StringReader(data));
					reader.setLenient(true);
					return gson.fromJson(reader,
							ParentResponse.class);
				} catch (Exception e) {
					Timber.e(e.getMessage().toString());
				}
			} else {
				return null;
			}
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return null;
	}

	// Resetting the Password
	public static ForgotPasswordResponse resetPassword(String email)
			throws ConnectTimeoutException {
		URL url = null;
		HttpURLConnection urlConnection = null;
		try {
			// Like login, this sends its data in a POST body, and write or connect failures are
			// swallowed until getResponseCode reports them.
			url = new URL(EndpointManager.FORGOT_PASSWORD);
			Timber.i(url.toString());
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}
		try {
			if (url.getProtocol().toLowerCase().equals("https")) {
				installDefaultTlsSocketFactory();
				HttpsURLConnection https = (HttpsURLConnection) url
						.openConnection();
				https.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
				urlConnection = https;
			} else {
				urlConnection = (HttpURLConnection) url.openConnection();
			}
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setConnectTimeout(30000);

			// The only form field is email, giving a body like "email=a%40b.com".
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			params.add(new BasicNameValuePair("email", email));
			OutputStream os = urlConnection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			writer.write(getQuery(params));
			writer.close();
			os.close();
			urlConnection.connect();
		} catch (IOException e) {
			// Connection failures surface when the response code is read
		}
		try {
			// Getting the Status code
			int statusCode = urlConnection.getResponseCode();
			Timber.i("STATUS CODE: " + statusCode);
			if (statusCode == 200) { // Success Response ###########
				InputStream is = null;
				try {
					is = urlConnection.getInputStream();
				} catch (IOException e) {
					Timber.e("IOException" + e);
				}
				String data = convertStreamToString(is);

				// Wrapping Response to Gson
				Gson gson = new Gson();
				JsonReader reader = new JsonReader(new StringReader(data));
				reader.setLenient(true);
				return gson.fromJson(
						reader, ForgotPasswordResponse.class);
			} else {
				return null;
			}
		} catch (IOException ioe) {
			Timber.e(ioe.getMessage().toString());
		} finally {
			// Disconnects on every exit, including the returns above.
			if (urlConnection != null)
				urlConnection.disconnect();
		}
		return null;
	}

	// Mark Favorite and UnFavorite
	public static FavoriteStatusResponse setFavoriteStatus(String videoId,
			String status, String viewListId) throws ConnectTimeoutException {
		URL url = null;
		HttpURLConnection urlConnection = null;
		try {
			// videoId is appended straight onto the MARK_FAVORITE path, and status goes in the
			// mark query parameter; neither is URL-encoded.
			url = new URL(EndpointManager.MARK_FAVORITE + videoId + "?mark="
					+ status + "&q-it-token=" + Cache.token);
			Timber.i(url.getPath());
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}
		try {
			if (url.getProtocol().toLowerCase().equals("https")) {
				installDefaultTlsSocketFactory();
				HttpsURLConnection https = (HttpsURLConnection) url
						.openConnection();
				https.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
				urlConnection = https;
			} else {
				urlConnection = (HttpURLConnection) url.openConnection();
			}
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setConnectTimeout(30000);

			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			// viewListId travels in the POST body under the name "viewlistId", spelled with a
			// lowercase l.
			params.add(new BasicNameValuePair("viewlistId", viewListId));
			OutputStream os = urlConnection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			writer.write(getQuery(params));
			writer.close();
			os.close();
			urlConnection.connect();
		} catch (IOException e) {
			// A failure while writing the body or connecting ends the call here with null, unlike
			// login, which defers it.
			Timber.e(e.getMessage().toString());
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			return null;
		}
		try {
			// Getting the Status code
			int statusCode = 0;
			try {
				statusCode = urlConnection.getResponseCode();
				Timber.i("MARK FAVORITE STATUS CODE: " + statusCode);
			} catch (IOException ioe) {
				Timber.e(ioe.getMessage().toString());
			}
			if (statusCode == 200) { // Success Response ###########
				InputStream is = null;
				try {
					is = urlConnection.getInputStream();
				} catch (IOException e) {
					Timber.e("IOException" + e);
				}
				String data = convertStreamToString(is);
				// Logs the whole response body at debug level before parsing.
				Timber.d("DATA : " + data);
				// Wrapping Response to Gson
				try {
					Gson gson = new Gson();
					JsonReader reader = new JsonReader(new StringReader(data));
					reader.setLenient(true);
					return gson.fromJson(
							reader, FavoriteStatusResponse.class);
				} catch (IllegalStateException | JsonParseException ise) {
					Timber.e(ise.getMessage().toString());
				}
			} else {
				return null;
			}
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return null;
	}

	// Logging out of the Application
	public static LogoutResponse logout() throws ConnectTimeoutException {
		URL url = null;
		HttpURLConnection urlConnection = null;
		try {
			// The token is the only input; it goes in the query string.
			url = new URL(EndpointManager.LOGOUT + "?q-it-token="
					+ Cache.token);
			Timber.i(url.getPath());
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}
		try {
			if (url.getProtocol().toLowerCase().equals("https")) {
				installDefaultTlsSocketFactory();
				HttpsURLConnection https = (HttpsURLConnection) url
						.openConnection();
				https.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
				urlConnection = https;
			} else {
				urlConnection = (HttpURLConnection) url.openConnection();
			}
			urlConnection.setDoInput(true);
			// setDoOutput(true) with POST, but no body is written before connect().
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setConnectTimeout(30000);
			urlConnection.connect();

		} catch (Exception e) {
			Timber.e(e.getMessage().toString());
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			return null;
		}

		// Getting the Status code
		int statusCode;
		try {
			statusCode = urlConnection.getResponseCode();
			Timber.i("LOG OUT STATUS CODE: " + statusCode);
			if (statusCode == 200) { // Success Response ###########
				InputStream is = null;
				try {
					is = urlConnection.getInputStream();
				} catch (IOException e) {
					Timber.e("IOException", e);
				}
				String data = convertStreamToString(is);

				// Wrapping Response to Gson
				Gson gson = new Gson();
				JsonReader reader = new JsonReader(new StringReader(data));
				reader.setLenient(true);
				return gson.fromJson(reader,
						LogoutResponse.class);
			} else {
				return null;
			}

		} catch (IOException ioe) {
			Timber.e(ioe.getMessage().toString());
		} catch (Exception e) {
			Timber.e(e.getMessage().toString());
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return null;
	}

	// Getting the Details
	public static VideoDetailResponse getSelectedVideoDetails(
			String categoryId, String videoId, String page)
			throws ConnectTimeoutException {
		URL url = null;
		HttpURLConnection urlConnection = null;
		try {
			// For categoryId "7", videoId "42" and page "1", the URL is
			// ".../7/videos/42?page=1&viewListId=42&q-it-token=<token>&agent=android". videoId
			// fills both the path and viewListId.
			url = new URL(EndpointManager.VIDEO_DETAILS + "/" + categoryId
					+ "/videos/" + videoId + "?page=" + page + "&viewListId="
					+ videoId + "&q-it-token=" + Cache.token + "&agent="
					+ "android");
			// Only the path is logged, so the token and page are not.
			Timber.i(url.getPath());
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}
		try {
			if (url.getProtocol().toLowerCase().equals("https")) {
				installDefaultTlsSocketFactory();
				HttpsURLConnection https = (HttpsURLConnection) url
						.openConnection();
				https.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
				urlConnection = https;
			} else {
				urlConnection = (HttpURLConnection) url.openConnection();
			}
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("GET");
			urlConnection.setConnectTimeout(30000);
			urlConnection.connect();
		} catch (IOException e) {
			Timber.e(e.getMessage().toString());
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			return null;
		}
		try {
			// Getting the Status code
			int statusCode = 0;
			try {
				statusCode = urlConnection.getResponseCode();
				Timber.i("VIDEO DETAILS STATUS CODE: " + statusCode);
			} catch (IOException ioe) {
				Timber.e(ioe.getMessage().toString());
			}
			if (statusCode == 200) { // Success Response ###########
				try {
					InputStream is = null;
					try {
						is = urlConnection.getInputStream();
					} catch (IOException e) {
						Timber.e("IOException", e);
					}
					String data = convertStreamToString(is);

					// Wrapping Response to Gson
					Gson gson = new Gson();
					JsonReader reader = new JsonReader(new StringReader(data));
					reader.setLenient(true);
					return gson.fromJson(
							reader, VideoDetailResponse.class);
				} catch (Exception e) {
					Timber.e(e.getMessage().toString());
				}
			} else {
				return null;
			}

		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return null;
	}

	// Getting the Favorite Videos
	public static FavoriteVideoResponse getFavoriteVideos(int limit, int skip)
			throws ConnectTimeoutException {

		URL url = null;
		HttpURLConnection urlConnection = null;
		try {
			// Same query layout as getSandboxVideos, with limit and skip as plain decimals.
			url = new URL(EndpointManager.FAVORITE_VIDEOS + "?q-it-token="
					+ Cache.token + "&limit=" + String.valueOf(limit)
					+ "&skip=" + String.valueOf(skip));
			Timber.i(url.getPath());
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}
		try {
			if (url.getProtocol().toLowerCase().equals("https")) {
				installDefaultTlsSocketFactory();
				HttpsURLConnection https = (HttpsURLConnection) url
						.openConnection();
				https.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
				urlConnection = https;
			} else {
				urlConnection = (HttpURLConnection) url.openConnection();
			}
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("GET");
			urlConnection.setConnectTimeout(30000);
			urlConnection.connect();
		} catch (IOException e) {
			Timber.e(e.getMessage().toString());
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			return null;
		}
		// This try has only a finally and no catch, so an exception from Gson or
		// convertStreamToString escapes to the caller after disconnecting.
		try {
			// Getting the Status code
			int statusCode = 0;
			try {
				statusCode = urlConnection.getResponseCode();
				Timber.i("FAVORITE VIDEOS STATUS CODE: " + statusCode);
			} catch (IOException ioe) {
				Timber.e(ioe.getMessage().toString());
			}
			if (statusCode == 200) { // Success Response ###########
				InputStream is = null;
				try {
					is = urlConnection.getInputStream();
				} catch (IOException e) {
					Timber.e("IOException" + e);
				}
				String data = convertStreamToString(is);

				// Wrapping Response to Gson
				Gson gson = new Gson();
				JsonReader reader = new JsonReader(new StringReader(data));
				reader.setLenient(true);
				// No trailing return is needed, because each branch of this try either returns or
				// throws.
				return gson.fromJson(
						reader, FavoriteVideoResponse.class);
			} else {
				return null;
			}

		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	// Signup API
	public static BaseUser signUpUser(String name, String email,
			String password, String retypedPassword)
			throws ConnectTimeoutException {
		// Stays null unless one of the two status branches below assigns it.
		BaseUser baseUser = null;
		try {
			// The 30-second constants become 30000 ms, set as both the connect timeout and the
			// socket read timeout.
			HttpParams httpParemeter = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParemeter,
					(int) TimeUnit.SECONDS.toMillis(TIME_OUT_CONNECTION));
			HttpConnectionParams.setSoTimeout(httpParemeter,
					(int) TimeUnit.SECONDS.toMillis(TIME_OUT_SOCKET));
			HttpClient httpClient = new DefaultHttpClient(httpParemeter);
			// sslClient returns null if TLS setup fails; execute then throws NullPointerException,
			// and the generic catch at the end leaves baseUser null.
			httpClient = sslClient(httpClient);
			HttpPost httpPost = new HttpPost(EndpointManager.SIGN_UP);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("isDevice", "yes"));
			nameValuePairs.add(new BasicNameValuePair("name", name));
			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("password", password));
			nameValuePairs.add(new BasicNameValuePair("confirmPassword",
					retypedPassword));

			// Five form fields; only this method sends confirmPassword.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// execute blocks until the response headers arrive.
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int statusCode = httpResponse.getStatusLine().getStatusCode();

			Timber.i("SIGN UP STATUS CODE: " + statusCode);

			// On success, a second request logs in with the same email and password, so the result
			// is whatever login returns, which may be null.
			if (statusCode == 200) {
				baseUser = login(email, password);
			} else if (statusCode == 500) {
				InputStream is = null;
				try {
					is = httpResponse.getEntity().getContent();
				} catch (IOException e) {
					Timber.e("IOException" + e);
				}
				String data = convertStreamToString(is);
				Gson gson = new Gson();
				JsonReader reader = new JsonReader(new StringReader(data));
				reader.setLenient(true);
				baseUser = gson.fromJson(reader, BaseUser.class);
			}
		} catch (UnsupportedEncodingException e) {
			Timber.e("register user Unsupported Encoding Exception");
		} catch (ClientProtocolException e) {
			Timber.e("register user Client Protocol Exception");
		} catch (IOException e) {
			Timber.e("register user IO Exception");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return baseUser;
	}

	// Video Play Calculation
	public static VideoInsightResponse setPlayDuration(String videoId,
			String viewListId, String playDuration)
			throws ConnectTimeoutException {
		// These three inputs are logged before the request; the token is not.
		Timber.i("videoId : " + videoId);
		Timber.i("viewListId : " + viewListId);
		Timber.i("playDuration : " + playDuration);
		URL url = null;
		HttpURLConnection urlConnection = null;
		try {
			// The token rides in the query string while the three play values go in the POST body.
			url = new URL(EndpointManager.INSIGHT + "?q-it-token="
					+ Cache.token);
			Timber.i(url.getPath());
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}
		try {
			if (url.getProtocol().toLowerCase().equals("https")) {
				installDefaultTlsSocketFactory();
				HttpsURLConnection https = (HttpsURLConnection) url
						.openConnection();
				https.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
				urlConnection = https;
			} else {
				urlConnection = (HttpURLConnection) url.openConnection();
			}
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("POST");
			urlConnection.setConnectTimeout(30000);
			// Produces a body like "videoId=...&viewListId=...&playDuration=...", each part
			// URL-encoded as UTF-8.
			List<NameValuePair> params = new ArrayList<NameValuePair>(2);
			params.add(new BasicNameValuePair("videoId", videoId));
			params.add(new BasicNameValuePair("viewListId", viewListId));
			params.add(new BasicNameValuePair("playDuration", playDuration));
			OutputStream os = urlConnection.getOutputStream();
			BufferedWriter writer = new BufferedWriter(
					new OutputStreamWriter(os, "UTF-8"));
			writer.write(getQuery(params));
			writer.close();
			os.close();
			urlConnection.connect();
		} catch (Exception e) {
			Timber.e(e.getMessage().toString());
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			return null;
		}
		// getResponseCode failures and Gson errors are both caught below and end in null.
		try {
			// Getting the Status code
			int statusCode = urlConnection.getResponseCode();
			Timber.i("INSIGHT STATUS CODE: " + statusCode);
			if (statusCode == 200) { // Success Response ###########
				InputStream is = null;
				try {
					is = urlConnection.getInputStream();
				} catch (IOException e) {
					Timber.e("IOException" + e);
				}
				String data = convertStreamToString(is);

				// Wrapping Response to Gson
				Gson gson = new Gson();
				JsonReader reader = new JsonReader(new StringReader(data));
				reader.setLenient(true);
				return gson.fromJson(
						reader, VideoInsightResponse.class);
			} else {
				return null;
			}
		} catch (IOException ioe) {
			Timber.e(ioe.getMessage().toString());
		} catch (Exception e) {
			Timber.e(e.getMessage().toString());
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}

		return null;
	}

	// Fetching Recent Videos
	public static RecentVideoResponse getRecentVideos(int limit, int skip)
			throws ConnectTimeoutException {
		URL url = null;
		HttpURLConnection urlConnection = null;
		try {
			// Same query layout as the other paged lists: token, then limit and skip as decimals.
			url = new URL(EndpointManager.RECENT_VIDEOS + "?q-it-token="
					+ Cache.token + "&limit=" + String.valueOf(limit)
					+ "&skip=" + String.valueOf(skip));
			Timber.i(url.getPath());
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}
		try {
			if (url.getProtocol().toLowerCase().equals("https")) {
				installDefaultTlsSocketFactory();
				HttpsURLConnection https = (HttpsURLConnection) url
						.openConnection();
				https.setHostnameVerifier(DEFAULT_HOSTNAME_VERIFIER);
				urlConnection = https;
			} else {
				urlConnection = (HttpURLConnection) url.openConnection();
			}
			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("GET");
			urlConnection.setConnectTimeout(30000);
			// connect() is explicit because no body is written.
			urlConnection.connect();
		} catch (Exception e) {
			Timber.e(e.getMessage().toString());
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			return null;
		}
		// Both IOException and any other Exception from this block are logged, and the method
		// returns null after disconnecting.
		try {
			// Getting the Status code
			int statusCode = urlConnection.getResponseCode();
			Timber.i("RECENT VIDEOS STATUS CODE: " + statusCode);
			if (statusCode == 200) { // Success Response ###########
				InputStream is = null;
				try {
					is = urlConnection.getInputStream();
				} catch (IOException e) {
					Timber.e("IOException" + e);
				}
				String data = convertStreamToString(is);

				// Wrapping Response to Gson
				Gson gson = new Gson();
				JsonReader reader = new JsonReader(new StringReader(data));
				reader.setLenient(true);
				return gson.fromJson(reader,
						RecentVideoResponse.class);
			} else {
				return null;
			}
		} catch (IOException ioe) {
			Timber.e(ioe.getMessage().toString());
		} catch (Exception e) {
			Timber.e(e.getMessage().toString());
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return null;
	}

	// Facebook Login
	public static BaseUser afterFacebookCall(String id, String email,
			String accessToken) throws ConnectTimeoutException {
		try {

			// 4 * 60 * 1000 = 240000 ms, four minutes for both connecting and reading, far longer
			// than the 30 s used by the other calls.
			HttpParams httpParemeter = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParemeter,
					4 * 60 * 1000);
			HttpConnectionParams.setSoTimeout(httpParemeter, 4 * 60 * 1000); // **Time
																				// out**
			HttpClient httpClient = new DefaultHttpClient(httpParemeter);
			// If sslClient fails and returns null, execute throws NullPointerException, which the
			// dedicated catch below logs before returning null.
			httpClient = sslClient(httpClient);
			HttpPost httpPost = new HttpPost(EndpointManager.FACEBOOK_LOGIN);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("facebookId", id));
			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("accessToken", accessToken));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// execute blocks until the response headers arrive.
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int statusCode = httpResponse.getStatusLine().getStatusCode();

			Timber.i("facebook login status code : " + String.valueOf(statusCode));

			// Both 200 and 500 bodies are parsed as BaseUser, so the caller gets the server's
			// fields either way; other statuses fall through to the final null.
			if (statusCode == 200 || statusCode == 500) {
				InputStream is = null;
				try {
					is = httpResponse.getEntity().getContent();
				} catch (IOException e) {
					Timber.e("IOException" + e);
				}
				String data = convertStreamToString(is);
				// Logs the raw body, through android Log with TAG rather than Timber.
				Log.i(TAG, "DATA :" + data);

				// Wrapping Response to Gson
				Gson gson = new Gson();
				JsonReader reader = new JsonReader(new StringReader(data));
				reader.setLenient(true);
				// Gson returns null for an empty body, so an empty 200 reply also yields null.
				BaseUser baseUser = gson.fromJson(reader, BaseUser.class);
				if (baseUser != null) {
					return baseUser;
				} else {
					return null;
				}
			}
		} catch (UnsupportedEncodingException e) {
			Timber.e(e.getMessage().toString());
		} catch (ClientProtocolException e) {
			Timber.e(e.getMessage().toString());
		} catch (IOException e) {
			Timber.e(e.getMessage().toString());
		} catch (NullPointerException e) {
			Timber.e(e.getMessage().toString());
		} catch (Exception e) {
			Timber.e(e.getMessage().toString());
		}
		return null;
	}

	// Login With Google
	public static BaseUser loginWithGoogle(String id, String email,
			String accessToken, String name) throws ConnectTimeoutException {
		try {
			HttpParams httpParemeter = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParemeter,
					4 * 60 * 1000);
			HttpConnectionParams.setSoTimeout(httpParemeter, 4 * 60 * 1000); // **Time
																				// out**
			HttpClient httpClient = new DefaultHttpClient(httpParemeter);
			// Same TLS client setup as afterFacebookCall, with the same four-minute connect and
			// read timeouts.
			httpClient = sslClient(httpClient);
			HttpPost httpPost = new HttpPost(EndpointManager.GOOGLE_LOGIN);
			// The id, email and name are logged; the access token is not.
			Timber.i("GOOGLE ID : " + id);
			Timber.i("EMAIL : " + email);
			Timber.i("NAME : " + name);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			// Unlike afterFacebookCall, this call also sends name, in a four-field form body.
			nameValuePairs.add(new BasicNameValuePair("googleId", id));
			nameValuePairs.add(new BasicNameValuePair("email", email));
			nameValuePairs.add(new BasicNameValuePair("name", name));
			nameValuePairs.add(new BasicNameValuePair("accessToken", accessToken));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int statusCode = httpResponse.getStatusLine().getStatusCode();

			Timber.i("Login With Google Status Code" + statusCode);

			// Both 200 and 500 bodies are turned into BaseUser; any other status returns null at
			// the end.
			if (statusCode == 200 || statusCode == 500) {
				InputStream is = null;
				try {
					is = httpResponse.getEntity().getContent();
				} catch (IOException e) {
					Timber.e("IOException" + e);
				}
				String data = convertStreamToString(is);

				// Wrapping Response to Gson
				Gson gson = new Gson();
				JsonReader reader = new JsonReader(new StringReader(data));
				reader.setLenient(true);
				BaseUser baseUser = gson.fromJson(reader, BaseUser.class);
				if (baseUser != null) {
					return baseUser;
				} else {
					return null;
				}
			}
		} catch (UnsupportedEncodingException e) {
			Timber.e(e.getMessage().toString());
		} catch (ClientProtocolException e) {
			Timber.e(e.getMessage().toString());
		} catch (IOException e) {
			Timber.e(e.getMessage().toString());
		} catch (NullPointerException e) {
			Timber.e(e.getMessage().toString());
		} catch (Exception e) {
			Timber.e(e.getMessage().toString());
		}
		return null;
	}

	// Converting Response Stream into the String
	public static String convertStreamToString(InputStream is) {
		// Decodes with the platform default charset (UTF-8 on Android) through a 100-char buffer.
		// A null stream makes the InputStreamReader constructor throw NullPointerException before
		// the try, so the exception leaves this method.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is), 100);
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			// readLine strips each line ending and a "\n" is appended, so "a\r\nb" becomes
			// "a\nb\n"; an empty stream gives "".
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e1) {
			Timber.e(e1.getMessage().toString());
		} catch (NullPointerException ne) {
			Timber.e(ne.getMessage().toString());
		} catch (OutOfMemoryError oome) {
			// Catching OutOfMemoryError returns whatever was read before memory ran out.
			Timber.e(oome.getMessage().toString());
		} finally {
			// Closes the caller's stream on every path, so callers must not read it again.
			try {
				is.close();
			} catch (IOException e) {
				Timber.e(e.getMessage().toString());
			}
		}
		return sb.toString();
	}

	// Building the URL-encoded form parameters
	public static String getQuery(List<NameValuePair> params)
			throws UnsupportedEncodingException {
		// Pairs are joined with "&" in list order: [("email","a b@c"),("isDevice","yes")] becomes
		// "email=a+b%40c&isDevice=yes". An empty list gives "", and a null name or value makes
		// URLEncoder throw NullPointerException.
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (NameValuePair pair : params) {
			// The flag puts "&" only between pairs, never before the first one.
			if (first)
				first = false;
			else
				result.append("&");

			result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
		}

		return result.toString();
	}

	public static String getVimeoVideoUrl(String videoId)
			throws ConnectTimeoutException {
		URL url = null;
		HttpURLConnection urlConnection = null;
		try {
			// The host comes from the qit.vimeoHost system property, falling back to the built-in
			// player host; videoId is inserted into the path without encoding.
			url = new URL(System.getProperty("qit.vimeoHost", "https://player.vimeo.com") + "/v2/video/" + videoId
					+ "/config");
			Timber.i(url.toString());
		} catch (MalformedURLException e2) {
			e2.printStackTrace();
		}

		try {
			// Opened without the per-connection verifier used elsewhere, but any default socket
			// factory installed earlier by installDefaultTlsSocketFactory still applies, since that setting is
			// process-wide.
			urlConnection = (HttpURLConnection) url.openConnection();

			urlConnection.setDoInput(true);
			urlConnection.setRequestMethod("GET");
			urlConnection.setConnectTimeout(30000);
			urlConnection.connect();
		} catch (Exception e) {
			Timber.e(e.getMessage().toString());
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
			return null;
		}
		try {
			// Getting the Status code
			int statusCode = urlConnection.getResponseCode();
			String videoUrl = null;
			Timber.i("VIMEO VIDEOS STATUS CODE: " + statusCode);
			// A 403 returns the literal string "forbidden" rather than null, so callers can tell a
			// blocked video apart from other failures, which give null.
			if (statusCode == 403) {
				videoUrl = "forbidden";
				return videoUrl;
			} else if (statusCode == 200) { // Success Response ###########
				InputStream is = null;
				try {
					is = urlConnection.getInputStream();
				} catch (IOException e) {
					Timber.e(e.getMessage().toString());
				}
				String data = convertStreamToString(is);

				// Walks request.files.h264.sd.url; a missing key or a non-JSON body throws
				// JSONException, which the generic catch below turns into null.
				JSONObject parent = new JSONObject(data);
				JSONObject request = parent.getJSONObject("request");
				JSONObject files = request.getJSONObject("files");
				JSONObject h264 = files.getJSONObject("h264");
				JSONObject sd = h264.getJSONObject("sd");

				videoUrl = sd.getString("url");
				Timber.i(videoUrl);
				return videoUrl;
			} else {
				return null;
			}

		} catch (IOException ioe) {
			Timber.e(ioe.getMessage().toString());
		} catch (Exception e) {
			Timber.e(e.getMessage().toString());
		} finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return null;
	}

	// Installs a TLS socket factory that validates certificates against the
	// platform's default trust store
	private static void installDefaultTlsSocketFactory() {
		// Passing null key and trust managers to init selects the platform defaults. The factory
		// replaces HttpsURLConnection's default for every later connection in the process, which
		// is why it runs before each https open.
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new SecureRandom());
			HttpsURLConnection
					.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			// On failure the previous default factory stays in place, and the caller goes on to
			// open its connection.
			e.printStackTrace();
		}
	}

	/**
	 * Builds a new client that reuses the given client's connection manager and parameters, after
	 * registering https on port 443 with a socket factory built on a default TLS context. Returns
	 * null on any failure, and callers then hit the NullPointerException handled in their catch
	 * blocks.
	 */
	private static HttpClient sslClient(HttpClient client) {
		try {
			// Default trust managers validate against the platform trust store
			SSLContext ctx = SSLContext.getInstance("TLS");
			// Three nulls select the default key managers, the default trust managers and the
			// default SecureRandom.
			ctx.init(null, null, null);

			SSLSocketFactory ssf = new CustomSSLSocketFactory(ctx);
			// The browser-compatible verifier checks that the certificate's name matches the host,
			// with wildcard certificates also allowed to cover deeper subdomains.
			ssf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			ClientConnectionManager ccm = client.getConnectionManager();
			SchemeRegistry sr = ccm.getSchemeRegistry();
			// Registering on the shared scheme registry changes https handling for the connection
			// manager passed in as well as for the returned client.
			sr.register(new Scheme("https", ssf, 443));
			return new DefaultHttpClient(ccm, client.getParams());
		} catch (Exception ex) {
			return null;
		}
	}
}
