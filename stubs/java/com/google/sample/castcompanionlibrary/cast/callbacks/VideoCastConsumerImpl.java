// Stand-in for the Cast Companion Library (not served): a consumer that ignores every callback, to extend.
package com.google.sample.castcompanionlibrary.cast.callbacks;

import android.support.v7.media.MediaRouter;

import com.google.android.gms.cast.ApplicationMetadata;

/**
 * Gives all ten IVideoCastConsumer callbacks empty bodies; a subclass overrides only those it
 * handles.
 */
public class VideoCastConsumerImpl implements IVideoCastConsumer {

	@Override
	public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
	}

	@Override
	public void onConnected() {
	}

	@Override
	public void onApplicationConnected(ApplicationMetadata appMetadata, String sessionId, boolean wasLaunched) {
	}

	@Override
	public void onApplicationDisconnected(int errorCode) {
	}

	@Override
	public void onDisconnected() {
	}

	@Override
	public void onConnectionSuspended(int cause) {
	}

	@Override
	public void onConnectivityRecovered() {
	}

	@Override
	public void onFailed(int resourceId, int statusCode) {
	}

	@Override
	public void onRemoteMediaPlayerStatusUpdated() {
	}

	@Override
	public void onRemoteMediaPlayerMetadataUpdated() {
	}
}
