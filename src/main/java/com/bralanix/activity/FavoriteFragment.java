/*
 * Shows the signed-in user's favorite videos as a paged list, lets each row be played, opened in
 * the engagement guide or unfavorited, and keeps the rows in Cache across pauses. Pages come from
 * FavoriteVideoLadingTask, which asks ApiCall for LIMIT rows starting at the current row count and
 * passes the page to setData through the favoriteVideoResponse field. EndlessScrollListener starts
 * the next task when the last row scrolls into view. onResume chooses between a forced reload, a
 * first load, a rebuild from Cache and a plain return from a screen a row tap opened, using
 * Cache.favoriteFlag and the two flags those taps set. A refresh or forced reload copies the shown
 * rows into listBeforeRefresh so that a failed load can put them back, and while a task runs the
 * refresh menu items are disabled and a touch-blocking overlay is shown.
 */
package com.bralanix.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bralanix.R;
import com.bralanix.model.FavoriteStatusResponse;
import com.bralanix.model.FavoriteVideoResponse;
import com.bralanix.model.Video;
import com.bralanix.utilities.AlertDialogHelper;
import com.bralanix.utilities.ApiCall;
import com.bralanix.utilities.Cache;
import com.bralanix.utilities.Constants;
import com.bralanix.utilities.DeviceUtility;
import com.bralanix.utilities.NetworkUtility;
import com.bralanix.utilities.ResultTypes;
import com.bralanix.utilities.Utility;

import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;

import timber.log.Timber;

/**
 * This class is used to display favourite videos for the logged-in user. In
 * case, user adds any video to his/her favourite list, it gets displayed here.
 * Apart from this, user can play any of those videos.
 *
 */

public class FavoriteFragment extends Fragment {

    /**
     * Static, so it is shared by every instance and holds the activity of whichever fragment ran
     * onCreate last; the adapter, the scroll listener and some alerts use it.
     */
    private static transient Context context;
    /**
     * Shared image loader; getView uses it to fill each row's thumbnail with the options built in
     * onCreate.
     */
    private transient ImageLoader imageLoader;
    private transient DisplayImageOptions options;
    // Offset for paging.
    private int skip = 0;
    /**
     * The page most recently fetched, written by the task's background step and read by
     * onPostExecute and setData; it is set to null wherever a page must not be appended a second
     * time.
     */
    private FavoriteVideoResponse favoriteVideoResponse;
    /**
     * Rows backing the adapter. The adapter holds this same list object, so adding or removing
     * rows here and calling notifyDataSetChanged updates the screen, and onPause hands the same
     * object to Cache.
     */
    private ArrayList<Video> favoriteVideoList;
    /**
     * Load-more row shown under the list while further pages may exist; setListView adds it and
     * several paths remove it again.
     */
    private View footer;
    private transient View view;
    private transient ListView favoriteVideoListView;
    private FavoriteVideoAdapter favoriteVideoAdapter;
    private transient FavoriteVideoLadingTask favoriteVideoLadingTask;
    private transient Animation animation;
    private transient RelativeLayout layoutProgressBar;
    private transient Button customProgressBar;
    /**
     * Set by the row taps that open the engagement guide or the video player, so that the next
     * onResume only restores paging state instead of reloading.
     */
    private boolean fromEngagementGuide, fromVideoActivity;
    /**
     * True when the last page came back full, meaning another request may return more rows; the
     * scroll listener starts a task only while this is set.
     */
    private boolean hasMore;
    /**
     * Keeps the scroll listener's no-network alert to one showing until a refresh clears the flag.
     */
    private boolean isDialogShowing;
    /**
     * Set when the scroll listener dropped the footer for lack of a network, so it can add the
     * footer back once the network returns.
     */
    private boolean isFooterRemoved;
    /**
     * Tells the next task's onPreExecute to clear the cached rows and rebuild the adapter before
     * loading from offset zero.
     */
    private boolean isRefreshClicked;
    // The rows shown when a refresh or forced reload started, put back if its load fails.
    private ArrayList<Video> listBeforeRefresh;
    /**
     * Analytics tracker from the application object, used for the screen hit in onStart and the
     * button events in the row handlers.
     */
    private Tracker tracker;

