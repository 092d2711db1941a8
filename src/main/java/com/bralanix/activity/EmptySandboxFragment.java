/*
 * Fragment shown for an empty sandbox: an auto-advancing image carousel with captions, a page
 * indicator, and a link that opens a web page in the browser. onCreate loads captions and image
 * resources from two resource arrays into static fields, and the pager's page count is the caption
 * count. A Timer fires UpdateTimeTask; it starts in onResume and restarts whenever the pager's
 * scroll state changes. UpdateTimeTask moves one page forward on the main thread and wraps from
 * the last page back to the first. Touching the pager or pausing cancels it, and each start sends
 * an app-view hit to Analytics.
 */
package com.bralanix.activity;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.bralanix.R;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class EmptySandboxFragment extends Fragment {

	private static final int DEFAULT_IMAGE_ID = -1;
	private ViewPager pager;
	private TextView webLink;
	private Tracker tracker;
	/**
	 * Static, so every instance shares the arrays last loaded; images is indexed by the same
	 * position as imageHeaders.
	 */
	private static TypedArray images;
	private static String[] imageHeaders;
	/**
	 * Timer delay and period in ms: the first advance comes 5 s after each (re)start, then one
	 * every 4.5 s.
	 */
	private static final int DELAY = 5000;
	private static final int PERIOD = 4500;
	private static final int RADIUS = 3;
	/**
	 * Stroke width in dp, scaled by density below: 0.5 × 2.0 gives a 1 px stroke.
	 */
	private static final double STROKE_WIDTH = 00.5;
	/**
	 * Auto-advance wraps to page 0 only from this index; every other page moves forward by one.
	 */
	private static final int LAST_ITEM = 3; // index of the last page
	private static final String WEB_URL = "https://company.example";
	private Handler handler;
	private Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageHeaders = getActivity().getResources().getStringArray(R.array.imageHeaders);
		images = getResources().obtainTypedArray(R.array.images);
		tracker = ((QitApp) getActivity().getApplication()).getGaTracker();

		// The screen name is set before onStart sends the app-view hit, so that hit is tagged with
		// it.
		tracker.set("&cd", "Sandbox_Android");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_empty_sandbox, null);
		webLink = (TextView) view.findViewById(R.id.webLink);
		pager = (ViewPager) view.findViewById(R.id.pager);

		webLink.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_URL));
				startActivity(browserIntent);

			}
		});

		ImagePagerAdapter imageAdapter = new ImagePagerAdapter();
		handler = new Handler();
		pager.setAdapter(imageAdapter);
		pager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops auto-advance as soon as the user touches the pager; returning false leaves
				// the touch to the pager so swiping still works.
				timer.cancel();
				return false;
			}
		});
		
		CirclePageIndicator pageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
		pageIndicator.setSnap(true);
		pageIndicator.setViewPager(pager);
		pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				// Any scroll-state change, including those caused by the timer's own page moves,
				// restarts the timer, so the 5 s delay counts from the latest movement. A new
				// Timer is needed because a cancelled one cannot schedule tasks.
				try {
					timer.cancel();
				} catch (NullPointerException e) {
					Timber.e(e.getMessage().toString());
				}

				timer = new Timer();
				timer.schedule(new UpdateTimeTask(), DELAY, PERIOD);
			}
		});
		// Converts dp to pixels: a radius of 3 dp at density 2.0 becomes 6 px.
		final float density = getResources().getDisplayMetrics().density;

		pageIndicator.setRadius(RADIUS * density);

		pageIndicator.setFillColor(getResources().getColor(R.color.circle_fill_color));

		pageIndicator.setStrokeColor(getResources().getColor(R.color.circle_stroke_color));
		pageIndicator.setStrokeWidth((float) (STROKE_WIDTH * density));

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// A fresh Timer is created on each resume because onPause cancels the old one, and a
			// cancelled Timer cannot schedule again.
			timer = new Timer();
			timer.schedule(new UpdateTimeTask(), DELAY, PERIOD);
		} catch (NullPointerException e) {
			Timber.e(e.getMessage().toString());
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			timer.cancel();
		} catch (NullPointerException e) {
			Timber.e("NullPointerException");
		}

	}

	/**
	 * Pages are inflated on demand. isViewFromObject and destroyItem cast each page to
	 * LinearLayout, so the item layout's root must be one.
	 */
	class ImagePagerAdapter extends PagerAdapter {

		LayoutInflater inflater;

		public ImagePagerAdapter() {

		}

		@Override
		public int getCount() {
			return imageHeaders.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == ((LinearLayout) object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater.inflate(R.layout.viewpager_item, container, false);

			final ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
			final TextSwitcher headerSwitcher = (TextSwitcher) itemView.findViewById(R.id.imageHeader);

			headerSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
				@Override
				public View makeView() {
					TextView textView = new TextView(getActivity());
					return textView;
				}
			});

			// Falls back to -1 when the array holds no resource at this position.
			imageView.setImageResource(images.getResourceId(position, DEFAULT_IMAGE_ID));
			headerSwitcher.setText(imageHeaders[position]);
			((ViewPager) container).addView(itemView);
			return itemView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((LinearLayout) object);

		}

		/**
		 * Only triggers a refresh, and only for counts from 1 to 10; the page count itself still
		 * comes from imageHeaders in getCount.
		 */
		public void setCount(int count) {
			if (count > 0 && count <= 10) {
				notifyDataSetChanged();
			}
		}

	}

	/**
	 * Runs on the Timer's background thread. The handler was created in onCreateView on the main
	 * thread, so the post lands there, and runOnUiThread then runs the page change immediately.
	 */
	class UpdateTimeTask extends TimerTask {

		@Override
		public void run() {

			handler.post(new Runnable() {

				@Override
				public void run() {

					// getActivity() returns null once the fragment is detached; the resulting
					// exception is caught and logged instead of crashing the app.
					try {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (pager.getCurrentItem() == LAST_ITEM) {
									pager.setCurrentItem(0, true);
								} else {
									pager.setCurrentItem(pager.getCurrentItem() + 1, true);
								}
							}
						});
					} catch (Exception e) {
						Timber.e(String.valueOf(e.getMessage()));
					}

				}
			});
		}
	}

}
