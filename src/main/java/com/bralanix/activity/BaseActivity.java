/*
 * Base activity that ties each screen to a shared Cast manager and reports how far a cast video
 * got. onCreate opens a private preferences file and builds one anonymous consumer. onResume
 * fetches the manager again, registers that consumer and raises the UI counter, and onPause undoes
 * both in reverse order. When the remote player pauses or goes idle, or the session disconnects,
 * the consumer reads the video and viewlist ids stored in preferences and, if both exist, sends
 * the position in seconds through Utility.sendPlayedTime. Idle and disconnect then clear the ids
 * and set Cache.videoPlayFlag. While a session is connected, volume keys go to the Cast device.
 */
package com.bralanix.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.media.MediaRouter;
import android.view.KeyEvent;

import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.bralanix.R;
import com.bralanix.utilities.Cache;
import com.bralanix.utilities.Utility;

import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class BaseActivity extends ActionBarActivity {
	private VideoCastManager castManager;
	private IVideoCastConsumer castConsumer;
	/**
	 * Set when any Cast route is detected and never cleared in this class; exposed through
	 * isCastIconVisible.
	 */
	private boolean isCastDeviceFound;
	/**
	 * Holds the current video under key "id" and its viewlist under "viewlistId"; progress is
	 * reported only while both are set.
	 */
	private SharedPreferences sharedPref;

	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Any code that writes the ids must use this same file name, or the reads in the consumer
		// find null and nothing is sent.
		sharedPref = getSharedPreferences("com.bralanix.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
		initCastSupport();
	}

	private void initCastSupport() {
		Timber.d("initCastSupport called.");
		castManager = QitApp.getCastManager(this);
		castManager.reconnectSessionIfPossible(this, true);
		// The consumer is built once here but receives events only between onResume and onPause,
		// where it is added and removed.
		castConsumer = new VideoCastConsumerImpl() {
			@Override
			public void onFailed(int resourceId, int statusCode) {
				Utility.showToast(context, getString(R.string.error_msg_failed_to_connect));
			}

			@Override
			public void onConnectionSuspended(int cause) {
				Timber.d("onConnectionSuspended called.");
				// 2: network lost, 1: service disconnected
				if (cause == 2) {
					Utility.showToast(context, getString(R.string.error_msg_no_internet));
				} else if (cause == 1) {
					Utility.showToast(context, getString(R.string.error_msg_connection_suspended));
				} else {
					Utility.showToast(context, getString(R.string.error_msg_connection_suspended));
				}
			}

			@Override
			public void onConnectivityRecovered() {
				Timber.d("onConnectivityRecovered called.");
			}

			@Override
			public void onCastDeviceDetected(final MediaRouter.RouteInfo info) {
				Timber.d("onCastDeviceDetected called.");
				isCastDeviceFound = true;

			}

			@Override
			public void onConnected() {
				super.onConnected();
				Timber.d("onConnected called.");

			}

			@Override
			public void onRemoteMediaPlayerMetadataUpdated() {
				super.onRemoteMediaPlayerMetadataUpdated();
				Timber.d("onRemoteMediaPlayerMetadataUpdated called.");
				
			}

			@Override
			public void onRemoteMediaPlayerStatusUpdated() {
				super.onRemoteMediaPlayerStatusUpdated();
				Timber.d("onRemoteMediaPlayerStatusUpdated called.");
				// Paused updates do not clear the stored ids, so each later status update in the
				// paused state sends the position again.
				RemoteMediaPlayer remoteMediaPlayer = castManager.getRemoteMediaPlayer();
				MediaStatus mediaStatus = remoteMediaPlayer.getMediaStatus();
				switch (mediaStatus.getPlayerState()) {
				case MediaStatus.PLAYER_STATE_PLAYING:
					Timber.d("Video is Playing");
					
					break;
				case MediaStatus.PLAYER_STATE_PAUSED:
					// Milliseconds are truncated to whole seconds, so 90500 ms becomes 90; a pause
					// within the first second gives 0 and sends nothing.
					long playTime = TimeUnit.MILLISECONDS.toSeconds(remoteMediaPlayer.getApproximateStreamPosition());
					String pViewlistId = sharedPref.getString("viewlistId", null);
					String pVideoId = sharedPref.getString("id", null);
					if (playTime > 0 && pViewlistId != null && pVideoId != null) {
						Timber.d("Video Pause at : " + playTime);
						Timber.d("Viewlist id in pref : " + pVideoId);
						Timber.d("Video id in pref : " + pViewlistId);
						Utility.sendPlayedTime(pVideoId, pViewlistId, String.valueOf(playTime));
					}
					break;
				case MediaStatus.PLAYER_STATE_IDLE:
					// On idle the full stream duration, not the current position, is reported; a
					// 600000 ms stream sends "600". Clearing the ids afterwards makes a second
					// idle update send nothing.
					long finishTime = TimeUnit.MILLISECONDS.toSeconds(remoteMediaPlayer.getStreamDuration());
					Timber.d("Video play finished.");
					Timber.d("Video Finished at : " + finishTime);
					Timber.d("Viewlist id in pref : " + sharedPref.getString("viewlistId", null));
					Timber.d("Video id in pref : " + sharedPref.getString("id", null));
					String vViewlistId = sharedPref.getString("viewlistId", null);
					String vVideoId = sharedPref.getString("id", null);
					if (vViewlistId != null && vVideoId != null) {
						Utility.sendPlayedTime(vVideoId, vViewlistId, String.valueOf(finishTime));
						clearVideoPref();
						Cache.videoPlayFlag = true;
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onDisconnected() {
				try {
					// getCurrentMediaPosition can throw when the connection is already gone; both
					// exceptions are caught with empty blocks, so nothing is sent in that case.
					long stopTime = TimeUnit.MILLISECONDS.toSeconds(castManager.getCurrentMediaPosition());
					String dViewlistId = sharedPref.getString("viewlistId", null);
					String dVideoId = sharedPref.getString("id", null);
					if (stopTime > 0 && dViewlistId != null && dVideoId != null) {
						Timber.d("VideoPlayActivity : Stopped at : " + stopTime);
						Timber.d("Viewlist id in pref : " + sharedPref.getString("viewlistId", ""));
						Timber.d("Video id in pref : " + sharedPref.getString("id",""));
						Utility.sendPlayedTime(sharedPref.getString("id", ""),
								sharedPref.getString("viewlistId", ""), String.valueOf(stopTime));
						clearVideoPref();
						Cache.videoPlayFlag = true;

					}
				} catch (TransientNetworkDisconnectionException e) {
				} catch (NoConnectionException e) {
				}
			}
		};

	}

	/**
	 * Removing both keys means later pause, idle or disconnect events find null ids and send
	 * nothing until new ids are stored.
	 */
	public void clearVideoPref() {
		sharedPref.edit().remove("id").apply();
		sharedPref.edit().remove("viewlistId").apply();
	}

	@Override
	protected void onResume() {
		super.onResume();
		castManager = QitApp.getCastManager(this);
		if (castManager != null) {
			castManager.addVideoCastConsumer(castConsumer);
			// Each increment here is matched by the decrement in onPause, which keeps the
			// manager's count of visible screens balanced across pause and resume.
			castManager.incrementUiCounter();
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (castManager != null) {
			castManager.decrementUiCounter();
			castManager.removeVideoCastConsumer(castConsumer);
		}
	}

	public VideoCastManager getVideoCastManager() {
		return castManager;
	}

	public boolean isCastIconVisible() {
		return isCastDeviceFound;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// handle Cast volume
		// The back key is handled here and consumed, so the default handling doesn't go back a second
		// time when the key is released.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		// With no connected session, every key except back falls through to default handling, so
		// the volume keys change the local volume.
		if (!castManager.isConnected()) {
			return super.onKeyDown(keyCode, event);
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// Volume down passes the negated increment, so a single method both raises and lowers
			// the Cast volume.
			changeVolume(QitApp.VOLUME_INCREMENT);
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			changeVolume(-QitApp.VOLUME_INCREMENT);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private void changeVolume(double volumeIncrement) {
		if (castManager != null) {
			try {
				castManager.incrementVolume(volumeIncrement);
			} catch (Exception e) {
				Timber.e("onVolumeChange() Failed to change volume");
			}
		}
	}

}
