/*
 * Runs the home screen: two action-bar tabs (sandbox and favorite), a menu with search, refresh,
 * settings and a cast button, and reporting of how far a cast video has played. onCreate saves the
 * login cookie, builds the tabs from Cache.activeTabPositions and creates the cast consumer.
 * onResume registers that consumer with the cast manager and onPause removes it. The static menu
 * and Cache fields are shared with onCreateOptionsMenu, the tab listeners and the cast callbacks.
 * The preference keys "id" and "viewlistId" are read when a played time is reported and cleared by
 * clearVideoPref.
 */
package com.bralanix.activity;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.media.MediaRouter;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.sample.castcompanionlibrary.cast.RemotePlayerEventListener;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.callbacks.IVideoCastConsumer;
import com.google.sample.castcompanionlibrary.cast.callbacks.VideoCastConsumerImpl;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bralanix.R;
import com.bralanix.utilities.Cache;
import com.bralanix.utilities.DeviceUtility;
import com.bralanix.utilities.Utility;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

import timber.log.Timber;

public class TabActivity extends ActionBarActivity implements
		RemotePlayerEventListener {

	/**
	 * Preference file that holds the "id" and "viewlistId" of the video being cast. The playback
	 * callbacks read it and clearVideoPref empties it.
	 */
	private SharedPreferences sharedPref;
	private ActionBar actionBar;
	protected ImageLoader imageLoader;
	/**
	 * Set in initUI. onResume and the search submit handler use it, so initUI must run before
	 * either of them.
	 */
	private Tracker tracker;

	/**
	 * Tab positions in the order initUI adds the tabs. They are compared with
	 * Cache.activeTabPositions both to pick the starting tab and to pick the fragment type.
	 */
	private static final int FIRST_TAB = 0;
	private static final int SECOND_TAB = 1;

	// Media Routing
	private VideoCastManager castManager;
	/**
	 * Created once in initCastSupport. It is registered with the cast manager in onResume and
	 * removed in onPause, so its callbacks arrive only between those two calls.
	 */
	private IVideoCastConsumer castConsumer;
	/**
	 * Only ever set to true, in onCastDeviceDetected. isCastIconVisible reports it.
	 */
	private boolean isCastDeviceFound;
	/**
	 * Kept so the anonymous cast consumer can show toasts with this activity.
	 */
	private Context context;

	/**
	 * Static so that hideSettingMenu and showSettingMenu can reach it. It is null until
	 * onCreateOptionsMenu runs, and it holds the menu of the last activity that built one until
	 * that activity is destroyed.
	 */
	private static Menu menu;

	/**
	 * Status of playback
	 */
	private static enum PlaybackState {
		PLAYING, PAUSED, STOPPED, FINISHED
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoCastManager.checkGooglePlaySevices(this);
		context = this;

		// The layout must contain R.id.tab_content, where each TabListener adds its fragment.
		setContentView(R.layout.layout_tab_content);
		imageLoader = ImageLoader.getInstance();
		sharedPref = getSharedPreferences(
				"com.bralanix.PREFERENCE_FILE_KEY",
				Context.MODE_PRIVATE);

		// Cache.activeTabPositions outlives this activity, so a recreated home screen reopens the
		// tab that was last selected.
		Timber.i("TAB POSITION : "+Cache.activeTabPositions);
		// Order matters here. initUI sets tracker and actionBar, which onResume needs, and
		// initCastSupport sets castManager and castConsumer, which the menu and onResume use.
		addCookieInSharedPref();
		initUI();
		initCastSupport();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Media Routing
		
		castManager = QitApp.getCastManager(this);
		if (null != castManager) {
			castManager.addVideoCastConsumer(castConsumer);
			// Paired with decrementUiCounter in onPause, so the counter stays balanced across each
			// resume/pause cycle.
			castManager.incrementUiCounter();
		}
		tracker.send(MapBuilder.createAppView().build());
		
		// Tablets get tabs embedded in the main action bar through the reflection helper below.
		if(DeviceUtility.isTablet(this)){
			setHasEmbeddedTabs(actionBar, true);
		}

	}

	public void initUI() {

		// The framework action bar holds the tabs. Its themed context also styles the search view
		// in onCreateOptionsMenu.
		actionBar = getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		showHomeScreenActionBar();

		// call Tracker AnalyticsView
		tracker = ((QitApp) getApplication()).getGaTracker();

		// sandbox tab
		SpannableString sandbox = new SpannableString(getResources()
				.getString(R.string.sandBox));
		// The font span covers the whole label, from index 0 to its length.
		sandbox.setSpan(((QitApp)getApplication()).getFont(), 0, sandbox.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ActionBar.Tab sandBoxTab = actionBar
				.newTab()
				.setText(sandbox)
				.setIcon(R.drawable.tab_sandbox_selector)
				.setTabListener(
						new TabListener<SandBoxFragment>(this, "sandbox",
								SandBoxFragment.class));
		// Passing true both adds and selects the tab, which calls its listener's onTabSelected.
		// For example, with activeTabPositions 1 the sandbox tab is added unselected and the
		// favorite tab is selected.
		if (Cache.activeTabPositions == FIRST_TAB) {
			
			actionBar.addTab(sandBoxTab, true);

		} else {
			actionBar.addTab(sandBoxTab, false);
		}

		// favorite tab
		SpannableString favorite = new SpannableString(getResources()
				.getString(R.string.favorite));
		favorite.setSpan(((QitApp)getApplication()).getFont(), 0, favorite.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		ActionBar.Tab favoriteTab = actionBar
				.newTab()
				.setText(favorite)
				.setIcon(R.drawable.tab_favorite_selector)
				.setTabListener(
						new TabListener<FavoriteFragment>(this, "favorite",
								FavoriteFragment.class));
		if (Cache.activeTabPositions == SECOND_TAB) {
			
			actionBar.addTab(favoriteTab, true);

		} else {
			actionBar.addTab(favoriteTab, false);
		}
	}

	/**
	 * Writes the login flag and cookie only when Cache.currentUserEmail is set. Otherwise nothing
	 * is written or removed, so any earlier values stay in the file.
	 */
	public void addCookieInSharedPref() {

		// Store login state and cookie in shared preference
		SharedPreferences sharedPref = getSharedPreferences(
				"com.bralanix.PREFERENCE_FILE_KEY",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPref.edit();
		if (Cache.currentUserEmail != null) {
			editor.putString(getString(R.string.loggedin), "true");
			editor.putString(getString(R.string.cookie), Cache.cookie);
			editor.apply();
		}

	}

	/**
	 * Each tab has its own listener instance. It keeps the fragment it creates on first selection,
	 * so later selections only show and hide that fragment.
	 */
	public static class TabListener<T extends Fragment> implements
			ActionBar.TabListener {
		private Fragment mFragment;
		private final FragmentActivity mActivity;
		private final String mTag;
		private final Class<T> mClass;

		public TabListener(FragmentActivity activity, String tag, Class<T> clz) {
			mActivity = activity;
			mTag = tag;
			mClass = clz;
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Records the position before touching fragments. onCreateOptionsMenu reads it, and
			// the next initUI uses it to pick the starting tab.
			Cache.activeTabPositions = tab.getPosition();

			// Check if the fragment is already initialized
			if (tab.getPosition() == FIRST_TAB) {

				if (mFragment == null) {
					// If not, instantiate and add it to the activity
					mFragment = SandBoxFragment.newInstance();
					// Added under this listener's tag into tab_content. Keeping it in mFragment
					// means reselecting the tab shows it instead of adding a second copy.
					ft.add(R.id.tab_content, mFragment, mTag);

				} else {

					// If it exists, simply show it
					ft.show(mFragment);
				}

			} else {

				if (mFragment == null) {

					mFragment = FavoriteFragment.newInstance();
					ft.add(R.id.tab_content, mFragment, mTag);
				} else {

					ft.show(mFragment);
				}
			}

		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// The fragment is hidden rather than removed, so its view and state are still there
			// when its tab is shown again.
			if (mFragment != null) {
				// Hide the fragment, because another one is being shown
					ft.hide(mFragment);
			}
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			// User selected the already selected tab. Usually do nothing.
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu _menu) {

		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main_activity_action, _menu);

		// Media Routing
		castManager.addMediaRouterButton(_menu, R.id.media_route_menu_item);
		// Stored statically for hideSettingMenu, showSettingMenu, onConfigurationChanged, onPause
		// and the cast-device callback. All of them read it only after this method has run.
		menu = _menu;

		// Cache.menu is set only when it is empty, so it keeps the first menu built until
		// onDestroy clears it.
		if (Cache.menu == null) {

			Cache.menu = _menu;
		}

		MenuItem refreshItem = _menu.findItem(R.id.action_refresh);

		refreshItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		_menu.findItem(R.id.action_setting).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);

		// A fresh search view is built each time the menu is built. It becomes a collapsible
		// action view on an item with id 0 and order 0.
		SearchView searchView = new SearchView(getActionBar().getThemedContext());
		searchView.setQueryHint(getString(R.string.hint_search));
		_menu.add(0, 0, 0, "Search").setIcon(R.drawable.action_search_icon)
				.setTitle("Search").setActionView(searchView)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
						| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		// Search and refresh are enabled only when the current tab's list has entries. For
		// example, with activeTabPositions 1 and an empty favoriteVideoList, both are disabled.
		// For any other position the inflated enabled state is left as it is.
		if (Cache.activeTabPositions == FIRST_TAB) {
			if (Cache.sandboxViewList.isEmpty()) {

				MenuItem refresh = _menu.findItem(R.id.action_refresh);
				// The code treats the item at index 0 as the search item, here and in
				// onConfigurationChanged and onPause.
				MenuItem searchIcon = _menu.getItem(0);
				searchIcon.setEnabled(false);
				refresh.setEnabled(false);

			} else {

				MenuItem refresh = _menu.findItem(R.id.action_refresh);
				MenuItem searchIcon = _menu.getItem(0);
				searchIcon.setEnabled(true);
				refresh.setEnabled(true);

			}
		}

		if (Cache.activeTabPositions == SECOND_TAB) {
			if (Cache.favoriteVideoList.isEmpty()) {
				MenuItem refresh = _menu.findItem(R.id.action_refresh);
				MenuItem searchIcon = _menu.getItem(0);
				searchIcon.setEnabled(false);
				refresh.setEnabled(false);

			} else {

				MenuItem refresh = _menu.findItem(R.id.action_refresh);
				MenuItem searchIcon = _menu.getItem(0);
				searchIcon.setEnabled(true);
				refresh.setEnabled(true);

			}
		}

		setSearchViewListener(searchView);

		return true;
	}

	public void setSearchViewListener(final SearchView searchView) {

		// Returning false on text change lets the SearchView keep its default handling. Returning
		// true on submit marks the query as handled here.
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {

				// On submit, the keyboard is hidden, the press is logged, and SearchActivity opens
				// with the text in the "query" extra.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

				imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

				// call Event Recording for Search Button Click
				tracker.send(MapBuilder.createEvent("ui_action",
						"button_press", "search_button", null).build());

				Intent searchIntent = new Intent(TabActivity.this,
						SearchActivity.class);
				searchIntent.putExtra("query", query);
				startActivity(searchIntent);
				return true;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Hide the other menu items while the search view is expanded
		item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem menuItem) {
				hideSettingMenu();
				menu.findItem(R.id.action_refresh).setVisible(false);
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem menuItem) {
				showSettingMenu();
				menu.findItem(R.id.action_refresh).setVisible(true);
				return true;
			}
		});

		switch (item.getItemId()) {

		// Settings opens SettingActivity with a slide animation. Home is consumed without action,
		// and all other items go to the superclass.
		case R.id.action_setting:

			Intent intent = new Intent(TabActivity.this, SettingActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			break;

		case android.R.id.home:
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * A no-op until onCreateOptionsMenu has stored a menu, and again after onDestroy clears it.
	 */
	public static void hideSettingMenu() {

		if (menu != null) {

			menu.findItem(R.id.action_setting).setVisible(false);
		}
	}

	public static void showSettingMenu() {

		if (menu != null) {

			menu.findItem(R.id.action_setting).setVisible(true);
		}
	}

	public void showHomeScreenActionBar() {
		// Tab navigation mode is what makes the tabs added in initUI appear.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setTitle("");
		actionBar.setDisplayHomeAsUpEnabled(false);
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		// finish runs after the default back handling.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The menus kept in statics belong to this screen; the next Home screen sets its own.
		menu = null;
		Cache.menu = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Embedded tabs are requested on every configuration change, on any device, unlike
		// onResume, which does it only on tablets.
		setHasEmbeddedTabs(actionBar, true);
		// In landscape, refresh and settings stay in the bar. In portrait they move to the
		// overflow menu. Any other orientation leaves them unchanged.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			menu.findItem(R.id.action_refresh).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
			menu.findItem(R.id.action_setting).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

			menu.findItem(R.id.action_refresh).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_NEVER);
			menu.findItem(R.id.action_setting).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_NEVER);
		}

		// search view expand false
		MenuItem menuItem = menu.getItem(0);
		// Collapsing the search view keeps an expanded search from carrying over into the new
		// configuration.
		menuItem.collapseActionView();

	}

	@Override
	protected void onPause() {
		super.onPause();

		if (null != castManager) {
			// Undoes the registration made in onResume for the same consumer.
			castManager.decrementUiCounter();
			castManager.removeVideoCastConsumer(castConsumer);
		}
		actionBar.setDisplayShowTitleEnabled(false);

		// search view expand false
		MenuItem menuItem = menu.getItem(0);

		if (menuItem != null) {

			// Collapses the search view when the screen is left.
			menuItem.collapseActionView();
		}

	}

	/**
	 * Calls the action bar's setHasEmbeddedTabs(boolean) through reflection. getDeclaredField and
	 * getDeclaredMethod search only the exact class, not its superclasses. So the support
	 * ActionBarImplJB is swapped for its superclass, and the instance held in an mActionBar field,
	 * if there is one, is used instead. Any reflection exception is ignored, so the tabs keep
	 * their current layout.
	 */
	public static void setHasEmbeddedTabs(Object inActionBar,
			boolean inHasEmbeddedTabs) {

		Class<?> cActionBar = inActionBar.getClass();
		if ("android.support.v7.app.ActionBarImplJB"
				.equals(cActionBar.getName())) {
			cActionBar = cActionBar.getSuperclass();
		}

		// Unwrap the wrapped action bar implementation, if there is one
		try {
			Field fActionBar = cActionBar
					.getDeclaredField("mActionBar");
			fActionBar.setAccessible(true);
			// From here on, both the target object and the class searched are the wrapped action
			// bar.
			inActionBar = fActionBar.get(inActionBar);
			cActionBar = inActionBar.getClass();
		} catch (IllegalAccessException e) {
		} catch (IllegalArgumentException e) {
		} catch (NoSuchFieldException e) {
		}

		try {
			Method mHasEmbeddedTabs = cActionBar
					.getDeclaredMethod(
							"setHasEmbeddedTabs",
							new Class[] { Boolean.TYPE });
			mHasEmbeddedTabs.setAccessible(true);
			mHasEmbeddedTabs.invoke(inActionBar,
					new Object[] { inHasEmbeddedTabs });
		} catch (NoSuchMethodException e) {
		} catch (InvocationTargetException e) {
		} catch (IllegalAccessException e) {
		} catch (IllegalArgumentException e) {
		}
	}

	/**
	 * initialize cast manager
	 */
	private void initCastSupport() {
		Timber.d("initCastSupport called.");
		// castManager is set here as well as in onResume. onCreateOptionsMenu and the playback
		// callbacks call it without a null check.
		castManager = QitApp.getCastManager(this);
		castManager.reconnectSessionIfPossible(this, true);
		// Routes onVideoFinished, onVideoPaused and onVideoStopped to this activity.
		castManager.setRemotePlayerEventListener(this);
		castConsumer = new VideoCastConsumerImpl() {
			@Override
			public void onFailed(int resourceId, int statusCode) {
				Utility.showToast(context,
						getString(R.string.error_msg_failed_to_connect));
			}

			@Override
			public void onConnectionSuspended(int cause) {
				Timber.d("onConnectionSuspended called." + cause);
				// A lost network shows the no-internet message. Every other cause shows the
				// connection-suspended message.
				if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_NETWORK_LOST) {
					Utility.showToast(context,
							getString(R.string.error_msg_no_internet));
				} else if (cause == GoogleApiClient.ConnectionCallbacks.CAUSE_SERVICE_DISCONNECTED) {
					Utility.showToast(
							context,
							getString(R.string.error_msg_connection_suspended));
				} else {
					Utility.showToast(
							context,
							getString(R.string.error_msg_connection_suspended));
				}
			}

			@Override
			public void onConnected() {
				super.onConnected();
				Timber.d("onConnected called.");
			}

			@Override
			public void onConnectivityRecovered() {
				Timber.d("onConnectivityRecovered called.");
			}

			@Override
			public void onCastDeviceDetected(MediaRouter.RouteInfo info) {
				Timber.d("onCastDeviceDetected called.");
				isCastDeviceFound = true;
				
				// On tablets, once a device is found, refresh and settings move to the overflow
				// menu. This happens only if a menu has already been built.
				if(DeviceUtility.isTablet(context) && menu != null){
					menu.findItem(R.id.action_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
					menu.findItem(R.id.action_setting).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
				}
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
				RemoteMediaPlayer remoteMediaPlayer = castManager
						.getRemoteMediaPlayer();

				MediaStatus mStatus = remoteMediaPlayer.getMediaStatus();
				// On IDLE, the full duration is reported, the stored ids are cleared and
				// videoPlayFlag is set. On PAUSED, the current position is reported. PLAYING is
				// only logged, and any other state is ignored.
				switch (mStatus.getPlayerState()) {
				case MediaStatus.PLAYER_STATE_IDLE:
					updatePlayedTime(PlaybackState.FINISHED);
					clearVideoPref();
					Cache.videoPlayFlag = true;
					break;
				case MediaStatus.PLAYER_STATE_PLAYING:
					Timber.d("Video is Playing");
					break;
				case MediaStatus.PLAYER_STATE_PAUSED:
					updatePlayedTime(PlaybackState.PAUSED);
					break;
				}
			}

			@Override
			public void onDisconnected() {
				// The position in milliseconds is truncated to whole seconds, so 95,400 ms becomes
				// 95. It is sent only when it is above 0 and both ids are stored, after which the
				// ids are cleared. Cast exceptions are swallowed and nothing is sent.
				long mCurrentPosition = 0;
				try {
					mCurrentPosition = TimeUnit.MILLISECONDS
							.toSeconds(castManager.getCurrentMediaPosition());
					String pos = String.valueOf(mCurrentPosition);

					String viewListId = sharedPref.getString(
							"viewlistId", null);
					String videoId = sharedPref.getString(
							"id", null);

					if (mCurrentPosition > 0 && viewListId != null
							&& videoId != null) {
						Timber.d("VideoPlayActivity : Stopped at : " + pos);
						Timber.d("Viewlist id in pref : "
								+ sharedPref
										.getString(
												"viewlistId",
												""));
						Timber.d("Video id in pref : "
								+ sharedPref.getString("id",
										""));

						Utility.sendPlayedTime(sharedPref.getString(
								"id", ""), sharedPref
								.getString("viewlistId", ""),
								pos);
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
	 * Removes both keys of the current cast video, each in its own edit.
	 */
	public void clearVideoPref() {

		sharedPref.edit().remove("id").apply();
		sharedPref.edit().remove("viewlistId").apply();

	}

	public boolean isCastIconVisible() {
		return isCastDeviceFound;
	}

	@Override
	public void onVideoFinished() {
		Timber.i("onVideoFinished called.");
		// Reported only while the cast manager's own UI is not visible. Finished and stopped also
		// clear the stored ids, but paused keeps them.
		if (!castManager.isUiVisible()) {
			updatePlayedTime(PlaybackState.FINISHED);
			clearVideoPref();
		}
	}

	@Override
	public void onVideoPaused() {
		Timber.i( "onVideoPause called.");
		if (!castManager.isUiVisible()) {
			updatePlayedTime(PlaybackState.PAUSED);
		}
	}

	@Override
	public void onVideoStopped() {
		Timber.i("onVideoStop called.");
		if (!castManager.isUiVisible()) {
			updatePlayedTime(PlaybackState.STOPPED);
			clearVideoPref();
		}
	}

	/**
	 * Sends the current streaming position of the stored video
	 */
	public void updatePlayedTime(PlaybackState state) {
		long mCurrentPosition = 0;
		switch (state) {
		case PAUSED:
			try {
				if (castManager != null && castManager.isRemoteMoviePaused()) {
					RemoteMediaPlayer mRemoteMediaPlayer = castManager
							.getRemoteMediaPlayer();
					mCurrentPosition = TimeUnit.MILLISECONDS
							.toSeconds(mRemoteMediaPlayer
									.getApproximateStreamPosition());

				}
			} catch (TransientNetworkDisconnectionException e) {
				e.printStackTrace();
			} catch (NoConnectionException e) {
				e.printStackTrace();
			}

			break;
		case PLAYING:

			break;
		case STOPPED:
			try {
				if (castManager != null && castManager.isRemoteMoviePlaying()) {
					RemoteMediaPlayer mRemoteMediaPlayer = castManager
							.getRemoteMediaPlayer();
					mCurrentPosition = TimeUnit.MILLISECONDS
							.toSeconds(mRemoteMediaPlayer
									.getApproximateStreamPosition());
				}
			} catch (TransientNetworkDisconnectionException e) {
				e.printStackTrace();
			} catch (NoConnectionException e) {
				e.printStackTrace();
			}
			break;
		case FINISHED:
			// Unlike the cases above, this one has no try block. It reports the stream duration,
			// so a finished video counts as fully watched.
			if (castManager != null) {
				RemoteMediaPlayer mRemoteMediaPlayer = castManager
						.getRemoteMediaPlayer();
				mCurrentPosition = TimeUnit.MILLISECONDS
						.toSeconds(mRemoteMediaPlayer.getStreamDuration());
			}

		}

		String viewListId = sharedPref.getString("viewlistId", null);
		String videoId = sharedPref.getString("id", null);
		String pos = String.valueOf(mCurrentPosition);

		// The same guard as in onDisconnected. This method never clears the ids; its callers do
		// that.
		if (mCurrentPosition > 0 && viewListId != null && videoId != null) {
			Timber.d("Video paused/stopped at : " + pos);
			Timber.d("Viewlist id in pref : "
					+ sharedPref.getString("viewlistId", ""));
			Timber.d("Video id in pref : "
					+ sharedPref.getString("id", ""));

			Utility.sendPlayedTime(sharedPref.getString(
					"id", ""), sharedPref.getString(
					"viewlistId", ""), pos);
		}

	}

}
