/*
 * Shows the details of one selected video and lets the user play it, open its engagement guide,
 * toggle it as a favorite, or switch to one of its related videos. The ids that drive a load come
 * from the "infoBundle" intent extra, which is held in a static field. startNewTask runs
 * VideoDetailTask, which fetches the details in the background into a shared response field; on
 * success setData fills the views and the horizontal list from that response. Tapping a related
 * video updates the bundle and starts another task, and the response is kept in the instance state
 * so that a recreated activity shows it without fetching again.
 */
package com.bralanix.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bralanix.R;
import com.bralanix.model.FavoriteStatusResponse;
import com.bralanix.model.Video;
import com.bralanix.model.VideoDetailResponse;
import com.bralanix.utilities.AlertDialogHelper;
import com.bralanix.utilities.ApiCall;
import com.bralanix.utilities.Cache;
import com.bralanix.utilities.DeviceUtility;
import com.bralanix.utilities.NetworkUtility;
import com.bralanix.utilities.ResultTypes;
import com.bralanix.utilities.Utility;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;

import timber.log.Timber;

public class ViewListDetailActivity extends BaseActivity {

	private Context context;
	/**
	 * Holds only the most recently started task. isTaskRunning checks this one, so any earlier
	 * task is no longer tracked.
	 */
	private VideoDetailTask videoDetailTask;
	/**
	 * Null means nothing has been loaded yet. doInBackground writes it from the background thread,
	 * and the UI thread reads it. onSaveInstanceState and onCreate carry it across recreation.
	 */
	private VideoDetailResponse videoDetailResponse;
	/**
	 * Static, so it is shared by every instance of this activity. setData reads "videoTitle" and
	 * "videoLength" from it, and a tap on a related video overwrites both keys before the reload.
	 */
	private static Bundle bundle;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Animation animation, animationZoom;
	/**
	 * isClicked blocks further taps on related videos until the task they started finishes.
	 * isTasksStarted is set in onPreExecute and cleared by hideLoadingDialog and onPause, and
	 * onResume reads it so a second load is not started.
	 */
	private boolean isClicked, isTasksStarted;
	private Tracker tracker;

	// Instance variables
	private Bundle savedState;
	private Button engagementGuide;
	private CheckBox favorite;
	private Button customProgressBar;
	private ImageView play;
	/**
	 * Stays null until onCreateOptionsMenu runs. Both task callbacks call menu.getItem(0), so they
	 * depend on it having been set.
	 */
	private Menu menu;
	private RelativeLayout layoutProgressBar;
	private HListView videoListView;
	private ImageView currentVideoThumb;
	private TextView videoLen, videoTitle, labelOtherVideo;
	/**
	 * Parallel arrays built in setData, where index i of each describes related video i.
	 */
	private String[] title, thumb, videoLength;

	/**
	 * These three lists are cleared and refilled on every setData call, so reloads never append to
	 * the previous set.
	 */
	private ArrayList<String> videoThumbList = new ArrayList<String>();
	private ArrayList<String> videoTitleList = new ArrayList<String>();
	private ArrayList<String> videoDurationList = new ArrayList<String>();

	private SharedPreferences sharedPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Timber.i("VideoDetailActivity");

