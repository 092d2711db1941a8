/*
 * Robolectric tests that drive the search screen against the test server. A query set on the
 * search view in Home's first menu item opens SearchActivity, and `results` polls that screen
 * until loading is over and the expected number of rows shows. The tests cover paging from ten
 * rows to twelve, a new query replacing the results, the empty view, a query holding `&` and `#`,
 * a screen paused and resumed mid-load, offline errors, and favorite hearts that go back when the
 * server call fails.
 */
package com.bralanix.browse;

import static com.bralanix.TestServer.PARENT;
import static com.bralanix.TestServer.alert;
import static com.bralanix.TestServer.alertMessage;
import static com.bralanix.TestServer.waitUntil;
import static com.bralanix.browse.Browse.find;
import static com.bralanix.browse.Browse.home;
import static com.bralanix.browse.Browse.row;
import static com.bralanix.browse.Browse.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SearchView;

import com.bralanix.R;
import com.bralanix.TestServer;
import com.bralanix.activity.SearchActivity;
import com.bralanix.activity.TabActivity;
import com.bralanix.utilities.Cache;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Search results, paging, a new query, favorites. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/** Submits the query from Home's search view and opens the search screen. */
	private static SearchActivity search(String query) {
		return searchScreen(query).get();
	}

	/**
	 * Returns the controller rather than the activity, so that a test such as
	 * searchLeftWhileLoadingLoadsOnReturn can pause and resume the screen itself.
	 */
	private static ActivityController<SearchActivity> searchScreen(String query) {
		TabActivity tabs = home(PARENT);
		// The search view is the action view of menu item 0, so `Cache.menu` must be set before
		// `getItem` is called. Passing true to `setQuery` also submits the query.
		waitUntil("the menu", () -> Cache.menu != null);
		((SearchView) Cache.menu.getItem(0).getActionView()).setQuery(query, true);
		return Browse.followed(tabs);
	}

	private static ListView results(SearchActivity search, int rows) {
		ListView list = (ListView) search.findViewById(R.id.videoListView);
		// All three conditions are needed, because the progress bar alone could be gone before the
		// adapter is filled. The footer is taken out of the count: for example, a first page of 11
		// adapter items with one footer counts as 10.
		waitUntil(rows + " results", () -> search.findViewById(R.id.layoutProgressBar).getVisibility() == View.GONE
				&& list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == rows);
		return list;
	}

	@Test
	public void resultsOfAQueryArePagedByTen() {
		SearchActivity search = search("in");
		assertEquals("in", search.getActionBar().getTitle().toString());
		ListView list = results(search, 10);
		// After the first page of ten, one footer view is expected while more results remain.
		assertEquals(1, list.getFooterViewsCount());
		assertEquals(List.of("Counting Apples", "Early Math", "02:05"), texts(row(list, 0)));
		assertEquals("Eating a Rainbow", texts(row(list, 9)).get(0));

		// Scrolling to the end loads the next page, which adds two rows here. After that last page
		// the footer is expected to be gone.
		Browse.scrollToEnd(list);
		results(search, 12);
		assertEquals(List.of("Taking Turns", "Feelings and Friends", "01:39"), texts(row(list, 11)));
		assertEquals(0, list.getFooterViewsCount());
	}

	@Test
	public void newQueryFromTheSearchViewReplacesTheResultsAndNoResultsLeaveTheEmptyView() {
		SearchActivity search = search("in");
		ListView list = results(search, 10);
		SearchView view = find(search.getWindow().getDecorView(), SearchView.class);
		assertEquals("in", view.getQuery().toString());

		// The same `list` reference is checked after the new query, so the results must be
		// replaced inside the existing list view.
		view.setQuery("counting", true);
		results(search, 2);
		assertEquals("counting", search.getActionBar().getTitle().toString());
		assertEquals("Counting Stars", texts(row(list, 1)).get(0));

		view.setQuery("zebra", true);
		results(search, 0);
		// A zero-row wait still requires the progress bar to be gone, so the empty view is checked
		// only after loading ends.
		assertEquals(View.VISIBLE, search.findViewById(R.id.emptyVideoLayout).getVisibility());
	}

	@Test
	public void aQueryWithAnAmpersandAndAHashIsSentWhole() {
		// In a URL query an unencoded `&` splits parameters and `#` starts a fragment. The title
		// matching in full shows that the query reached the server as one value.
		ListView list = results(search("Rhymes & Sounds #2"), 1);
		assertEquals("Rhymes & Sounds #2", texts(row(list, 0)).get(0));
	}

	@Test
	public void searchLeftWhileLoadingLoadsOnReturn() {
		ActivityController<SearchActivity> screen = searchScreen("in");
		// The user leaves and comes back before the results arrive.
		screen.pause().resume();
		// The ten rows must still arrive after the pause and resume.
		results(screen.get(), 10);
	}

	@Test
	public void offlineRefreshAndNewQueryShowTheAlertAndLeaveTheScreenUsable() {
		SearchActivity search = search("in");
		ListView list = results(search, 10);
		assertTrue(search.findViewById(R.id.action_refresh).isEnabled());
		// The test goes offline only after the first page has loaded, so it can check that a
		// failed refresh keeps the ten rows.
		TestServer.offline();

		search.findViewById(R.id.action_refresh).performClick();
		assertEquals(search.getString(R.string.error_msg_no_internet), alertMessage());
		assertTrue(search.findViewById(R.id.action_refresh).isEnabled());
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());

		find(search.getWindow().getDecorView(), SearchView.class).setQuery("counting", true);
		// The query is submitted while offline, and the spinner must not be left showing.
		assertEquals(View.GONE, search.findViewById(R.id.layoutProgressBar).getVisibility());
		assertTrue(search.findViewById(R.id.action_refresh).isEnabled());
	}

	@Test
	public void heartMarksAndUnmarksOnTheServerAndAFailedRequestRevertsIt() {
		SearchActivity search = search("counting");
		ListView list = results(search, 2);
		CheckBox apples = (CheckBox) row(list, 0).findViewById(R.id.favorite);
		CheckBox stars = (CheckBox) row(list, 1).findViewById(R.id.favorite);
		assertTrue(apples.isChecked());

		apples.performClick();
		// The wait reads the server's favorite set, not the checkbox, so it proves the request
		// reached the server.
		waitUntil("unmarked", () -> !TestServer.get().favorites(PARENT).contains("vl01/v01"));
		// The row is looked up again instead of reusing `apples`, so the check reads whatever view
		// the list now holds for row 0.
		assertFalse(((CheckBox) row(list, 0).findViewById(R.id.favorite)).isChecked());
		apples = (CheckBox) row(list, 0).findViewById(R.id.favorite);
		apples.performClick();
		waitUntil("marked", () -> TestServer.get().favorites(PARENT).contains("vl01/v01"));

		// The server no longer knows the session: the request fails and the heart goes back.
		TestServer.get().reset();
		stars.performClick();
		waitUntil("the error", () -> alert() != null);
		assertEquals("Session expired. Please log in again.", alertMessage());
		// After the failed request the heart is expected to be checked again, which is its state
		// before the click.
		assertTrue(((CheckBox) row(list, 1).findViewById(R.id.favorite)).isChecked());
	}

	@Test
	public void heartRequestThatCannotReachTheServerPutsTheShownHeartBack() {
		SearchActivity search = search("counting");
		ListView list = results(search, 2);
		// `getChildAt` reads the views that are laid out, so the list must have children first.
		// This test checks the view on screen as well as `row(list, 0)`.
		waitUntil("the list laid out", () -> list.getChildCount() > 0);
		CheckBox apples = (CheckBox) list.getChildAt(0).findViewById(R.id.favorite);
		assertTrue(apples.isChecked());

		// The request can't reach the server: its connection is refused.
		ProxySelector direct = ProxySelector.getDefault();
		// This replaces the default `ProxySelector` for the whole process. The `finally` block
		// restores it, so later requests and tests connect directly even if the wait fails.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			apples.performClick();
			waitUntil("the status put back", () -> ((CheckBox) row(list, 0).findViewById(R.id.favorite)).isChecked());
		} finally {
			ProxySelector.setDefault(direct);
		}
		// Once the proxy is restored, the checkbox that is actually on screen must show the heart
		// put back too.
		waitUntil("the shown heart put back", () -> ((CheckBox) list.getChildAt(0).findViewById(R.id.favorite)).isChecked());
	}
}
