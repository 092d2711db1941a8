/*
 * Checks what a logged-in account with no view lists sees on Home. It waits for the carousel pager
 * in the empty-sandbox layout and checks that it has four pages and that it moves on by itself.
 * After a pause and resume, which build a fresh pager, it checks every page's header against its
 * image. Finally it taps the web link and inspects the view intent it starts.
 */
package com.bralanix.browse;

import static com.bralanix.TestServer.waitUntil;
import static com.bralanix.browse.Browse.EMPTY;
import static com.bralanix.browse.Browse.find;
import static com.bralanix.browse.Browse.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.bralanix.R;
import com.bralanix.TestServer;
import com.bralanix.activity.TabActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A user with no view lists sees the carousel and the web link. */
@RunWith(RobolectricTestRunner.class)
public class EmptySandboxTest {

	@Test
	public void carouselShowsFourPagesAdvancesByItselfAndLinksTheWebsite() {
		TestServer.loggedInAs(EMPTY);
		// Launches through the controller rather than Browse.home, so the test can pause and
		// resume Home later.
		ActivityController<TabActivity> home = Browse.launch();
		TabActivity tabs = home.get();
		View empty = tabs.findViewById(R.id.emptySandBoxContent);
		// The carousel shows only after the sandbox has loaded, so the test waits for the pager
		// before reading it.
		waitUntil("the carousel", () -> find(empty, ViewPager.class) != null);
		ViewPager first = find(empty, ViewPager.class);
		assertNotNull(find(empty, CirclePageIndicator.class));
		assertEquals(4, first.getAdapter().getCount());

		// Auto-advance: the first move comes after 5 s.
		waitUntil("page 2", () -> first.getCurrentItem() == 1);

		// Back from another screen (pause, resume: the sandbox loads again and shows a new
		// carousel), every page has its header and image.
		home.pause().resume();
		// Requires a different pager instance, so the checks below run on the rebuilt carousel and
		// not on the old one.
		waitUntil("the new carousel", () -> find(empty, ViewPager.class) != null && find(empty, ViewPager.class) != first);
		ViewPager pager = find(empty, ViewPager.class);
		List<String> headers = Arrays.asList(tabs.getResources().getStringArray(R.array.imageHeaders));
		List<Integer> images = Arrays.asList(R.drawable.carousel_1, R.drawable.carousel_2, R.drawable.carousel_3,
				R.drawable.carousel_4);
		Set<String> seen = new HashSet<String>();
		for (int page = 0; page < 4; page++) {
			// Jumps without smooth scrolling, so the page is in place at once.
			pager.setCurrentItem(page, false);
			// The pager also keeps neighbouring pages as children, so each page can be checked
			// more than once, which is why seen is a set.
			for (int i = 0; i < pager.getChildCount(); i++) {
				View item = pager.getChildAt(i);
				String header = texts(item).get(0);
				int image = shadowOf(((ImageView) item.findViewById(R.id.image)).getDrawable()).getCreatedFromResId();
				// A header's position in imageHeaders picks its drawable: the header at index 2
				// must show carousel_3.
				assertEquals(header, images.get(headers.indexOf(header)).intValue(), image);
				seen.add(header);
			}
		}
		// Every header in the array must have shown up on some page.
		assertEquals(new HashSet<String>(headers), seen);

		Browse.withText(empty, tabs.getString(R.string.text_web_link)).performClick();
		Intent web = TestServer.next(tabs);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("https", web.getData().getScheme());
	}
}
