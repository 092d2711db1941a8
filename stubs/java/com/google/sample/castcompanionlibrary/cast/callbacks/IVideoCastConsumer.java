// Stand-in for the Cast Companion Library (not served): what a screen hears from the Cast manager.
package com.google.sample.castcompanionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;

public interface IVideoCastConsumer {

	/** A Cast device was found on the network. */
	void onCastDeviceDetected(MediaRouter.RouteInfo info);

	/** A device is connected. */
	void onConnected();

	/** The receiver application runs on the connected device. */
	void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched);

	/** The receiver application stopped on the device. */
	void onApplicationDisconnected(int errorCode);

	/** The device is disconnected. */
	void onDisconnected();

	/** The connection is suspended for now (cause: 1 service disconnected, 2 network lost). */
	void onConnectionSuspended(int cause);

	/** A suspended connection is back. */
	void onConnectivityRecovered();

	/** Something failed (a message resource id and a status code). */
	void onFailed(int resourceId, int statusCode);

	/** The remote player's state or position changed. */
	void onRemoteMediaPlayerStatusUpdated();

	/** The remote player loaded other media. */
	void onRemoteMediaPlayerMetadataUpdated();
}
