/*
 * Shows a vertical list of video categories, each drawn as a row holding a horizontal list of its
 * videos, fetched page by page from ApiCall.getSandboxVideos on a background AsyncTask. onResume
 * either redraws the categories saved in Cache.sandboxViewList or starts a fetch, and each
 * successful fetch ends in setData, which appends the new page to viewList and adds rows only for
 * categories that have no row yet. viewList and the rows in parentView therefore stay in step,
 * index for index. Scrolling to the very bottom loads the next page while hasMore is set, and the
 * refresh item clears everything and fetches from offset zero. onPause saves viewList back into
 * Cache and cancels any running fetch, and a tap on a video or a category title opens
 * ViewListDetailActivity with one shared Bundle.
 */
package com.bralanix.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bralanix.R;
import com.bralanix.model.SandboxContent;
import com.bralanix.model.ScrollViewListener;
import com.bralanix.model.Video;
import com.bralanix.model.VideoResponse;
import com.bralanix.model.VideoThumbnails;
import com.bralanix.utilities.AlertDialogHelper;
import com.bralanix.utilities.ApiCall;
import com.bralanix.utilities.Cache;
import com.bralanix.utilities.Constants;
import com.bralanix.utilities.DeviceUtility;
import com.bralanix.utilities.NetworkUtility;
import com.bralanix.utilities.ResultTypes;
import com.bralanix.utilities.Utility;
import com.bralanix.widget.CustomScrollView;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;

import timber.log.Timber;

/**
 * Also acts as the scroll listener of its CustomScrollView, which drives the load-more paging.
 */
public class SandBoxFragment extends Fragment implements ScrollViewListener {

	private ImageLoader imageLoader;
	private RelativeLayout layoutProgressBar;
	/**
	 * Offset sent with each page request; doInBackground sets it to the number of categories
	 * already held.
	 */
	private int skip = 0;
	private Button customProgressBar;
	private Animation animation;
	/**
	 * hasMore allows another page to load on scroll; isLoadMore tells the next onPreExecute to
	 * skip the full-screen overlay; isFooterRemoved records that the footer was taken off while
	 * offline.
	 */
	private boolean hasMore, isLoadMore, isFooterRemoved;
	/**
	 * Scratch lists that are cleared and refilled for each category row in setData.
	 */
	private ArrayList<String> videoThumbList, videoTitleList, videoLengthList;
	private Activity context;
	/**
	 * Set by showEmptySandBox and cleared again the next time onCreateOptionsMenu runs.
	 */
	private boolean isEmpty;
	private LinearLayout parentView;
	/**
	 * The latest page; setData appends its categories, so it is set to null wherever that page
	 * must not be appended a second time.
	 */
	private VideoResponse sandBoxVideoResponse;
	private FrameLayout emptySandBoxLayout;
	private DisplayImageOptions options;
	private View view, footer;
	private HListView videoListView;
	private VideoFetchingTask videoFetchingTask;
	private CustomScrollView videoCategoryScrollView;
	/**
	 * isRefreshClicked makes the next task clear all rows first; isDialogShowing limits the
	 * offline alert on scroll to one showing until the next refresh.
	 */
	private boolean isRefreshClicked, isDialogShowing;
	private RelativeLayout filledSandBoxLayout;
	/**
	 * One Bundle reused for every tap, so each key is overwritten on each open.
	 */
	private Bundle currentVideoInfo;
	private Tracker tracker;
	private ActionBar actionBar;

	/**
	 * Categories in the order they are drawn: entry i is the i-th child of parentView.
	 */
	ArrayList<SandboxContent> viewList;

