/*
 * Plays one video described by the launching intent's extras, either in a local MediaPlayer
 * drawing onto a SurfaceView or on a connected Cast device through the cast companion library. On
 * first resume, UrlLoadingTask turns a Vimeo or YouTube source id into a stream URL in the
 * background. Its onPostExecute then builds a MediaInfo and either opens
 * VideoCastControllerActivity or calls playVideoFromUrl, whose asynchronous prepare ends in
 * onPrepared, where playback starts. Shared preferences hold the "id" and "viewlistId" of the last
 * opened video, so cast callbacks and later launches can report played time and recognise a resume
 * of the same video. The static seekTime carries the resume position across pauses and cast
 * disconnects, and the activity itself serves as the MediaController's player by forwarding to
 * mediaPlayer.
 */
package com.bralanix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.cast.ApplicationMetadata;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.google.sample.castcompanionlibrary.cast.player.VideoCastControllerActivity;
import com.google.sample.castcompanionlibrary.utils.Utils;
import com.bralanix.R;
import com.bralanix.utilities.AlertDialogHelper;
import com.bralanix.utilities.ApiCall;
import com.bralanix.utilities.Cache;
import com.bralanix.utilities.DeviceUtility;
import com.bralanix.utilities.Logger;
import com.bralanix.utilities.NetworkUtility;
import com.bralanix.utilities.Utility;
import com.bralanix.utilities.YoutubeVideoUrlExtrator;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

import timber.log.Timber;

/**
 * The surface callbacks only log. The display is attached to the player explicitly, in onResume,
 * onPostExecute and onPrepared.
 */
