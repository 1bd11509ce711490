/*
 * Checks the search-criteria tab against the settings held by GlobalState. It covers restoring the
 * last criteria into the form, storing the criteria and a recent search when Search is tapped,
 * keeping ten distinct recent searches ordered newest first, and rerunning a recent search from
 * its row. Each test builds a Phone, which starts Main against the local job-search stub server.
 */
package com.mellelix.nysummerjobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CriteriaTest {
	/**
	 * JUnit makes a new instance for each test method. Its settings are written through the same
	 * application context that the activities in Phone read from.
	 */
	private final GlobalState gs = new GlobalState(RuntimeEnvironment.getApplication());

	@Test
	public void lastCriteriaArePutBackIntoTheForm() throws Exception {
		// The settings must be saved before the Phone is built, because the form takes its values
		// from them when Criteria is created.
		gs.saveSetting("jobtitle", "lifeguard");
		gs.saveSetting("zipcode", "11968");
		gs.saveSetting("category", "Temporary");
		gs.saveSetting("miles", "25 miles");
		Criteria criteria = new Phone().criteria;
		assertEquals("lifeguard", criteria.txtJobTitle.getText().toString());
		assertEquals("11968", criteria.txtZipcode.getText().toString());
		assertEquals("Temporary", criteria.cboJobType.getSelectedItem());
		assertEquals("25 miles", criteria.cboMiles.getSelectedItem());
	}

	@Test
	public void searchStoresCriteriaAndShowsListings() throws Exception {
		Phone phone = new Phone();
		phone.search("cook", "10001", "Part-time", "5 miles");
		assertEquals("cook", gs.getSetting("jobtitle"));
		assertEquals("10001", gs.getSetting("zipcode"));
		assertEquals("Part-time", gs.getSetting("category"));
		assertEquals("5 miles", gs.getSetting("miles"));
		// A saved search is its four criteria joined by "___" plus a trailing timestamp. The test
		// uses startsWith because the time varies.
		assertTrue(gs.getSetting("savedsearch_0").startsWith("cook___10001___Part-time___5 miles___"));
		assertEquals(1, phone.criteria.listView.getAdapter().getCount());
		// Tab 1 is the listings tab, so a search switches to it.
		assertEquals(1, phone.main.getTabHost().getCurrentTab());
		assertTrue(phone.listings.labelHeader.getText().toString().startsWith("Showing "));
	}

	@Test
	public void recentSearchesKeepTenNewestFirstWithoutRepeats() throws Exception {
		gs.saveSearch("cook", "10001", "Any", "Any");
		gs.saveSearch("COOK", "10001", "any", "ANY");
		// The second save differs only in letter case and leaves slot 1 empty, so repeats are
		// matched without regard to case.
		assertEquals("", gs.getSetting("savedsearch_1"));
		// slot 6 holds the oldest
		for (int i = 1; i < 10; i++) {
			// The day digit is (i+4)%10. Slot 5 gets 2012-07-19, the newest, and slot 6 gets
			// 2012-07-10, the oldest.
			gs.saveSetting("savedsearch_" + i, "job" + i + "___10001___Any___Any___2012-07-1" + (i + 4) % 10 + " 10:00:00");
		}
		// All ten slots are now full, so the new search replaces the slot with the oldest
		// timestamp, slot 6.
		gs.saveSearch("lifeguard", "11968", "Temporary", "25 miles");
		assertTrue(gs.getSetting("savedsearch_6").startsWith("lifeguard___11968___Temporary___25 miles___"));

		Criteria criteria = new Phone().criteria;
		assertEquals("My recent searches", criteria.labelRecentListings.getText().toString());
		ListAdapter recent = criteria.listView.getAdapter();
		assertEquals(10, recent.getCount());
		String order = "";
		// The order check starts at 2 because items 0 and 1 were both saved at the current time.
		// The expected order follows the descending dates 19…15, then 13…11.
		for (int i = 2; i < 10; i++) {
			order += ((GlobalState.savedSearch) recent.getItem(i)).jobTitle + " ";
		}
		assertEquals("job5 job4 job3 job2 job1 job9 job8 job7 ", order);
	}

	@Test
	public void tappingRecentSearchRunsItAgain() throws Exception {
		gs.saveSearch("lifeguard", "11968", "Temporary", "25 miles");
		Phone phone = new Phone();
		View row = phone.criteria.listView.getAdapter().getView(0, null, phone.criteria.listView);
		// Both the title text and the View button of a recent row must rerun the search. The job
		// title and tab are reset before each click so that the asserts prove the click itself
		// restored them.
		for (int id : new int[] { R.id.txtSearchTitle, R.id.cmdView }) {
			gs.saveSetting("jobtitle", "");
			phone.main.getTabHost().setCurrentTab(0);
			row.findViewById(id).performClick();
			// The click, not Phone.search, starts the request here, so the test only waits.
			phone.waitForListings();
			assertEquals("lifeguard", gs.getSetting("jobtitle"));
			assertEquals("11968", gs.getSetting("zipcode"));
			assertEquals("Temporary", gs.getSetting("category"));
			assertEquals("25 miles", gs.getSetting("miles"));
			assertEquals(1, phone.main.getTabHost().getCurrentTab());
			assertEquals("Showing 1-1 of 1 total results", phone.listings.labelHeader.getText().toString());
		}
	}
}
