/*
 * Shows a paged list of the user's recently played videos with a load-more footer, favorite
 * toggles, play actions and a link to each video's engagement questions. RecentVideoLoadingTask
 * fetches one page at a time from ApiCall.getRecentVideos, using the current list size as the
 * offset, and setData appends that page to recentVideoList, which the adapter renders directly.
 * EndlessScrollListener asks for the next page when the end of the list is reached, while hasMore,
 * the footer view and isTaskRunning keep fetches from overlapping or running past the end. On
 * pause the list is parked in Cache.recentVideoList and on resume it is reused or discarded
 * depending on shared flags in Cache. A full-screen loading overlay blocks touches, and each row
 * action checks isLoadingVisible first.
 */
package com.bralanix.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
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
import com.bralanix.model.RecentVideoResponse;
import com.bralanix.model.Video;
import com.bralanix.utilities.AlertDialogHelper;
import com.bralanix.utilities.ApiCall;
import com.bralanix.utilities.Cache;
import com.bralanix.utilities.Constants;
import com.bralanix.utilities.DeviceUtility;
import com.bralanix.utilities.NetworkUtility;
import com.bralanix.utilities.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.conn.ConnectTimeoutException;

import timber.log.Timber;

public class RecentVideosActivity extends BaseActivity{

	private RecentVideosAdapter recentVideosAdapter;
	private RecentVideoLoadingTask recentVideoLoadingTask;
	
	/**
	 * Set by row clicks that leave for another screen; onResume then keeps the existing list view
	 * and only reattaches the scroll listener that onPause removed.
	 */
	private boolean fromEngagementGuide;
	private boolean fromVideoActivity;
	/**
	 * Keeps the offline alert from repeating on every scroll callback; only a manual refresh
	 * clears it.
	 */
	private boolean isDialogShowing;
	private View footer;
	
	private Button customProgressBar;
	private Context context;
	/**
	 * Last page returned by the loading task: written on the worker thread, then read in
	 * onPostExecute and setData.
	 */
	private RecentVideoResponse recentVideoResponse;
	private ListView recentVideoListView;
	private Menu menu;
	private boolean isRefreshClicked;
	/**
	 * Backing list that the adapter renders directly; after any pause it is the same object as
	 * Cache.recentVideoList, so clearing either one clears both.
	 */
	private ArrayList<Video>recentVideoList;
	/**
	 * Offset sent with each page request, recomputed from recentVideoList.size() just before every
	 * call.
	 */
	private int skip=0;
	/**
	 * True when the last page looked full, meaning its size was divisible by Constants.LIMIT; it
	 * decides whether further loads start and whether the footer stays.
	 */
	private boolean hasMore;
	/**
	 * Set when the scroll listener drops the footer for lack of network, so the footer can be put
	 * back once a load can run again.
	 */
	private boolean isfooterRemoved;	
	private Animation animation;
	private RelativeLayout layoutProgressBar;

