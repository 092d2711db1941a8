package com.bralanix.utilities;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Helper util class to check the network connection.
 * 
 */
public class NetworkUtility {

	/** References to connectivity manager. */
	private ConnectivityManager connectivityManager = null;

	/** References to the active network info. */
	private NetworkInfo networkInfo = null;

	/** A shared instance of this class. */
	private static NetworkUtility instance;

	/** The application context. */
	private Context appContext;

	/** To get the current network type. */
	int networkType = -1;

	/**
	 * Constructor for this class.
	 * 
	 * @param context
	 *            The application context.
	 */
	public NetworkUtility(Context context) {
		// The context is kept for the whole life of this object, not only for one call.
		appContext = context;
	}

	/**
	 * Gets the shared instance of this class.
	 * 
	 * @param context
	 *            Context of the calling activity. Expecting a singleton type of
	 *            activity without getApplicationContext() condition.
	 * @return A shared instance of this network utility.
	 */
	public static NetworkUtility getInstance(Context context) {
		if (instance == null) {
			// Only the first caller's application context is stored. Later calls return the same
			// instance and ignore their argument.
			instance = new NetworkUtility(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Checks the connectivity of the network of the device.
	 * 
	 * @return True, if the network is available, else false.
	 */
	public boolean isNetworkAvailable() {
		// The manager and network info are fetched again on every call, so the answer reflects the
		// network at call time.
		connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		networkInfo = connectivityManager.getActiveNetworkInfo();
		networkType = null == networkInfo ? -1 : networkInfo.getType();

		if (null == networkInfo) {
			return false;
		} else {
			NetworkInfo.State state = networkInfo.getState();

			// Verify if the network is connected or connecting.
			if ((NetworkInfo.State.CONNECTED == state) || (NetworkInfo.State.CONNECTING == state)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * Check whether if the current network type is WiFi.
	 * 
	 * @return True if the current network is WiFi. False otherwise
	 */
	public boolean isWIFI() {
		return isNetworkAvailable() && networkType == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * Check whether if the current network type is Mobile data.
	 * 
	 * @return True if the current network is Mobile data. False otherwise
	 */
	public boolean isMobile() {
		return isNetworkAvailable() && networkType == ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * Checks if the device is connected to fast connection such as WiFi, 3G
	 * or EVDO.
	 * 
	 * @param context
	 *            The required application context.
	 * @return True if the device is connected to a fast connection and false
	 *         otherwise.
	 */
	public boolean isConnectedFast(Context context) {

		connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		networkInfo = connectivityManager.getActiveNetworkInfo();

		// The check short-circuits, so a null network info never reaches getType().
		return (networkInfo != null && networkInfo.isConnected() && isConnectionFast(networkInfo.getType(), networkInfo
				.getSubtype()));
	}

	/**
	 * Checks the connection speed.
	 * 
	 * @param type
	 *            The network type
	 * @param subType
	 *            The network subtype.
	 * @return True if the connection is fast else false.
	 */
	public static boolean isConnectionFast(int type, int subType) {

		// Wi-Fi counts as fast whatever its subtype. Any type other than Wi-Fi or mobile returns
		// false.
		if (type == ConnectivityManager.TYPE_WIFI) {

			return true;
		} else if (type == ConnectivityManager.TYPE_MOBILE) {

			// Only the 3G-family subtypes listed return true. Any subtype not listed here,
			// including newer ones such as LTE, falls to default and counts as slow.
			switch (subType) {

			/** Network is 3G type. */
			case TelephonyManager.NETWORK_TYPE_UMTS:
				return true;

				/** Network is EVDO type. */
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				return true;

				/** Network is EVDO A type. */
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				return true;

				/** Network is HSDPA type. */
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				return true;

				/** Network is HSUPA type. */
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				return true;

				/** Network is HSPA type. */
			case TelephonyManager.NETWORK_TYPE_HSPA:
				return true;

				/** Network is 2G type. */
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return false;

				/** Network is 2G type. */
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return false;

				/** Network is 2G type. */
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return false;

				/** Network is 2G type. */
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				return false;

				/** Network is 2G type. */
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return false;

				/** Unknown. */
			default:
				return false;
			}
		} else {
			return false;
		}
	}

}
