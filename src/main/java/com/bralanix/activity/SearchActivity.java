/*
 * Shows paged video search results for the query in the launching intent's "query" extra, and lets
 * the user play a result, open its engagement guide or toggle it as a favorite. initUI builds the
 * list and starts a VideoSearchingTask. Its background step fetches one page, using the number of
 * results already held as the offset. onPostExecute appends that page through setData and installs
 * an EndlessScrollListener, which starts the next page when the list reaches its end while hasMore
 * is set. Submitting a new query or pressing refresh sets isRefreshClicked, so onPreExecute
 * rebuilds the list view before fetching; favorite toggles update the row at once and are then
 * confirmed or reverted by setFavoriteStatus.
 */
package com.bralanix.activity;

import android.app.ActionBar;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bralanix.R;
import com.bralanix.model.FavoriteStatusResponse;
import com.bralanix.model.Video;
import com.bralanix.model.VideoSearchResponse;
import com.bralanix.utilities.AlertDialogHelper;
import com.bralanix.utilities.ApiCall;
import com.bralanix.utilities.Cache;
import com.bralanix.utilities.Constants;
import com.bralanix.utilities.DeviceUtility;
import com.bralanix.utilities.NetworkUtility;
import com.bralanix.utilities.Utility;

import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;

import timber.log.Timber;

public class SearchActivity extends BaseActivity {

	private ListView searchVideoListView;										
	private VideoSearchingTask videoSearchingTask;
	private VideoSearchResponse videoSearchResponse;													
	private ArrayList<Video> resultList;																															
	private SearchVideoAdatper resultAdatper;
	/**
	 * Offset sent with each search request; doInBackground sets it to the current size of
	 * resultList just before the call.
	 */
	private int skip = 0;
	/**
	 * Set by onPostExecute from the size of the last page; setData drops the footer and the scroll
	 * listener stops paging while it is false.
	 */
	private boolean hasMore;
	/**
	 * True after the scroll listener removed the footer because the network was down, so the
	 * footer is added back once the network returns.
	 */
	private boolean isfooterRemoved;
	private View footer;
	private ImageLoader imageLoader;
	private Animation animation;

	private Context context;

	private SearchView searchView;

	/**
	 * Current search text, used by startNewTask, the action bar title and the search view.
	 */
	private String query;