public class VideoPlayActivity extends ActionBarActivity implements SurfaceHolder.Callback,
		MediaController.MediaPlayerControl, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

	private boolean mIsVideoReadyToBePlayed = false;
	private SurfaceView surfaceView;
	private SurfaceHolder holder;
	private MediaPlayer mediaPlayer;
	/**
	 * Holds the most recently started task, so isTaskRunning can check it and onPause can cancel
	 * it.
	 */
	private UrlLoadingTask urlLoadingTask;
	private MediaController mediaController;

	private ProgressBar progressBar;

	/**
	 * Extras of the launching intent. onResume only starts loading or rebuilds a missing player
	 * when this is non-null.
	 */
	private Bundle info;

	/**
	 * Millisecond position that onPrepared seeks to. It is static, so every instance shares it,
	 * and it outlives the activity. It is written by onPause, onDisconnected and setSeekTime, and
	 * reset to 0 when onResume fetches a new URL.
	 */
	private static int seekTime = 0;
	/**
	 * Stream URL written on the background thread by UrlLoadingTask. A null value or the literal
	 * "forbidden" counts as failure there.
	 */
	private String videourl;
	public static final String YOUTUBE_VIDEO = "youtube";
	public static final String VIMEO_VIDEO = "vimeo";
	/**
	 * Set when onResume rebuilds the player for an activity that already had one. onPrepared then
	 * pauses right after starting and seeking, instead of letting the video play.
	 */
	private boolean pauseVideoFlag;

	private String videoTitle;

	/**
	 * Set when URL extraction throws inside the task. onPostExecute uses it to choose the
	 * "disabled by uploader" alert over the generic one.
	 */
	private boolean isYouTubeError;
	private boolean isPlayingError;

	private Handler handler;

	/**
	 * Set by onCompletion, so onPause reports the full duration rather than the current position.
	 */
	private boolean isVideoFinished;

	private String largeImageUrl;
	private String smallImageUrl;
	private MediaInfo mediaInfo;

	private SharedPreferences sharedPref;

	/**
	 * Ids of the video opened before this launch, read from preferences before initUI overwrites
	 * them. They are only set when a remote video is playing or paused.
	 */
	private String playedViewListId;
	private String playedVideoId;
	private String videoId;
	private String viewListId;

	/**
	 * True only when the remote player is busy with the same id pair that this intent carries.
	 * onPostExecute clears it after use.
	 */
	private boolean canResumeCasting;
	private VideoCastManager castManager;
	/**
	 * Registered with the cast manager in onResume and removed in onPause, so cast events reach
	 * this activity only while it is in the foreground.
	 */
	private IVideoCastConsumer castConsumer;

	public enum PlaybackLocation {
		LOCAL, REMOTE
	};

	/**
	 * Chooses between casting and local play in onPostExecute, and decides whether onPause reports
	 * played time. It follows castManager.isConnected() on create and resume, and the cast
	 * callbacks change it.
	 */
	private PlaybackLocation location;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which runs in initUI. The
		// overlay lets the translucent action bar float over the video instead of pushing it down.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		initUI();
	}

	public void initUI() {
		setContentView(R.layout.layout_activity_vimeo_video);
		sharedPref = getSharedPreferences(
				"com.bralanix.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

		// Cast to resume video playback to remote video player if necessary
		castManager = QitApp.getCastManager(this);
		if (castManager.isConnected()) {
			location = PlaybackLocation.REMOTE;

		} else {
			location = PlaybackLocation.LOCAL;
		}

		// Posted with a 3 second delay after each touch. Each touch adds another pending hide, so
		// the first one fires 3 seconds after the earliest touch.
		actionBarHider = new Runnable() {
			public void run() {
				getActionBar().hide();
			}
		};

		// This check must come before saveVideoInfoPref further down. It compares the intent's ids
		// with those stored by the previous launch, before they are replaced.
		try {
			if (getIntent() != null
					&& (castManager.isRemoteMoviePlaying()
					|| castManager.isRemoteMoviePaused())) {
				Timber.i("Remote Video is playing/pause");
				playedViewListId = sharedPref.getString(
						"viewlistId", null);
				playedVideoId = sharedPref.getString("id",
						null);

				info = getIntent().getExtras();

				viewListId = info.getString("viewlistId");
				videoId = info.getString("id");

				// Both ids must match. For example, stored id "7" with list "3", and an intent
				// with id "7" and list "3", resumes the cast. Any difference leaves
				// canResumeCasting false, and the new video is loaded remotely from 0.
				if (videoId.equals(playedVideoId)
						&& viewListId.equals(playedViewListId)) {
					Timber.i("Resuming video casting...");
					canResumeCasting = true;
				}
			} else {
				Timber.i("No video is casting.");
			}
		} catch (TransientNetworkDisconnectionException e) {
			e.printStackTrace();
		} catch (NoConnectionException e) {
			e.printStackTrace();
		}

		// Builds castConsumer here, so it exists before onResume registers it.
		setupCastListener();

		setupActionbar();

		handler = new Handler();
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		progressBar = (ProgressBar) findViewById(R.id.videoLoadingProgressBar);

		holder = surfaceView.getHolder();
		holder.addCallback(this);

		surfaceView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				getActionBar().show();
				handler.postDelayed(actionBarHider,
						TimeUnit.SECONDS.toMillis(3));
				if (mediaController != null) {
					mediaController.show(3000);
				}
				return false;
			}
		});

		

		// Stores the current ids only after the resume comparison above. The cast callbacks and
		// the next launch read these values.
		if (getIntent() != null) {
			info = getIntent().getExtras();
			saveVideoInfoPref(info.getString("viewlistId"),
					info.getString("id"));
		}
	}

	/**
	 * Writes each key with its own apply, so the two values are committed separately and
	 * asynchronously.
	 */
	public void saveVideoInfoPref(String viewListId, String videoId) {
		sharedPref.edit()
				.putString("viewlistId", viewListId)
				.apply();

		sharedPref.edit()
				.putString("id", videoId).apply();
	}

	/**
	 * Styles the whole title with the app font over its full length. The bar starts hidden with a
	 * translucent background, and a touch on the surface shows it.
	 */
	public void setupActionbar() {

		videoTitle = getIntent().getExtras().getString("title");
		final SpannableString title = new SpannableString(videoTitle);
		title.setSpan(((QitApp) getApplication()).getFont(), 0,
				title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		getActionBar().hide();
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setTitle(title);
		getActionBar().setBackgroundDrawable(
				new ColorDrawable(Color.parseColor("#99000000")));
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Fetched again on each resume. The consumer is added and the UI counter incremented here,
		// paired with the decrement and removal in onPause.
		castManager = QitApp.getCastManager(this);

		if (castManager != null) {
			castManager.addVideoCastConsumer(castConsumer);
			castManager.incrementUiCounter();
			if (castManager.isConnected()) {
				location = PlaybackLocation.REMOTE;
			} else {
				location = PlaybackLocation.LOCAL;
			}
		}

		// The player is null on first resume or after releaseMediaPlayer has run, for example
		// after a playback error. onPause only pauses the player, so a normal pause-and-resume
		// takes the else branch below.
		if (mediaPlayer == null && info != null) {

			if (mediaInfo == null) {
				Timber.d("Media information not found ...fetching from server...");
				final String src = info.getString("src");

				largeImageUrl = info.getString("largeImage");
				smallImageUrl = info.getString("smallImage");
				videoId = info.getString("id");
				viewListId = info.getString("viewlistId");

				final String srcVideoId = info.getString("srcId");

				Timber.i("Source: " + src);
				Timber.i("Vimeo Video Id : " + srcVideoId);
				Timber.i("Video Id : " + videoId);
				Timber.i("View List Id : " + viewListId);

				// Reset because seekTime is static and may still hold another video's position, so
				// a newly fetched video starts at 0.
				seekTime = 0;

				// Any source other than VIMEO_VIDEO is treated as YouTube. A null source starts no
				// task and nothing plays.
				if (src != null) {
					if (src.equals(VIMEO_VIDEO))
						startNewTask(VIMEO_VIDEO, srcVideoId);
					else
						startNewTask(YOUTUBE_VIDEO, srcVideoId);
				}
			} else {
				// mediaInfo is available
				// Check remote / local playback
				if (!castManager.isConnected()) {
					Timber.d("Remote player is disconnected..continue playing in local player");
					playVideoFromUrl();
				}
				else{
					finish();
				}
			}
		} else {

			Timber.d("Media information found...");

			// Rebuilds the player from the stored videourl. With pauseVideoFlag set, onPrepared
			// seeks to seekTime (written in onPause) and then pauses. If a cast device is
			// connected, the activity finishes instead.
			if(!castManager.isConnected()){
				playVideoFromUrl();
				pauseVideoFlag = true;
				try {
					mediaPlayer.setDisplay(holder);
				} catch (IllegalStateException ise) {
					Timber.e("IllegalStateException");
				} catch (NullPointerException npe) {
					Timber.e("NullPointerException");
				} catch (IllegalArgumentException iae) {
					Timber.e("IllegalArgumentException");
				}
			}
			else{
				finish();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Mirrors onResume: the UI counter goes down and the consumer is removed before any other
		// step.
		if (castManager != null) {
			castManager.decrementUiCounter();
			castManager.removeVideoCastConsumer(castConsumer);
		}

		// Cancelling stops onPostExecute from starting playback after the activity has left the
		// foreground.
		if (isTaskRunning()) {
			urlLoadingTask.cancel(true);
		}

		if (mediaPlayer != null) {
			long currentPosition = 0;

			// Converted to whole seconds with truncation. For example, 125400 ms is reported as
			// 125.
			if (isVideoFinished)
				currentPosition = TimeUnit.MILLISECONDS.toSeconds(mediaPlayer
						.getDuration());
			else
				currentPosition = TimeUnit.MILLISECONDS.toSeconds(mediaPlayer
						.getCurrentPosition());

			Timber.i("Current position" + currentPosition);
			Timber.i("Location : " + location);
			// Only local playback is reported here, because remote progress is reported by the
			// cast status callback. Cache.videoPlayFlag is set in both branches.
			if (currentPosition > 0
					&& location == PlaybackLocation.LOCAL) {

				
				Utility.sendPlayedTime(videoId, viewListId,
						String.valueOf(currentPosition));

				Cache.videoPlayFlag = true;
				Timber.i("sendPlayedTime");

			} else {
				Cache.videoPlayFlag = true;
				Timber.i("not sendPlayedTime");
			}

			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
			}
			// Resume point for the next prepare, 9% earlier than where playback stopped. For
			// example, a position of 60000 ms gives p = 5400.0 and seekTime = 54600. p can only be
			// negative if the reported position is negative, and then the raw position is kept.
			double p = 0;

			p = mediaPlayer.getCurrentPosition() * 0.09;

			if (p < 0) {
				Timber.i("ifless than 0");
				seekTime = mediaPlayer.getCurrentPosition();
			} else {
				seekTime = (int) (mediaPlayer.getCurrentPosition() - p);
			}
		}
	}

	/**
	 * Because the field is static, this sets the start position for the next onPrepared in any
	 * instance.
	 */
	public static void setSeekTime(int pos) {
		VideoPlayActivity.seekTime = pos;
	}

	private Runnable actionBarHider;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Reuses the shared action menu, hides its settings and refresh items, and adds the cast
		// route button to the reserved item.
		getMenuInflater().inflate(R.menu.main_activity_action, menu);

		menu.findItem(R.id.action_setting).setVisible(false);
		menu.findItem(R.id.action_refresh).setVisible(false);

		castManager.addMediaRouterButton(menu, R.id.media_route_menu_item);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {

		// The Up button acts like Back.
		case android.R.id.home:
			onBackPressed();

			handled = true;
			break;

		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	public void setupCastListener() {

		castConsumer = new VideoCastConsumerImpl() {

			@Override
			public void onApplicationConnected(
					ApplicationMetadata appMetadata,
					String sessionId, boolean wasLaunched) {
				// Runs when a cast application connects. It needs both a built mediaInfo and a
				// live local player. It pauses local playback, opens the cast controller at the
				// local position in milliseconds, and then marks playback as remote. If there is
				// no player, nothing is cast.
				super.onApplicationConnected(appMetadata, sessionId,
						wasLaunched);

				// Load cast video when cast connected event happen
				if (mediaInfo != null) {
					if (mediaPlayer != null) {
						if (mediaPlayer.isPlaying()) {
							mediaPlayer.pause();
						}
						loadRemoteMedia(mediaPlayer.getCurrentPosition(), true);
						location = PlaybackLocation.REMOTE;
					}
				}

			}

			@Override
			public void onApplicationDisconnected(int errorCode) {
				super.onApplicationDisconnected(errorCode);
			}

			@Override
			public void onDisconnected() {

				try {
					// Takes the remote position as the next local start point and clears the
					// stored ids, so later status callbacks and launches no longer link to this
					// video. If either cast exception is thrown, seekTime and the preferences keep
					// their old values, but location still becomes LOCAL.
					seekTime = (int) castManager.getCurrentMediaPosition();

					clearVideoPref();
				} catch (TransientNetworkDisconnectionException e1) {
				} catch (NoConnectionException e1) {
				}
				location = PlaybackLocation.LOCAL;
			}

			@Override
			public void onRemoteMediaPlayerMetadataUpdated() {
				super.onRemoteMediaPlayerMetadataUpdated();
			}

			@SuppressWarnings("incomplete-switch")
			@Override
			public void onRemoteMediaPlayerStatusUpdated() {
				super.onRemoteMediaPlayerStatusUpdated();

				Timber.d("onRemoteMediaPlayerStatusUpdated called.");

				RemoteMediaPlayer remoteMediaPlayer = castManager
						.getRemoteMediaPlayer();

				// Buffering and playing states only log, and any other state matches no case.
				// Every IDLE update is handled as a finished video and reports the full stream
				// duration in seconds with the stored ids, using "" if they are missing. A PAUSED
				// update reports the approximate position only when it is above 0 and both ids are
				// stored.
				MediaStatus mediaStatus = remoteMediaPlayer.getMediaStatus();
				switch (mediaStatus.getPlayerState()) {
				case MediaStatus.PLAYER_STATE_BUFFERING:
					break;
				case MediaStatus.PLAYER_STATE_IDLE:
					Cache.videoPlayFlag = true;

					long videoDuration = TimeUnit.MILLISECONDS
							.toSeconds(remoteMediaPlayer.getStreamDuration());

					Timber.d("Video play finished.");
					Timber.d("Video Finished : " + videoDuration);
					Timber.d("Viewlist id in pref : "
							+ sharedPref.getString("viewlistId", null));
					Timber.d("Video id in pref : "
							+ sharedPref.getString("id", null));

					Utility.sendPlayedTime(
							sharedPref
									.getString("id", ""),
							sharedPref.getString(
									"viewlistId", ""),
							String.valueOf(videoDuration));
					break;
				case MediaStatus.PLAYER_STATE_PAUSED:

					long currentVideoPosition = TimeUnit.MILLISECONDS
							.toSeconds(remoteMediaPlayer.getApproximateStreamPosition());

					final String viewListId = sharedPref
							.getString("viewlistId", null);

					final String videoId = sharedPref
							.getString("id", null);

					if (currentVideoPosition > 0 && videoId != null
							&& viewListId != null) {
						Timber.d("Video Pause at : " + currentVideoPosition);
						Timber.d("Viewlist id in pref : "
								+ sharedPref.getString(
										"viewlistId", null));
						Timber.d("Video id in pref : "
								+ sharedPref.getString("id",
										null));

						Utility.sendPlayedTime(
								sharedPref.getString("id",
										""),
								sharedPref.getString(
										"viewlistId", ""),
								String.valueOf(currentVideoPosition));
					}
					break;
				case MediaStatus.PLAYER_STATE_PLAYING:
					Timber.d("Video is Playing");
					break;
				}

			}

			@Override
			public void onFailed(int resourceId, int statusCode) {
				super.onFailed(resourceId, statusCode);
			}

			@Override
			public void onConnectionSuspended(int cause) {
				super.onConnectionSuspended(cause);
			}

			@Override
			public void onConnectivityRecovered() {
				super.onConnectivityRecovered();
			}

		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key runs onBackPressed and is consumed, so the default handling doesn't go back a
		// second time when the key is released.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}

		// Without a cast connection, every key except Back, including the volume keys, gets
		// default handling, so the local stream volume changes. When connected, volume up or down
		// changes the cast device's volume and is consumed, so the phone's volume stays the same.
		if (!castManager.isConnected()) {
			return super.onKeyDown(keyCode, event);
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			changeVolume(QitApp.VOLUME_INCREMENT);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			changeVolume(-QitApp.VOLUME_INCREMENT);
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * sets the volume of the currently connected cast device.
	 */
	private void changeVolume(double volumeIncrement) {

		if (castManager != null) {
			// Any failure is only logged, and onKeyDown still reports the key as handled.
			try {
				castManager.incrementVolume(volumeIncrement);
			} catch (Exception e) {
				Timber.e("onVolumeChange() Failed to change volume");
			}
		}
	}

	/**
	 * Removes the ids written by saveVideoInfoPref, so the pause and idle reports in the cast
	 * listener no longer have ids to send.
	 */
	public void clearVideoPref() {
		sharedPref.edit().remove("id").apply();
		sharedPref.edit().remove("viewlistId").apply();
	}

	/**
	 * Called only after mediaInfo has been built. The position is in milliseconds, taken from the
	 * local player or set to 0 for a new video.
	 */
	private void loadRemoteMedia(int position, boolean autoPlay) {

		Timber.d("Position: " + position);
		Timber.d("Autoplay: " + autoPlay);

		startCastControllerActivity(this, Utils.fromMediaInfo(mediaInfo),
				position, autoPlay);
	}

	/**
	 * Passes the media bundle, the start point and the auto-play flag as extras under the keys
	 * "media", "startPoint" and "shouldStart", and starts the library's controller activity from
	 * the given context.
	 */
	public void startCastControllerActivity(Context context,
			Bundle media, int position, boolean shouldStart) {

		Intent intent = new Intent(context, VideoCastControllerActivity.class);
		intent.putExtra("media", media);
		intent.putExtra("startPoint",
				position);
		intent.putExtra("shouldStart",
				shouldStart);
		context.startActivity(intent);
	}

	public void playVideoFromUrl() {

		progressBar.setVisibility(View.VISIBLE);
		// A player kept from before a pause is released before the new one replaces it.
		releaseMediaPlayer();
		// Each call creates a new player and a new MediaController. onPrepared later binds the
		// controller to this activity.
		mediaPlayer = new MediaPlayer();

		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		mediaController = new MediaController(VideoPlayActivity.this);
		// A bad URL, including a null videourl, or a failing setDataSource is reported with the
		// player-error toast and logged.
		try {
			Uri video = Uri.parse(videourl);
			mediaPlayer.reset();
			mediaPlayer.setDataSource(video.toString());
			Log.i("VideoPlayActivity", "U R I = " + video.toString());
		} catch (IllegalArgumentException e) {
			showPlayerErrorToast();
			Timber.e(e.getMessage().toString());
		} catch (SecurityException e) {
			showPlayerErrorToast();
			Timber.e(e.getMessage().toString());
		} catch (IllegalStateException e) {
			showPlayerErrorToast();
			Timber.e(e.getMessage().toString());
		} catch (IOException e) {
			showPlayerErrorToast();
			Timber.e(e.getMessage().toString());
		} catch (NullPointerException npe) {
			showPlayerErrorToast();
			Timber.e("NullPointerException", npe);
		} catch (Exception e) {
			showPlayerErrorToast();
			Timber.e("Exception", e);
		}

		// Returns at once. Playback starts in onPrepared, and errors arrive through the listener
		// set below.
		mediaPlayer.prepareAsync();

		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {

				// Every case, the default included, sets isPlayingError, so any error releases the
				// player, shows the streaming-error toast and leaves the screen through
				// onBackPressed.
				switch (what) {
				case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
					isPlayingError = true;
					break;
				case MediaPlayer.MEDIA_INFO_BUFFERING_START:
					isPlayingError = true;
					break;
				case MediaPlayer.MEDIA_ERROR_UNKNOWN:
					isPlayingError = true;
					break;
				case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
					isPlayingError = true;
					break;
				case -38:// Error (-38, 0)
					isPlayingError = true;
					break;
				case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
					isPlayingError = true;
					break;
				default:
					isPlayingError = true;
					break;
				}

				if (isPlayingError) {
					isPlayingError = false;

					releaseMediaPlayer();
					showErrorToast();

					onBackPressed();
				}
				return false;
			}
		});

	}

	/**
	 * Short toast for errors during streaming, using the application context. showPlayerErrorToast
	 * below shows a long toast when the data source cannot be set.
	 */
	public void showErrorToast() {
		Toast.makeText(getApplicationContext(),
				getString(R.string.error_msg_streaming_error),
				Toast.LENGTH_SHORT).show();
	}

	public void showPlayerErrorToast() {
		Toast.makeText(VideoPlayActivity.this,
				getString(R.string.error_msg_video_play_error),
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Release the media player in order to play a new content.
	 */
	private void releaseMediaPlayer() {
		// Stops only a playing player, then releases it and sets the field to null. The null lets
		// onResume see that a player must be built, and makes the guarded controller getters
		// return 0 or false.
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void doCleanUp() {
		mIsVideoReadyToBePlayed = false;
	}

	/**
	 * params[0] is the source tag and params[1] is the source video id. doInBackground runs off
	 * the UI thread and writes videourl and isYouTubeError, and onPostExecute reads them on the UI
	 * thread.
	 */
	public class UrlLoadingTask extends AsyncTask<String, String, Boolean> {

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				if (params[0] != null) {
					// Any non-null tag other than VIMEO_VIDEO takes the YouTube path. A null tag
					// skips straight to the videourl check below.
					if (params[0].equals(VIMEO_VIDEO)) {
						videourl = ApiCall.getVimeoVideoUrl(params[1]);
					} else {

						/* YouTube Video */

						if (DeviceUtility.isTablet(VideoPlayActivity.this)) {

							// On a tablet, a fast connection selects 1080p and a slow one 360p. On
							// a phone, the next branch selects 720p or 360p.
							try {
								if (NetworkUtility.getInstance(
										VideoPlayActivity.this).isConnectedFast(
										VideoPlayActivity.this)) {
									Timber.i("Connected through wifi/3g : Playing High Quality Video");

									try {
										videourl = YoutubeVideoUrlExtrator
												.calculateYouTubeUrl(
														YoutubeVideoUrlExtrator.YoutubeFormatQuality.FORMAT_MP4_QUALITY_1080P,
														params[1]);
									} catch (NullPointerException ne) {
										isYouTubeError = true;
										return false;
									}

								} else {

									Timber.i("Connected through slow network : Playing Medium Quality Video");
									try {
										videourl = YoutubeVideoUrlExtrator
												.calculateYouTubeUrl(
														YoutubeVideoUrlExtrator.YoutubeFormatQuality.FORMAT_MP4_QUALITY_360P,
														params[1]);
									} catch (NullPointerException ne) {
										isYouTubeError = true;
										return false;
									}
								}
							} catch (ClientProtocolException cpe) {
								// Network and encoding failures here are only logged, so the
								// outcome depends on whether videourl is null afterwards.
								Timber.e(String.valueOf(cpe.getMessage()));
							} catch (UnsupportedEncodingException uee) {
								Timber.e(String.valueOf(uee.getMessage()));
							} catch (IOException ioe) {
								Timber.e(String.valueOf(ioe.getMessage()));
							}
						} else {

							try {
								if (NetworkUtility.getInstance(
										VideoPlayActivity.this).isConnectedFast(
										VideoPlayActivity.this)) {
									Timber.i("Connected through wifi/3g : Playing High Quality Video");

									// Load High quality YouTube video for
									// Mobile
									try {
										videourl = YoutubeVideoUrlExtrator
												.calculateYouTubeUrl(
														YoutubeVideoUrlExtrator.YoutubeFormatQuality.FORMAT_MP4_QUALITY_720P,
														params[1]);
									} catch (NullPointerException ne) {
										isYouTubeError = true;
										return false;
									}

								} else {

									Timber.i("Connected through slow network : Playing Medium Quality Video");

									// Load low quality YouTube video for Mobile
									try {
										videourl = YoutubeVideoUrlExtrator
												.calculateYouTubeUrl(
														YoutubeVideoUrlExtrator.YoutubeFormatQuality.FORMAT_MP4_QUALITY_360P,
														params[1]);
									} catch (Exception e) {
										isYouTubeError = true;
										return false;
									}
								}
							} catch (ClientProtocolException cpe) {
								Timber.e(String.valueOf(cpe.getMessage()));
							} catch (UnsupportedEncodingException uee) {
								Timber.e(String.valueOf(uee.getMessage()));
							} catch (IOException ioe) {
								Timber.e(String.valueOf(ioe.getMessage()));
							}
						}
					}
				}
			} catch (ConnectTimeoutException connectToException) {
				Timber.e(String.valueOf(connectToException.getMessage()));
				return false;
			}

			// Success requires a URL other than the literal "forbidden".
			if (videourl == null) {
				return false;
			} else if (videourl.equals("forbidden")) {
				return false;
			} else {
				return true;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {

				// The MediaInfo is built on each success. Later, onApplicationConnected and the
				// rebuild path in onResume depend on it being non-null.
				mediaInfo = Utility.buildMediaInfo(videoTitle, "", "",
						videourl, smallImageUrl, largeImageUrl);

				// Remote playback either reattaches to the video already casting, or first reports
				// the previous video's position in seconds and then loads this video from position
				// 0.
				if (location == PlaybackLocation.REMOTE) {
					// check for same / different video

					if (canResumeCasting) {
						canResumeCasting = false;
						Timber.i("Same Video is playing...Invoking target activity.");
						try {
							castManager.onTargetActivityInvoked(VideoPlayActivity.this);
						} catch (TransientNetworkDisconnectionException e) {
							e.printStackTrace();
						} catch (NoConnectionException e) {
							e.printStackTrace();
						}
						
					} else {

						Timber.i("Different video is playing.");
						long currentVideoPosition;

						try {
							currentVideoPosition = castManager
									.getCurrentMediaPosition();

							// A position of -1 skips the report. The guard reads the ids currently
							// in preferences, while the report sends playedVideoId and
							// playedViewListId captured in initUI.
							if (currentVideoPosition != -1) {

								Timber.i("sendPlayedTime.");

								long currentPositionInSec = TimeUnit.MILLISECONDS
										.toSeconds(castManager
												.getCurrentMediaPosition());

								final String viewListId = sharedPref
										.getString("viewlistId", null);

								final String videoId = sharedPref
										.getString("id", null);

								if (currentPositionInSec > 0
										&& videoId != null && viewListId != null) {

									Utility.sendPlayedTime(playedVideoId,
											playedViewListId, String
													.valueOf(currentPositionInSec));

								}

							}
						} catch (TransientNetworkDisconnectionException e) {
							e.printStackTrace();
						} catch (NoConnectionException e) {
							e.printStackTrace();
						}

						Timber.i("loadRemoteMedia.");
						loadRemoteMedia(0, true);
					}

				} else {

					// Local playback builds a fresh player and attaches the surface to it before
					// the asynchronous prepare completes.
					try {
						playVideoFromUrl();
						try {
							mediaPlayer.setDisplay(holder);
						} catch (IllegalStateException ise) {
							Timber.e("IllegalStateException");
						} catch (NullPointerException npe) {
							Timber.e("NullPointerException");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} else {
				// On failure, the spinner is hidden and an alert is shown. Its text depends on
				// whether YouTube extraction threw an exception.
				progressBar.setVisibility(View.GONE);

				if (isYouTubeError)
					AlertDialogHelper
							.displayAlert(
									VideoPlayActivity.this,
									"Disabled by uploader \nWatch on Youtube only.",
									2);
				else
					AlertDialogHelper
							.displayAlert(
									VideoPlayActivity.this,
									"This video is not available on your device. You can watch it on website.",
									2);
			}

		}

	}

	/**
	 * Start loading the video
	 */

	public void startNewTask(String src, String videoId) {
		// A new task is created on every call, because an AsyncTask instance can only be executed
		// once.
		urlLoadingTask = new UrlLoadingTask();
		urlLoadingTask.execute(src, videoId);
	}

	public boolean isTaskRunning() {
		// A task counts as running while it is PENDING or RUNNING. A null task means none was ever
		// started.
		if (urlLoadingTask == null
				|| urlLoadingTask.getStatus() == AsyncTask.Status.FINISHED) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Portrait sizing fills the screen width and scales the height to the video's aspect ratio.
	 * For example, a 1280x720 video on a 1080-pixel-wide screen gives 0.5625 and a height of 607.
	 * Before the size is known, the width is 0, 0/0 gives NaN, and the height becomes 0.
	 */
	public void setSurfaceForVideo() {

		try {
			// Get the dimensions of the video
			int videoWidth = mediaPlayer.getVideoWidth();
			int videoHeight = mediaPlayer.getVideoHeight();
			float videoProportion = (float) videoHeight / (float) videoWidth;

			// Get the width of the screen
			int screenWidth = getResources().getDisplayMetrics().widthPixels;
			int surfaceHeight = (int) (screenWidth * videoProportion);
			// Get the SurfaceView layout parameters
			ViewGroup.LayoutParams videoLayoutParam = surfaceView
					.getLayoutParams();
			videoLayoutParam.width = screenWidth;
			videoLayoutParam.height = surfaceHeight;
			surfaceView.setLayoutParams(videoLayoutParam);
		} catch (NullPointerException npe) {
			Timber.e("NullPointerException", npe);
		}
	}

	/**
	 * Landscape sizing fills the screen height and scales the width. For example, a 1280x720 video
	 * with a screen height of 1080 gives 1.777... and a width of 1920. A null player is caught and
	 * only logged.
	 */
	public void setSurfaceFullScreenForVideo() {

		try { // Get the dimensions of the video
			int videoWidth = mediaPlayer.getVideoWidth();
			int videoHeight = mediaPlayer.getVideoHeight();
			float videoProportion = (float) videoWidth / (float) videoHeight;

			// Get the height of the screen
			int screenHeight = getResources().getDisplayMetrics().heightPixels;

			// Get the width based on the height
			int surfaceWidth = (int) (videoProportion * screenHeight);

			// Get the SurfaceView layout parameters
			ViewGroup.LayoutParams videoLayoutParam = surfaceView
					.getLayoutParams();
			videoLayoutParam.width = surfaceWidth;
			videoLayoutParam.height = screenHeight;
			surfaceView.setLayoutParams(videoLayoutParam);
		} catch (NullPointerException npe) {
			Timber.e("NullPointerException", npe);
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// Resizes only for landscape or portrait. Any other orientation value leaves the surface
		// as it is.
		int orientation = newConfig.orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setSurfaceFullScreenForVideo();
		} else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			setSurfaceForVideo();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Marks the video finished, so onPause reports the full duration, and then leaves the
		// screen. The controller is null if playVideoFromUrl never ran, and that case is caught.
		Timber.i("on complete", "complete");

		try {
			mediaController.setEnabled(true);
			mediaController.show();
		} catch (NullPointerException npe) {
			Timber.e("NullPointerException", npe);
		}

		isVideoFinished = true;
		onBackPressed();
	}

	/**
	 * Runs once the prepare started in playVideoFromUrl completes. It binds the controller to this
	 * activity's MediaPlayerControl methods, attaches the surface, and starts playback. After that
	 * it seeks to seekTime, sizes the surface for the current orientation, and pauses if
	 * pauseVideoFlag is set. The spinner is hidden last.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		Timber.i("onPrepared Called.");
		surfaceView.setVisibility(View.VISIBLE);
		mIsVideoReadyToBePlayed = true;
		mediaController.setMediaPlayer(this);
		mediaController.setAnchorView(surfaceView);
		try {
			mediaPlayer.setDisplay(holder);
			mediaPlayer.start();
		} catch (NullPointerException npe) {
			Timber.e("NullPointerException");
		} catch (Exception e) {
			Timber.e("Exception in onPrepared");
		}

		mediaPlayer.setScreenOnWhilePlaying(true);
		surfaceView.setClickable(true);

		Timber.i("Seek Time : " + seekTime);
		if (seekTime > 0) {
			Logger.i("in seek", "seek");
			mediaPlayer.seekTo(seekTime);
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			Timber.i("start with landscape");
			setSurfaceFullScreenForVideo();

		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			Timber.i("start with portrait");

			setSurfaceForVideo();
		}

		if (pauseVideoFlag) {
			mediaPlayer.pause();
		}
		progressBar.setVisibility(View.GONE);
	}

	/* MEDIA PLAYER CONTROLLER CONTRACT STARTS HERE */

	@Override
	public boolean canPause() {
		// The controller is allowed to pause and to seek in both directions at any time.
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	@Override
	public int getAudioSessionId() {
		return mediaPlayer.getAudioSessionId();
	}

	@Override
	public int getBufferPercentage() {
		// Reports played progress as a percentage, in int arithmetic. For example, 30000 * 100 /
		// 120000 = 25. A duration of 0 throws ArithmeticException, which is caught, and 0 is
		// returned. The product stays in int range only up to 21474836 ms.
		int percent = 0;
		Timber.i("getBufferPercentage");
		try {
			percent = (mediaPlayer.getCurrentPosition() * 100)
					/ mediaPlayer.getDuration();
		} catch (NullPointerException npe) {
			Timber.e("NullPointerException", npe);
		} catch (ArithmeticException ae) {
			Timber.e("ArithmeticException", ae);
		}
		return percent;
	}

	@Override
	public int getCurrentPosition() {
		// Returns 0 when the player has been released.
		int position = 0;
		try {
			position = mediaPlayer.getCurrentPosition();
		} catch (NullPointerException npe) {
			Timber.e("NullPointerException", npe);
		}
		return position;
	}

	@Override
	public int getDuration() {
		int duration = 0;
		try {
			// Returns 0 when there is no player. That keeps the controller working after
			// releaseMediaPlayer.
			duration = mediaPlayer.getDuration();
		} catch (NullPointerException npe) {
			Timber.e("NullPointerException", npe);
		}
		return duration;
	}

	@Override
	public boolean isPlaying() {
		boolean isPlaying = false;
		try {
			// Returns false when the player has been released.
			isPlaying = mediaPlayer.isPlaying();
		} catch (NullPointerException npe) {
			Timber.e("NullPointerException", npe);
		}
		return isPlaying;
	}

	@Override
	public void pause() {
		mediaPlayer.pause();
	}

	@Override
	public void seekTo(int pos) {

		try {
			// A seek with no player is caught and only logged.
			mediaPlayer.seekTo(pos);
		} catch (NullPointerException npe) {
			Timber.e("NullPointerException", npe);
		}
	}

	@Override
	public void start() {
		Timber.i("start");

		mediaPlayer.start();
	}

	/* MEDIA PLAYER CONTROLLER CONTRACT ENDS HERE */

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Timber.i("surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Timber.i("surfaceCreated");
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Timber.i("surfaceDestroyed");
	}

	/**
	 * Releases the player after the superclass teardown. doCleanUp then clears the ready flag that
	 * onPrepared set.
	 */
	@Override
	protected void onDestroy() {
		Log.i("CASTDEMO", "onDestroy Called.");
		super.onDestroy();
		Log.i("CASTDEMO", "releaseMediaPlayer");
		releaseMediaPlayer();
		Log.i("CASTDEMO", "doCleanUp");
		doCleanUp();
		Log.i("CASTDEMO", "DONE");
	}
}
