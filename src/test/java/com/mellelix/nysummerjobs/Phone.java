/*
 * Drives the app for the tests and for StartApp. It stores the service URL in the settings and
 * then starts Main. It builds the Criteria and Listings activities by hand from the intents in
 * their tab specs, so the tests can read their fields directly. The search and waitForListings
 * methods then turn a form fill and click into a finished listing.
 */
package com.mellelix.nysummerjobs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;

import stubs.JobSearchStub;

/**
 * Does the phone's part that Robolectric's TabHost leaves out: starts Main, builds each tab's
 * activity from the intent its tab spec holds, and waits for the job listings.
 */
class Phone {
	/**
	 * The field is static, so one server on a free port is started lazily and shared by every
	 * Phone in the JVM.
	 */
	private static HttpServer stub;

	Main main;
	Criteria criteria;
	Listings listings;

	// Runs the app against the job-search stand-in, started here on a free port
	Phone() throws Exception {
		this(stubUrl());
	}

	Phone(String apiurl) throws Exception {
		// The URL is saved before any activity is built, so each one is built with this URL
		// already saved.
		new GlobalState(RuntimeEnvironment.getApplication()).saveSetting("apiurl", apiurl);
		main = Robolectric.buildActivity(Main.class).setup().get();
		criteria = (Criteria) startTab("criteria");
		listings = (Listings) startTab("listings");
	}

	static String stubUrl() throws IOException {
		if (stub == null) {
			stub = JobSearchStub.start(0);
		}
		return "http://localhost:" + stub.getAddress().getPort() + "/a/jobs-api/xml-v2";
	}

	ShadowTabHost.ShadowTabSpec tab(String tag) {
		return shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag));
	}

	private Activity startTab(String tag) throws Exception {
		Intent intent = tab(tag).getContentAsIntent();
		// The activity class is resolved by name from the intent's component, and the intent
		// itself is passed so the activity receives it.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	// Fills the search form, taps Search and waits for the listings
	void search(String jobTitle, String zipcode, String jobType, String miles) throws InterruptedException {
		criteria.txtJobTitle.setText(jobTitle);
		criteria.txtZipcode.setText(zipcode);
		select(criteria.cboJobType, jobType);
		select(criteria.cboMiles, miles);
		criteria.cmdSearch.performClick();
		waitForListings();
	}

	@SuppressWarnings("unchecked")
	private static void select(Spinner spinner, String item) {
		// Selects a spinner item by its displayed text, so callers pass labels exactly as the
		// adapter holds them.
		spinner.setSelection(((ArrayAdapter<String>) spinner.getAdapter()).getPosition(item));
	}

	// Delivers the broadcast, then idles the main looper until the web service call has finished
	void waitForListings() throws InterruptedException {
		// The first idle delivers the broadcast. The loop then polls for up to 300 × 50 ms = 15 s
		// while the header still reads "Loading...", idling each time so that the result reaches
		// the views. On timeout it returns quietly and the caller's asserts fail.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < 300 && listings.labelHeader.getText().toString().equals("Loading..."); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
