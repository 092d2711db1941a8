package com.bralanix.browse;

import static com.bralanix.TestServer.PARENT;
import static com.bralanix.TestServer.waitUntil;
import static com.bralanix.browse.Browse.EMPTY;
import static com.bralanix.browse.Browse.home;
import static com.bralanix.browse.Browse.row;
import static com.bralanix.browse.Browse.texts;
import static org.junit.Assert.assertEquals;

import android.app.ActionBar;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bralanix.R;
import com.bralanix.TestServer;
import com.bralanix.activity.EngagementGuideActivity;
import com.bralanix.activity.TabActivity;
import com.bralanix.utilities.ApiCall;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 13: the favorites tab. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	private static ListView favorites(TabActivity tabs, int rows) {
		ActionBar bar = tabs.getActionBar();
		bar.selectTab(bar.getTabAt(1));
		tabs.getFragmentManager().executePendingTransactions();
		View tab = tabs.getFragmentManager().findFragmentByTag("favorite").getView();
		ListView list = (ListView) tab.findViewById(R.id.videoListView);
		waitUntil(rows + " favorites", () -> tab.findViewById(R.id.layoutProgressBar).getVisibility() == View.GONE
				&& list.getAdapter().getCount() - list.getFooterViewsCount() == rows);
		return list;
	}

	@Test
	public void listsFavoritesUnfavoriteRemovesTheRowAndTheGuideOpens() {
		TabActivity tabs = home(PARENT);
		ListView list = favorites(tabs, 4);
		assertEquals(List.of("Counting Apples", "Early Math", "02:05"), texts(row(list, 0)));
		assertEquals(List.of("Why Is the Sky Blue", "Science at Home", "03:10"), texts(row(list, 3)));

		row(list, 0).findViewById(R.id.favorite).performClick();
		assertEquals(3, list.getAdapter().getCount());
		waitUntil("the favorite removed", () -> TestServer.get().favorites(PARENT).equals(List.of("vl01/v13", "vl02/v03", "vl03/v16")));

		View first = row(list, 0);
		assertEquals("Counting Stars", texts(first).get(0));
		first.findViewById(R.id.questions).performClick();
		Intent guide = TestServer.next(tabs);
		assertEquals(EngagementGuideActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("Counting Stars", guide.getStringExtra("currentVideoTitle"));
		assertEquals("<p>How many stars can you see tonight?</p>", guide.getStringExtra("questions"));
		assertEquals("1", guide.getStringExtra("role"));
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
			ApiCall.setFavoriteStatus(mark.substring(5), "yes", mark.substring(0, 4));
		}
		ListView list = favorites(tabs, 10);
		assertEquals(1, list.getFooterViewsCount());
		Browse.scrollToEnd(list);
		waitUntil("the second page", () -> list.getAdapter().getCount() == 12);
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(12, TestServer.get().favorites(PARENT).size());
	}
}