    /**
     * Returns a new fragment with no arguments; all state is built in onCreate and onCreateView.
     */
    public static Fragment newInstance() {
        return new FavoriteFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placeholder images cover loading, empty URI and failure, and images are cached in memory
        // and on disk in RGB_565 to use less memory per thumbnail.
        imageLoader = ImageLoader.getInstance();
        context = getActivity();
        tracker = ((QitApp) getActivity().getApplication()).getGaTracker();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder).cacheOnDisc(true)
                .cacheInMemory(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // Starts empty so that setListView and the first task can run before any page has arrived.
        favoriteVideoList = new ArrayList<Video>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates views and holds them in fields; the adapter is not attached here but in
        // setListView, which onResume calls.
        view = inflater.inflate(R.layout.layout_list_videos, null);
        // Phones are locked to portrait while this screen is shown, and tablets keep their current
        // orientation.
        if (!DeviceUtility.isTablet(context)) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        customProgressBar = (Button) view.findViewById(R.id.customProgress);
        animation = AnimationUtils.loadAnimation(getActivity(),
                R.anim.progress_bar_animation);
        layoutProgressBar = (RelativeLayout) view
                .findViewById(R.id.layoutProgressBar);
        /** Inflating view for displaying load more button **/
        footer = getActivity().getLayoutInflater().inflate(
                R.layout.layout_load_more, null);
        // Lets this fragment add and prepare the refresh item through onPrepareOptionsMenu and
        // onOptionsItemSelected.
        setHasOptionsMenu(true);
        return view;
    }

    // To set List View.
    public void setListView() {
        // The view field from onCreateView must already be set, so this may only run after the
        // view exists.
        favoriteVideoListView = (ListView) view.findViewById(R.id.videoListView);
        favoriteVideoListView.setEmptyView(view
                .findViewById(R.id.emptyVideoLayout));
        favoriteVideoAdapter = new FavoriteVideoAdapter(context,
                R.layout.row_video_list, favoriteVideoList);
        favoriteVideoListView.addFooterView(footer, null, false);
        favoriteVideoListView.setAdapter(favoriteVideoAdapter);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sets the tracker's &cd field to this screen's label and then sends an app-view hit with
        // it.
        tracker.set("&cd", "Favorite_Android");
        tracker.send(MapBuilder.createAppView().build());
    }

