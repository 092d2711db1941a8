/*
 * Robolectric tests of ViewListDetailActivity, reached from the sandbox tab of Home. Tapping a
 * video or a category title opens its details, and tapping a related video reloads the same
 * activity. The heart toggles the favorite on the test server, and the favorites tab follows. A
 * token issued for a user with no view lists makes a load fail with an alert. On a portrait
 * tablet, turning to landscape keeps the shown video. Icons are compared by the drawable resource
 * id that Robolectric's shadow recorded, and videos are compared by the thumbnail view's tag.
 */
package com.bralanix.browse;

import static com.bralanix.TestServer.PARENT;
import static com.bralanix.TestServer.alert;
import static com.bralanix.TestServer.alertMessage;
import static com.bralanix.TestServer.pressAlertOk;
import static com.bralanix.TestServer.waitUntil;
import static com.bralanix.browse.Browse.details;
import static com.bralanix.browse.Browse.loaded;
import static com.bralanix.browse.Browse.sandbox;
import static com.bralanix.browse.Browse.texts;
import static com.bralanix.browse.Browse.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bralanix.R;
import com.bralanix.TestServer;
import com.bralanix.activity.TabActivity;
import com.bralanix.activity.ViewListDetailActivity;
import com.bralanix.utilities.Cache;

