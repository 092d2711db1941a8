/*
 * Shows a parent's account summary (videos on the device, video time today, view lists and
 * recently viewed videos) and offers logout. On each resume it cancels pending work and either
 * runs ParentInfoTask, which fetches the four values and caches them in shared preferences, or
 * reads the cached copies offline; setData then renders them. Logout runs LogoutTask when online
 * or calls the static logoutUser directly, which tears down cast, preferences, the Facebook
 * session, the Google client and Cache before opening LoginActivity. A cast consumer, registered
 * in onResume and removed in onPause, reports played positions through Utility.sendPlayedTime
 * using the "id" and "viewlistId" preferences.
 */
package com.bralanix.activity;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.media.MediaRouter;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.Session;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.bralanix.R;
import com.bralanix.model.LogoutResponse;
import com.bralanix.model.ParentResponse;
import com.bralanix.utilities.AlertDialogHelper;
import com.bralanix.utilities.ApiCall;
import com.bralanix.utilities.Cache;
import com.bralanix.utilities.DeviceUtility;
import com.bralanix.utilities.NetworkUtility;
import com.bralanix.utilities.ResultTypes;
import com.bralanix.utilities.Utility;

import java.util.concurrent.TimeUnit;

import org.apache.http.conn.ConnectTimeoutException;

import timber.log.Timber;

public class SettingActivity extends ActionBarActivity {

	private Context context;
	private ProgressDialog progressDialog;
	private Button logout;
	private TextView recentVideos,videosOnMobile,videoTimeToday;
	private TableRow recentVideoRow;
	private TextView viewListOnMobile;
	private Tracker tracker;
	private SharedPreferences sharedPref;
	private ParentResponse parentResponse;
	private LogoutResponse logoutResponse;
	private LogoutTask logoutTask;
	private ParentInfoTask parentInfoTask;
	/**
	 * These four raw server strings are written by ParentInfoTask on a background thread or by
	 * onResume from preferences, and read by setData on the UI thread; videoTime must parse as a
	 * double.
	 */
	private String videoCount;
	private String videoTime;
	private String recentVideoCount;
	private String viewListCount;
	private Button customProgressBar;
	private RelativeLayout layoutProgressBar;
	private Animation animation;
	private ImageView rightArrowImage;
	private RelativeLayout layout;