		// The bundle is non-null only when the activity is being recreated. A restored response
		// makes initUI call setData instead of fetching again.
		if (savedInstanceState != null) {
			videoDetailResponse = (VideoDetailResponse) savedInstanceState
					.getSerializable("videoDetailResponse");
		}
		initUI();
	}

	/**
	 * Called from onCreate and again from onConfigurationChanged. The views must be found before
	 * the load starts, because onPreExecute shows layoutProgressBar and setData writes into the
	 * views.
	 */
	public void initUI() {
		context = ViewListDetailActivity.this;
		// The layout follows the orientation, so the landscape one stays after a rotation.
		setContentView(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				? R.layout.layout_activity_video_detail_land : R.layout.layout_activity_viewlist_detail);
		// This preferences file is read in doInBackground when the cached token is empty.
		sharedPref = getSharedPreferences(
				"com.bralanix.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);

		tracker = ((QitApp) getApplication()).getGaTracker();

		// Phones are locked to portrait. Tablets are switched to sensor orientation in
		// hideLoadingDialog once a load ends.
		if (!DeviceUtility.isTablet(context))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);

		bundle = getIntent().getBundleExtra("infoBundle");
		SpannableString title = new SpannableString(getIntent()
				.getBundleExtra("infoBundle").getString(
						"SelectedVideoCategoryTitle"));
		// The app font span covers the whole category title, from index 0 to its length.
		title.setSpan(((QitApp) getApplication()).getFont(), 0, title.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		getActionBar().setTitle(title);

		try {
			imageLoader = ImageLoader.getInstance();
			// Loading, empty-URI and failed images all show placeholder_large. Images are cached
			// in memory and on disc, and RGB_565 uses two bytes per pixel instead of the four of
			// ARGB_8888.
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.placeholder_large)
					.showImageForEmptyUri(R.drawable.placeholder_large)
					.showImageOnFail(R.drawable.placeholder_large)
					.cacheOnDisc(true).cacheInMemory(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();

			// Logs each key this activity later reads from the bundle.
			if (bundle != null) {
				Timber.d("IN BUNDLE Video Id: "
						+ bundle.getString("selectedVideoId"));
				Timber.d("IN BUNDLE Category Id: "
						+ bundle.getString("SelectedVideoCategoryId"));
				Timber.d("IN BUNDLE Category Title: "
						+ bundle.getString("SelectedVideoCategoryTitle"));
				Timber.d("IN BUNDLE Page : " + bundle.getString("page"));
				Timber.d("VIDEO TITLE : " + bundle.getString("videoTitle"));
				Timber.d("IN Bundle Video Length : "
						+ bundle.getString("videoLength"));
			}
		} catch (NullPointerException e) {
			Timber.e(e.getMessage().toString());
		}

		videoListView = (HListView) findViewById(R.id.horizontalVideoListView);
		currentVideoThumb = (ImageView) findViewById(R.id.videoThumb);

		engagementGuide = (Button) findViewById(R.id.engagementGuide);
		favorite = (CheckBox) findViewById(R.id.favorite);
		play = (ImageView) findViewById(R.id.play);

		// All four controls stay disabled until setData enables them, so a click cannot act before
		// any details are loaded.
		engagementGuide.setEnabled(false);
		favorite.setEnabled(false);
		play.setEnabled(false);
		currentVideoThumb.setEnabled(false);

		animationZoom = AnimationUtils.loadAnimation(context, R.anim.zoom);

		customProgressBar = (Button) findViewById(R.id.customProgress);
		animation = AnimationUtils.loadAnimation(context,
				R.anim.progress_bar_animation);
		layoutProgressBar = (RelativeLayout) findViewById(R.id.layoutProgressBar);

		videoTitle = (TextView) findViewById(R.id.videoTitle);
		videoLen = (TextView) findViewById(R.id.videoLength);
		labelOtherVideo = (TextView) findViewById(R.id.labelOtherVideo);

		// A cancelled AsyncTask runs onCancelled instead of onPostExecute. The cancelled task
		// therefore neither calls setData nor hides the progress layout; the task started next
		// takes over the overlay.
		if (isTaskRunning())
			videoDetailTask.cancel(true);

		// The three arguments are passed in the order doInBackground reads them: category id,
		// video id, then page.
		if (videoDetailResponse == null) {
			startNewTask(bundle.getString("SelectedVideoCategoryId"),
					bundle.getString("selectedVideoId"),
					bundle.getString("page"));
		} else {
			setData();
		}
		setListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// "&cd" is the Google Analytics screen-name parameter, so the app-view hit below is
		// recorded under this name.
		tracker.set("&cd", "VideoDetail_Android");
		tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// execute runs onPreExecute on the calling thread, so a load started from onCreate has
		// already set isTasksStarted by this point, and no second load starts. If a failed load
		// left the response null and cleared the flag, returning to the activity retries the
		// fetch.
		if (!isTasksStarted) {
			if (videoDetailResponse == null) {
				startNewTask(bundle.getString("SelectedVideoCategoryId"),
						bundle.getString("selectedVideoId"),
						bundle.getString("page"));
			}
		}

		// The one-shot flag is cleared before reloading so it is acted on only once. The reload
		// targets the related video tapped last if there is one, otherwise the ids from the intent
		// bundle.
		if (Cache.isFavFromSearch) {
			Cache.isFavFromSearch = false;

			if (savedState != null) {
				startNewTask(savedState.getString("SelectedVideoCategoryId"),
						savedState.getString("SelectedVideoId"), "videoDetail");
			} else {
				startNewTask(bundle.getString("SelectedVideoCategoryId"),
						bundle.getString("selectedVideoId"),
						bundle.getString("page"));
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the flag lets the next onResume start a load if the response is still null.
		isTasksStarted = false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}

	// Create Option Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		// The inflate must come before the hide calls below, because they look up menu items by
		// id.
		getMenuInflater().inflate(R.menu.main_activity_action, menu);
		getVideoCastManager().addMediaRouterButton(menu,
				R.id.media_route_menu_item);
		hideSettingMenu();
		hideRefreshMenu();

		// Code for new search menu
		SearchView searchView = new SearchView(getActionBar().getThemedContext());
		searchView.setQueryHint(getString(R.string.hint_search));

		menu.add(0, 0, 0, "Search")
		.setIcon(R.drawable.action_search_icon).setTitle("Search")
		.setActionView(searchView)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

		// Item 0 stays disabled until a VideoDetailTask's onPostExecute enables it.
		menu.getItem(0).setEnabled(false);
		setSearchViewListener(searchView);

		return true;
	}

	// SearchView listener method
	public void setSearchViewListener(final SearchView searchView) {
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves the default handling of typing in place.
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Hides the keyboard and collapses the action view before SearchActivity is opened
				// with the query.
				imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

				MenuItem item = menu.getItem(0);
				item.collapseActionView();

				Intent searchIntent = new Intent(ViewListDetailActivity.this, SearchActivity.class);
				searchIntent.putExtra("query", query);
				startActivity(searchIntent);
				return true;
			}
		});
	}

	// Options Item Selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Installs a new expand listener on whichever item was selected. Expanding hides the
		// setting item, and returning true from both callbacks lets the expand or collapse go
		// ahead.
		item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {

				hideSettingMenu();
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {

				return true;
			}
		});

		boolean isRet = false;
		switch (item.getItemId()) {
		// The Up button behaves exactly like Back, including the slide animation.
		case android.R.id.home:
			onBackPressed();
			isRet = true;
			break;
		default:
			isRet = super.onOptionsItemSelected(item);
			break;
		}

		return isRet;
	}

	// Hide Settings Menu
	public void hideSettingMenu() {
		// The null check skips the call when the menu has not been created yet.
		if (menu != null)
			menu.findItem(R.id.action_setting).setVisible(false);
	}

	// Hide Refresh Menu
	public void hideRefreshMenu() {
		if (menu != null)
			menu.findItem(R.id.action_refresh).setVisible(false);
	}

	// Show Setting Menu
	public void showSettingMenu() {
		if (menu != null)
			menu.findItem(R.id.action_setting).setVisible(true);
	}

	/**
	 * Each handler reads the current video from the response and does nothing if no response is
	 * loaded, except that the favorite handler still plays its animation.
	 */
	public void setListener() {
		currentVideoThumb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (videoDetailResponse != null) {
					Video currentVideo = videoDetailResponse.getVideoDetail()
							.getCurrentVideoDetails();

					String source = currentVideo.getSource();
					// The tag is the source id that setData stores. The thumbnail is enabled only
					// after setData, so the tag exists by the time a click arrives.
					String sourceId = v.getTag().toString();
					// Only the first view list entry and, below, the first thumbnail entry are
					// used.
					String viewListId = currentVideo.getVideoDetailsViewLists()
							.get(0).getCurrentVideoViewListId();
					String videoId = currentVideo.getVideoId();

					Timber.i("Title : " + videoTitle.getText().toString());
					Timber.i("video Id : " + videoId);
					Timber.i("viewlist id : " + viewListId);
					Timber.i("Source Id : " + sourceId);

					tracker.send(MapBuilder.createEvent("ui_action",
							"button_press", "play_video_button", null).build());

					String largeThumb = currentVideo.getVideoThumbnailsList()
							.get(0).getVideoThumbnailLarge();
					String smallThumb = currentVideo.getVideoThumbnailsList()
							.get(0).getVideoThumbnailSamll();

					Utility.playVideo(context, source, sourceId, videoId,
							viewListId, videoTitle.getText().toString(),
							smallThumb, largeThumb);
				}
			}
		});

		engagementGuide.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (videoDetailResponse != null) {
					tracker.send(MapBuilder.createEvent("ui_action",
							"button_press", "engagement_guide_button", null).build());

					Video currentVideo = videoDetailResponse.getVideoDetail()
							.getCurrentVideoDetails();
					String questions = currentVideo.getQuestions();

					Intent intent = new Intent(context,
							EngagementGuideActivity.class);
					intent.putExtra("questions", questions);
					// The role passed on is that of the first creator in the list.
					intent.putExtra("role",
							currentVideo.getCreatorInfo().get(0)
							.getCreatorRole());
					intent.putExtra("currentVideoTitle",
							videoTitle.getText().toString());
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right,
							R.anim.slide_out_left);
				}
			}
		});

		favorite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The zoom animation plays before the network check, so it runs even when offline.
				favorite.startAnimation(animationZoom);

				if (NetworkUtility.getInstance(context).isNetworkAvailable()) {
					Cache.favoriteFlag = true;

					if (videoDetailResponse != null) {
						Video currentVideo = videoDetailResponse
								.getVideoDetail().getCurrentVideoDetails();
						String viewListId, status;
						String videoId = currentVideo.getVideoId();
						viewListId = currentVideo.getVideoDetailsViewLists().get(0)
								.getCurrentVideoViewListId();

						Timber.d(videoId);
						Timber.d(viewListId);
						Timber.d("Favorite : " + favorite.isChecked());

						// A CheckBox has already toggled by the time onClick runs, and setData
						// sets checked to false for a favorite. Example: a favorite starts
						// unchecked, the tap makes it checked, and this branch unfavorites it by
						// sending "no". The model and icon change here, before the request, and
						// the request's outcome does not change them again.
						if (favorite.isChecked()) {
							tracker.send(MapBuilder.createEvent("ui_action",
									"button_press", "unfavorite_button", null).build());

							currentVideo.setFavoriteSatus("false");
							favorite.setBackgroundResource(R.drawable.heart_empty_icon);
							status = "no";
							setFavoriteStatus(videoId, status, viewListId);
						} else {
							tracker.send(MapBuilder.createEvent("ui_action",
									"button_press", "favorite_button", null).build());

							currentVideo.setFavoriteSatus("true");
							favorite.setBackgroundResource(R.drawable.heart_filled_icon);
							status = "yes";
							setFavoriteStatus(videoId, status, viewListId);
						}
					}
				} else {
					AlertDialogHelper
					.displayAlert(
							context,
							getResources().getString(
									R.string.error_msg_no_internet),
									0);
				}
			}
		});
	}

	/**
	 * Loads the details of the selected video.
	 */
	public class VideoDetailTask extends
	AsyncTask<String, String, ResultTypes> {

		// The response shown when the task starts; a server error puts it back in place of the error.
		private final VideoDetailResponse shownResponse = videoDetailResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Set on the main thread before the background work begins; onResume depends on this.
			isTasksStarted = true;
			showLoadingDialog();

			// For a load started from a related-video tap, the overlay is made transparent so the
			// current details stay visible behind the spinner.
			if (isClicked) {
				menu.getItem(0).setEnabled(false);
				layoutProgressBar.setBackgroundColor(Color.TRANSPARENT);
			}
		}

		@Override
		protected ResultTypes doInBackground(String... param) {
			ResultTypes result = ResultTypes.NETWORK_ERROR;

			if (NetworkUtility.getInstance(context).isNetworkAvailable()) {
				try {
					// An empty cached token is restored from preferences, falling back to the
					// R.string.loggedin value.
					if (Cache.token == null || Cache.token.equals("")) {
						String defaultValue = getResources().getString(
								R.string.loggedin);
						Cache.token = sharedPref
								.getString(getString(R.string.token),
										defaultValue);
					}

					// The field is replaced here even when the response reports an error. In that
					// case onPostExecute puts the earlier response back after showing the error.
					videoDetailResponse = ApiCall.getSelectedVideoDetails(
							param[0], param[1], param[2]);

					if (videoDetailResponse != null) {
						Timber.d(videoDetailResponse.toString());
						// The status is compared as the string "false"; any other value counts as
						// success.
						if (videoDetailResponse.getStatus().equals("false")) {
							result = ResultTypes.SERVER_ERROR;
						} else {
							Timber.d(videoDetailResponse.getVideoDetail()
									.getCurrentVideoDetails().getSource());
							Timber.d("Other Videos : "
									+ videoDetailResponse.getVideoDetail()
									.getRelatedVideoDetailsList()
									.size());
							result = ResultTypes.SUCCESS;
						}
					} else {
						result = ResultTypes.NETWORK_ERROR;
					}

				} catch (ConnectTimeoutException e) {
					// CONNECTION_TIMEOUT_ERROR reaches the default branch in onPostExecute, which
					// shows nothing. Other exceptions, including a NullPointerException from a
					// missing nested field, become SERVER_ERROR.
					result = ResultTypes.CONNECTION_TIMEOUT_ERROR;
				} catch (NullPointerException e) {
					Timber.e(String.valueOf(e.getMessage()));
					result = ResultTypes.SERVER_ERROR;
				} catch (Exception e) {
					Timber.e(String.valueOf(e.getMessage()));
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

			// Re-enables item 0 and clears isClicked so related videos can be tapped again,
			// whatever the result.
			menu.getItem(0).setEnabled(true);
			isClicked = false;
			hideLoadingDialog();

			switch (result) {
			case SUCCESS:
				setData();
				break;

			case SERVER_ERROR:
				if (videoDetailResponse != null) {

					// Codes "2000" and "2001" set Cache.errorFlag, show a dialog whose Ok leaves
					// the screen, and empty Cache.sandboxViewList. Any other code shows a plain
					// alert.
					if (videoDetailResponse.getError().getErrorCode()
							.equals("2000")
							|| videoDetailResponse.getError().getErrorCode()
							.equals("2001")) {
						Cache.errorFlag = true;

						try {
							displayAlert(
									context,
									videoDetailResponse.getError().getMessage());
						} catch (Exception e) {
							Timber.e(e.getMessage().toString());
						}
						Cache.sandboxViewList.clear();
					} else {
						try {
							AlertDialogHelper.displayAlert(
									context,
									videoDetailResponse.getError().getMessage(),
									0);
						} catch (Exception e) {
							Timber.e(e.getMessage().toString());
						}
					}
				}
				videoDetailResponse = shownResponse;
				break;

			case NETWORK_ERROR:
				try {
					AlertDialogHelper
					.displayAlert(
							context,
							getResources()
							.getString(
									R.string.error_msg_no_internet),
									0);
				} catch (Exception e) {
					Timber.e(e.getMessage().toString());
				}
				break;

			default:
				break;
			}
		}
	}

	// Method to set data
	public void setData() {
		Timber.i("setting data.");

		engagementGuide.setEnabled(true);
		favorite.setEnabled(true);
		play.setEnabled(true);
		currentVideoThumb.setEnabled(true);

		videoTitle.setText(bundle.getString("videoTitle"));

		long videoTime = 0;

		try {
			// A null or non-numeric length throws NumberFormatException, so the time is formatted
			// from 0.
			videoTime = Integer.parseInt(bundle.getString("videoLength"));
		} catch (NumberFormatException e) {
			Timber.e(e.getMessage().toString());
		}

		videoLen.setText(Utility.getFormattedVideoTime(videoTime));

		Video currentVideo = videoDetailResponse.getVideoDetail()
				.getCurrentVideoDetails();

		currentVideoThumb.setTag(currentVideo.getSourceId());

		imageLoader.displayImage(currentVideo.getVideoThumbnailsList().get(0)
				.getVideoThumbnailLarge(), currentVideoThumb, options);

		// With no questions, only the icon changes; the guide button stays enabled.
		if (currentVideo.getQuestions().equals("")) {
			engagementGuide.setBackgroundResource(R.drawable.engagement_guide_empty_icon);
		} else {
			engagementGuide.setBackgroundResource(R.drawable.engagement_guide_icon);
		}

		// The checked state is inverted relative to favorite status: checked means not a favorite.
		// The click handler relies on this.
		if (currentVideo.getFavoriteSatus().equals("true")) {
			Timber.d("true");
			favorite.setChecked(false);

			Timber.d("Favorite : " + favorite.isChecked());
			favorite.setBackgroundResource(R.drawable.heart_filled_icon);
		} else {
			Timber.d("false");
			favorite.setChecked(true);

			Timber.d("Favorite : " + favorite.isChecked());
			favorite.setBackgroundResource(R.drawable.heart_empty_icon);
		}

		// setting videos to HListView
		final ArrayList<Video> relatedVideoDetailsList = videoDetailResponse
				.getVideoDetail().getRelatedVideoDetailsList();

		final int relatedVideoCount = relatedVideoDetailsList.size();

		// With no related videos, the label is hidden and the list's adapter is left as it was.
		if (relatedVideoCount != 0) {
			labelOtherVideo.setVisibility(View.VISIBLE);
			title = null;
			thumb = null;
			videoLength = null;

			videoThumbList.clear();
			videoTitleList.clear();
			videoDurationList.clear();

			for (int i = 0; i < relatedVideoCount; i++) {
				videoThumbList.add(relatedVideoDetailsList.get(i)
						.getVideoThumbnailsList().get(0).getVideoThumbnailSamll());
				videoTitleList.add(relatedVideoDetailsList.get(i).getVideoTitle());
				videoDurationList.add(relatedVideoDetailsList.get(i)
						.getVideoLength());
			}

			title = videoTitleList.toArray(new String[videoTitleList.size()]);
			thumb = videoThumbList.toArray(new String[videoThumbList.size()]);
			videoLength = videoDurationList
					.toArray(new String[videoDurationList.size()]);

			try {
				if (videoListView != null) {
					videoListView.setAdapter(new VideoListAdapter(title, thumb,
							videoLength));

					// Colour 0 is fully transparent, so a tapped row shows no highlight.
					videoListView.setSelector(new ColorDrawable(0));
					// The listener captures this call's related list and count, so a position maps
					// to the list that was shown.
					videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// The first tap sets isClicked, and later taps are ignored until
							// onPostExecute clears it.
							if (!isClicked) {
								String selectedTitle, selectedId, selectedLength;

								isClicked = true;

								engagementGuide.setEnabled(false);
								favorite.setEnabled(false);
								play.setEnabled(false);
								currentVideoThumb.setEnabled(false);

								TextView tv = (TextView) view
										.findViewById(R.id.videoTitle);
								selectedTitle = tv.getText().toString();
								selectedId = null;
								selectedLength = null;

								// The tapped row is matched back to its video by its position, so
								// videos with equal titles stay apart.
								for (int i = 0; i < relatedVideoCount; i++) {
									if (i == position) {
										selectedId = relatedVideoDetailsList
												.get(i).getVideoId();
										selectedLength = relatedVideoDetailsList
												.get(i).getVideoLength();
										break;
									}
								}
								Timber.i("Title : " + selectedTitle);
								// Written into the shared bundle so the next setData shows this
								// video's title and length.
								bundle.putString("videoTitle", selectedTitle);
								bundle.putString("videoLength", selectedLength);
								Timber.i("Id : " + selectedId);
								Timber.i("Category Id : "
										+ bundle.getString("SelectedVideoCategoryId"));
								// Lets onResume reload this video, rather than the one from the
								// intent, when a favorite changes from search.
								savedState = new Bundle();
								savedState.putString("SelectedVideoCategoryId",
										bundle.getString("SelectedVideoCategoryId"));
								savedState.putString("SelectedVideoId",
										selectedId);

								startNewTask(
										bundle.getString("SelectedVideoCategoryId"),
										selectedId, "videoDetail");
							}
						}
					});
				} else {
					// Shown when the current layout has no horizontalVideoListView.
					Toast.makeText(context, "null", Toast.LENGTH_LONG).show();
				}
			} catch (NullPointerException e) {
				Timber.e(e.getMessage().toString());
			}
		} else {
			labelOtherVideo.setVisibility(View.GONE);
		}
	}

	/**
	 * Inflates list
	 */
	class VideoListAdapter extends BaseAdapter {

		private String[] title;
		private String[] videoLength;
		private String[] thumb;

		public VideoListAdapter(String title[], String thumb[],
				String videoLength[]) {
			super();
			this.title = title;
			this.thumb = thumb;
			this.videoLength = videoLength;
		}

		@Override
		public int getCount() {
			return thumb.length;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = convertView;
			ViewHolder holder;

			// A new row is inflated and its views looked up only when there is no view to recycle.
			// A recycled row reuses the holder stored in its tag.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.row_video, parent,
						false);
				holder = new ViewHolder();

				holder.videoTitle = (TextView) view
						.findViewById(R.id.videoTitle);
				holder.videoThumb = (ImageView) view
						.findViewById(R.id.videoThumbnail);
				holder.videoLength = (TextView) view.findViewById(R.id.videoTime);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.videoTitle.setText(title[position]);

			long videoTime = 0;

			try {
				// A length that fails to parse is shown as the formatted value of 0.
				videoTime = Integer.parseInt(videoLength[position]);
			} catch (NumberFormatException e) {
				Timber.e(e.getMessage().toString());
			}

			holder.videoLength.setText(Utility.getFormattedVideoTime(videoTime));

			imageLoader.displayImage(thumb[position], holder.videoThumb,
					options);

			return view;
		}
	}

	/**
	 * Caches a row's three views so that recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		public TextView videoTitle;
		public TextView videoLength;
		public ImageView videoThumb;
	}

	// Method to start new task
	public void startNewTask(String categoryId, String videoId, String page) {
		videoDetailTask = new VideoDetailTask();
		videoDetailTask.execute(categoryId, videoId, page);
	}

	//Checking whether task is already running or not
	public boolean isTaskRunning() {
		// A task that has finished, or has not started, reports false.
		if (videoDetailTask != null
				&& videoDetailTask.getStatus() == AsyncTask.Status.RUNNING)
			return true;
		else
			return false;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Timber.i("on savedInstance of activity called");

		try {
			// VideoDetailResponse must be Serializable; a null response is stored as null, and
			// onCreate then fetches again.
			outState.putSerializable("videoDetailResponse",
					videoDetailResponse);
		} catch (NullPointerException e) {
			Timber.e(e.getMessage().toString());
		}
	}

	// Show Loading Dialog Method
	public void showLoadingDialog() {
		layoutProgressBar.setVisibility(View.VISIBLE);
		// The listener consumes every touch, so the views beneath the overlay cannot be used while
		// it is shown.
		layoutProgressBar.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		customProgressBar.startAnimation(animation);
	}

	// Hide loading dialog
	public void hideLoadingDialog() {
		// Tablets regain sensor orientation here, after a load ends.
		if (DeviceUtility.isTablet(context))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

		isTasksStarted = false;
		layoutProgressBar.setVisibility(View.GONE);
		customProgressBar.clearAnimation();
	}

	// New alert method for error flag
	public void displayAlert(Context context, String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				context);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setTitle("Error");

		// The dialog cannot be dismissed by Back or by touching outside it. Ok closes it and calls
		// onBackPressed, which finishes the activity.
		alertDialogBuilder.setCancelable(false).setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				try {
					onBackPressed();
				} catch (Exception e) {
					Timber.e(e.getMessage().toString());
				}
			}
		});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	
	/**
	 * This method is used to set the favorite status of the video.
	 */
	public void setFavoriteStatus(final String videoId,
			final String favoriteStatus, final String viewListId) {

		// Sends "yes" or "no" for the video. A non-null response counts as success. On success, a
		// video that appears in Cache.recentVideoList with the same view list id and video id sets
		// Cache.recentVideoRefreshFlag.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... arg0) {
				FavoriteStatusResponse favoriteStatusResponse;
				boolean isSuccess = false;
				try {
					if (NetworkUtility.getInstance(context).isNetworkAvailable()) {
						favoriteStatusResponse = ApiCall.setFavoriteStatus(videoId,
								favoriteStatus, viewListId);

						if (favoriteStatusResponse == null) {
							isSuccess = false;
						} else {
							isSuccess = true;
						}

					} else {
						// A dialog can only be built on the main thread.
						runOnUiThread(new Runnable() {
							public void run() {
								AlertDialogHelper.displayAlert(context,
										getResources().getString(
												R.string.error_msg_no_internet),
												0);
							}
						});

					}
				} catch (ConnectTimeoutException e) {
					Timber.e("ConnectTimeoutException : "
							+ e.getMessage());
				} catch (IllegalStateException e) {
					Timber.e("IllegalStateException :" + e.getMessage());
				} catch (Exception e) {
					Timber.e(String.valueOf(e.getMessage()));
				}
				return isSuccess;
			}

			@Override
			protected void onPostExecute(Boolean isSuccess) {
				super.onPostExecute(isSuccess);

				// A failed request leaves the checkbox and model as the click handler set them.
				if (!isSuccess) {
					return;
				}

				boolean exist = false;
				if (Cache.recentVideoList.isEmpty()) {

					return;
				}

				// The loop does not stop at the first match; it only records whether any match
				// exists.
				for (int i = 0; i < Cache.recentVideoList.size(); i++) {
					if (Cache.recentVideoList.get(i).getViewListId().equals(viewListId)
							&& Cache.recentVideoList.get(i).getVideoId()
							.equals(videoId)) {
						exist = true;
					}
				}
				if (exist && !Cache.recentVideoRefreshFlag) {
					Timber.i("Video Found in recently viewed video list...setting flag");
					Cache.recentVideoRefreshFlag = true;
				}
			}

		}.execute();

	}

	/**
	 * The activity keeps running through this change instead of being recreated.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Swaps the layout for the new orientation; initUI sets the same one again and rebinds
			// every view and listener so the fields point at the new views, and onResume is called
			// directly to reload as on a normal resume.
			setContentView(R.layout.layout_activity_video_detail_land);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.layout_activity_viewlist_detail);
		}

		// initUI cancels a running load and, if the response is still null, starts a new one whose
		// onPreExecute sets isTasksStarted. The onResume call below then sees the flag and does
		// not start a second load.
		initUI();
		onResume();
	}

}
