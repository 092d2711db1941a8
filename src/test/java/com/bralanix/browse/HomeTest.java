/*
 * Tests Home's two tabs, the tab it remembers and its options menu. Selecting a tab shows its
 * fragment by tag ("sandbox" or "favorite") and hides the other. A fresh start from the splash
 * reopens the last tab chosen. The menu, held in Cache.menu once it is built, opens settings and
 * passes a search query on to the search screen.
 */
package com.bralanix.browse;

import static com.bralanix.TestServer.PARENT;
import static com.bralanix.TestServer.waitUntil;
import static com.bralanix.browse.Browse.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.view.Menu;
import android.view.Window;
import android.widget.SearchView;

import com.bralanix.R;
import com.bralanix.TestServer;
import com.bralanix.activity.FavoriteFragment;
import com.bralanix.activity.SandBoxFragment;
import com.bralanix.activity.SearchActivity;
import com.bralanix.activity.SettingActivity;
import com.bralanix.activity.TabActivity;
import com.bralanix.utilities.Cache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home's tabs, the remembered tab, and its menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Test
	public void tabsShowTheirFragmentsAndTheSelectedTabIsRemembered() {
		TabActivity tabs = home(PARENT);
		ActionBar bar = tabs.getActionBar();
		// A first start opens on the sandbox tab.
		assertEquals(0, bar.getSelectedNavigationIndex());
		Fragment sandbox = tabs.getFragmentManager().findFragmentByTag("sandbox");
		assertTrue(sandbox instanceof SandBoxFragment);
		assertTrue(sandbox.isVisible());

		bar.selectTab(bar.getTabAt(1));
		// Runs the tab's fragment transaction at once, so the favorite fragment can be found and
		// checked.
		tabs.getFragmentManager().executePendingTransactions();
		Fragment favorites = tabs.getFragmentManager().findFragmentByTag("favorite");
		assertTrue(favorites instanceof FavoriteFragment);
		assertTrue(favorites.isVisible());
		// Switching tabs hides the sandbox fragment rather than removing it.
		assertTrue(sandbox.isHidden());

		// Launches the app again from the splash, with the same stored preferences.
		TabActivity again = Browse.start();
		// The favorites tab chosen before is selected again.
		assertEquals(1, again.getActionBar().getSelectedNavigationIndex());
		assertTrue(again.getFragmentManager().findFragmentByTag("favorite").isVisible());
	}

	@Test
	public void menuHoldsSearchRefreshSettingsAndCast() {
		TabActivity tabs = home(PARENT);
		// Cache.menu is set only once the menu has been built, after the first frame.
		waitUntil("the menu", () -> Cache.menu != null);
		Menu menu = Cache.menu;
		assertEquals("Search", menu.getItem(0).getTitle().toString());
		assertNotNull(menu.findItem(R.id.action_refresh));
		assertNotNull(menu.findItem(R.id.media_route_menu_item));

		// The settings item is sent through onMenuItemSelected as the options panel would send it.
		tabs.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_setting));
		assertEquals(SettingActivity.class.getName(), TestServer.next(tabs).getComponent().getClassName());

		((SearchView) menu.getItem(0).getActionView()).setQuery("Counting", true);
		Intent search = TestServer.next(tabs);
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		// The query reaches the search screen as the "query" extra.
		assertEquals("Counting", search.getStringExtra("query"));
	}
}
