/*
 * Tests NetworkUtility's checks against Robolectric's shadow connectivity service.
 * isConnectionFast depends only on the network type and the mobile subtype. The instance methods
 * read whatever active network the test sets, so availability, speed and wifi-or-mobile all change
 * with it. A null active network is neither available nor fast.
 */
package com.bralanix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.bralanix.utilities.NetworkUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The network checks behind the no-network alerts and the YouTube quality choice. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	@Test
	public void wifiAnd3gAreFastOtherMobileAndOtherTypesAreNot() {
		// Wifi is fast whatever the subtype, here unknown.
		assertTrue(NetworkUtility.isConnectionFast(ConnectivityManager.TYPE_WIFI, TelephonyManager.NETWORK_TYPE_UNKNOWN));
		int[] fast = { TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_EVDO_A,
				TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA };
		for (int subtype : fast) {
			assertTrue("subtype " + subtype, NetworkUtility.isConnectionFast(ConnectivityManager.TYPE_MOBILE, subtype));
		}
		// LTE is among the slow subtypes: for mobile, only the listed 3G family counts as fast.
		int[] slow = { TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA,
				TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN, TelephonyManager.NETWORK_TYPE_LTE };
		for (int subtype : slow) {
			assertFalse("subtype " + subtype, NetworkUtility.isConnectionFast(ConnectivityManager.TYPE_MOBILE, subtype));
		}
		// Ethernet is not fast, even with subtype 0.
		assertFalse(NetworkUtility.isConnectionFast(ConnectivityManager.TYPE_ETHERNET, 0));
	}

	private static void active(ConnectivityManager cm, NetworkInfo.DetailedState detailed, NetworkInfo.State state) {
		// Every network set here is wifi with subtype 0, marked available, with the given detailed
		// and coarse states.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state));
	}

	@Test
	public void availabilityAndSpeedFollowTheActiveNetwork() {
		Context app = RuntimeEnvironment.getApplication();
		NetworkUtility network = new NetworkUtility(app);
		ConnectivityManager cm = TestServer.connectivity();
		active(cm, NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
		assertTrue(network.isNetworkAvailable());
		assertTrue(network.isConnectedFast(app));
		// A connecting network counts as available but not as fast, so it passes the no-network
		// check.
		active(cm, NetworkInfo.DetailedState.CONNECTING, NetworkInfo.State.CONNECTING);
		assertTrue(network.isNetworkAvailable());
		assertFalse(network.isConnectedFast(app));
		active(cm, NetworkInfo.DetailedState.DISCONNECTED, NetworkInfo.State.DISCONNECTED);
		assertFalse(network.isNetworkAvailable());
		// With no active network at all, both checks answer false rather than failing.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(network.isNetworkAvailable());
		assertFalse(network.isConnectedFast(app));
	}

	@Test
	public void wifiOrMobileIsTheTypeOfTheActiveNetwork() {
		NetworkUtility network = new NetworkUtility(RuntimeEnvironment.getApplication());
		ConnectivityManager cm = TestServer.connectivity();
		active(cm, NetworkInfo.DetailedState.CONNECTED, NetworkInfo.State.CONNECTED);
		assertTrue(network.isWIFI());
		assertFalse(network.isMobile());
		// For a connected mobile LTE network the type alone decides, so isMobile holds even though
		// LTE is slow.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
		assertTrue(network.isMobile());
		assertFalse(network.isWIFI());
	}
}
