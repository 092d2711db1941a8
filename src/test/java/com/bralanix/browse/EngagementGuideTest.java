/*
 * Checks the guide screen opened from a video's details. guide taps a video in the sandbox's first
 * row, waits for the details screen, taps its guide button and follows the screen it starts.
 * Position 0 is expected to show the questions under "Engagement Guide". Position 1 is expected to
 * show "Notes" and the empty text instead.
 */
package com.bralanix.browse;

import static com.bralanix.browse.Browse.details;
import static com.bralanix.browse.Browse.sandbox;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.bralanix.R;
import com.bralanix.activity.EngagementGuideActivity;
import com.bralanix.activity.TabActivity;
import com.bralanix.activity.ViewListDetailActivity;

import it.sephiroth.android.library.widget.HListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The engagement guide (expert creator) or notes, opened from a video's details. */
@RunWith(RobolectricTestRunner.class)
public class EngagementGuideTest {

	/** The guide of the video at this place in the sandbox's first row. */
	private static EngagementGuideActivity guide(int position) {
		// Starts logged in with the sandbox's first page shown, so the first row's videos exist to
		// be tapped.
		TabActivity tabs = sandbox();
		((HListView) tabs.findViewById(R.id.videoHorizontalListView)).getChildAt(position).performClick();
		// Waits for the details to finish loading, so the guide button acts on a loaded video.
		ViewListDetailActivity details = details(tabs);
		details.findViewById(R.id.engagementGuide).performClick();
		// Follows the screen the guide tap started, opening it as the app would.
		return (EngagementGuideActivity) Browse.follow(details);
	}

	private static TextView view(EngagementGuideActivity guide, int id) {
		// Every id read by these tests is a text view on the guide screen.
		return (TextView) guide.findViewById(id);
	}

	@Test
	public void expertVideoShowsItsQuestionsUnderTheGuideHeader() {
		EngagementGuideActivity guide = guide(0);
		assertEquals("Counting Apples", guide.getActionBar().getTitle().toString());
		assertEquals("Engagement Guide", view(guide, R.id.header).getText().toString());
		// Trims the text, so only the two questions and the blank line between them are compared.
		assertEquals("How many apples did you count?\n\nCan you count them backwards?",
				view(guide, R.id.questions).getText().toString().trim());
		// With questions shown, the empty text stays hidden.
		assertEquals(View.GONE, view(guide, R.id.emptyTextView).getVisibility());
	}

	@Test
	public void otherCreatorsVideoWithoutQuestionsShowsTheEmptyNotes() {
		EngagementGuideActivity guide = guide(1);
		assertEquals("Notes", view(guide, R.id.header).getText().toString());
		// Without questions, the question view is hidden and the empty text takes its place.
		assertEquals(View.GONE, view(guide, R.id.questions).getVisibility());
		assertEquals(View.VISIBLE, view(guide, R.id.emptyTextView).getVisibility());
		assertEquals("This video has no notes yet.", view(guide, R.id.emptyTextView).getText().toString());
	}
}