	/**
	 * Static so that the static logoutUser can disconnect it without an activity instance; it is
	 * reassigned in both initCastSupport and onResume.
	 */
	private static VideoCastManager castManager;
	private IVideoCastConsumer castConsumer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_settings);

		initUI();

		// Cast
		initCastSupport();

	}// End of onCreate

	public void initUI() {

		context = this;
		tracker = ((QitApp) getApplication()).getGaTracker();

		// Phones are locked to portrait, while tablets keep free rotation.
		if (!DeviceUtility.isTablet(context))
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The same preference file holds the cast video ids, the cached summary counts and the
		// login values that resetPref writes and then clears.
		sharedPref = context.getSharedPreferences(
				"com.bralanix.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Please wait...");
		progressDialog.setCancelable(false);

		// Get and set custom font for Action Bar.
		ActionBar actionBar = getActionBar();
		// The app font is spanned over the whole title, from index 0 to its length.
		SpannableString titles = new SpannableString("Parents");
		titles.setSpan(((QitApp) getApplication()).getFont(), 0, titles.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		actionBar.setTitle(titles);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);

		// load the animation
		customProgressBar = (Button) findViewById(R.id.customProgress);
		animation = AnimationUtils.loadAnimation(this,
				R.anim.progress_bar_animation);
		layoutProgressBar = (RelativeLayout) findViewById(R.id.layoutProgressBar);

		logout = (Button)this.findViewById(R.id.logout);
		logout.setTypeface(((QitApp)this.getApplication()).getFont(), Typeface.BOLD);
		recentVideos = (TextView)this.findViewById(R.id.recentVideos);
		recentVideoRow = (TableRow)this.findViewById(R.id.recentVideosRow);
		videosOnMobile = (TextView)this.findViewById(R.id.videosOnMobile);
		viewListOnMobile = (TextView)this.findViewById(R.id.viewListOnMobile);
		videoTimeToday = (TextView)this.findViewById(R.id.videoTimeToday);
		layout = (RelativeLayout)this.findViewById(R.id.layoutParentInfo);
		rightArrowImage = (ImageView)this.findViewById(R.id.arrowRight);
		// The arrow stays hidden until setData makes it visible, so the row shows no arrow before
		// any data is shown.
		rightArrowImage.setVisibility(View.GONE);

		setListener();

	}

	/**
	 * Cast support
	 */
	private void initCastSupport() {

		Timber.d("initCastSupport called.");
		
		castManager = QitApp.getCastManager(this);
		// Asks the cast manager to resume an earlier cast session when one can be resumed.
		castManager.reconnectSessionIfPossible(this, true);

		// The consumer is only built here; it starts receiving callbacks once onResume adds it to
		// the cast manager.
		castConsumer = new VideoCastConsumerImpl() {

			@Override
			public void onFailed(int resourceId, int statusCode) {

				// resourceId and statusCode are ignored, and every failure shows the same connect
				// error.
				Utility.showToast(context, getString(R.string.error_msg_failed_to_connect));

			}

			@Override
			public void onConnectionSuspended(int cause) {

				Timber.d("onConnectionSuspended called.");

				// 2: network lost, 1: service disconnected
				if (cause == 2)
					Utility.showToast(context, getString(R.string.error_msg_no_internet));
				else if (cause == 1) 
					Utility.showToast(context, getString(R.string.error_msg_connection_suspended));
				else
					Utility.showToast(context, getString(R.string.error_msg_connection_suspended));
			}

			@Override
			public void onConnectivityRecovered() {
				
				Timber.d("onConnectivityRecovered called.");
				
			}

			@Override
			public void onCastDeviceDetected(final MediaRouter.RouteInfo info) {

				Timber.d("onCastDeviceDetected called.");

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

				RemoteMediaPlayer mediaPlayer = castManager.getRemoteMediaPlayer();
				MediaStatus mediaStatus = mediaPlayer.getMediaStatus();

				switch (mediaStatus.getPlayerState()) {

				// Idle is treated as playback finished, so the full stream duration is reported
				// rather than a position. For example, 125000 ms becomes "125" seconds, and the
				// ids are then cleared so the next video starts with fresh ones.
				case MediaStatus.PLAYER_STATE_IDLE:

					Cache.videoPlayFlag=true;
					
					long finishedPlay = mediaPlayer.getStreamDuration();
					

					long finalPlayedTime = TimeUnit.MILLISECONDS.toSeconds(finishedPlay);

					Timber.d("Video play finished.");
					Timber.d("Video Finished at : " + finalPlayedTime);
					Timber.d("Viewlist id in pref : " + sharedPref.getString("viewlistId", null));
					Timber.d("Video id in pref : " + sharedPref.getString("id", null));

					// This branch has no zero or null check; a missing id is sent as an empty
					// string because of the "" defaults.
					Utility.sendPlayedTime(sharedPref.getString("id", ""), sharedPref.getString("viewlistId", ""), String.valueOf(finalPlayedTime));

					clearVideoPref();

					break;

				case MediaStatus.PLAYER_STATE_PAUSED:

					// A pause reports the approximate position, and toSeconds truncates: 90500 ms
					// gives 90. Any position under 1000 ms gives 0, which the check below skips.
					long pausePlay = mediaPlayer.getApproximateStreamPosition();
					
					
					long finalPausedTime = TimeUnit.MILLISECONDS.toSeconds(pausePlay);
					// The ids are not cleared on pause, so a later idle or disconnect still
					// reports against the same video and view list.
					String viewListId = sharedPref.getString("viewlistId", null);
					String videoId = sharedPref.getString("id", null);

					// Store value of video if it has no NULL and greater than 0
					if (finalPausedTime > 0 && viewListId != null && videoId != null) {

						Timber.d("Video Pause at : " + finalPausedTime);
						Timber.d("Viewlist id in pref : " + sharedPref.getString("viewlistId", null));
						Timber.d("Video id in pref : " + sharedPref.getString("id", null));

						Utility.sendPlayedTime(sharedPref.getString("id", ""), sharedPref.getString("viewlistId", ""), String.valueOf(finalPausedTime));
					}

					break;

				case MediaStatus.PLAYER_STATE_PLAYING:
					Timber.d("Video is Playing");
					break;

				default:
					break;						

				}

			}

			@Override
			public void onDisconnected() {

				try {

					// On disconnect the last known media position is sent. If the manager throws
					// either connection exception, the callback silently sends nothing.
					long stoppedTime = castManager.getCurrentMediaPosition();
					long finalStoppedTime = TimeUnit.MILLISECONDS.toSeconds(stoppedTime);
					String viewListId = sharedPref.getString("viewlistId", null);
					String videoId = sharedPref.getString("id", null);

					// Store value of video if it has no NULL and greater than 0
					if(finalStoppedTime > 0 && viewListId !=null && videoId!=null) {

						Timber.d("VideoPlayActivity : Stopped at : " + finalStoppedTime);
						Timber.d("Viewlist id in pref : " + sharedPref.getString("viewlistId", ""));
						Timber.d("Video id in pref : " + sharedPref.getString("id", ""));

						Utility.sendPlayedTime(sharedPref.getString("id", ""), sharedPref.getString("viewlistId", ""), String.valueOf(finalStoppedTime));

						// Clearing after sending keeps a later idle or disconnect callback from
						// reporting again under the same ids.
						clearVideoPref();

					}

				} catch (TransientNetworkDisconnectionException e) {

				} catch (NoConnectionException e) {

				}

			}

		};

	}
	
	/**
	 * removes the viewlist id and video id from preference when video in viewlist is played fully, because of this when another video is played then its viewlist id and video id is replace with above.
	 */
	public void clearVideoPref() {

		// Each removal uses its own editor with an asynchronous apply; the end state is the same
		// as one edit that removes both keys.
		sharedPref.edit().remove("id").apply();
		sharedPref.edit().remove("viewlistId").apply();
		
	}
	
	// Function to show loading animation.
	public void showLoadingDialog() {

		// Paired with hideLoadingDialog; ParentInfoTask shows it in onPreExecute and hides it on
		// timeout or in onPostExecute.
		layoutProgressBar.setVisibility(View.VISIBLE);
		customProgressBar.startAnimation(animation);
	}

	// Function to hide loading animation.
	public void hideLoadingDialog() {

		layoutProgressBar.setVisibility(View.GONE);
		customProgressBar.clearAnimation();

	}
	
	public void setListener() {
		

		recentVideoRow.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Opens the recent-videos screen with a slide to the left, the reverse of the
				// transition onBackPressed uses.
				Intent recentVideoIntent = new Intent(context, RecentVideosActivity.class);

				tracker.send(MapBuilder.createEvent("ui_action", "button_press", "recnetly_viewed_button", null).build());
				startActivity(recentVideoIntent);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}

		});	

		logout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				// Running tasks are cancelled first so a parent-info request and a logout request
				// never run side by side.
				stopRunningTask();

				// When online, local logout waits for server success in LogoutTask. When offline,
				// the user is logged out locally at once, and the analytics event is sent here
				// instead of in onPostExecute.
				if(NetworkUtility.getInstance(context).isNetworkAvailable()) {
					logoutTask = new LogoutTask();
					logoutTask.execute();
				} else {
					tracker.send(MapBuilder.createEvent("ui_action", "button_press", "logout_button", null).build());
					logoutUser(context);
				}
			}

		});	
	}

	@Override
	protected void onStart() {

		super.onStart();

		// The screen name is set before the app-view hit, so every onStart reports under
		// "Parent_Android".
		tracker.set("&cd", "Parent_Android");
		tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	protected void onResume() {
		super.onResume();

		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		//Cast register
		castManager = QitApp.getCastManager(this);
		if (null != castManager) {
			// Adding the consumer here and removing it in onPause keeps the UI counter balanced
			// across resume and pause.
			castManager.addVideoCastConsumer(castConsumer);
			castManager.incrementUiCounter();
		}

		// Every resume refreshes the summary; any task still pending from before is cancelled
		// first.
		stopRunningTask();

		if(NetworkUtility.getInstance(context).isNetworkAvailable()) {
			parentInfoTask = new ParentInfoTask();
			parentInfoTask.execute();
		} else {
			// Offline, the last cached values are used, and each defaults to "0". That way setData
			// gets parseable strings even before the first successful fetch.
			videoTime = sharedPref.getString("videoTime", "0");
			videoCount = sharedPref.getString("videoCount", "0");
			recentVideoCount = sharedPref.getString("recentVideoCount", "0");
			viewListCount = sharedPref.getString("viewListCount", "0");
			setData();
		}

	}// End of onResume

	@Override
	public void onBackPressed() {

		// Tasks are cancelled and the reverse slide animation is played when leaving the screen.
		super.onBackPressed();
		stopRunningTask();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean returnValue = false;

		switch (item.getItemId())
		{
		// The action bar's home (up) button behaves exactly like back.
		case android.R.id.home: onBackPressed(); returnValue = true; break;
		
		default: returnValue =  super.onOptionsItemSelected(item);
		
		}

		return returnValue;
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// Pending tasks are cancelled so they stop updating a hidden screen. The cast counter and
		// consumer registration from onResume are reversed here.
		stopRunningTask();
		
		if (null != castManager) {
			castManager.decrementUiCounter();
			castManager.removeVideoCastConsumer(castConsumer);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();


		Timber.i("Setting Activity Destroyed.");
	}

	public void setData() {
		rightArrowImage.setVisibility(View.VISIBLE);
		layout.setVisibility(View.VISIBLE);
		videosOnMobile.setText(videoCount);

		// setData needs all four fields non-null and videoTime numeric, or parseDouble throws.
		// Fractional seconds are floored, so "75.9" becomes 75.
		double videoTimeDouble = Double.parseDouble(videoTime);
		long longSeconds = (long) Math.floor(videoTimeDouble);
		int minutes = (int)TimeUnit.SECONDS.toMinutes(longSeconds);
		String formattedTime;

		// There are three formats: 45 seconds gives "45s"; 75 gives 1 minute and so "1m, 15s";
		// 3725 gives 62 minutes, over 59, and so "1h, 2m, 5s".
		if((int)longSeconds < 60)  {

			formattedTime = String.valueOf(longSeconds)+"s";

		} else if(minutes > 59) {

			long videoTimeMillis = TimeUnit.SECONDS.toMillis(longSeconds);
			formattedTime = String.format(
					"%dh, %dm, %ds", 
					TimeUnit.MILLISECONDS.toHours(videoTimeMillis),
					TimeUnit.MILLISECONDS.toMinutes(videoTimeMillis) - 
					TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(videoTimeMillis)),
					TimeUnit.MILLISECONDS.toSeconds(videoTimeMillis) - 
					TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(videoTimeMillis)));
		} else {

			long videoTimeMillis = TimeUnit.SECONDS.toMillis(longSeconds);

			formattedTime = String.format(
					"%dm, %ds", 
					TimeUnit.MILLISECONDS.toMinutes(videoTimeMillis),
					TimeUnit.MILLISECONDS.toSeconds(videoTimeMillis) - 
					TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(videoTimeMillis)));

		}
		videoTimeToday.setText(formattedTime);

		viewListOnMobile.setText(viewListCount);

		// Only "0" and "1" take the singular "Video".
		if(recentVideoCount.equals("1") || recentVideoCount.equals("0"))
			recentVideos.setText(recentVideoCount + " Video");
		else 
			recentVideos.setText(recentVideoCount + " Videos");
	}

	/**
	 * Static so it can run without this activity. The cast session is dropped first, then
	 * preferences, the Facebook session, the Google client and Cache are reset before the login
	 * screen opens.
	 */
	public static void logoutUser(Context context) {

		Timber.i("Logout");

		if (null != castManager) {
			castManager.disconnect();
		}

		resetPref(context);
		clearSession();
		disconnectFromGoogle();
		Cache.resetCache();

		Intent intent = new Intent(context, LoginActivity.class);
		// CLEAR_TASK together with NEW_TASK starts the login screen as the only activity in its
		// task, so back cannot return to screens from before logout.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}

	//reset preferences for facebook
	public static void resetPref(Context context) {

		if(context==null)
			Timber.i("context is null");

		SharedPreferences sharedPref = context.getApplicationContext().
				getSharedPreferences("com.bralanix.PREFERENCE_FILE_KEY",Context.MODE_PRIVATE);

		if(sharedPref==null)
			Timber.i("sharedPref is null");

		// The logged-out values are committed synchronously, and clear() then empties the whole
		// file, removing those values, the cached counts and the video ids as well.
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString(context.getString(R.string.loggedin), "false");
		editor.putString(context.getString(R.string.userId), "0");
		editor.putString(context.getString(R.string.token),"empty");
		editor.putString(context.getString(R.string.userEmail),"Faceboook");
		editor.putString(context.getString(R.string.videoResponseContent), null);
		editor.commit();
		
		sharedPref.edit().clear().commit();
		
	}

	/*
	 * Clear facebook session
	 */
	public static void clearSession() {

		// Close facebook session and remove the session from cache
		Session session = Session.getActiveSession();
		// Only an open session is closed and has its token cleared; any exception from that is
		// caught and logged.
		if (session != null) {
			try {
				if (session.isOpened()) {
					session.closeAndClearTokenInformation();
				}
			} catch(NullPointerException npe) {
				Timber.e("NullPointerException" , npe.getMessage().toString());
			}
			catch (Exception e) {
				Timber.e("Exception" , e.getMessage().toString());
			}
		}

	}

	public static void disconnectFromGoogle() {

		// The Google client is touched only when it exists and is connected; the default account
		// is cleared before disconnecting.
		if(Cache.plusClient != null) {

			if (Cache.plusClient.isConnected()) {

				Cache.plusClient.clearDefaultAccount();
				Cache.plusClient.disconnect();

				Timber.i("disconnected from google plus account.");

			}
		}
	}

	public void stopRunningTask() {

		// cancel(true) allows the running background thread to be interrupted; tasks that have
		// already finished are left alone.
		if (parentInfoTask != null && parentInfoTask.getStatus() != AsyncTask.Status.FINISHED)
			parentInfoTask.cancel(true);


		if (logoutTask != null && logoutTask.getStatus() != AsyncTask.Status.FINISHED)
			logoutTask.cancel(true);


	}

	public class ParentInfoTask extends AsyncTask<Void, String, ResultTypes> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			showLoadingDialog();
			// When Cache has no token, it is loaded from preferences, with the loggedin string
			// resource as the fallback value.
			if (Cache.token == null) {
				SharedPreferences sharedPref = getSharedPreferences(
						"com.bralanix.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
				String defaultValue = getResources().getString(R.string.loggedin);
				Cache.token = sharedPref.getString(getString(R.string.token),
						defaultValue);
			}

		}

		@Override
		protected ResultTypes doInBackground(Void... params) {

			ResultTypes requestResult = ResultTypes.SUCCESS;

			// The network is checked again on the background thread because it can change after
			// onResume's check.
			if(NetworkUtility.getInstance(context).isNetworkAvailable()) {

				try {

					// The current time in milliseconds is passed with the request.
					parentResponse = ApiCall.getParentInfo(System.currentTimeMillis());

				} catch(ConnectTimeoutException conTimeoutExcep) {

					Timber.e(String.valueOf(conTimeoutExcep.getMessage()));
					// An earlier request's response must not count for this one.
					parentResponse = null;
					runOnUiThread(new Runnable() {
						public void run() {
							hideLoadingDialog();
						}
					});

				}

				// A null response (failure or timeout) and any status other than the string "true"
				// both map to SERVER_ERROR.
				if(parentResponse == null) {
					requestResult = ResultTypes.SERVER_ERROR;
				} else if (parentResponse.getStatus().equals("true")) {

					videoCount = parentResponse.getParentDetails().getVideosCount();
					videoTime = parentResponse.getParentDetails().getVideoTimeToday();
					recentVideoCount = parentResponse.getParentDetails().getRecentlyViewedVideoCount();
					viewListCount = parentResponse.getParentDetails().getViewListCount();

					Timber.i(videoCount);
					Timber.i(videoTime);
					Timber.i(recentVideoCount);
					Timber.i(viewListCount);

					//Store in preference for no network
					sharedPref = context.getSharedPreferences(
							"com.bralanix.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("videoCount", videoCount);
					editor.putString("videoTime", videoTime);
					editor.putString("recentVideoCount", recentVideoCount);
					editor.putString("viewListCount", viewListCount);
					editor.commit();

				} else {
					requestResult = ResultTypes.SERVER_ERROR;
				}   
			} else { 
				requestResult = ResultTypes.NETWORK_ERROR;
			}
			return requestResult;


		}


		@SuppressLint("DefaultLocale") @Override
		protected void onPostExecute(ResultTypes result) {
			super.onPostExecute(result);

			hideLoadingDialog();
			layout.setVisibility(View.VISIBLE);
			// The info layout is shown for every result, but its values are only filled in on
			// SUCCESS.
			switch (result) {
			case SUCCESS:

				setData();

				break;

			case SERVER_ERROR:

				// A null response shows a generic message; otherwise the server's own error
				// message is shown.
				if(parentResponse == null) 
					AlertDialogHelper.displayAlert(context, "Error in getting data",0);
				else 
					AlertDialogHelper.displayAlert(context, parentResponse.getError().getMessage(),0);
				break;

			case NETWORK_ERROR:

				AlertDialogHelper.displayAlert(context, getResources().getString(R.string.error_msg_no_internet),0);
				break;

			default:
				break;
			}
		}

	}

	public class LogoutTask extends AsyncTask<Void, String, ResultTypes> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// The dialog was made non-cancelable in initUI, so it blocks the screen until
			// onPostExecute dismisses it.
			progressDialog.show();
		}

		@Override
		protected ResultTypes doInBackground(Void... arg0) {

			ResultTypes result = ResultTypes.SUCCESS;

			if(NetworkUtility.getInstance(context).isNetworkAvailable()) {

				try {

					logoutResponse = ApiCall.logout();

				} catch (ConnectTimeoutException ce) {

					Timber.e(String.valueOf(ce.getMessage()));

				}

				// A null response, for example after a timeout, counts as a server error.
				if(logoutResponse == null) {
					result = ResultTypes.SERVER_ERROR;
				} else if (logoutResponse.getStatus().equals("true")) {
					// Log out user from Mobile App
					Timber.i("Logout Status : " + logoutResponse.getStatus());
					result = ResultTypes.SUCCESS;					
				} else {
					result = ResultTypes.SERVER_ERROR;
				}

			} else {
				result = ResultTypes.NETWORK_ERROR;
			}

			return result;
		}


		@Override
		protected void onPostExecute(ResultTypes result) {
			super.onPostExecute(result);

			progressDialog.dismiss();

			switch (result) {
			case SUCCESS:

				tracker.send(MapBuilder.createEvent("ui_action", "button_press", "logout_button", null).build());
				// After the server confirms logout, the same local teardown as the offline path
				// runs.
				logoutUser(context);

				break;

			case SERVER_ERROR:

				// A missing response is reported with the no-internet message rather than a server
				// message.
				if (logoutResponse == null)
					AlertDialogHelper.displayAlert(context, getResources().getString(R.string.error_msg_no_internet),0);
				else
					AlertDialogHelper.displayAlert(context, logoutResponse.getError().getMessage(),0);
				break;

			case NETWORK_ERROR:

				AlertDialogHelper.displayAlert(context, getResources().getString(R.string.error_msg_no_internet),0);
				break;

			default:
				break;
			}

		}
	}


}
