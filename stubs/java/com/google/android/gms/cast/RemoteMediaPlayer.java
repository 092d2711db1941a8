// Stand-in for Google Play services' Cast API (not served): the media player of a Cast device. There is
// no real device here: this object is the device's player, a small state machine (loaded media, player
// state, idle reason, stream position and duration). While playing, the position advances with
// SystemClock.elapsedRealtime(), and once a duration is known the player goes idle (finished) at its end.
// Every change is reported to the status / metadata listeners (the Cast manager stand-in).
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class RemoteMediaPlayer {

	public interface OnStatusUpdatedListener {
		void onStatusUpdated();
	}

	public interface OnMetadataUpdatedListener {
		void onMetadataUpdated();
	}

	private MediaInfo mediaInfo;
	private int playerState = MediaStatus.PLAYER_STATE_IDLE;
	private int idleReason = MediaStatus.IDLE_REASON_NONE;
	private long position;
	private long positionTakenAt;
	private long duration;

	private OnStatusUpdatedListener statusListener;
	private OnMetadataUpdatedListener metadataListener;

	private Handler handler;
	private final Runnable endOfStream = new Runnable() {
		@Override
		public void run() {
			if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
				setStatus(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED, duration);
			}
		}
	};

	public RemoteMediaPlayer() {
	}

	public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
		statusListener = listener;
	}

	public void setOnMetadataUpdatedListener(OnMetadataUpdatedListener listener) {
		metadataListener = listener;
	}

	public MediaStatus getMediaStatus() {
		return new MediaStatus(playerState, idleReason);
	}

	public MediaInfo getMediaInfo() {
		return mediaInfo;
	}

	/** Position in ms, counting the time played since the last change. */
	public long getApproximateStreamPosition() {
		if (mediaInfo == null) {
			return 0;
		}
		long pos = position;
		if (playerState == MediaStatus.PLAYER_STATE_PLAYING) {
			pos += SystemClock.elapsedRealtime() - positionTakenAt;
		}
		if (duration > 0 && pos > duration) {
			pos = duration;
		}
		return pos;
	}

	/** Duration in ms of the loaded stream, 0 while unknown. */
	public long getStreamDuration() {
		return mediaInfo == null ? 0 : duration;
	}

	/** Loads a media item, playing from the position (ms) or paused there. */
	public void load(MediaInfo info, boolean autoplay, long positionMs) {
		boolean sameMedia = mediaInfo != null && info != null
				&& mediaInfo.getContentId().equals(info.getContentId());
		mediaInfo = info;
		if (!sameMedia) {
			duration = 0;
		}
		if (metadataListener != null) {
			metadataListener.onMetadataUpdated();
		}
		setStatus(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED,
				MediaStatus.IDLE_REASON_NONE, positionMs);
	}

	public void play() {
		if (mediaInfo != null) {
			setStatus(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE,
					getApproximateStreamPosition());
		}
	}

	public void pause() {
		if (mediaInfo != null) {
			setStatus(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE,
					getApproximateStreamPosition());
		}
	}

	public void stop() {
		if (mediaInfo != null) {
			setStatus(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_CANCELED,
					getApproximateStreamPosition());
		}
	}

	public void seek(long positionMs) {
		if (mediaInfo != null) {
			setStatus(playerState, idleReason, positionMs);
		}
	}

	/** Sets the stream's duration (ms), as the device learns it from the stream. */
	public void setStreamDuration(long durationMs) {
		duration = Math.max(0, durationMs);
		scheduleEndOfStream();
	}

	/**
	 * Sets the player's state, idle reason and position (ms), as the device reports them, and tells
	 * the status listener.
	 */
	public void setStatus(int playerState, int idleReason, long positionMs) {
		this.playerState = playerState;
		this.idleReason = idleReason;
		this.position = Math.max(0, positionMs);
		this.positionTakenAt = SystemClock.elapsedRealtime();
		scheduleEndOfStream();
		if (statusListener != null) {
			statusListener.onStatusUpdated();
		}
	}

	/** Drops the loaded media without telling anyone (the session on the device ended). */
	public void reset() {
		mediaInfo = null;
		playerState = MediaStatus.PLAYER_STATE_IDLE;
		idleReason = MediaStatus.IDLE_REASON_NONE;
		position = 0;
		duration = 0;
		scheduleEndOfStream();
	}

	private void scheduleEndOfStream() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		handler.removeCallbacks(endOfStream);
		if (playerState == MediaStatus.PLAYER_STATE_PLAYING && mediaInfo != null && duration > 0) {
			handler.postDelayed(endOfStream, Math.max(0, duration - getApproximateStreamPosition()));
		}
	}
}