	private RelativeLayout layoutProgressBar;
	private Button customProgressBar;
	private Menu menu;
	/**
	 * Set only when the background search threw, so onPostExecute shows the no-internet alert for
	 * exceptions but not for a response whose status is not "true".
	 */
	private boolean connectionErrorFlag;
	/**
	 * Tells the next onPreExecute to rebuild the list view and adapter before the fetch; cleared
	 * there after use.
	 */
	private boolean isRefreshClicked;
	private ActionBar actionBar;
	private Tracker tracker;
	/**
	 * Keeps the scroll listener from raising the offline alert on every scroll event; reset when a
	 * new query is submitted.
	 */
	private boolean isDialogShowing;

	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_list_videos);
		initUI();
	}/* end of onCreate() */

	/**
	 * Reads the query, sets up the action bar, image options, progress overlay and footer, then
	 * builds the list and starts the first search if the network is up.
	 */
	public void initUI() {
		// Get tracker.
		tracker = ((QitApp) getApplication()).getGaTracker();
		tracker.set("&cd", "Search_Android");

		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);

		this.query = getIntent().getStringExtra("query");

		Timber.d("Query : " + query);
		actionBar.setTitle(query);

		imageLoader = ImageLoader.getInstance();

		context = this;
		// Phones are locked to portrait; tablets keep the default orientation.
		if (!DeviceUtility.isTablet(context)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// The placeholder is shown while loading, for a missing URI and on failure; RGB_565 stores
		// two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.placeholder)
				.showImageForEmptyUri(R.drawable.placeholder).cacheInMemory(true)
				.cacheOnDisc(true).showImageOnFail(R.drawable.placeholder)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		layoutProgressBar = (RelativeLayout) findViewById(R.id.layoutProgressBar);
		customProgressBar = (Button) findViewById(R.id.customProgress);
		animation = AnimationUtils.loadAnimation(this, R.anim.progress_bar_animation);
		// Inflated once and reused, so each later add or remove of the footer refers to this same
		// view.
		footer = getLayoutInflater().inflate(R.layout.layout_load_more, null);

		resultList = new ArrayList<Video>();

		setListView();

		if (isTaskRunning()) {
			videoSearchingTask.cancel(true);
		}

		// Offline, no task is started and the list stays empty behind the alert.
		if (NetworkUtility.getInstance(context).isNetworkAvailable()) {
			showLoadingDialog();
			startNewTask();
		} else {
			AlertDialogHelper.displayAlert(context, getResources().getString(
					R.string.error_msg_no_internet), 0);
		}

	}

	/**
	 * Creates a new adapter over the shared resultList, so the list shows whatever the list
	 * already holds.
	 */
	public void setListView() {

		searchVideoListView = (ListView) findViewById(R.id.videoListView);
		// Clearing the adapter first lets addFooterView run before the new adapter is set, the
		// order that older ListView versions require.
		searchVideoListView.setAdapter(null);
		searchVideoListView.setEmptyView(findViewById(R.id.emptyVideoLayout));
		resultAdatper = new SearchVideoAdatper(context, R.layout.row_recent_video_list,
				resultList);
		// The footer is passed as not selectable, so it cannot be chosen like a result row.
		searchVideoListView.addFooterView(footer, null, false);
		searchVideoListView.setAdapter(resultAdatper);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Sends a screen view each time the screen starts, under the screen name set in initUI.
		tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	protected void onResume() {
		super.onResume();
		Cache.isActivityVisible = true;
		// A search that onPause cancelled starts again.
		if (videoSearchingTask != null && videoSearchingTask.isCancelled()) {
			showLoadingDialog();
			startNewTask();
		}
	}

	/**
	 * The overlay covers the list while a search runs.
	 */
	public void showLoadingDialog() {
		layoutProgressBar.setVisibility(View.VISIBLE);

		// Disable the touch
		layoutProgressBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch on the overlay, so nothing beneath it
				// receives the event.
				return true;
			}
		});

		customProgressBar.startAnimation(animation);
	}

	public void hideLoadingDialog() {
		layoutProgressBar.setVisibility(View.GONE);
		customProgressBar.clearAnimation();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Kept so setRefreshActionButtonState can find the refresh item later; until this runs
		// that method does nothing.
		this.menu = menu;
		getMenuInflater().inflate(R.menu.main_activity_action, menu);
		getVideoCastManager().addMediaRouterButton(menu,
				R.id.media_route_menu_item);
		menu.findItem(R.id.action_refresh).setVisible(true);
		menu.findItem(R.id.action_setting).setVisible(false);

		menu.findItem(R.id.action_refresh).setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		// Refresh starts disabled because initUI has already started the first search.
		setRefreshActionButtonState(true);

		searchView = new SearchView(getActionBar().getThemedContext());
		searchView.setIconifiedByDefault(true);

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);

		// The collapse-action-view flag lets the search item shrink to its icon and expand back
		// into the SearchView.
		menu.add("Search")
				.setIcon(R.drawable.action_search_icon)
				.setTitle("Search")
				.setActionView(searchView)
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS
								+ MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		menu.getItem(0).expandActionView();
		// Fills the box with the current query without submitting it, and clearing focus keeps the
		// keyboard from opening.
		searchView.setQuery(query, false);
		searchView.clearFocus();
		setSearchViewListener(searchView);
		return true;
	}

	public void setSearchViewListener(final SearchView searchView) {

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextChange(String newText) {
				// Returning false leaves typing to the default behaviour; a search runs only on
				// submit.
				return false;
			}

			@Override
			public boolean onQueryTextSubmit(String query)  {


				// Starts a new search: results are cleared, the task is rebuilt from offset zero,
				// and isRefreshClicked makes onPreExecute give the list a new adapter and footer.
				setRefreshActionButtonState(true);
				isRefreshClicked = true;
				// Lets the offline alert from the scroll listener appear again for the new query.
				isDialogShowing = false;
				resultList.clear();
				showLoadingDialog();
				// Search Code Here
				SearchActivity.this.query = query;
				actionBar.setTitle(query);
				InputMethodManager imm = (InputMethodManager) SearchActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
				if (isTaskRunning()) {
					videoSearchingTask.cancel(true);
				}

				if (videoSearchResponse != null) {
					videoSearchResponse = null;
					try {
						searchVideoListView.setAdapter(null);
					} catch (Exception ex) {
						Timber.e(ex.getMessage().toString());
					}
				}

				// Offline, the overlay is hidden and refresh is enabled again, because no task
				// will reach onPostExecute to do it.
				if (NetworkUtility.getInstance(context).isNetworkAvailable()) {
					videoSearchingTask = new VideoSearchingTask();
					videoSearchingTask.execute(query);
				} else {
					hideLoadingDialog();
					setRefreshActionButtonState(false);
					AlertDialogHelper.displayAlert(context, getResources()
							.getString(R.string.error_msg_no_internet), 0);
				}
				return true;
			}
		});
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The expand and collapse listener is attached to whichever item was selected, each time
		// one is selected.
		item.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				searchView.setQuery(query, false);
				return true;  // Return true to expand action view
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Restore the query as the title when collapsed
				getActionBar().setTitle(query);
				return true;  // Return true to collapse action view
			}
		});

		boolean flag;
		switch (item.getItemId()) {


		// Refresh clears the list and fetches page one again, with isRefreshClicked set so the
		// list view is rebuilt first.
		case R.id.action_refresh:
			setRefreshActionButtonState(true);
			isRefreshClicked = true;
			if (isTaskRunning()) {
				videoSearchingTask.cancel(true);
			}
			if (NetworkUtility.getInstance(context).isNetworkAvailable()) {
				resultList.clear();
				showLoadingDialog();
				startNewTask();
			} else {
				setRefreshActionButtonState(false);
				AlertDialogHelper.displayAlert(context, getResources().getString(
						R.string.error_msg_no_internet), 0);
			}
			flag = true;
			break;
		// The action bar's up button simply closes this screen.
		case android.R.id.home:
			finish();
			flag = true;
			break;
		default:
			flag = super.onOptionsItemSelected(item);
		}/* end of switch() */
		return flag;
	}

	/**
	 * Passing true disables the refresh item while a search runs and false enables it again; if
	 * the menu or the item is absent, nothing changes.
	 */
	public void setRefreshActionButtonState(boolean refreshing) {
		if (menu != null) {
			final MenuItem refreshItem = menu.findItem(R.id.action_refresh);
			if (refreshItem != null) {
				if (refreshing) {
					refreshItem.setEnabled(false);
				} else {
					refreshItem.setEnabled(true);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	//Following method is for setting the Search Videos.
	public void setData() {
		// The footer must be removed before the final page is shown; hasMore has already been set
		// by onPostExecute.
		if (hasMore == false) {
			try {
				searchVideoListView.removeFooterView(footer);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (videoSearchResponse != null) {
			// Appends the latest page to the results already shown rather than replacing them.
			resultList.addAll(videoSearchResponse.getVideoContent());
		}
		resultAdatper.notifyDataSetChanged();		
		searchVideoListView.setVisibility(View.VISIBLE);
	}

	/**
	 * Fetches one page of results for the query given to execute and hands it to the UI in
	 * onPostExecute.
	 */
	public class VideoSearchingTask extends AsyncTask<String, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// removeFooterView runs before setListView adds the footer again, so the list keeps a
			// single footer.
			if (isRefreshClicked) {
				searchVideoListView.removeFooterView(footer);
				setListView();
				isRefreshClicked = false;
			}
			setRefreshActionButtonState(true);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			connectionErrorFlag = false;
			try {
				if (NetworkUtility.getInstance(SearchActivity.this)
						.isNetworkAvailable()) {
					Timber.i("Search Query : " + params[0]);
					// Example: with 20 results already listed, the next request asks for results
					// starting after those 20.
					skip = resultList.size();
					videoSearchResponse = ApiCall.searchVideos(params[0], Constants.LIMIT, skip);
					// Returns true only for a non-null response whose status is the string "true";
					// a thrown exception also ends in false, via the catches below.
					if (videoSearchResponse == null) {
						Timber.i("false");
						return false;
					} else if (videoSearchResponse.getStatus().equals("true")) {
						Timber.i("videoSearchResponse status : true");
						return true;
					} else {
						Timber.i("videoSearchResponse status : false");
						return false;
					}
				} else {
					return false;
				}
			} catch (ConnectTimeoutException e) {
				connectionErrorFlag = true;
				Timber.e(String.valueOf(e.getMessage()));
			} catch (Exception e) {
				connectionErrorFlag = true;
				Timber.e(String.valueOf(e.getMessage()));
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			try {
				// The overlay is hidden and refresh enabled for every result, success or failure.
				hideLoadingDialog();
				setRefreshActionButtonState(false);
				if (result) {
					if (videoSearchResponse.getVideoContent().size() > 0) {
						// A page that fills LIMIT exactly may have more after it. If LIMIT were
						// 10, a page of 10 keeps paging on and a page of 7 ends it.
						if (videoSearchResponse.getVideoContent().size() % Constants.LIMIT == 0) {
							hasMore = true;
						} else {
							hasMore = false;
						}
						// Each successful page installs a new listener, whose counters start from
						// zero.
						searchVideoListView.setOnScrollListener(new EndlessScrollListener());
						setData();
					} else {
						// An empty page removes the footer, leaving the list's empty view to show
						// when nothing has been loaded.
						try {
							setRefreshActionButtonState(false);
							searchVideoListView.removeFooterView(footer);
						} catch (Exception e) {
							;
						}
					}

				} else {
					// A failure without an exception, such as a non-"true" status, ends quietly.
					if (connectionErrorFlag) {
						AlertDialogHelper.displayAlert(context, getResources()
								.getString(R.string.error_msg_no_internet), 0);
					}
				}
			} catch (Exception e) {
				Timber.e(e.getMessage().toString());
			}
		}
	}

	/**
	 * Starts the next page when the list is scrolled to its last rows, at most once for each
	 * growth in the item count.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {

		/**
		 * With a threshold of zero, the next page starts only when the last row is on screen.
		 */
		private int visibleThreshold = 0;
		private int previousTotal = 0;
		private boolean loading = true;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// While a page is loading, the flag clears once the item count grows past the count
			// seen before. Example: previousTotal 0, then 21 items arrive, so loading becomes
			// false and previousTotal becomes 21.
			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
				}
			}

			// Example: 21 items with 5 visible starting at index 16 gives 21 − 5 = 16 ≤ 16, so the
			// end has been reached.
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

				if (NetworkUtility.getInstance(context).isNetworkAvailable()) {
					// Re-add the footer if it was removed, then load the next page
					if (!isTaskRunning()) {
						if (isfooterRemoved) {
							isfooterRemoved = false;
							searchVideoListView.addFooterView(footer, null, false);
						}
						// loading is set only when a request actually starts, so the end-of-list
						// check stays armed until new items arrive.
						if (hasMore) {
							startNewTask();
							loading = true;
						}
					}

				} else {
					// Offline, the footer is removed and the alert shown once; isfooterRemoved
					// lets the footer return once the network is back.
					if (!isDialogShowing) {
						isfooterRemoved = true;
						searchVideoListView.removeFooterView(footer);
						AlertDialogHelper.displayAlert(context, getResources()
								.getString(R.string.error_msg_no_internet), 0);
						isDialogShowing = true;
					}
				}

			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

	}

	/**
	 * Binds each Video to a row and wires the play, favorite and engagement-guide controls on that
	 * row.
	 */
	public class SearchVideoAdatper extends ArrayAdapter<Video> {
		private ArrayList<Video> videoList;
		private LayoutInflater inflater;
		private final Animation animationFavorite;

		public SearchVideoAdatper(Context context, int textViewResourceId,
				ArrayList<Video> objects) {
			super(context, textViewResourceId, objects);
			this.videoList = objects;
			this.inflater = (LayoutInflater) getContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			this.animationFavorite = AnimationUtils.loadAnimation(context, R.anim.zoom);
		}

		@Override
		public boolean isEnabled(int position) {
			// Rows are never enabled as a whole, so taps are handled only by the child views' own
			// listeners.
			return false;
		}

		@Override
		public View getView(final int position, View view, final ViewGroup viewGroup) {
			final ViewHolder holder;
			// A recycled row reuses the view references stored in its tag instead of looking them
			// up again.
			if (view == null) {
				holder = new ViewHolder();
				view = this.inflater.inflate(R.layout.row_video_list, null);

				holder.videoTitle = (TextView) view.findViewById(R.id.videoTitle);
				holder.videoCategoryTitle = (TextView) view
						.findViewById(R.id.categoryTitle);
				holder.favorite = (CheckBox) view.findViewById(R.id.favorite);
				holder.questions = (ImageView) view.findViewById(R.id.questions);
				holder.videoThumb = (ImageView) view.findViewById(R.id.videoThumbnail);
				holder.videoLength = (TextView) view.findViewById(R.id.videoTime);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			try {
				// The stored string "true" is converted with Boolean.parseBoolean, so any other
				// value leaves the box unchecked with the empty heart.
				if (videoList.get(position).getFavoriteSatus().equals("true")) {
					//heart_selected
					holder.favorite.setChecked(Boolean.parseBoolean(videoList.get(
							position).getFavoriteSatus()));
					holder.favorite.setBackgroundResource(R.drawable.heart_filled_icon);
				} else {
					holder.favorite.setChecked(Boolean.parseBoolean(videoList.get(
							position).getFavoriteSatus()));
					holder.favorite.setBackgroundResource(R.drawable.heart_empty_icon);
				}

				// An empty questions string hides the icon but keeps its space, so rows stay
				// aligned.
				if (videoList.get(position).getQuestions().equals("")) {
					holder.questions.setVisibility(View.INVISIBLE);
				} else {
					holder.questions.setVisibility(View.VISIBLE);
					holder.questions.setImageResource(R.drawable.engagement_guide_icon);
				}
				holder.videoTitle.setText(videoList.get(position).getVideoTitle());
				holder.videoCategoryTitle.setText(videoList.get(position)
						.getVideoDetailsViewLists().get(0).getCurrentVideoViewListTitle());
				String videoLength = videoList.get(position).getVideoLength();

				// A missing or non-numeric length is logged and shown as zero seconds.
				long seconds = 0;
				try {
					seconds = Integer.parseInt(videoLength);
				} catch (NumberFormatException e) {
					Timber.e(e.getMessage().toString());
				}

				holder.videoLength.setText(Utility.getFormattedVideoTime(seconds));

				// The row shows the small image from the first thumbnail entry, using the options
				// built in initUI.
				imageLoader.displayImage(videoList.get(position)
						.getVideoThumbnailsList().get(0).getVideoThumbnailSamll(),
						holder.videoThumb, options);

				// Each control's tag holds the row position; the favorite and questions click
				// handlers read it back.
				holder.videoThumb.setTag(position);
				holder.favorite.setTag(position);
				holder.videoTitle.setTag(position);
				holder.videoCategoryTitle.setTag(position);
				holder.questions.setTag(position);

			} catch (NullPointerException e) {
				Timber.e(e.getMessage().toString());
			} catch (IndexOutOfBoundsException e) {
				Timber.e(e.getMessage().toString());
			}

			// Listeners are set again on every bind so they use this row's current position and
			// holder.
			holder.videoTitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					try {
						Video video = videoList.get(position);
						String source = video.getSource();
						String videoTitle = holder.videoTitle.getText().toString();
						String videoId = video.getRecentVideoId();
						String viewListId = video.getVideoDetailsViewLists().get(0)
								.getCurrentVideoViewListId();
						String sourceId = video.getSourceId();
						String videoSamllthumbnail = video.getVideoThumbnailsList().get(0)
								.getVideoThumbnailSamll();
						String videoLargeThumbnail = video.getVideoThumbnailsList().get(0)
								.getVideoThumbnailLarge();

						Timber.i("Title : " + videoTitle);
						Timber.i("video Id : " + videoId);
						Timber.i("viewlist id : " + viewListId);
						Timber.i("Source Id : " + sourceId);
						tracker.send(MapBuilder.createEvent("ui_action", "button_press",
								"play_video_button", null).build());
						// Passes the source, ids and both thumbnail sizes of the tapped video to
						// the shared playback helper.
						Utility.playVideo(context, source, sourceId, videoId, viewListId,
								videoTitle, videoSamllthumbnail, videoLargeThumbnail);
					} catch (Exception e) {
						Timber.e(e.getMessage().toString());
					}
				}
			});

			// Tapping the thumbnail plays the video in the same way as tapping the title.
			holder.videoThumb.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					try {
						Video video = videoList.get(position);
						String source = video.getSource();
						String videoTitle = holder.videoTitle.getText().toString();
						String videoId = video.getRecentVideoId();
						String viewListId = video.getVideoDetailsViewLists().get(0)
								.getCurrentVideoViewListId();
						String sourceId = video.getSourceId();
						String videoSamllthumbnail = video.getVideoThumbnailsList().get(0)
								.getVideoThumbnailSamll();
						String videoLargeThumbnail = video.getVideoThumbnailsList().get(0)
								.getVideoThumbnailLarge();

						Timber.i("Title : " + videoTitle);
						Timber.i("video Id : " + videoId);
						Timber.i("viewlist id : " + viewListId);
						Timber.i("Source Id : " + sourceId);
						tracker.send(MapBuilder.createEvent("ui_action", "button_press",
								"play_video_button", null).build());
						Utility.playVideo(context, source, sourceId, videoId, viewListId,
								videoTitle, videoSamllthumbnail, videoLargeThumbnail);
					} catch (Exception e) {
						Timber.e(e.getMessage().toString());
					}
				}
			});

			holder.favorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// By the time this runs, the CheckBox has already toggled, so isChecked below
					// is the state the user asked for.
					holder.favorite.startAnimation(animationFavorite);

					if (NetworkUtility.getInstance(context).isNetworkAvailable()) {
						// These shared flags are set before the request; code outside this screen
						// reads them.
						Cache.isFavFromSearch = true;
						Cache.favoriteFlag = true;
						int pos = (Integer) v.getTag();
						Timber.d(String.valueOf(pos));
						String videoTitle = videoList.get(position).getVideoTitle();
						String videoId = videoList.get(position).getRecentVideoId();
						String viewlistId = videoList.get(position)
								.getVideoDetailsViewLists().get(0).getCurrentVideoViewListId();

						Timber.i("Selected Video Details....");
						Timber.i("Title : " + videoTitle);
						Timber.i("video Id : " + videoId);
						Timber.i("viewlist id : " + viewlistId);

						if (videoId != null || viewlistId != null) {
							Timber.d("Favorite : " + ((CheckBox) v).isChecked());
							// Both branches update the icon and model at once, then send "yes" or
							// "no"; setFavoriteStatus confirms or reverts this.
							if (((CheckBox) v).isChecked()) {
								tracker.send(MapBuilder.createEvent("ui_action",
										"button_press", "favorite_button", null).build());
								String status = "yes";
								holder.favorite.setBackgroundResource(R.drawable.heart_filled_icon);
								holder.favorite.setChecked(true);
								videoList.get(pos).setFavoriteSatus("true");
								setFavoriteStatus(videoList.get(pos), videoId, status,
										viewlistId, position);
							} else {
								tracker.send(MapBuilder.createEvent("ui_action",
										"button_press", "unfavorite_button", null).build());
								String status = "no";
								holder.favorite.setBackgroundResource(R.drawable.heart_empty_icon);
								holder.favorite.setChecked(false);
								videoList.get(pos).setFavoriteSatus("false");
								setFavoriteStatus(videoList.get(pos), videoId, status,
										viewlistId, position);
							}
						}
					} else {
						AlertDialogHelper.displayAlert(context, getResources().getString(
								R.string.error_msg_no_internet), 0);
					}
				}
			});

			// Opens the engagement guide for this row's video with its questions, title and first
			// creator's role.
			holder.questions.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int pos = (Integer) v.getTag();
					Timber.d(String.valueOf(pos));
					tracker.send(MapBuilder.createEvent("ui_action", "button_press",
							"engagement_guide_button", null).build());
					Intent intent = new Intent(SearchActivity.this,
							EngagementGuideActivity.class);
					intent.putExtra("questions", videoList.get(pos).getQuestions());
					intent.putExtra("currentVideoTitle", videoList.get(pos).getVideoTitle());
					intent.putExtra("role", videoList.get(position).getCreatorInfo()
							.get(0).getCreatorRole());
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});
			return view;
		}
	}

	/**
	 * Sends a favorite change in the background and, once it returns, keeps or reverses the change
	 * already applied to the row.
	 */
	public void setFavoriteStatus(final Video video, final String videoId,
			final String status, final String viewListId, final int position) {

		new AsyncTask<Void, Void, Boolean>() {
			private FavoriteStatusResponse favoriteStatusResponse;

			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					// A null response makes getStatus throw, which the general catch turns into
					// false.
					favoriteStatusResponse = ApiCall.setFavoriteStatus(videoId, status, viewListId);
					if (favoriteStatusResponse.getStatus().equals("true")){
						Timber.i("success");
						return true;
					} else {
						Timber.i("fail");
						return false;
					}
				} catch (ConnectTimeoutException e) {
					Timber.e("ConnectTimeoutException : " + e.getMessage());
					return false;
				} catch (IllegalStateException e) {
					Timber.e("IllegalStateException :" + e.getMessage());
					return false;
				} catch (Exception e) {
					Timber.e(String.valueOf(e.getMessage()));
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				try {
					Timber.i("result : " + result);
					// On success, the status is set again to match the request, "no" meaning not a
					// favorite.
					if (result) {
						if (status.equals("no")) {
							Timber.i("set empty icon");
							video.setFavoriteSatus("false");
						} else {
							Timber.i("set filled icon ");
							video.setFavoriteSatus("true");
						}
						try {
							// If the same video, matched by both view-list id and video id, is in
							// the recently viewed cache, that cache is marked to reload.
							if (Cache.recentVideoList.size() > 0) {
								boolean isVideoFound = false;
								for (int i = 0; i < Cache.recentVideoList.size(); i++) {
									if (Cache.recentVideoList.get(i).getViewListId()
											.equals(viewListId)
											&& Cache.recentVideoList.get(i).getVideoId()
													.equals(videoId)) {
										isVideoFound = true;
										break;
									}
								}
								if (isVideoFound) {
									Timber.i("Video Found in recently viewed video list...");
									if (!Cache.recentVideoRefreshFlag) {
										Timber.i("setting flag");
										Cache.recentVideoRefreshFlag = true;
									} else {
										Timber.i("flag already set");
									}
								}
							}
						} catch (NullPointerException e) {
							Timber.e(e.getMessage().toString());
						}
					} else {
						// On failure, the model returns to the opposite of the request, and
						// notifyDataSetChanged below redraws the row with the earlier icon.
						if (status.equals("no")) {
							video.setFavoriteSatus("true");
						} else {
							video.setFavoriteSatus("false");
						}
						try {
							// The server's error text is shown only when this screen is visible
							// and a response was received.
							if (Cache.isActivityVisible && favoriteStatusResponse != null) {
								AlertDialogHelper.displayAlert(context,
										favoriteStatusResponse.getError().getMessage(), 0);
							}
							resultAdatper.notifyDataSetChanged();
						} catch (Exception e) {
							Timber.e(e.getMessage().toString());
						}
					}
				} catch (Exception e) {
					Timber.e(e.getMessage().toString());
				}
			}
		}.execute();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		handleIntent(intent);
	}

	/**
	 * A new search intent does not reuse this screen: it closes it and opens a fresh
	 * SearchActivity carrying the query, which then runs initUI from the start.
	 */
	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			query = intent.getStringExtra(SearchManager.QUERY);

			if (isTaskRunning()) {
				videoSearchingTask.cancel(true);
			}
			finish();
			Intent searchIntent = new Intent(SearchActivity.this,
					SearchActivity.class);
			searchIntent.putExtra("query", query);
			startActivity(searchIntent);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Cache.isActivityVisible = false;

		// Leaving the screen cancels the running search and hides the overlay, so a finished task
		// does not update a paused screen; onResume starts it again.
		if (isTaskRunning()) {
			videoSearchingTask.cancel(true);
		}
		hideLoadingDialog();
	}

	/**
	 * True while the task is pending or running; false when there is no task or it has finished.
	 */
	public boolean isTaskRunning() {
		return (videoSearchingTask != null) ? !(videoSearchingTask.getStatus() == AsyncTask.Status.FINISHED) : false;
	}

	/**
	 * Every call makes a new task, since an AsyncTask can be executed only once.
	 */
	public void startNewTask() {
		videoSearchingTask = new VideoSearchingTask();
		videoSearchingTask.execute(query);
	}

	/**
	 * Holds one row's child views, stored in the row's tag, so getView skips findViewById on
	 * reuse.
	 */
	private static class ViewHolder {
		protected CheckBox favorite;
		protected ImageView questions;
		protected TextView videoCategoryTitle;
		protected TextView videoLength;
		protected ImageView videoThumb;
		protected TextView videoTitle;
	}
}
