/*
 * Tests the favorites tab on Home against the stub server's favorite lists. favorites selects the
 * second tab, forces the fragment transaction and waits until loading ends with the expected
 * number of rows, not counting the paging footer. The tests cover unfavoriting and opening the
 * guide, refreshes and reloads that lose the network, the empty view, paging at the end of the
 * list, and a refresh that meets an expired session. Favorites are keyed "viewlist/video", and
 * ApiCall adds them on the server before the list loads.
 */
package com.bralanix.browse;

import static com.bralanix.TestServer.PARENT;
import static com.bralanix.TestServer.pressAlertOk;
import static com.bralanix.TestServer.waitUntil;
import static com.bralanix.browse.Browse.EMPTY;
import static com.bralanix.browse.Browse.home;
import static com.bralanix.browse.Browse.row;
import static com.bralanix.browse.Browse.texts;
import static org.junit.Assert.assertEquals;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.bralanix.R;
import com.bralanix.TestServer;
import com.bralanix.activity.EngagementGuideActivity;
import com.bralanix.activity.TabActivity;
import com.bralanix.utilities.ApiCall;
import com.bralanix.utilities.Cache;

import it.sephiroth.android.library.widget.HListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The favorites tab. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	private static ListView favorites(TabActivity tabs, int rows) {
		ActionBar bar = tabs.getActionBar();
		bar.selectTab(bar.getTabAt(1));
		// Without running the pending transaction, the favorite fragment may not be added yet, and
		// findFragmentByTag would give null.
		tabs.getFragmentManager().executePendingTransactions();
		View tab = tabs.getFragmentManager().findFragmentByTag("favorite").getView();
		ListView list = (ListView) tab.findViewById(R.id.videoListView);
		// The adapter's count includes the paging footer when one is shown, so footers are taken
		// away before comparing.
		waitUntil(rows + " favorites", () -> tab.findViewById(R.id.layoutProgressBar).getVisibility() == View.GONE
				&& list.getAdapter().getCount() - list.getFooterViewsCount() == rows);
		return list;
	}

	@Test
	public void listsFavoritesUnfavoriteRemovesTheRowAndTheGuideOpens() {
		TabActivity tabs = home(PARENT);
		ListView list = favorites(tabs, 4);
		// A row shows its title, its view list's name and its duration, in that order.
		assertEquals(List.of("Counting Apples", "Early Math", "02:05"), texts(row(list, 0)));
		assertEquals(List.of("Why Is the Sky Blue", "Science at Home", "03:10"), texts(row(list, 3)));

		row(list, 0).findViewById(R.id.favorite).performClick();
		// Four items do not fill a page, so there is no footer, and the row leaves the list before
		// the server confirms.
		assertEquals(3, list.getAdapter().getCount());
		// The server keeps the other three, in its own order.
		waitUntil("the favorite removed", () -> TestServer.get().favorites(PARENT).equals(List.of("vl01/v13", "vl02/v03", "vl03/v16")));

		View first = row(list, 0);
		assertEquals("Counting Stars", texts(first).get(0));
		// Tapping the questions icon starts the guide directly from the list row, with no details
		// screen in between.
		first.findViewById(R.id.questions).performClick();
		Intent guide = TestServer.next(tabs);
		assertEquals(EngagementGuideActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("Counting Stars", guide.getStringExtra("currentVideoTitle"));
		assertEquals("<p>How many stars can you see tonight?</p>", guide.getStringExtra("questions"));
		// The role is passed on as the string "1".
		assertEquals("1", guide.getStringExtra("role"));
	}

	/** A refresh whose request finds the network gone, then one tapped offline: the favorites stay shown. */
	@Test
	public void refreshesThatCannotLoadKeepTheFavorites() {
		TabActivity tabs = home(PARENT);
		ListView list = favorites(tabs, 4);
		waitUntil("the menu", () -> Cache.menu != null);
		// The refresh's request goes out just as the network is taken away, so it fails with an
		// alert.
		Browse.dropNetworkDuring(() -> tabs.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, Cache.menu.findItem(R.id.action_refresh)));
		// After the failed refresh the same four favorites are still listed.
		favorites(tabs, 4);
		pressAlertOk();

		// The network is still off, so this refresh cannot load either.
		tabs.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, Cache.menu.findItem(R.id.action_refresh));
		pressAlertOk();
		// Both failures leave the earlier rows in place, Counting Apples still first.
		assertEquals(4, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertEquals("Counting Apples", texts(row(list, 0)).get(0));
	}

	/** A favorite marked on the details screen, and the network drops as the favorites reload on the way back. */
	@Test
	public void aReloadAfterTheDetailsThatCannotLoadKeepsTheFavorites() {
		TestServer.loggedInAs(PARENT);
		ActivityController<TabActivity> home = Browse.launch();
		TabActivity tabs = home.get();
		// Loads the favorites first, so the reload on the way back replaces a list that is already
		// shown.
		favorites(tabs, 4);
		tabs.getActionBar().selectTab(tabs.getActionBar().getTabAt(0));
		waitUntil("the sandbox", () -> tabs.findViewById(R.id.videoHorizontalListView) != null);
		((HListView) tabs.findViewById(R.id.videoHorizontalListView)).getChildAt(1).performClick();
		// Pauses Home as leaving it for the details screen would, so the later resume reloads the
		// favorites.
		home.pause();
		Browse.details(tabs).findViewById(R.id.favorite).performClick();
		// The server now holds five favorites.
		waitUntil("the favorite added", () -> TestServer.get().favorites(PARENT).size() == 5);

		Browse.dropNetworkDuring(() -> home.resume());
		// The reload failed, so the old four stay shown and the new fifth does not appear.
		favorites(tabs, 4);
	}

	@Test
	public void noFavoritesShowTheEmptyView() {
		TabActivity tabs = home(EMPTY);
		favorites(tabs, 0);
		View tab = tabs.getFragmentManager().findFragmentByTag("favorite").getView();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.emptyVideoLayout).getVisibility());
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPageWhileTheLastWasFull() throws Exception {
		TabActivity tabs = home(PARENT);
		for (String mark : new String[] { "vl01/v02", "vl01/v14", "vl02/v04", "vl02/v15", "vl03/v05", "vl03/v06",
				"vl03/v17", "vl04/v07" }) {
			// Splits "vl01/v02" into the video "v02" and the view list "vl01"; eight of these plus
			// the account's four make 12.
			ApiCall.setFavoriteStatus(mark.substring(5), "yes", mark.substring(0, 4));
		}
		// The first page holds 10, and a full page gets a footer promising more.
		ListView list = favorites(tabs, 10);
		assertEquals(1, list.getFooterViewsCount());
		Browse.scrollToEnd(list);
		// 12 items with no footer means the second page brought the other two.
		waitUntil("the second page", () -> list.getAdapter().getCount() == 12);
		// The short second page ends paging, so the footer goes.
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(12, TestServer.get().favorites(PARENT).size());
	}

	/** 11 favorites: after one of the first 10 is unfavorited, leaving the screen and coming back, the last still loads. */
	@Test
	public void afterAnUnfavoriteLeavingAndComingBackStillLoadsTheNextPage() throws Exception {
		TestServer.loggedInAs(PARENT);
		for (String mark : new String[] { "vl01/v02", "vl01/v14", "vl02/v04", "vl02/v15", "vl03/v05", "vl03/v06",
				"vl03/v17" }) {
			// Seven more plus the four make 11, one more than a page.
			ApiCall.setFavoriteStatus(mark.substring(5), "yes", mark.substring(0, 4));
		}
		ActivityController<TabActivity> home = Browse.launch();
		ListView list = favorites(home.get(), 10);
		// Unfavoriting leaves 10 on the server.
		row(list, 0).findViewById(R.id.favorite).performClick();
		waitUntil("the favorite removed", () -> TestServer.get().favorites(PARENT).size() == 10);

		// Pause and resume stand in for leaving the screen and coming back, which reloads the
		// list.
		home.pause().resume();
		// The reloaded first page is full again, so the footer promising more is back.
		assertEquals(1, list.getFooterViewsCount());
		Browse.scrollToEnd(list);
		// Scrolling to the end has to leave all 10 remaining favorites shown, footer excluded.
		waitUntil("the last favorite", () -> list.getAdapter().getCount() - list.getFooterViewsCount() == 10);
	}

	/** A refresh of the favorites meets a session ended elsewhere: after its OK, a new account has no favorites. */
	@Test
	public void aRefreshOnAnExpiredSessionLeavesNoFavoritesForTheNextAccount() {
		TestServer.loggedInAs(PARENT);
		ActivityController<TabActivity> home = Browse.launch();
		favorites(home.get(), 4);
		// The new account's favorites tab has to settle with no rows, none carried over from the
		// expired session.
		favorites(Browse.signUpAfterARefreshMeetsAnExpiredSession(home), 0);
	}
}