	public static Fragment newInstance() {
		Fragment fragment = new SandBoxFragment();
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageLoader = ImageLoader.getInstance();
		context = this.getActivity();
		// The analytics tracker comes from the application object, cast to QitApp.
		tracker = ((QitApp) this.getActivity().getApplication()).getGaTracker();

		videoThumbList = new ArrayList<String>();
		videoTitleList = new ArrayList<String>();
		videoLengthList = new ArrayList<String>();
		viewList = new ArrayList<SandboxContent>();
		
		// Shows the placeholder while loading and on failure, caches in memory and on disk, and
		// decodes as RGB_565, which takes 2 bytes per pixel instead of 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder)
				.showImageOnFail(R.drawable.placeholder)
				.cacheOnDisc(true)
				.cacheInMemory(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		actionBar = getActivity().getActionBar();
		actionBar.setDisplayShowTitleEnabled(true);

		currentVideoInfo = new Bundle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.layout_fragment_sandbox, null);

		// Phones are locked to portrait; tablets keep free rotation.
		if (!DeviceUtility.isTablet(context)) {
			this.getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		parentView = (LinearLayout) view.findViewById(R.id.linearLayoutMain);
		customProgressBar = (Button) view.findViewById(R.id.customProgress);
		animation = AnimationUtils.loadAnimation(this.getActivity(),
				R.anim.progress_bar_animation);
		layoutProgressBar = (RelativeLayout) view
				.findViewById(R.id.layoutProgressBar);
		// The load-more footer is inflated once, then moved into and out of parentView as paging
		// requires.
		footer = this.getActivity().getLayoutInflater()
				.inflate(R.layout.layout_load_more, null);

		emptySandBoxLayout = (FrameLayout) view
				.findViewById(R.id.emptySandBoxContent);
		filledSandBoxLayout = (RelativeLayout) view
				.findViewById(R.id.fiiledSandBoxLayout);
		filledSandBoxLayout.setEnabled(true);

		setHasOptionsMenu(true);

		videoCategoryScrollView = (CustomScrollView) view
				.findViewById(R.id.videoCategoryScrollView);
		// Scroll events reach onScrollChanged, which decides when to load the next page.
		videoCategoryScrollView.setScrollViewListener(this);

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// "&cd" sets the screen name for the app-view hit sent next.
		tracker.set("&cd", "Sandbox_Android");
		tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onResume() {
		super.onResume();

		// Kept hidden until setData has drawn rows and shows it again.
		videoCategoryScrollView.setVisibility(View.GONE);

		// Only one fetch runs at a time, so any older one is cancelled before a new one starts.
		if (isTaskRunning()) {
			videoFetchingTask.cancel(true);
		}

		// With nothing cached, the first load runs as a refresh from offset zero.
		if (Cache.sandboxViewList.isEmpty()) {
			isRefreshClicked = true;
			startNewTask();
		} else {
			viewList = Cache.sandboxViewList;
			if (viewList.isEmpty()) {
				setRefreshActionButtonState(false);
				filledSandBoxLayout.setVisibility(View.GONE);
				emptySandBoxLayout.setVisibility(View.VISIBLE);
				showEmptySandBox();
			} else {
				setData();
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		super.onCreateOptionsMenu(menu, inflater);
		// Menu items are addressed by position here; items 0 and 1 are enabled while offline and
		// once after the empty view was shown.
		if (!NetworkUtility.getInstance(context).isNetworkAvailable()) {
			menu.getItem(0).setEnabled(true);
			menu.getItem(1).setEnabled(true);
		}
		if (isEmpty) {
			isEmpty = false;
			menu.getItem(0).setEnabled(true);
			menu.getItem(1).setEnabled(true);
		}
	}

	@Override
	public void onPrepareOptionsMenu(final Menu menu) {

		// On tablets showing the cast icon, refresh and settings move into the overflow menu.
		if (DeviceUtility.isTablet(context)) {
			boolean isCastIconVisible = ((TabActivity) getActivity())
					.isCastIconVisible();
			if (isCastIconVisible) {
				menu.findItem(R.id.action_refresh).setShowAsAction(
						MenuItem.SHOW_AS_ACTION_NEVER);
				menu.findItem(R.id.action_setting).setShowAsAction(
						MenuItem.SHOW_AS_ACTION_NEVER);
			}
		}
		// Refresh and item 0 stay disabled while a fetch runs, matching
		// setRefreshActionButtonState.
		if (isTaskRunning()) {
			menu.findItem(R.id.action_refresh).setEnabled(false);
			menu.getItem(0).setEnabled(false);
		} else {
			menu.findItem(R.id.action_refresh).setEnabled(true);
			menu.getItem(0).setEnabled(true);
		}
		super.onPrepareOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retValue = true;

		if (item.getItemId() == R.id.action_refresh) {
			// isDialogShowing is reset so a later scroll can show the offline alert again. If
			// there is no network, isRefreshClicked stays set, and the next task that starts, even
			// a scroll load, clears the rows and fetches from the start.
			isRefreshClicked = true;
			isDialogShowing = false;
			if (isTaskRunning()) {
				videoFetchingTask.cancel(true);
			}
			if (NetworkUtility.getInstance(context).isNetworkAvailable()) {
				startNewTask();
			} else {
				AlertDialogHelper
						.displayAlert(
								this.getActivity(),
								getResources().getString(
										R.string.error_msg_no_internet),
								0);
			}
		}

		else {
			retValue = super.onOptionsItemSelected(item);
		}

		return retValue;
	}

	public void setRefreshActionButtonState(final boolean refreshing) {

		// Works on the shared Cache.menu rather than a menu passed in; nothing happens before that
		// menu exists.
		if (Cache.menu != null) {

			final MenuItem refreshItem = Cache.menu
					.findItem(R.id.action_refresh);

			// Item 0 is toggled together with refresh, and only once the refresh item is found.
			final MenuItem searchItem = Cache.menu.getItem(0);

			if (refreshItem != null) {
				if (refreshing) {
					searchItem.setEnabled(false);
					refreshItem.setEnabled(false);
				} else {
					searchItem.setEnabled(true);
					refreshItem.setEnabled(true);
				}
			}
		}
	}

	public void showEmptySandBox() {
		isEmpty = true;
		// The empty-state fragment is placed in emptySandBoxLayout, not in parentView, so it never
		// counts as a category row.
		getFragmentManager().beginTransaction()
				.replace(R.id.emptySandBoxContent, new EmptySandboxFragment())
				.commit();
	}

	public void showLoadingDialog() {

		layoutProgressBar.setVisibility(View.VISIBLE);
		// Swallow touches so the content below cannot be used while loading
		layoutProgressBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// The overlay stays until hideLoadingDialog runs, which onPostExecute, setData and onPause
		// each call.
		customProgressBar.startAnimation(animation);
	}

	public void hideLoadingDialog() {
		layoutProgressBar.setVisibility(View.GONE);
		customProgressBar.clearAnimation();
	}

	/**
	 * Created again by startNewTask for every fetch, so per-task fields such as listBeforeRefresh
	 * begin as null. onPreExecute and onPostExecute run on the UI thread and doInBackground on a
	 * worker thread.
	 */
	public class VideoFetchingTask extends
			AsyncTask<Void, String, ResultTypes> {

		// The categories shown when a refresh started, drawn again if its fetch fails.
		private ArrayList<SandboxContent> listBeforeRefresh;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			filledSandBoxLayout.setVisibility(View.VISIBLE);
			emptySandBoxLayout.setVisibility(View.GONE);
			// A scroll load uses the footer as its indicator and skips the overlay; the flag is
			// used up here.
			if (isLoadMore) {
				isLoadMore = false;
			} else {
				showLoadingDialog();
			}
			// A refresh drops all rows and data before fetching, so the offset computed in
			// doInBackground becomes 0. A copy of the data is kept for a failed fetch.
			if (isRefreshClicked) {
				parentView.removeAllViews();
				listBeforeRefresh = new ArrayList<SandboxContent>(viewList);
				viewList.clear();
				isRefreshClicked = false;
				layoutProgressBar.setBackgroundColor(Color.TRANSPARENT);
			}
			// Menu actions are locked until onPostExecute or onPause unlocks them.
			setRefreshActionButtonState(true);
		}

		@Override
		protected void onPostExecute(final ResultTypes result) {

			super.onPostExecute(result);
			setRefreshActionButtonState(false);
			hideLoadingDialog();

			// Each failure shows one alert; the list is put back after the switch.
			switch (result) {
			case SUCCESS:
				setData();
				break;

			case SERVER_ERROR:
				if (sandBoxVideoResponse != null) {
					// The session-expired alert passes 1 as its last argument, while every other
					// alert here passes 0.
					if (sandBoxVideoResponse.getError().getErrorCode()
							.equals(Constants.SESSION_EXPIRED)) {
						AlertDialogHelper
								.displayAlert(
										getActivity(),
										getResources().getString(
												R.string.session_expired),
										1);
						// Nulling the response lets the check below fall back to the cached list.
						// The refresh puts nothing back: the next account must not get these rows.
						sandBoxVideoResponse = null;
						listBeforeRefresh = null;
					} else {
						AlertDialogHelper.displayAlert(getActivity(),
								sandBoxVideoResponse.getError().getMessage(),
								0);
					}
				}

				// When no response is held and the cache still has categories, viewList points at
				// the cached list again; nothing is drawn here.
				if (sandBoxVideoResponse == null
						&& Cache.sandboxViewList.size() > 0) {
					viewList = Cache.sandboxViewList;
				}
				break;

			case NETWORK_ERROR:
				AlertDialogHelper.displayAlert(
						getActivity(),
						getActivity().getResources().getString(
								R.string.error_msg_no_internet),
						0);

				break;
			case CONNECTION_TIMEOUT_ERROR:
				AlertDialogHelper.displayAlert(getActivity(),
						"Connection Timeout", 0);

				break;

			// An empty first page shows the empty-state view; an empty later page only removes the
			// footer, since nothing more follows.
			case NO_DATA:
				setRefreshActionButtonState(false);
				if (viewList.isEmpty()) {
					filledSandBoxLayout.setVisibility(View.GONE);
					emptySandBoxLayout.setVisibility(View.VISIBLE);
					showEmptySandBox();
				} else {
					// Removing the footer throws when it has no parent; that case is ignored.
					try {
						((ViewManager) footer.getParent()).removeView(footer);
					} catch (Exception e) {
					}
				}
				break;

			default:
				Timber.i("in default");
			}
			// A refresh whose fetch failed draws the categories it took down again, unless the
			// session expired.
			if (listBeforeRefresh != null && !listBeforeRefresh.isEmpty()
					&& result != ResultTypes.SUCCESS && result != ResultTypes.NO_DATA) {
				viewList.addAll(listBeforeRefresh);
				sandBoxVideoResponse = null;
				setData();
			}
		}

		@Override
		protected ResultTypes doInBackground(Void... params) {

			ResultTypes resultType = null;

			if (NetworkUtility.getInstance(getActivity())
					.isNetworkAvailable()) {
				try {
					// The token is read from shared preferences only once; later fetches reuse
					// Cache.token.
					if (Cache.token == null) {
						Timber.i("token is null");
						SharedPreferences sharedPref = getActivity()
								.getSharedPreferences(
										"com.bralanix.PREFERENCE_FILE_KEY",
										Context.MODE_PRIVATE);
						String defaultValue = getResources().getString(
								R.string.loggedin);
						Cache.token = sharedPref.getString(
								getString(R.string.token), defaultValue);
					}

					// Offset = categories already held; after a refresh cleared viewList in
					// onPreExecute, this is 0.
					skip = viewList.size();

					sandBoxVideoResponse = ApiCall.getSandboxVideos(Constants.LIMIT, skip);
					// The status arrives as text, and only the string "true" counts as success.
					if (sandBoxVideoResponse != null
							&& sandBoxVideoResponse.getStatus().equals("true")) {

						int categoryCount = sandBoxVideoResponse
								.getVideoContent().size();
						if (categoryCount == 0) {
							resultType = ResultTypes.NO_DATA;
						} else {
							// A full page of 10 means more may follow
							if (sandBoxVideoResponse.getVideoContent().size() % Constants.LIMIT == 0) {
								hasMore = true;
							} else {
								hasMore = false;
							}
							resultType = ResultTypes.SUCCESS;
						}

					} else {
						resultType = ResultTypes.SERVER_ERROR;
					}

				} catch (ConnectTimeoutException e) {
					resultType = ResultTypes.CONNECTION_TIMEOUT_ERROR;
				} catch (Exception e) {
					resultType = ResultTypes.SERVER_ERROR;
				}
			} else {
				resultType = ResultTypes.NETWORK_ERROR;
			}
			return resultType;
		}
	}

	public void setData() {

		int rowIndex ;

		VideoThumbnails videoThumbnailsObj;
		Video videoObj;
		
		// The footer is taken off first so the child count equals the number of categories drawn;
		// a footer with no parent throws, and that is ignored.
		try {
			((ViewManager) footer.getParent()).removeView(footer);
		} catch (Exception e) {
		}

		if(sandBoxVideoResponse != null){
			viewList.addAll(sandBoxVideoResponse.getVideoContent());
		}

		
		// Recomputed over the whole list, which overrides the value set in doInBackground. Example
		// with a limit of 10: 30 categories keeps paging and 25 stops it.
		if (viewList.size() % Constants.LIMIT == 0)
			hasMore = true;
		else
			hasMore = false;

		filledSandBoxLayout.setVisibility(View.VISIBLE);
		emptySandBoxLayout.setVisibility(View.GONE);

		// New rows are inserted after the existing ones, so the earlier rows stay as they are.
		rowIndex = parentView.getChildCount();

		videoObj = new Video();

		// Only categories not yet shown as rows are added
		for (int l = parentView.getChildCount(); l < viewList.size(); l++) {

			videoThumbList.clear();
			videoTitleList.clear();
			videoLengthList.clear();

			for (int k = 0; k < viewList.get(l).getVideoList().size(); k++) {

				videoObj = viewList.get(l).getVideoList().get(k);

				// Each video is shown with its first thumbnail only.
				videoThumbnailsObj = videoObj
						.getVideoThumbnailsList().get(0);

				videoThumbList.add(videoThumbnailsObj.getVideoThumbnailSamll());
				videoTitleList.add(videoObj.getVideoTitle());
				videoLengthList.add(videoObj.getVideoLength());

			}

			// The three arrays are built in the same loop, so index k in each belongs to video k
			// of the category, which the click listener relies on.
			String title[] = new String[videoTitleList.size()];
			title = videoTitleList.toArray(title);

			String thumb[] = new String[videoThumbList.size()];
			thumb = videoThumbList.toArray(thumb);

			String videoLength[] = new String[videoLengthList.size()];
			videoLength = videoLengthList.toArray(videoLength);

			LayoutInflater inflater = getActivity()
					.getLayoutInflater();
			View newView = inflater.inflate(R.layout.layout_video_category,
					null);
			videoListView = (HListView) newView
					.findViewById(R.id.videoHorizontalListView);
			// The category id on the list is how the video click listener finds its category in
			// viewList.
			videoListView.setTag(viewList.get(l).getVideoContentId());

			VideosAdapter adapter = new VideosAdapter(title, thumb,
					videoLength);

			videoListView.setAdapter(adapter);

			TextView viewLIstNameTV = (TextView) newView
					.findViewById(R.id.videoCategoryName);
			TextView videoCount = (TextView) newView
					.findViewById(R.id.videoCount);
			videoCount.setText(viewList.get(l).getVideoCount());

			viewLIstNameTV.setText(viewList.get(l).getCategoryTitle());
			viewLIstNameTV.setTag(viewList.get(l).getVideoContentId());

			// A transparent selector removes the default highlight on pressed items.
			videoListView.setSelector(new ColorDrawable(0));

			setVideoClickListener(videoListView);
			setCategoryNameClickListener(viewLIstNameTV);
			
			// Every category gets a row, so the row count stays the number of categories drawn; a
			// category whose count text is "0" gets a hidden one.
			if(viewList.get(l).getVideoCount().equals("0")){
				newView.setVisibility(View.GONE);
			}
			// Appending even hidden rows keeps entry i of viewList at child i of parentView.
			parentView.addView(newView, rowIndex);
			rowIndex += 1;

		}

		// The footer goes last so a scroll to the bottom reaches it.
		if (hasMore) {
			parentView.addView(footer, parentView.getChildCount());
		}

		videoCategoryScrollView.setVisibility(View.VISIBLE);
		hideLoadingDialog();
	}

	public void setVideoClickListener(HListView videoListView) {

		videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				tracker.send(MapBuilder.createEvent("ui_action", "button_press", "view_list_detail_button", null).build());
				
				// Taps are ignored while the loading overlay is showing.
				if (layoutProgressBar.getVisibility() != View.VISIBLE) {
					if (NetworkUtility.getInstance(context)
							.isNetworkAvailable()) {

						try {

							Timber.i("Title : "
									+ ((TextView) view.findViewById(R.id.videoTitle))
											.getText());

							Timber.i("Category Id : " + parent.getTag().toString());

							String selectedVideoTitle;
							String selectedVideoId = null;
							String selectedVideoCategoryId;
							String selectedVideoCategoryTitle = null;
							String videoLength = null;

							int videoContentSize = viewList.size();

							selectedVideoTitle = ((TextView) view
									.findViewById(R.id.videoTitle)).getText()
									.toString();
							selectedVideoCategoryId = parent.getTag().toString();
							// The key "currentVideoInfo" holds the tapped video's title.
							currentVideoInfo.putString("currentVideoInfo",
									selectedVideoTitle);

							// The category is found through the list's tag, and the tapped
							// position indexes its video list in the order setData used to build
							// the adapter.
							for (int i = 0; i < videoContentSize; i++) {

								if (viewList.get(i).getVideoContentId()
										.equals(parent.getTag().toString())) {

									Timber.i("Selected category video list Size : "
											+ viewList.get(i).getVideoList()
													.size());

									selectedVideoId = viewList.get(i)
											.getVideoList()
											.get(position)
											.getRecentVideoId();
									videoLength = viewList.get(i)
											.getVideoList().get(position)
											.getVideoLength();
									break;
								}

							}

							// A second pass over viewList finds the category title for the same
							// id.
							for (int i = 0; i < videoContentSize; i++) {

								if (viewList.get(i).getVideoContentId()
										.equals(selectedVideoCategoryId)) {
									selectedVideoCategoryTitle = viewList.get(i)
											.getCategoryTitle();
									break;

								}

							}

							Timber.i("selectedVideoId : " + selectedVideoId);
							Timber.i("selectedVideoCategoryTitle : "
									+ selectedVideoCategoryTitle);

							currentVideoInfo.putString("selectedVideoId",
									selectedVideoId);
							currentVideoInfo.putString(
									"SelectedVideoCategoryId",
									selectedVideoCategoryId);
							currentVideoInfo.putString(
									"SelectedVideoCategoryTitle",
									selectedVideoCategoryTitle);
							currentVideoInfo.putString("page", "sandbox");
							currentVideoInfo.putString("videoLength",
									videoLength);
							currentVideoInfo
									.putString(
											"videoTitle",
											((TextView) view
													.findViewById(R.id.videoTitle))
													.getText().toString());

							// The whole Bundle goes to the detail screen under "infoBundle".
							Intent intent = new Intent(getActivity(),
									ViewListDetailActivity.class);
							intent.putExtra("infoBundle", currentVideoInfo);
							startActivity(intent);

							getActivity().overridePendingTransition(
									R.anim.slide_in_right,
									R.anim.slide_out_left);

						} catch (NullPointerException e) {
							Timber.e("Nullpointer at : " + e.getMessage());
						}

						catch (Exception e) {
						}

					} else {
						AlertDialogHelper.displayAlert(
								context,
								getActivity()
										.getResources()
										.getString(
												R.string.error_msg_no_internet),
								0);
					}
				}
			}
		});
		
	}
	
