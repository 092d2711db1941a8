// Stand-in for the Cast Companion Library's remote playback screen (not served). A plain Activity, its
// views built in code: the media title, the remote player's state and a play/pause button that acts
// through the VideoCastManager. Extras: "media" (a Bundle from Utils.fromMediaInfo), "startPoint" (ms,
// int) and "shouldStart" (boolean). It loads the media on the connected device unless the device
// already has it and shouldStart is false; it closes when no device is connected, on disconnect and
// when the remote player goes idle.
package com.google.sample.castcompanionlibrary.cast.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.utils.Utils;

public class VideoCastControllerActivity extends Activity {

	private VideoCastManager castManager;
	private IVideoCastConsumer castConsumer;
	private MediaInfo mediaInfo;
	private TextView titleView;
	private TextView statusView;
	private Button playPauseButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		castManager = VideoCastManager.getInstance();
		Bundle extras = getIntent().getExtras();
		mediaInfo = extras == null ? null : Utils.toMediaInfo(extras.getBundle("media"));
		int startPoint = extras == null ? 0 : extras.getInt("startPoint", 0);
		boolean shouldStart = extras != null && extras.getBoolean("shouldStart", false);

		buildViews();

		if (castManager == null || !castManager.isConnected() || mediaInfo == null) {
			finish();
			return;
		}

		castConsumer = new VideoCastConsumerImpl() {
			@Override
			public void onRemoteMediaPlayerStatusUpdated() {
				if (castManager.getPlaybackStatus() == MediaStatus.PLAYER_STATE_IDLE
						&& castManager.getIdleReason() != MediaStatus.IDLE_REASON_NONE) {
					finish();
				} else {
					showStatus();
				}
			}

			@Override
			public void onDisconnected() {
				finish();
			}

			@Override
			public void onApplicationDisconnected(int errorCode) {
				finish();
			}
		};

		try {
			MediaInfo remote = castManager.getRemoteMediaInformation();
			boolean loaded = remote != null && remote.getContentId().equals(mediaInfo.getContentId());
			if (shouldStart || !loaded) {
				castManager.loadMedia(mediaInfo, shouldStart, startPoint);
			}
		} catch (TransientNetworkDisconnectionException e) {
			statusView.setText("Connection suspended");
		} catch (NoConnectionException e) {
			finish();
			return;
		}
		showStatus();
	}

	/**
	 * The screen here is built in code with only a title, a status line and a play/pause button;
	 * the library's controller screen inflates its own layout, which also has a seek bar with the
	 * stream's position and duration.
	 */
	private void buildViews() {
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);

		titleView = new TextView(this);
		titleView.setId(View.generateViewId());
		titleView.setGravity(Gravity.CENTER);
		MediaMetadata metadata = mediaInfo == null ? null : mediaInfo.getMetadata();
		String title = metadata == null ? null : metadata.getString(MediaMetadata.KEY_TITLE);
		titleView.setText(title == null ? "" : title);
		root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		statusView = new TextView(this);
		statusView.setId(View.generateViewId());
		statusView.setGravity(Gravity.CENTER);
		root.addView(statusView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		playPauseButton = new Button(this);
		playPauseButton.setId(View.generateViewId());
		playPauseButton.setText("Pause");
		playPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				togglePlayback();
			}
		});
		root.addView(playPauseButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		setContentView(root);
	}

	private void togglePlayback() {
		try {
			castManager.togglePlayback();
		} catch (TransientNetworkDisconnectionException e) {
			statusView.setText("Connection suspended");
		} catch (NoConnectionException e) {
			finish();
		}
	}

	private void showStatus() {
		int state = castManager.getPlaybackStatus();
		switch (state) {
		case MediaStatus.PLAYER_STATE_PLAYING:
			statusView.setText("Playing");
			playPauseButton.setText("Pause");
			break;
		case MediaStatus.PLAYER_STATE_BUFFERING:
			statusView.setText("Loading");
			playPauseButton.setText("Pause");
			break;
		case MediaStatus.PLAYER_STATE_PAUSED:
			statusView.setText("Paused");
			playPauseButton.setText("Play");
			break;
		default:
			statusView.setText("Idle");
			playPauseButton.setText("Play");
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (castManager != null && castConsumer != null) {
			castManager.addVideoCastConsumer(castConsumer);
			castManager.incrementUiCounter();
			if (!castManager.isConnected() && !isFinishing()) {
				finish();
			} else {
				showStatus();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (castManager != null && castConsumer != null) {
			castManager.decrementUiCounter();
			castManager.removeVideoCastConsumer(castConsumer);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (castManager != null && castManager.isConnected()
				&& (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
			try {
				castManager.incrementVolume(keyCode == KeyEvent.KEYCODE_VOLUME_UP ? 0.05 : -0.05);
			} catch (TransientNetworkDisconnectionException e) {
				statusView.setText("Connection suspended");
			} catch (NoConnectionException e) {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public TextView getTitleView() {
		return titleView;
	}

	public TextView getStatusView() {
		return statusView;
	}
}
