/*
 * Checks the listings tab and the networking under it. It covers the results header and row texts
 * for searches run through Phone against the stub server, and the posting dialog opened from a
 * row. It also calls XmlParser directly on hand-written responses and aborts a WebService request
 * that a silent socket never answers. The helpers rebuild row views from the list adapter and read
 * the newest dialog through Robolectric shadows.
 */
package com.mellelix.nysummerjobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ListingsTest {

	@Test
	public void searchListsTheMatchingJobs() throws Exception {
		Phone phone = new Phone();
		phone.search("cook", "10001", "Part-time", "5 miles");
		// The header gives the first and last shown result and the total reported by the service.
		assertEquals("Showing 1-2 of 2 total results", phone.listings.labelHeader.getText().toString());
		View row = row(phone, 0);
		assertEquals("Prep Cook", text(row, R.id.txtJobTitle));
		assertEquals("Brooklyn Bagel Works, Brooklyn, NY 11201", text(row, R.id.txtJobLocation));
		assertEquals("Early morning prep of spreads, salads and sandwiches for a busy bagel shop.", text(row, R.id.txtJobDescrip));
		assertEquals("Line Cook", text(row(phone, 1), R.id.txtJobTitle));

		// "Any" job type and distance are left out of the request
		phone.search("cook", "", "Any", "Any");
		// An empty zip code also drops the location, which widens the match to four jobs.
		assertEquals("Showing 1-4 of 4 total results", phone.listings.labelHeader.getText().toString());

		phone.search("astronaut", "10001", "Any", "Any");
		assertEquals("No results found...", phone.listings.labelHeader.getText().toString());
		// With no results, the list is hidden rather than left empty on screen.
		assertEquals(View.INVISIBLE, phone.listings.listView.getVisibility());
	}

	@Test
	public void tappingJobOpensItsPostingWithUck() throws Exception {
		Phone phone = new Phone();
		phone.search("cook", "10001", "Part-time", "5 miles");
		row(phone, 0).findViewById(R.id.txtJobTitle).performClick();
		// The posting opens in a dialog whose WebView loads the job URL with uck=y added. It is
		// joined with "&" when the URL already has a query string (id=2) and with "?" otherwise.
		assertPosting("Prep Cook", "http://jobs.example/view?id=2&uck=y");
		row(phone, 1).findViewById(R.id.cmdView).performClick();
		assertPosting("Line Cook", "http://jobs.example/hudson-grill/line-cook?uck=y");

		phone.search("lifeguard", "", "Any", "Any");
		row(phone, 0).findViewById(R.id.cmdView).performClick();
		assertPosting("Lifeguard", "http://jobs.example/apply?job=lifeguard&uck=y");
	}

	@Test
	public void backGoesToTheCriteriaTab() throws Exception {
		Phone phone = new Phone();
		phone.main.getTabHost().setCurrentTab(1);
		phone.listings.onBackPressed();
		assertEquals(0, phone.main.getTabHost().getCurrentTab());
	}

	@Test
	public void parserReadsCountsPageAndTitledJobs() {
		XmlParser parser = new XmlParser();
		// The current page is derived from si and the page size: 20/10 + 1 = 3. The second result
		// has no <jt>, so it is dropped and only one job remains.
		jobResultObj res = parser.parseJobXmlResponse("<shrs>\n <rq>\n  <si>20</si>\n  <tv>45</tv>\n </rq>\n <rs>\n"
				+ "  <r><jt>Lifeguard</jt><cn>Beach Club</cn><src url=\"http://jobs.example/1\"/>"
				+ "<loc cty=\"Southampton\" st=\"NY\" postal=\"11968\" county=\"Suffolk\" country=\"US\">Southampton, NY</loc><e>Pool</e></r>\n"
				+ "  <r><cn>Untitled Co</cn></r>\n </rs>\n</shrs>", 10);
		assertEquals(45, res.numResults);
		assertEquals(3, res.currPage);
		assertEquals(1, res.jobResults.size());
		assertEquals("http://jobs.example/1", res.jobResults.get(0).url);
		// The location string joins the company, the city and state, and the postal code.
		// fullLocation keeps the text inside <loc>.
		assertEquals("Beach Club, Southampton, NY 11968", res.jobResults.get(0).getLocation());
		assertEquals("Southampton, NY", res.jobResults.get(0).fullLocation);

		// The error reply becomes an empty result: 0 results, page 1 and null jobResults.
		res = parser.parseJobXmlResponse("<Result message=\"Problem connecting, please try again later\"/>", 10);
		assertEquals(0, res.numResults);
		assertEquals(1, res.currPage);
		assertNull(res.jobResults);

		// Truncated XML gives null instead of a result.
		assertNull(parser.parseJobXmlResponse("<shrs><rq>", 10));
	}

	@Test
	public void abortEndsARunningSearch() throws Exception {
		// Port 0 takes a free port. This socket accepts the connection but never answers, so
		// webGet blocks until abort is called.
		ServerSocket silent = new ServerSocket(0);
		final WebService webService = new WebService(RuntimeEnvironment.getApplication());
		webService.APIURL = "http://localhost:" + silent.getLocalPort() + "/a/jobs-api/xml-v2";
		final String[] response = new String[1];
		Thread search = new Thread() {
			public void run() {
				response[0] = webService.webGet(new HashMap<String, String>());
			}
		};
		search.start();
		// accept returns only once the request has connected, so abort runs while the request is
		// in progress.
		Socket request = silent.accept();
		webService.abort();
		// The join is capped at five seconds so that a request that does not end fails the assert
		// instead of hanging the run.
		search.join(5000);
		assertEquals("<Result message=\"Problem connecting, please try again later\"/>", response[0]);
		request.close();
		silent.close();
	}

	/**
	 * Builds a fresh row view through the adapter's getView. The click tests rely on the row's own
	 * listeners.
	 */
	private static View row(Phone phone, int position) {
		ListView list = phone.listings.listView;
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void assertPosting(String title, String url) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(title, shadowOf(dialog).getTitle().toString());
		assertEquals(url, shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadedUrl());
		assertEquals("Close", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
	}
}