	public void setCategoryNameClickListener(TextView viewLIstNameTV) {
		
		// Unlike video taps, this listener checks neither the network nor the loading overlay.
		viewLIstNameTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					
				// The title comes from the tapped view's text and the category id from its tag.
				String selectedVideoCategoryTitle = ((TextView) v).getText().toString();
				int videoContentSize = viewList.size();
				String selectedVideoId = null ;
				String videoTitle = null ;
				String videoLength = null ;
				
				String selectedVideoCategoryId = v.getTag().toString() ;
				
				Timber.i(selectedVideoCategoryId);
				Timber.i(selectedVideoCategoryTitle);
				
				// Open the category at its first video
				for (int i = 0; i < videoContentSize; i++) {

					if (viewList.get(i).getVideoContentId()
							.equals(selectedVideoCategoryId)) {

						selectedVideoId = viewList.get(i)
								.getVideoList().get(0).getRecentVideoId();
						videoTitle = viewList.get(i)
								.getVideoList().get(0).getVideoTitle();
						videoLength = viewList.get(i)
								.getVideoList().get(0).getVideoLength();
						break;
					}

				}
				
				Timber.i("First Video Id : " + selectedVideoId);
				
				currentVideoInfo.putString("selectedVideoId",
						selectedVideoId);
				currentVideoInfo.putString(
						"SelectedVideoCategoryId",
						selectedVideoCategoryId);
				currentVideoInfo.putString(
						"SelectedVideoCategoryTitle",
						selectedVideoCategoryTitle);
				currentVideoInfo.putString("page", "sandbox");
				currentVideoInfo
						.putString("videoTitle",
								videoTitle);
				currentVideoInfo.putString("videoLength", videoLength);

				
				
				Intent intent = new Intent(getActivity(),
						ViewListDetailActivity.class);
				intent.putExtra("infoBundle", currentVideoInfo);
				startActivity(intent);

				getActivity().overridePendingTransition(
						R.anim.slide_in_right,
						R.anim.slide_out_left);
				
				
			}
		});
		
	}	

	@Override
	public void onScrollChanged(CustomScrollView scrollView, int x, int y,
			int oldx, int oldy) {

		// Measures against the scroll view's last child. Example: a child bottom of 2400, a height
		// of 800 and a scrollY of 1600 give a diff of 0, which means the bottom.
		View view = scrollView.getChildAt(scrollView.getChildCount() - 1);
		int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));

		// Scrolled to the very bottom: load the next page
		if (diff == 0) {
			if (NetworkUtility.getInstance(context).isNetworkAvailable()) {

				// The footer removed while offline is put back once the network returns.
				if (isFooterRemoved) {
					isFooterRemoved = false;
					try {
						parentView.addView(footer, parentView.getChildCount());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// A page is only requested when no fetch is running and the last count was full.
				if (!isTaskRunning() && hasMore) {
					isLoadMore = true;
					startNewTask();
				}
			} else {
				// While offline, the footer is removed and the alert shows once until the next
				// refresh resets the flag.
				if (!isDialogShowing) {
					
					try {
						((ViewManager) footer.getParent()).removeView(footer);
						isFooterRemoved = true;
					} catch (Exception e) {
						e.printStackTrace();
					}
					AlertDialogHelper
							.displayAlert(
									context,
									getResources().getString(
											R.string.error_msg_no_internet),
									0);
					isDialogShowing = true;
				}
			}
		}
	}

	@Override
	public void onPause() {

		super.onPause();
		// Set to null so the setData call in onResume does not append the last page again to the
		// saved list.
		sandBoxVideoResponse = null;
		// The same list object is saved, so it is what onResume redraws.
		Cache.sandboxViewList = viewList;

		if (isTaskRunning()) {
			videoFetchingTask.cancel(true);
		}
		hideLoadingDialog();
		setRefreshActionButtonState(false);
		
	}
	
	public boolean isTaskRunning() {

		// Both a pending and a running task count as running.
		return (videoFetchingTask != null && videoFetchingTask.getStatus() != AsyncTask.Status.FINISHED);

	}
	

	public void startNewTask() {

		// An AsyncTask can run only once, so each fetch builds a new one.
		videoFetchingTask = new VideoFetchingTask();
		videoFetchingTask.execute();
	}

	/**
	 * Serves one category row from the three parallel arrays built in setData, all of the same
	 * length.
	 */
	public class VideosAdapter extends BaseAdapter {
		private String[] thumb;
		private String[] title;
		private String[] videoLength;

		public VideosAdapter(String[] title, String[] thumb, String[] videoLength) {
			this.title = title;
			this.thumb = thumb;
			this.videoLength = videoLength;
		}

		@Override
		public int getCount() {
			// The number of items is the thumbnail count, which matches the title and length
			// arrays.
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// Reused rows carry their ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				v = getActivity().getLayoutInflater().inflate(R.layout.row_video, parent,
						false);
				holder = new ViewHolder();
				holder.videoTitle = (TextView) v.findViewById(R.id.videoTitle);
				holder.videoThumb = (ImageView) v
						.findViewById(R.id.videoThumbnail);
				holder.videoLength = (TextView) v.findViewById(R.id.videoTime);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			long time = 0;

			holder.videoTitle.setText(title[position]);

			try {
				
				// A length that does not parse as an integer stays 0 before formatting.
				time = Integer.parseInt(videoLength[position]);
				
			} catch (NumberFormatException e) {
				Timber.e(e.getMessage().toString());
			}

			holder.videoLength.setText(Utility.getFormattedVideoTime(time));

			// Uses the fragment's shared loader and options, so placeholders and caching apply to
			// every row.
			imageLoader.displayImage(thumb[position], holder.videoThumb, options);
			
			return v;
		}
	}

	/**
	 * Holds one row's views so getView can rebind them without looking them up again.
	 */
	private static class ViewHolder {
		public TextView videoTitle;
		public ImageView videoThumb;
		public TextView videoLength;
	}
}