    @Override
    public void onResume() {
        // A task left over from before the pause is cancelled first, so that only the task started
        // below can deliver a page.
        super.onResume();
        if (isTaskRunning()) {
            favoriteVideoLadingTask.cancel(true);
        }

        // A forced reload asked for through Cache.favoriteFlag. The flag is cleared first so it
        // runs once, and the rows are copied, not referenced, because when onPause stored this
        // list in Cache the two names point to one list and onPreExecute's clear of the cache
        // empties it as well.
        if (Cache.favoriteFlag) {
            Timber.i("favorite flag : " + Cache.favoriteFlag);
            Cache.favoriteFlag = false;
            isRefreshClicked = true;
            listBeforeRefresh = new ArrayList<Video>(favoriteVideoList);
            showLoadingDialog();
            setListView();
            startNewTask();
        } else if ((!fromEngagementGuide && !fromVideoActivity)) {
            // Nothing cached, so the first page is fetched with the overlay shown.
            if (Cache.favoriteVideoList.isEmpty()) {
                Timber.i("favorite list in cache is empty.");
                showLoadingDialog();
                setListView();
                startNewTask();
            } else if (Cache.favoriteVideoList.size() > 0) {
                // Takes the cached list object itself, so from here on the cache and the adapter
                // share one list.
                favoriteVideoList = Cache.favoriteVideoList;
                // Pages are fetched 10 at a time, so a cached size that is a multiple of 10 means
                // the last page came back full and more may exist. For example, 20 cached items
                // keep paging on, while 23 end it and drop the footer. A full last page that this
                // fragment loaded keeps paging on too, after an unfavorite shortened the list.
                if (hasMore || favoriteVideoList.size() % Constants.LIMIT == 0) {
                    hasMore = true;
                } else {
                    hasMore = false;
                    try {
                        favoriteVideoListView.removeFooterView(footer);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // A load cancelled at the pause may still have written its page after the pause
                // cleared it, so it is cleared again here.
                favoriteVideoResponse = null;
                // setListView adds the footer again and setData removes it when hasMore is false;
                // with the response null, setData only attaches a new scroll listener and redraws.
                setListView();
                setData();
            }
        } else {
            /** Returning from the engagement guide or video player: restore paging state. */
            Timber.i("fromEngagementGuide/fromVideoActivity");
            // Both flags are cleared so the next resume goes through the normal branches again.
            fromEngagementGuide = false;
            fromVideoActivity = false;
            // A new listener starts with its counters reset, so the first scroll reads the current
            // row count as loaded.
            favoriteVideoListView
                    .setOnScrollListener(new EndlessScrollListener());
            if (!Cache.favoriteVideoList.isEmpty()) {
                if (hasMore || Cache.favoriteVideoList.size() % Constants.LIMIT == 0) {
                    hasMore = true;
                    Timber.i("Has more Data and Adding Footer");
                    // onPause removed the footer, so it is added back here only while more pages
                    // may exist.
                    favoriteVideoListView.addFooterView(footer, null, false);
                } else {
                    hasMore = false;
                }
            }
        }
    }

    // To handle menu item click event(reload).
    public boolean onOptionsItemSelected(MenuItem item) {
        // Reports whether the item was handled; unknown items go to the superclass.
        boolean consumed = false;
        final int refreshButton = R.id.action_refresh;
        switch (item.getItemId()) {
            case refreshButton:
                isRefreshClicked = true;
                // Cleared so the scroll listener may show its no-network alert again after this
                // refresh.
                isDialogShowing = false;
                // A task still running is cancelled so its page cannot land after the list has
                // been cleared.
                if (isTaskRunning()) {
                    favoriteVideoLadingTask.cancel(true);
                }
                // Without a network no task starts, so the list is left as it is shown.
                if (NetworkUtility.getInstance(context).isNetworkAvailable()) {
                    // The shown rows are copied before the clear below, so onPostExecute can
                    // restore them if the new load fails; the new task then fetches from offset
                    // zero because the list is empty.
                    listBeforeRefresh = new ArrayList<Video>(favoriteVideoList);
                    favoriteVideoList.clear();
                    showLoadingDialog();
                    startNewTask();
                } else {
                    // The last argument selects the alert's mode: this file passes 0 for plain
                    // messages and 1 only for an expired session.
                    AlertDialogHelper.displayAlert(getActivity(), getResources()
                            .getString(R.string.error_msg_no_internet), 0);
                }
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // On tablets showing the cast icon, refresh and settings move into the overflow menu.
        if (DeviceUtility.isTablet(context)) {
            if (((TabActivity) getActivity()).isCastIconVisible()) {
                menu.findItem(R.id.action_refresh).setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_NEVER);
                menu.findItem(R.id.action_setting).setShowAsAction(
                        MenuItem.SHOW_AS_ACTION_NEVER);
            }
        }
        // Kept in Cache so that setRefreshActionButtonState can reach the items later, including
        // from the task callbacks.
        Cache.menu = menu;
        // The refresh item and the first menu item are disabled while a load task is pending or
        // running, and enabled otherwise.
        if (isTaskRunning()) {
            Timber.i("Disabling option menu");
            menu.findItem(R.id.action_refresh).setEnabled(false);
            menu.getItem(0).setEnabled(false);
        } else {
            Timber.i("Enabling option menu");
            menu.findItem(R.id.action_refresh).setEnabled(true);
            menu.getItem(0).setEnabled(true);
        }
        super.onPrepareOptionsMenu(menu);
    }

    // To handle reload action.
    public void setRefreshActionButtonState(final boolean refreshing) {
        // With refreshing true both items are disabled, and with false both are enabled again;
        // onPreExecute, onPostExecute and onPause call it.
        if (Cache.menu != null) {
            final MenuItem refreshItem = Cache.menu.findItem(R.id.action_refresh);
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

    /**
     * Shows the overlay and spins the progress button; the touch listener returns true so every
     * touch lands on the overlay and not on the rows beneath it.
     */
    public void showLoadingDialog() {
        layoutProgressBar.setVisibility(View.VISIBLE);
        layoutProgressBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        customProgressBar.startAnimation(animation);
    }

    /**
     * Hides the overlay, which also ends the touch blocking, and stops the spin animation.
     */
    public void hideLoadingDialog() {
        layoutProgressBar.setVisibility(View.GONE);
        customProgressBar.clearAnimation();
    }

    // To set favorite videos data.
    public void setData() {
        if (!hasMore) {
            try {
                favoriteVideoListView.removeFooterView(footer);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // A non-null response holds a page not yet shown; for example, with 10 rows shown and a
        // page of 10 returned, the list grows to 20.
        if (favoriteVideoResponse != null) {
            favoriteVideoList.addAll(favoriteVideoResponse
                    .getFavoriteVideosList());
        } else {
            /** Adding Scroll Listener for Paging **/
            favoriteVideoListView.setOnScrollListener(new EndlessScrollListener());
        }
        favoriteVideoAdapter.notifyDataSetChanged();
        favoriteVideoListView.setVisibility(View.VISIBLE);
    }

    // To set or remove video from favorite list.
    public void removeFavoriteStatus(final String videoId,
                                     final String favoriteStatus, final String viewListId) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Stays null when the API returns no response or any exception is thrown.
                String responseValue = null;
                try {
                    FavoriteStatusResponse favoriteStatusResponse = ApiCall
                            .setFavoriteStatus(videoId, favoriteStatus,
                                    viewListId);
                    if (favoriteStatusResponse != null) {
                        // A status of "true" gives "success"; any other status gives the error
                        // code from the response.
                        if (favoriteStatusResponse.getStatus().equals("true")) {
                            responseValue = "success";
                        } else {
                            responseValue = favoriteStatusResponse.getError()
                                    .getErrorCode();
                        }
                    }
                } catch (ConnectTimeoutException e) {
                    Timber.e("ConnectTimeoutException : "
                            + e.getMessage().toString());
                } catch (IllegalStateException e) {
                    Timber.e("IllegalStateException :"
                            + e.getMessage().toString());
                } catch (Exception e) {
                    Timber.e(e.getMessage().toString());
                }
                return responseValue;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Only the result "2000" is acted on, and only by logging it.
                if ("2000".equals(result)) {
                    Timber.i("2000");
                }
            }
        }.execute();
    }

    @Override
    public void onPause() {
        super.onPause();
        Timber.i("onPause.");
        // Cleared so that a page fetched before the pause is not appended again when the screen
        // returns.
        favoriteVideoResponse = null;
        // An empty list is not stored, so Cache keeps any rows it already holds.
        if (favoriteVideoList.size() > 0) {
            Cache.favoriteVideoList = favoriteVideoList;
        }
        // The footer goes on every pause; onResume and setListView decide whether to add it back.
        favoriteVideoListView.removeFooterView(footer);
        if (isTaskRunning()) {
            favoriteVideoLadingTask.cancel(true);
        }
        // Menu items are re-enabled here because a cancelled task does not reach onPostExecute,
        // which would otherwise enable them.
        setRefreshActionButtonState(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Timber.i("onDestroy Called.");
        // Detaches the footer and the adapter from the list view before the fragment goes.
        favoriteVideoListView.removeFooterView(footer);
        favoriteVideoListView.setAdapter(null);
    }

    /**
     * True when a task exists and is pending or running; a task counts as running until its work
     * is done, even after cancel is called.
     */
    public boolean isTaskRunning() {
        if (favoriteVideoLadingTask != null
                && favoriteVideoLadingTask.getStatus() != AsyncTask.Status.FINISHED) {
            return true;
        } else {
            return false;
        }
    }

    // To execute favorite videos loading task.
    public void startNewTask() {
        favoriteVideoLadingTask = new FavoriteVideoLadingTask();
        favoriteVideoLadingTask.execute();
    }

    /**
     * The row handlers check this so that taps do nothing while a load overlay is up.
     */
    public boolean isLoadingOverlayVisible() {
        return (layoutProgressBar.getVisibility() == View.VISIBLE);
    }

    /**
     * This listener loads the next page when the list end is reached.
     */
    public class EndlessScrollListener implements AbsListView.OnScrollListener {

        /**
         * Zero means a new page is requested only once the very last item, footer included, is on
         * screen.
         */
        private int visibleThreshold = 0;
        /**
         * Item count seen when the last request ended, used to tell when a new page has arrived.
         */
        private int previousTotal = 0;
        /**
         * Starts true, so the first scroll with any items marks them as loaded instead of
         * requesting a page.
         */
        private boolean loading = true;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // A request counts as finished once the item count grows past the count seen before;
            // if a page adds nothing, loading stays true and this listener sends no more requests.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }
            // Triggers when the items below the visible window are no more than the threshold. For
            // example, with 10 rows plus the footer, 5 visible and the first visible at 6, 11 - 5
            // = 6 <= 6, so the next page is asked for.
            if (!loading
                    && (totalItemCount - visibleItemCount) <= (firstVisibleItem
                    + visibleThreshold)) {
                if (NetworkUtility.getInstance(context).isNetworkAvailable()) {
                    if (!isTaskRunning()) {
                        // The footer dropped while offline is added back before loading resumes.
                        if (isFooterRemoved) {
                            isFooterRemoved = false;
                            favoriteVideoListView.addFooterView(footer, null,
                                    false);
                        }
                        // loading is set so that further scroll events wait until the item count
                        // grows past previousTotal.
                        if (hasMore) {
                            startNewTask();
                            loading = true;
                        }
                    }
                } else {
                    // Offline at the list end: the footer is removed and the alert is shown once,
                    // until a refresh resets isDialogShowing.
                    if (!isDialogShowing) {
                        isFooterRemoved = true;
                        favoriteVideoListView.removeFooterView(footer);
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
     * This class is used to create custom array adapter for displaying videos.
     */
    public class FavoriteVideoAdapter extends ArrayAdapter<Video> {
        private LayoutInflater inflater;
        private ArrayList<Video> videoList;

        public FavoriteVideoAdapter(Context context, int textViewResourceId,
                                    ArrayList<Video> objects) {
            super(context, textViewResourceId, objects);
            // The adapter and this field hold the same list object that was passed in, which
            // setListView passes as favoriteVideoList, so removing a row here shortens the
            // fragment's list as well.
            videoList = objects;
            inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public boolean isEnabled(int i) {
            return false;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final ViewHolder holder;
            View v = convertView;
            // A new row gets its child views looked up once into a ViewHolder, and a recycled row
            // reuses the holder from its tag.
            if (v == null) {
                holder = new ViewHolder();
                v = inflater.inflate(R.layout.row_video_list, null);
                holder.videoTitle = (TextView) v.findViewById(R.id.videoTitle);
                holder.videoCategoryTitle = (TextView) v
                        .findViewById(R.id.categoryTitle);
                holder.favorite = (CheckBox) v.findViewById(R.id.favorite);
                holder.questions = (ImageView) v.findViewById(R.id.questions);
                holder.videoThumb = (ImageView) v
                        .findViewById(R.id.videoThumbnail);
                holder.videoLength = (TextView) v.findViewById(R.id.videoTime);

                v.setTag(holder);
            } else {
                holder = (ViewHolder) v.getTag();
            }
            // An empty questions string hides the icon but keeps its space, and any other value
            // shows it.
            if (videoList.get(position).getQuestions().equals("")) {
                holder.questions.setVisibility(View.INVISIBLE);
            } else {
                holder.questions.setVisibility(View.VISIBLE);
                holder.questions
                        .setImageResource(R.drawable.engagement_guide_icon);
            }
            holder.videoTitle.setText(videoList.get(position).getVideoTitle());
            // The category comes from the first entry of the view-list details; any exception
            // there is logged and the text view keeps what it had.
            try {
                holder.videoCategoryTitle.setText(videoList
                        .get(position).getVideoDetailsViewLists().get(0)
                        .getCurrentVideoViewListTitle());
            } catch (Exception e) {
                Timber.e(e.getMessage().toString());
            }
            // A length that does not parse as an integer falls back to 0 seconds before
            // formatting.
            long lengthSeconds = 0;
            try {
                lengthSeconds = Integer.parseInt(videoList.get(
                        position).getVideoLength());
            } catch (NumberFormatException e) {
                Timber.e(e.getMessage().toString());
            }
            holder.videoLength.setText(Utility.getFormattedVideoTime(lengthSeconds));
            // Uses the small URL of the first thumbnail; the options give a placeholder while
            // loading, for an empty URI and on failure.
            imageLoader.displayImage(videoList.get(position)
                    .getVideoThumbnailsList().get(0).getVideoThumbnailSamll(),
                    holder.videoThumb, options);
            // Each tappable view carries its row position, which the favorite and questions
            // handlers read back from the tag.
            holder.videoThumb.setTag(position);
            holder.favorite.setTag(position);
            holder.videoTitle.setTag(position);
            holder.videoCategoryTitle.setTag(position);
            holder.questions.setTag(position);

            // To handle video title click action to play video.
            holder.videoTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before the overlay check, so it is set even when the overlay
                    // stops playback.
                    fromVideoActivity = true;
                    if (!isLoadingOverlayVisible()) {
                        try {
                            // The data comes from the list, but the title is read from the row's
                            // text view.
                            Video videoObj = videoList
                                    .get(position);
                            String source = videoObj.getSource();
                            String videoTitle = holder.videoTitle.getText().toString();
                            String videoId = videoObj.getVideoId();
                            String viewListId = videoObj.getViewListId();
                            String sourceId = videoObj.getSourceId();
                            String smallThumbImageUrl = videoObj
                                    .getVideoThumbnailsList().get(0)
                                    .getVideoThumbnailSamll();
                            String largeThumbImageUrl = videoObj
                                    .getVideoThumbnailsList().get(0)
                                    .getVideoThumbnailLarge();
                            Timber.i("Video Title : " + videoTitle);
                            Timber.i("Video Id : " + videoId);
                            Timber.i("ViewListId : " + viewListId);
                            Timber.i("SourceId : " + sourceId);

                            tracker.send(MapBuilder.createEvent("ui_action",
                                    "button_press", "play_video_button", null)
                                    .build());

                            Utility.playVideo(context, source, sourceId,
                                    videoId, viewListId, videoTitle,
                                    smallThumbImageUrl, largeThumbImageUrl);

                        } catch (Exception e) {
                            Timber.e(e.getMessage().toString());
                        }
                    }
                }
            });

            // To handle thumbnail image click action to play video.
            holder.videoThumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same steps as the title tap, so a thumbnail tap plays the same video.
                    fromVideoActivity = true;
                    if (!isLoadingOverlayVisible()) {
                        try {
                            Video videoObj = videoList
                                    .get(position);
                            String source = videoObj.getSource();
                            String videoTitle = holder.videoTitle.getText().toString();
                            String videoId = videoObj.getVideoId();
                            String viewListId = videoObj.getViewListId();
                            String sourceId = videoObj.getSourceId();
                            String smallThumbImageUrl = videoObj
                                    .getVideoThumbnailsList().get(0)
                                    .getVideoThumbnailSamll();
                            String largeThumbImageUrl = videoObj
                                    .getVideoThumbnailsList().get(0)
                                    .getVideoThumbnailLarge();
                            Timber.i("Video Title : " + videoTitle);
                            Timber.i("Video Id : " + videoId);
                            Timber.i("ViewListId : " + viewListId);
                            Timber.i("SourceId : " + sourceId);

                            tracker.send(MapBuilder.createEvent("ui_action",
                                    "button_press", "play_video_button", null)
                                    .build());

                            Utility.playVideo(context, source, sourceId,
                                    videoId, viewListId, videoTitle,
                                    smallThumbImageUrl, largeThumbImageUrl);
                        } catch (Exception e) {
                            Timber.e(e.getMessage().toString());
                        }
                    }
                }
            });

            // To handle favorite image click event.
            holder.favorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps while the overlay is visible are ignored.
                    if (!isLoadingOverlayVisible()) {
                        int tappedPosition = (Integer) v.getTag();
                        Timber.i(String.valueOf(tappedPosition));
                        Timber.i("Removed Video Details");
                        Timber.i("Video Title : "
                                + videoList.get(
                                position).getVideoTitle());
                        Timber.i("Video Id : "
                                + videoList.get(
                                position).getVideoId());
                        Timber.i("View List Id : "
                                + videoList.get(
                                position).getViewListId());
                        String videoId = videoList.get(
                                position).getVideoId();
                        String viewListId = videoList.get(
                                position).getViewListId();
                        // Goes on when at least one of the two ids is present.
                        if (videoId != null || viewListId != null) {
                            if (NetworkUtility.getInstance(getActivity())
                                    .isNetworkAvailable()) {

                                tracker.send(MapBuilder.createEvent("ui_action",
                                        "button_press", "unfavorite_button", null)
                                        .build());

                                // The request is sent with "no" and the row is removed at once,
                                // without waiting for the server result.
                                removeFavoriteStatus(videoId, "no", viewListId);
                                // Shrinking the shared list also lowers the offset of the next
                                // page and the size that onResume tests against LIMIT.
                                videoList.remove(tappedPosition);
                                // Any matching entry in the recent list, matched on both view-list
                                // id and video id, is marked as no longer a favorite, so that list
                                // agrees with this one.
                                if (!Cache.recentVideoList.isEmpty()) {
                                    for (int i = 0; i < Cache.recentVideoList
                                            .size(); i++) {
                                        if (Cache.recentVideoList.get(i)
                                                .getViewListId()
                                                .equals(viewListId)
                                                && Cache.recentVideoList.get(i)
                                                .getVideoId().equals(videoId)) {
                                            Cache.recentVideoList.get(i)
                                                    .setFavoriteSatus("false");
                                        }
                                    }
                                }
                                notifyDataSetChanged();
                            } else {
                                AlertDialogHelper
                                        .displayAlert(
                                                getActivity(),
                                                getActivity()
                                                        .getResources()
                                                        .getString(
                                                                R.string.error_msg_no_internet),
                                                0);
                            }
                        }
                    }
                }
            });

            // To handle questions image click action.
            holder.questions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before the overlay check, so the next onResume takes the
                    // restore branch even if nothing was opened.
                    fromEngagementGuide = true;
                    if (!isLoadingOverlayVisible()) {
                        tracker.send(MapBuilder.createEvent("ui_action",
                                "button_press", "engagement_guide_button", null)
                                .build());
                        int pos = (Integer) v.getTag();
                        Timber.i(String.valueOf(pos));
                        Intent engagementGuide = new Intent(getActivity(),
                                EngagementGuideActivity.class);
                        // Questions and title are read through the tag's position; the role comes
                        // from the first creator entry of the row the view was bound to.
                        engagementGuide.putExtra("questions", videoList
                                .get(pos).getQuestions());
                        engagementGuide.putExtra("currentVideoTitle", videoList
                                .get(pos).getVideoTitle());
                        engagementGuide.putExtra("role", videoList
                                .get(position).getCreatorInfo().get(0)
                                .getCreatorRole());
                        getActivity().startActivity(engagementGuide);
                        // The guide slides in from the right while this screen slides out to the
                        // left.
                        getActivity().overridePendingTransition(
                                R.anim.slide_in_right, R.anim.slide_out_left);
                    }
                }
            });

            return v;
        }

    }

    /**
     * Keeps a row's child views so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        protected TextView videoTitle;
        protected ImageView videoThumb;
        protected ImageView questions;
        protected TextView videoCategoryTitle;
        protected TextView videoLength;
        protected CheckBox favorite;
    }

    /**
     * Loads one page of favorites: onPreExecute prepares the token, the menu and a refresh reset;
     * doInBackground fetches into favoriteVideoResponse and returns a ResultTypes; onPostExecute
     * turns that result into list changes or an alert.
     */
    public class FavoriteVideoLadingTask extends
            AsyncTask<Void, String, ResultTypes> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // With no token held in Cache, the stored one is read from shared preferences, and the
            // R.string.loggedin text is used when none is stored.
            if (Cache.token == null) {
                SharedPreferences sharedPreferences = getActivity()
                        .getSharedPreferences("com.bralanix.PREFERENCE_FILE_KEY",
                                0);
                String defaultValue = getResources().getString(R.string.loggedin);
                Cache.token = sharedPreferences.getString(
                        getString(R.string.token), defaultValue);
            }
            setRefreshActionButtonState(true);
            // For a refresh or forced reload, the cached rows are cleared, the footer is removed
            // and a fresh adapter is built, with its footer, before the request starts.
            if (isRefreshClicked) {
                Cache.favoriteVideoList.clear();
                favoriteVideoListView.removeFooterView(footer);
                setListView();
                isRefreshClicked = false;
            }
        }

        @Override
        protected ResultTypes doInBackground(Void... params) {
            ResultTypes resultType;
            if (NetworkUtility.getInstance(getActivity()).isNetworkAvailable()) {
                try {
                    // The offset is the number of rows already shown; for example, after two full
                    // pages of 10 it is 20, and after a refresh cleared the list it is 0.
                    skip = favoriteVideoList.size();
                    favoriteVideoResponse = ApiCall.getFavoriteVideos(Constants.LIMIT, skip);
                    // No response or a status other than "true" gives SERVER_ERROR; a "true"
                    // status with rows gives SUCCESS, and one with none gives NO_DATA.
                    if (favoriteVideoResponse == null) {
                        resultType = ResultTypes.SERVER_ERROR;
                    } else {
                        if (favoriteVideoResponse.getStatus().equals("true")) {
                            if (favoriteVideoResponse.getFavoriteVideosList()
                                    .size() > 0) {
                                resultType = ResultTypes.SUCCESS;
                            } else {
                                resultType = ResultTypes.NO_DATA;
                            }
                        } else {
                            resultType = ResultTypes.SERVER_ERROR;
                        }
                    }
                } catch (ConnectTimeoutException ex) {
                    Timber.e(ex.getMessage().toString());
                    resultType = ResultTypes.CONNECTION_TIMEOUT_ERROR;
                } catch (Exception e) {
                    Timber.e(e.getMessage().toString());
                    resultType = ResultTypes.SERVER_ERROR;
                }
            } else {
                // Checked again here because the network can drop between the tap and the request.
                resultType = ResultTypes.NETWORK_ERROR;
            }
            return resultType;
        }

        protected void onPostExecute(final ResultTypes result) {
            super.onPostExecute(result);
            // Overlay and menu are restored first, whatever the result.
            hideLoadingDialog();
            setRefreshActionButtonState(false);
            switch (result) {
                case SUCCESS:
                    // A full page means another may follow: with LIMIT at 10, a page of 10 keeps
                    // paging on and a page of 7 ends it.
                    if ((favoriteVideoResponse.getFavoriteVideosList().size() % Constants.LIMIT) == 0) {
                        hasMore = true;
                    } else {
                        hasMore = false;
                    }
                    /** Adding Scroll Listener for Paging **/
                    favoriteVideoListView
                            .setOnScrollListener(new EndlessScrollListener());
                    setData();
                    break;
                case SERVER_ERROR:
                    // A server error with a response reads its error code; an expired session
                    // shows the mode-1 alert, other codes show the server's message, and a missing
                    // response shows the no-internet message.
                    if (favoriteVideoResponse != null) {
                        if (favoriteVideoResponse.getError().getErrorCode()
                                .equals(Constants.SESSION_EXPIRED)) {
                            AlertDialogHelper.displayAlert(getActivity(),
                                    getResources().getString(R.string.session_expired), 1);
                            // Cleared so the restore step below cannot append this failed
                            // response.
                            favoriteVideoResponse = null;
                            // Nothing is put back: the next account must not get these favorites.
                            listBeforeRefresh = null;
                        } else {
                            AlertDialogHelper.displayAlert(getActivity(),
                                    favoriteVideoResponse.getError().getMessage(), 0);
                        }
                    } else {
                        AlertDialogHelper.displayAlert(getActivity(),
                                getActivity().getResources().getString(
                                        R.string.error_msg_no_internet), 0);
                    }
                    break;
                case NETWORK_ERROR:
                    AlertDialogHelper
                            .displayAlert(getActivity(),
                                    getActivity()
                                            .getResources()
                                            .getString(
                                                    R.string.error_msg_no_internet),
                                    0);
                    break;
                case CONNECTION_TIMEOUT_ERROR:
                    AlertDialogHelper.displayAlert(context,
                            "Connection Timeout", 0);
                    break;
                // An empty page means nothing more to fetch, so only the footer goes.
                case NO_DATA:
                    try {
                        favoriteVideoListView.removeFooterView(footer);
                    } catch (Exception e) {
                    }
                    break;
                default:
                    break;
            }
            // A refresh or forced reload whose load failed puts back the rows it took down, unless
            // the session expired.
            if (listBeforeRefresh != null && result != ResultTypes.SUCCESS
                    && result != ResultTypes.NO_DATA) {
                favoriteVideoList.addAll(listBeforeRefresh);
                favoriteVideoResponse = null;
                setData();
            }
            // The copy serves only the task that follows it, so it is dropped after every result.
            listBeforeRefresh = null;
        }
    }
}
