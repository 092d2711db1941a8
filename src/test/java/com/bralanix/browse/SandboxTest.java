/*
 * Tests the sandbox tab's rows of view lists. linearLayoutMain holds one child per view list and,
 * while more pages remain, a last child without a category title that serves as the paging footer.
 * titles reads the visible rows that have a title, so hidden rows and the footer drop out.
 * waitForRows waits for a row count and for the progress bar to be gone. The tests cover the first
 * page, paging on scroll, refresh, a refresh that loses the network, and an expired session.
 */
package com.bralanix.browse;

import static com.bralanix.TestServer.PARENT;
import static com.bralanix.TestServer.alert;
import static com.bralanix.TestServer.alertMessage;
import static com.bralanix.TestServer.pressAlertOk;
import static com.bralanix.TestServer.waitUntil;
import static com.bralanix.browse.Browse.home;
import static com.bralanix.browse.Browse.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralanix.R;
import com.bralanix.TestServer;
import com.bralanix.activity.LoginActivity;
import com.bralanix.activity.TabActivity;
import com.bralanix.utilities.Cache;
import com.bralanix.widget.CustomScrollView;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The sandbox's view lists, paging at the bottom, refresh and the expired session. */
@RunWith(RobolectricTestRunner.class)
public class SandboxTest {

	private static LinearLayout rows(TabActivity tabs) {
		// Looked up again on every call, because a reload can replace the rows.
		return (LinearLayout) tabs.findViewById(R.id.linearLayoutMain);
	}