	private Tracker tracker;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
	}

	/**
	 * Loads the layout and builds the state later steps rely on: the tracker, the image options,
	 * the progress overlay, an empty list and the inflated footer. The list view itself is looked
	 * up in setListView, not here.
	 */
	public void initUI()
	{
		setContentView(R.layout.layout_list_videos);
		context=this;

		tracker = ((QitApp) getApplication()).getGaTracker();

		// Phones are locked to portrait; tablets keep their default orientation handling.
		if(!DeviceUtility.isTablet(context))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		imageLoader=ImageLoader.getInstance();
		// Thumbnails show the placeholder while loading and on failure, are cached in memory and
		// on disc, and are decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.placeholder) 
		.showImageOnFail(R.drawable.placeholder) 
		.cacheOnDisc(true)
		.cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();

		String label="Recently Viewed";

		SpannableString title = new SpannableString(label);
		title.setSpan(((QitApp)getApplication()).getFont(), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setTitle(title);
		customProgressBar=(Button)findViewById(R.id.customProgress);
		animation = AnimationUtils.loadAnimation(this, R.anim.progress_bar_animation);
		layoutProgressBar = (RelativeLayout) findViewById(R.id.layoutProgressBar);
		
		recentVideoList = new ArrayList<Video>();
		// The footer is inflated once and reused, so every removeFooterView and addFooterView call
		// works on this same reference.
		footer = getLayoutInflater().inflate(R.layout.layout_load_more, null);
		
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The screen name is set on the tracker before the app-view hit is sent, so the hit is
		// attributed to this screen.
		tracker.set("&cd", "RecentlyViewed_Android");
		tracker.send(MapBuilder.createAppView().build());
	}

	/**
	 * Chooses among four paths: a forced reload when Cache.videoPlayFlag or
	 * Cache.recentVideoRefreshFlag is set, reuse of the cached list, a first load when no task is
	 * running, or nothing when one already is.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Cache.isActivityVisible=true;

			if(Cache.videoPlayFlag==true || Cache.recentVideoRefreshFlag==true)
			{
				// Both flags are cleared before the reload so the next resume does not reload
				// again. isRefreshClicked makes the task's onPreExecute rebuild the list view, and
				// the emptied list makes the request start at offset zero.
				Cache.recentVideoRefreshFlag = false;
				Cache.videoPlayFlag=false;
				showLoadingDialog();
				Cache.recentVideoList.clear();
				setListView();
				isRefreshClicked=true;
				startNewTask();
			}
			else if(Cache.recentVideoList.size()>0)
			{
				// reuse the list kept from the last pause
				recentVideoList = Cache.recentVideoList;
				// Judged from the whole cached list: with a LIMIT of 10, 30 cached rows give true
				// and 27 give false, because only full pages suggest more data.
				if(recentVideoList.size()%Constants.LIMIT==0)
					hasMore=true;
				else
					hasMore=false;
				
				if(fromEngagementGuide || fromVideoActivity)
				{
					fromEngagementGuide=false;
					fromVideoActivity = false;
					recentVideoListView.setOnScrollListener(new EndlessScrollListener());
				}
				else
				{
					// Returning from anywhere else rebuilds the adapter after a 100 ms delay
					// behind the overlay. setData then finds recentVideoResponse null, because
					// onPause cleared it, so it appends nothing and only attaches the scroll
					// listener.
					showLoadingDialog();
					setRefreshActionButtonState(true);
					fromEngagementGuide=false;
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							setListView();
							setData();
							hideLoadingDialog();
							setRefreshActionButtonState(false);
						}
					}, 100);
			
				}
			}
			else if(isTaskRunning()==false)
			{
				// First load: execute runs onPreExecute on this thread before returning, and only
				// afterwards is the list view created. onPostExecute also creates it if it is
				// still missing.
				showLoadingDialog();
				startNewTask();
				setListView();
			}
			else
				Timber.i("Task Already Running");
	}

	/**
	 * Looks up the list view and gives it a fresh adapter over recentVideoList, so each call
	 * rebinds the current contents and drops the previous adapter.
	 */
	public void setListView()
	{
		recentVideoListView=(ListView)findViewById(R.id.videoListView);
		recentVideoListView.setAdapter(null);
		recentVideoListView.setEmptyView(findViewById(R.id.emptyVideoLayout));
		recentVideosAdapter=new RecentVideosAdapter(context, R.layout.row_recent_video_list, recentVideoList);
		// The footer must be added before setAdapter so the ListView wraps the adapter with it.
		// Passing false keeps the footer from being selected. One left from an earlier call on
		// this list view is taken off first, so the footer is added only once.
		recentVideoListView.removeFooterView(footer);
		recentVideoListView.addFooterView(footer,null,false);
		recentVideoListView.setAdapter(recentVideosAdapter); 
	}

	/**
	 * Appends the last fetched page to recentVideoList and refreshes the adapter, which renders
	 * that same list. When no response is pending it only reattaches the scroll listener, which is
	 * the path taken when a cached list is shown again.
	 */
	public void setData()
	{
		// With no more pages the footer is dropped, so no loading row remains below the last
		// video.
		if(hasMore==false)
		{
			try {
				recentVideoListView.removeFooterView(footer);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(recentVideoResponse!=null)
		{
			recentVideoList.addAll(recentVideoResponse.getRecentVideosList());
		}
		else
		{
			recentVideoListView.setOnScrollListener(new EndlessScrollListener());
		}
		recentVideoListView.setVisibility(View.VISIBLE);
		recentVideosAdapter.notifyDataSetChanged();
		setRefreshActionButtonState(false);
	}

	/**
	 * Cancels any running load and removes the scroll listener so that no page request starts
	 * while the screen is hidden.
	 */
	@Override
	public void onPause() {
		super.onPause();
		
		Cache.isActivityVisible=false;
		if(isTaskRunning())
			recentVideoLoadingTask.cancel(true);
		
		// keep the loaded list for the next resume
		Cache.recentVideoList = recentVideoList;
		recentVideoListView.setOnScrollListener(null);
		
		// Dropping the response keeps a later setData from appending this page a second time.
		if(recentVideoResponse!=null)
		{
			recentVideoResponse=null;
		}
	}

	/**
	 * Keeps the menu so setRefreshActionButtonState can toggle the refresh item later; until this
	 * runs, that method does nothing. Refresh is pinned to the action bar, settings is hidden, and
	 * refresh starts disabled when no cached list exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		getMenuInflater().inflate(R.menu.main_activity_action, menu);
		getVideoCastManager().addMediaRouterButton(menu, R.id.media_route_menu_item);
		menu.findItem(R.id.action_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		if(menu!=null)
			menu.findItem(R.id.action_setting).setVisible(false);

		if(Cache.recentVideoList==null)
			menu.findItem(R.id.action_refresh).setEnabled(false);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Shows the overlay and starts the spinner; isLoadingVisible reads this overlay's visibility
	 * to block row actions.
	 */
	public void showLoadingDialog() 
	{
		layoutProgressBar.setVisibility(View.VISIBLE);
		layoutProgressBar.setOnTouchListener(new View.OnTouchListener() { //handles progress dialog clicks
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true; // consume touches so the views underneath don't react while loading
            }
        });
		customProgressBar.startAnimation(animation);
	}

	public void hideLoadingDialog() {

		layoutProgressBar.setVisibility(View.GONE);
		customProgressBar.clearAnimation();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;

		// Refresh empties both the local and the cached list, cancels a running load and, when
		// online, starts again from offset zero. isRefreshClicked makes onPreExecute rebuild the
		// list view, and resetting isDialogShowing re-arms the offline alert.
		case R.id.action_refresh:
			setRefreshActionButtonState(true);
			Cache.recentVideoRefreshFlag=false;
			isRefreshClicked = true;
			isDialogShowing=false;
			recentVideoList.clear();
			Cache.recentVideoList.clear();
			
			if(isTaskRunning())
				recentVideoLoadingTask.cancel(true);
			
			if(Cache.recentVideoList.isEmpty())
			{
				if(NetworkUtility.getInstance(context).isNetworkAvailable())
				{
					showLoadingDialog();
					startNewTask();
				}
				else
				{
					// Offline: refresh is enabled again and the alert is shown, while the list
					// stays empty.
					setRefreshActionButtonState(false);
					AlertDialogHelper.displayAlert(context,getResources().getString(R.string.error_msg_no_internet),0);
				}
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Disables refresh while a load runs and enables it afterwards.
	 */
	public void setRefreshActionButtonState(final boolean refreshing) {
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

	/**
	 * Sends a favorite change for one video in the background. The caller has already flipped the
	 * row; on success the model gets the requested state and Cache.favoriteFlag is raised. On
	 * failure the model is set to the opposite of the request and an alert is shown, and in both
	 * cases the adapter redraws so the heart matches the model.
	 */
	public void setFavoriteStatus(final Video video,final String videoId,final String status,final String viewListId)
	{
		new AsyncTask<Void, Void, Boolean>() 
		{
			private FavoriteStatusResponse favoriteStatusResponse;

			@Override
			protected Boolean doInBackground(Void... params) {

				boolean result=false;

				try
				{
					favoriteStatusResponse = ApiCall.setFavoriteStatus(videoId, status,viewListId);
					Timber.i("favoriteStatusResponse : "+favoriteStatusResponse);

					// A null response throws here and lands in the generic catch, so it reports
					// false just like a timeout.
					if(favoriteStatusResponse.getStatus().equals("true"))
					{
						Timber.i("success");
						result = true;
					}
					else
					{
						Timber.i("fail");
						result = false;
					}
				}
				catch (ConnectTimeoutException e) {
					Timber.e("ConnectTimeoutException : "+e.getMessage());
					result = false;
				}catch(IllegalStateException e)
				{
					Timber.e("IllegalStateException :"+e.getMessage());
					result = false;
				}catch (Exception e) {
					Timber.e(String.valueOf(e.getMessage()));
					result = false;
				}	
				return result;
			}

			@Override
			protected void onPostExecute(Boolean result)
			{
				super.onPostExecute(result);
				try
				{
					Timber.i("Favorite Status : "+result);

					if(result==true)
					{
						// A status of "no" means unfavorite, so success leaves the video marked as
						// not favorited.
						if(status.equals("no"))
						{
							Timber.i("setting empty icon");
							video.setFavoriteSatus("false");
						}
						else
						{
							Timber.i("setting filled icon ");
							video.setFavoriteSatus("true");
						}

						if(Cache.favoriteFlag==false)
						{
							Timber.i("setting favorite flag....");
							Cache.favoriteFlag = true;
						}
					}
					else
					{
						// request failed: revert to the previous state
						if(status.equals("no"))
							video.setFavoriteSatus("true");
						else
							video.setFavoriteSatus("false");

						// On failure the response may be null: the request did not get through, so
						// the no-internet message is shown.
						String errorMsg = favoriteStatusResponse==null ? getResources().getString(R.string.error_msg_no_internet) : favoriteStatusResponse.getError().getMessage();
						AlertDialogHelper.displayAlert(context,errorMsg,0);
					}

					recentVideosAdapter.notifyDataSetChanged();
				}catch (Exception e) {
					Timber.e(e.getMessage().toString());
				}
			}
		}.execute();
	}

	/**
	 * Cancels any pending load and uses the slide-right transition for leaving.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(isTaskRunning())
			recentVideoLoadingTask.cancel(true);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Renders each Video from the shared list into a recycled row and wires the row's title,
	 * thumbnail, favorite and questions views to their actions.
	 */
	public class RecentVideosAdapter extends ArrayAdapter<Video>
	{
		private Context context;
		private ArrayList<Video>videoList;
		private SimpleDateFormat dateFormat;
		private Animation animationFavorite;
		private LayoutInflater inflater;


		public RecentVideosAdapter(Context context, int textViewResourceId, ArrayList<Video> objects)	{
			super(context, textViewResourceId, objects);
			this.context=context;
			this.videoList=objects;
			// Played time is shown as day, short month and 12-hour time with a marker; Locale.UK
			// fixes the month and marker text regardless of device language, and getView
			// lowercases an AM or PM marker.
			this.dateFormat	= new SimpleDateFormat("dd MMM hh:mma",Locale.UK);
			inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			animationFavorite = AnimationUtils.loadAnimation(RecentVideosActivity.this, R.anim.zoom);
		}

		/**
		 * Rows are never selectable as list items; every action goes through the click listeners
		 * on the child views.
		 */
		@Override
		public boolean isEnabled(int position)
		{
			return false;
		}

		/**
		 * Reuses convertView through its ViewHolder and rebinds each field for the row at
		 * position, so values left from a recycled row are overwritten wherever the data parses.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			final ViewHolder holder;
			View view=convertView;

			if(view==null)
			{
				holder = new ViewHolder();

				view=inflater.inflate(R.layout.row_recent_video_list, null);

				holder.videoTitle=(TextView) view.findViewById(R.id.videoTitle);
				holder.videoCategoryTitle=(TextView) view.findViewById(R.id.categoryTitle);
				holder.favorite = (CheckBox)view.findViewById(R.id.favorite);
				holder.questions = (ImageView)view.findViewById(R.id.questions);
				holder.videoThumb=(ImageView) view.findViewById(R.id.videoThumbnail);
				holder.dateOfPlayed=(TextView) view.findViewById(R.id.date);
				holder.playedDuration=(TextView) view.findViewById(R.id.playDuration);
				holder.videoLength=(TextView) view.findViewById(R.id.videoTime);


				view.setTag(holder);
			}
			else
			{	
				holder=(ViewHolder) view.getTag();
			}

			// The CheckBox state and the heart drawable are set together from the model string;
			// any value other than "true" shows the empty heart.
			if(videoList.get(position).getFavoriteSatus().equals("true"))
			{
				holder.favorite.setChecked(Boolean.parseBoolean(videoList.get(position).getFavoriteSatus()));
				holder.favorite.setBackgroundResource(R.drawable.heart_filled_icon);
			}
			else
			{	
				holder.favorite.setChecked(Boolean.parseBoolean(videoList.get(position).getFavoriteSatus()));
				holder.favorite.setBackgroundResource(R.drawable.heart_empty_icon);
			}

			Log.d("QUESTIONS", "questions : "+videoList.get(position).getQuestions());

			// An empty questions string hides the guide icon with INVISIBLE, which keeps its space
			// in the layout.
			if(videoList.get(position).getQuestions().equals(""))
			{
				holder.questions.setVisibility(View.INVISIBLE);
			}
			else
			{
				holder.questions.setVisibility(View.VISIBLE);
				holder.questions.setImageResource(R.drawable.engagement_guide_icon);
			}

			String viewListTitle = "";

			holder.videoTitle.setText(videoList.get(position).getVideoTitle());

			// Rows with no view lists show an empty category; otherwise the first entry's title is
			// used.
			if(videoList.get(position).getVideoDetailsViewLists().size()==0)
				viewListTitle = "";
			else
				viewListTitle = videoList.get(position).getVideoDetailsViewLists().get(0).getCurrentVideoViewListTitle();

			holder.videoCategoryTitle.setText(viewListTitle);

			// Expects at least one thumbnail entry and loads its small image with the shared
			// options.
			imageLoader.displayImage(videoList.get(position).getVideoThumbnailsList().get(0).getVideoThumbnailSamll(),holder.videoThumb,options);

			// A non-numeric length falls back to 0 seconds before formatting.
			long seconds=0;
			try
			{
				seconds = Integer.parseInt(videoList.get(position).getVideoLength());	
			}catch(NumberFormatException e)
			{
				seconds =0;
				Timber.e(e.getMessage().toString());
			}

			holder.videoLength.setText(Utility.getFormattedVideoTime(seconds));

			// The played date is in epoch milliseconds and the duration is a float in string form
			// that is rounded before formatting, so "12.6" becomes "13". If any of the three
			// parses fails, neither text view is updated for this row.
			try
			{
				long playedDateMillis = Long.parseLong(videoList.get(position).getPlayedDate());
				String formattedVideoPlayedDate = dateFormat.format(new Date(playedDateMillis));
				float videoPlayDuration = Float.parseFloat(videoList.get(position).getPlayDuration());

				String dur=String.valueOf(Math.round(videoPlayDuration));

				holder.playedDuration.setText(Utility.getFormattedPlayTime(dur));

				holder.dateOfPlayed.setText(formattedVideoPlayedDate.replace("AM", "am").replace("PM", "pm"));			

			}catch(NumberFormatException e)
			{
				Timber.e(e.getMessage().toString());
			}
			// Each clickable child carries its row position; the favorite and questions handlers
			// read it back from the tag.
			holder.videoThumb.setTag(position);
			holder.favorite.setTag(position);
			holder.videoTitle.setTag(position);
			holder.videoCategoryTitle.setTag(position);
			holder.questions.setTag(position);

			// Title and thumbnail both play the video. fromVideoActivity is set first so onResume
			// keeps the list when the user returns, and nothing plays while the overlay is
			// showing.
			holder.videoTitle.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					fromVideoActivity=true;

					if(!isLoadingVisible())
					{
						try
						{
							Video video = videoList.get(position);

							String source = video.getSource();
							String videoTitle = holder.videoTitle.getText().toString();
							String videoId =video.getVideoId();
							String videoViewListId = video.getViewListId();
							String sourceId = video.getSourceId();
							String videoThumbSmall = video.getVideoThumbnailsList().get(0).getVideoThumbnailSamll();
							String videoThumbLarge = video.getVideoThumbnailsList().get(0).getVideoThumbnailLarge();
							
							Timber.i("Title : "+videoTitle);
							Timber.i("video Id : "+videoId);
							Timber.i("viewlist id : "+videoViewListId);
							Timber.i("Source Id : "+sourceId);

							tracker.send(MapBuilder.createEvent("ui_action", "button_press", "play_video_button", null).build());

								Utility.playVideo(context, source, sourceId, videoId, videoViewListId, videoTitle,videoThumbSmall, videoThumbLarge);
						}catch (Exception e) {
							Timber.e(e.getMessage().toString());
						}
					}
				}
			});

			// Same play path as the title click, including the analytics event sent before
			// playback.
			holder.videoThumb.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					fromVideoActivity=true;

					if(!isLoadingVisible())
					{
						try
						{
							Video video = videoList.get(position);

							String source = video.getSource();
							String videoTitle = holder.videoTitle.getText().toString();
							String videoId =video.getVideoId();
							String videoViewListId = video.getViewListId();
							String sourceId = video.getSourceId();
							String videoThumbSmall = video.getVideoThumbnailsList().get(0).getVideoThumbnailSamll();
							String videoThumbLarge = video.getVideoThumbnailsList().get(0).getVideoThumbnailLarge();
	
							Timber.i("Title : "+videoTitle);
							Timber.i("video Id : "+videoId);
							Timber.i("viewlist id : "+videoViewListId);
							Timber.i("Source Id : "+sourceId);

							tracker.send(MapBuilder.createEvent("ui_action", "button_press", "play_video_button", null).build());

								Utility.playVideo(context, source, sourceId, videoId, videoViewListId, videoTitle,videoThumbSmall, videoThumbLarge);
						}catch (Exception e) {
							Timber.e(e.getMessage().toString());
						}
					}
				}
			});

			// A CheckBox toggles its checked state before onClick runs, so isChecked already holds
			// the new state: unchecked sends "no" and checked sends "yes". The row and model
			// change at once, setFavoriteStatus reverts the model if the request fails, and when
			// offline only the alert is shown.
			holder.favorite.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!isLoadingVisible())
					{
						int pos = (Integer)v.getTag();
						holder.favorite.startAnimation(animationFavorite);

						String title = videoList.get(position).getVideoTitle();
						String videoId = videoList.get(position).getVideoId();
						String videoViewListId = videoList.get(position).getViewListId();

						Timber.i("favorite/unfavorite Video Details....");
						Timber.i("Title : "+title);
						Timber.i("video Id : "+videoId);
						Timber.i("viewlist id : "+videoViewListId);

						// Proceeds when either id is present.
						if(videoId!=null || videoViewListId!=null)
						{
							Timber.d("Favorite : "+((CheckBox)v).isChecked());

							if(((CheckBox)v).isChecked()==false)
							{
								String status="no";

								if(NetworkUtility.getInstance(context).isNetworkAvailable())
								{

									tracker.send(MapBuilder.createEvent("ui_action", "button_press", "unfavorite_button", null).build());

									holder.favorite.setBackgroundResource(R.drawable.heart_empty_icon);
									holder.favorite.setChecked(false);
									videoList.get(pos).setFavoriteSatus("false");

									setFavoriteStatus(recentVideoList.get(position), videoId, status, videoViewListId);
								}
								else
									AlertDialogHelper.displayAlert(context,getResources().getString(R.string.error_msg_no_internet),0);
							}
							else
							{
								String status="yes";

								if(NetworkUtility.getInstance(context).isNetworkAvailable())
								{
									tracker.send(MapBuilder.createEvent("ui_action", "button_press", "favorite_button", null).build());

									holder.favorite.setBackgroundResource(R.drawable.heart_filled_icon);
									holder.favorite.setChecked(true);
									videoList.get(pos).setFavoriteSatus("true");

									setFavoriteStatus(recentVideoList.get(position), videoId, status, videoViewListId);
								}
								else
									AlertDialogHelper.displayAlert(context,getResources().getString(R.string.error_msg_no_internet),0);
							}
						}
					}
				}
			});

			// Opens the engagement guide with the questions, the first creator's role and the
			// title; fromEngagementGuide makes onResume keep the list on return.
			holder.questions.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) 
				{
					fromEngagementGuide=true;

					if(!isLoadingVisible())
					{	
						int pos = (Integer)v.getTag();

						Timber.d(String.valueOf(pos));
						Intent intent = new Intent(RecentVideosActivity.this, EngagementGuideActivity.class);
						intent.putExtra("questions",videoList.get(pos).getQuestions());
						intent.putExtra("role",videoList.get(position).getCreatorInfo().get(0).getCreatorRole());
						intent.putExtra("currentVideoTitle",videoList.get(pos).getVideoTitle());
						startActivity(intent);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}
			});

			return view; 
		}
	}


	private static class ViewHolder 
	{
		protected TextView videoTitle,videoCategoryTitle, videoLength,dateOfPlayed,playedDuration;
		protected CheckBox favorite;
		protected ImageView questions,videoThumb;
	}

	/**
	 * Loads one page of recent videos. onPreExecute and onPostExecute run on the UI thread around
	 * the network call in doInBackground, and the page passes between them through
	 * recentVideoResponse.
	 */
	public class RecentVideoLoadingTask extends AsyncTask<Void, String, Boolean>
	{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Without a token in Cache, the stored preference is read, with R.string.loggedin as
			// the fallback value.
			if(Cache.token==null)
			{
				SharedPreferences sharedPreferences = getSharedPreferences("com.bralanix.PREFERENCE_FILE_KEY",Context.MODE_PRIVATE);
				String loggedIn = getResources().getString(R.string.loggedin);
				Cache.token = sharedPreferences.getString(getString(R.string.token), loggedIn);
			}
			setRefreshActionButtonState(true);

			// After a refresh the list view is rebuilt over the now-empty list before the request
			// goes out.
			if(isRefreshClicked)
			{
				recentVideoListView.removeFooterView(footer);
				setListView();
				isRefreshClicked=false;
			}
		}


		@Override
		protected Boolean doInBackground(Void... params) {

			boolean result = false;
			try
			{
				final int limit=Constants.LIMIT;

				// The offset equals the rows already loaded: with 20 rows shown, the request asks
				// for the next LIMIT rows starting at 20.
				skip = recentVideoList.size();
				recentVideoResponse = ApiCall.getRecentVideos(limit,skip);

				// Success needs both a response and the status "true"; timeouts and other
				// exceptions report false.
				if(recentVideoResponse!=null && recentVideoResponse.getStatus().equals("true"))
					result = true;
				else
					result = false;
			}catch(ConnectTimeoutException e)
			{
				result = false;	
				Timber.e("ConnectTimeoutException");
			}catch (Exception e) {
				Timber.e(String.valueOf(e.getMessage()));
				result = false;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			hideLoadingDialog();

			if(result==true)
			{
				// hasMore here uses the page size, not the list size: a page that exactly fills
				// LIMIT suggests another one. An empty successful page marks the end, so only the
				// footer is removed.
				if(recentVideoResponse.getRecentVideosList().size()>0)
				{
					if(recentVideoResponse.getRecentVideosList().size()%Constants.LIMIT==0)
					{
						hasMore=true;
					}
					else
					{
						hasMore=false;
					}
					
					// The list view may not exist yet on the first-load path.
					if(recentVideoListView==null)			
						setListView();

					try
					{
						recentVideoListView.setOnScrollListener(new EndlessScrollListener());
					}catch(NullPointerException e)
					{
						Timber.e(e.getMessage().toString());
					}
					setData();
				}
				else
				{
					try
					{
						setRefreshActionButtonState(false);
						recentVideoListView.removeFooterView(footer);
					}catch (Exception e) {
						Timber.e(e.getMessage().toString());
					}
				}
			}
			else
			{
				// Failures leave the list as it is. A session-expired code gets its own message
				// and alert mode, other server errors show the server's message, and a missing
				// response is treated as no connection.
				setRefreshActionButtonState(false);

				if(recentVideoResponse!=null)
				{
					if(recentVideoResponse.getError().getErrorCode().equals(Constants.SESSION_EXPIRED))
						AlertDialogHelper.displayAlert(context,getResources().getString(R.string.session_expired), 1);
					else
						AlertDialogHelper.displayAlert(context, recentVideoResponse.getError().getMessage(), 0);
				}
				else
					AlertDialogHelper.displayAlert(context, getResources().getString(R.string.error_msg_no_internet), 0);
			}
		}
	}

	/**
	 * Always creates a new task, since an AsyncTask instance can run only once.
	 */
	public void startNewTask()
	{
		recentVideoLoadingTask = new RecentVideoLoadingTask();
		recentVideoLoadingTask.execute();
	}

	public boolean isTaskRunning()
	{
		// PENDING and RUNNING both count as running; a cancelled task counts until it reaches
		// FINISHED.
		if(recentVideoLoadingTask!=null && recentVideoLoadingTask.getStatus()!=AsyncTask.Status.FINISHED)
			return true;
		else
			return false;
	}

	public boolean isLoadingVisible()
	{
		if(layoutProgressBar.getVisibility()==View.VISIBLE)
			return true;
		else
			return false;
	}

	/**
	 * Starts the next page when the list is scrolled to its end. loading is true from construction
	 * and after each request until the item count grows, so one end-of-list position triggers at
	 * most one request per page.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener
	{
		private int visibleThreshold = 0; //for load more
		private int previousTotal = 0; //for load more
		private boolean loading = true; //for load more

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

			//for load more
			if (loading) {
				// The first callback, and the first one after a load grows the list, clears
				// loading and records the new count.
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
				}
			} 

			// With a threshold of 0 this fires when the last item, usually the footer, is on
			// screen: with 11 items and 5 visible, it triggers once the first visible index
			// reaches 6.
			if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) 
			{	
				if(NetworkUtility.getInstance(context).isNetworkAvailable())
				{
					if(isTaskRunning()==false)
					{
						// A footer dropped while offline is restored before loading resumes.
						if(isfooterRemoved==true)
						{
							isfooterRemoved=false;
							recentVideoListView.addFooterView(footer,null,false);
						}

						// When hasMore is false nothing is requested and loading stays false, so
						// this check runs again on later scrolls.
						if(hasMore==true)
						{	
							startNewTask();
							loading = true;
						}
					}
				}
				else if(isDialogShowing==false)
				{
					// Offline: the footer goes and a single alert is shown; isDialogShowing stops
					// repeats until a refresh.
					isfooterRemoved=true;
					recentVideoListView.removeFooterView(footer);
					AlertDialogHelper.displayAlert(context,getResources().getString(R.string.error_msg_no_internet),0);
					isDialogShowing=true;
				}
			}			
		}
	}
}