import it.sephiroth.android.library.widget.HListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Video details from the sandbox, related videos, the favorite heart, errors. */
@RunWith(RobolectricTestRunner.class)
public class VideoDetailsTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the background drawable was created from, so an icon can be checked
	 * against an `R.drawable` constant such as `heart_filled_icon`.
	 */
	private static int background(Activity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void videoTapShowsItsDetailsAndARelatedTapReloadsTheScreen() {
		TabActivity tabs = sandbox();
		// This is the first horizontal list inside `linearLayoutMain`. Its first item opens Early
		// Math's Counting Apples, as the assertions below expect.
		HListView earlyMath = (HListView) tabs.findViewById(R.id.linearLayoutMain).findViewById(R.id.videoHorizontalListView);
		earlyMath.getChildAt(0).performClick();
		ViewListDetailActivity details = details(tabs);

		assertEquals("Early Math", details.getActionBar().getTitle().toString());
		assertEquals("Counting Apples", text(details, R.id.videoTitle));
		assertEquals("02:05", text(details, R.id.videoLength));
		assertEquals(R.drawable.engagement_guide_icon, background(details, R.id.engagementGuide));
		assertEquals(R.drawable.heart_filled_icon, background(details, R.id.favorite));
		ImageView thumb = (ImageView) details.findViewById(R.id.videoThumb);
		assertEquals("100001", thumb.getTag());
		// The thumbnail starts as `placeholder_large`, and the wait passes once the loaded image
		// replaces it.
		waitUntil("the thumbnail", () -> shadowOf(thumb.getDrawable()).getCreatedFromResId() != R.drawable.placeholder_large);

		HListView related = (HListView) details.findViewById(R.id.horizontalVideoListView);
		assertEquals(3, related.getChildCount());
		((View) withText(related, "Shapes in the Kitchen").getParent()).performClick();
		// The test keeps using the same `details` reference, so the related video must load into
		// this activity rather than a new one.
		loaded(details);
		assertEquals("Shapes in the Kitchen", text(details, R.id.videoTitle));
		assertEquals("01:34", text(details, R.id.videoLength));
		assertEquals(R.drawable.engagement_guide_empty_icon, background(details, R.id.engagementGuide));
		assertEquals(R.drawable.heart_empty_icon, background(details, R.id.favorite));
		assertEquals("100002", details.findViewById(R.id.videoThumb).getTag());
	}

	@Test
	public void categoryTitleTapOpensItsFirstVideo() {
		TabActivity tabs = sandbox();
		withText(tabs.findViewById(R.id.linearLayoutMain), "Reading Together").performClick();
		ViewListDetailActivity details = details(tabs);

		assertEquals("Reading Together", details.getActionBar().getTitle().toString());
		assertEquals("The Little Red Book", text(details, R.id.videoTitle));
		assertEquals("05:10", text(details, R.id.videoLength));
		assertEquals(R.drawable.heart_filled_icon, background(details, R.id.favorite));
		// Reading Together's details show two related videos, where Early Math's show three.
		assertEquals(2, ((HListView) details.findViewById(R.id.horizontalVideoListView)).getChildCount());
	}

	/**
	 * The second tab holds the favorites. `executePendingTransactions` runs the tab switch right
	 * away, so the fragment tagged "favorite" exists before it is looked up.
	 */
	private static ListView favoritesTab(TabActivity tabs, int rows) {
		tabs.getActionBar().selectTab(tabs.getActionBar().getTabAt(1));
		tabs.getFragmentManager().executePendingTransactions();
		ListView list = (ListView) tabs.getFragmentManager().findFragmentByTag("favorite").getView()
				.findViewById(R.id.videoListView);
		waitUntil(rows + " favorites", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == rows);
		return list;
	}

	@Test
	public void heartTapUnmarksAndMarksTheFavoriteOnTheServerAndTheFavoritesTabFollows() {
		TestServer.loggedInAs(PARENT);
		ActivityController<TabActivity> home = Browse.launch();
		TabActivity tabs = home.get();
		// The user starts with four favorites, and Counting Apples is among them.
		favoritesTab(tabs, 4);
		tabs.getActionBar().selectTab(tabs.getActionBar().getTabAt(0));
		waitUntil("the sandbox", () -> tabs.findViewById(R.id.videoHorizontalListView) != null);
		((HListView) tabs.findViewById(R.id.videoHorizontalListView)).getChildAt(0).performClick();
		// Home is paused while details are in front. Resuming it at the right point is what lets
		// the favorites tab show three rows, with Counting Stars first.
		home.pause();
		ViewListDetailActivity details = details(tabs);
		CheckBox heart = (CheckBox) details.findViewById(R.id.favorite);

		heart.performClick();
		// The icon changes right after the tap, before the server has answered.
		assertEquals(R.drawable.heart_empty_icon, background(details, R.id.favorite));
		waitUntil("the favorite removed", () -> !TestServer.get().favorites(PARENT).contains("vl01/v01"));
		home.resume();
		assertEquals("Counting Stars", texts(Browse.row(favoritesTab(tabs, 3), 0)).get(0));
		home.pause();

		heart.performClick();
		assertEquals(R.drawable.heart_filled_icon, background(details, R.id.favorite));
		waitUntil("the favorite added", () -> TestServer.get().favorites(PARENT).contains("vl01/v01"));
	}

	@Test
	public void viewListNoLongerTheUsersShowsTheErrorAndOkLeaves() {
		TabActivity tabs = sandbox();
		// The server takes the view lists away from this session: it now belongs to a user with none.
		Cache.token = TestServer.get().issueToken(Browse.EMPTY);
		((HListView) tabs.findViewById(R.id.videoHorizontalListView)).getChildAt(0).performClick();
		// The activity is taken without waiting for it to load, because the load is expected to
		// fail.
		ViewListDetailActivity details = (ViewListDetailActivity) Browse.follow(tabs);
		waitUntil("the error", () -> alert() != null);
		assertEquals("This view list is no longer available.", alertMessage());
		// The screen stays open while the alert shows and finishes only once OK is pressed.
		assertFalse(details.isFinishing());

		pressAlertOk();
		assertTrue(details.isFinishing());
	}

	/** A tablet held upright opens the first video of Early Math. */
	private static ActivityController<ViewListDetailActivity> tabletDetails() {
		TabActivity tabs = sandbox();
		((HListView) tabs.findViewById(R.id.videoHorizontalListView)).getChildAt(0).performClick();
		ActivityController<ViewListDetailActivity> screen = Browse.followed(tabs);
		loaded(screen.get());
		return screen;
	}

	private static void turnToLandscape(ActivityController<ViewListDetailActivity> screen) {
		// `+land` adds landscape to the current qualifiers, and `configurationChange` hands the
		// new configuration to the screen.
		RuntimeEnvironment.setQualifiers("+land");
		screen.configurationChange();
	}

	@Test
	@Config(qualifiers = "sw600dp-port")
	public void tabletTurnedToLandscapeShowsTheLandscapeLayoutWithTheSameVideo() {
		ActivityController<ViewListDetailActivity> screen = tabletDetails();
		turnToLandscape(screen);
		// The activity is read from the controller after the turn.
		ViewListDetailActivity details = screen.get();
		View thumb = details.findViewById(R.id.videoThumb);
		// The landscape layout sets the thumbnail's grandparent to horizontal orientation.
		assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) thumb.getParent().getParent()).getOrientation());
		assertEquals("Counting Apples", text(details, R.id.videoTitle));
		assertEquals("100001", thumb.getTag());
		assertEquals(R.drawable.heart_filled_icon, background(details, R.id.favorite));
	}

	@Test
	@Config(qualifiers = "sw600dp-port")
	public void tabletTurnedAfterARelatedVideoFailedKeepsTheShownVideo() {
		ActivityController<ViewListDetailActivity> screen = tabletDetails();
		ViewListDetailActivity details = screen.get();
		// The server takes the view list away from this session: the related video's load fails.
		Cache.token = TestServer.get().issueToken(Browse.EMPTY);
		HListView related = (HListView) details.findViewById(R.id.horizontalVideoListView);
		((View) withText(related, "Shapes in the Kitchen").getParent()).performClick();
		waitUntil("the error", () -> alert() != null);
		assertEquals("This view list is no longer available.", alertMessage());

		turnToLandscape(screen);
		// The tag is still the one for Counting Apples, not the 100002 of Shapes in the Kitchen,
		// so the failed load did not change the shown video across the turn.
		assertEquals("100001", details.findViewById(R.id.videoThumb).getTag());
	}
}