	/** The titles of the rows shown, in order: hidden rows and the footer (no category title) left out. */
	private static List<String> titles(TabActivity tabs) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < rows(tabs).getChildCount(); i++) {
			View row = rows(tabs).getChildAt(i);
			// Rows without a category title, which is how the footer shows up, are skipped.
			if (row.getVisibility() == View.VISIBLE && row.findViewById(R.id.videoCategoryName) != null) {
				out.add(((TextView) row.findViewById(R.id.videoCategoryName)).getText().toString());
			}
		}
		return out;
	}

	private static int categoryRows(TabActivity tabs) {
		return titles(tabs).size();
	}

	private static boolean hasFooter(TabActivity tabs) {
		int last = rows(tabs).getChildCount() - 1;
		// An empty container has last equal to -1 and so no footer.
		return last >= 0 && rows(tabs).getChildAt(last).findViewById(R.id.videoCategoryName) == null;
	}

	private static void waitForRows(TabActivity tabs, int count) {
		// The progress check keeps the test from going on while a load is still under way.
		waitUntil(count + " rows", () -> categoryRows(tabs) == count
				&& tabs.findViewById(R.id.layoutProgressBar).getVisibility() == View.GONE);
	}

	@Test
	public void firstPageShowsARowPerViewListWithItsVideos() {
		TabActivity tabs = home(PARENT);
		// The first page brings 10 view lists.
		waitForRows(tabs, 10);
		View first = rows(tabs).getChildAt(0);
		assertEquals("Early Math", ((TextView) first.findViewById(R.id.videoCategoryName)).getText().toString());
		// The count label shows how many videos are in the list, here "4".
		assertEquals("4", ((TextView) first.findViewById(R.id.videoCount)).getText().toString());
		HListView videos = (HListView) first.findViewById(R.id.videoHorizontalListView);
		assertEquals(4, videos.getChildCount());
		assertEquals(List.of("Counting Apples", "02:05"), texts(videos.getChildAt(0)));
		assertEquals(List.of("Big and Small", "01:28"), texts(videos.getChildAt(3)));
		assertEquals("Play Outside", ((TextView) rows(tabs).getChildAt(9).findViewById(R.id.videoCategoryName)).getText().toString());
		// A full first page ends in a footer, so more may follow.
		assertTrue(hasFooter(tabs));
	}

	/** soon@example.com's fifth view list, "Coming Soon", has count "0": no row shows for it, and the next page follows on. */
	@Test
	public void scrollingToTheBottomLoadsTheNextPageWithoutTheEmptyViewList() {
		TabActivity tabs = home("soon@example.com");
		// Ten view lists come back, but one is hidden, so 9 rows show.
		waitForRows(tabs, 9);
		CustomScrollView scroll = (CustomScrollView) tabs.findViewById(R.id.videoCategoryScrollView);
		// The rows must be taller than the scroll view, or scrolling could not reach the bottom
		// and start the next page.
		waitUntil("the rows laid out", () -> rows(tabs).getHeight() > scroll.getHeight());
		scroll.scrollTo(0, rows(tabs).getHeight());
		// The short last page (2 of 10) ends paging: no footer.
		waitUntil("the next page", () -> !hasFooter(tabs)
				&& tabs.findViewById(R.id.layoutProgressBar).getVisibility() == View.GONE);
		// Nine rows from the first page plus two from the second give these 11 titles, with
		// "Coming Soon" left out.
		assertEquals(List.of("Early Math", "Reading Together", "Science at Home", "Music and Movement", "Art and Crafts",
				"Nature Walks", "Bedtime Stories", "Healthy Habits", "Feelings and Friends", "Play Outside",
				"Kitchen Learning"), titles(tabs));
	}

	@Test
	public void refreshReloadsTheFirstPage() {
		TabActivity tabs = home(PARENT);
		waitForRows(tabs, 10);
		// Keeps the old first row, to show later that the refresh built new rows.
		View oldFirst = rows(tabs).getChildAt(0);
		waitUntil("the menu", () -> Cache.menu != null);
		tabs.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, Cache.menu.findItem(R.id.action_refresh));
		waitForRows(tabs, 10);
		// A different view in first place shows that the rows were rebuilt and not left as they
		// were.
		assertTrue(rows(tabs).getChildAt(0) != oldFirst);
		assertEquals("Early Math", ((TextView) rows(tabs).getChildAt(0).findViewById(R.id.videoCategoryName)).getText().toString());
	}

	/** The network drops as a refresh's request goes out: the alert shows over the rows shown before. */
	@Test
	public void aRefreshThatFailsKeepsTheRows() {
		TabActivity tabs = home(PARENT);
		waitForRows(tabs, 10);
		waitUntil("the menu", () -> Cache.menu != null);
		Browse.dropNetworkDuring(() -> tabs.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, Cache.menu.findItem(R.id.action_refresh)));
		// The failed refresh alerts with the no-internet message.
		assertEquals(tabs.getString(R.string.error_msg_no_internet), alertMessage());
		waitForRows(tabs, 10);
		// The rows shown before the refresh stay in place.
		assertEquals("Early Math", titles(tabs).get(0));
	}

	@Test
	public void anExpiredSessionAlertsAndItsOkLogsOut() {
		// The stored login stays, but the server's reset ends its session, so Home's first load
		// meets an expired session.
		TestServer.loggedInAs(PARENT).reset();
		TabActivity tabs = Browse.start();
		waitUntil("the alert", () -> alert() != null);
		assertEquals(tabs.getString(R.string.session_expired), alertMessage());
		// No rows are shown behind the alert.
		assertEquals(0, categoryRows(tabs));

		pressAlertOk();
		// The alert's OK starts the login screen.
		assertEquals(LoginActivity.class.getName(), TestServer.next(tabs).getComponent().getClassName());
		// The OK also removes the stored "loggedin" preference.
		assertEquals(null, TestServer.prefs().getString("loggedin", null));
	}

	/** A refresh meets a session ended elsewhere: after its OK, a new account's Home shows that account's own lists. */
	@Test
	public void aRefreshOnAnExpiredSessionLeavesNoRowsForTheNextAccount() {
		TestServer.loggedInAs(PARENT);
		ActivityController<TabActivity> home = Browse.launch();
		waitForRows(home.get(), 10);
		TabActivity next = Browse.signUpAfterARefreshMeetsAnExpiredSession(home);
		// Waits for the new account's first load to finish before reading its titles.
		waitUntil("the rows", () -> categoryRows(next) > 0
				&& next.findViewById(R.id.layoutProgressBar).getVisibility() == View.GONE);
		// Only the new account's three lists show, none left over from the account before.
		assertEquals(List.of("Early Math", "Reading Together", "Science at Home"), titles(next));
	}
}
