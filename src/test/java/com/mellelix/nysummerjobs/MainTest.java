/*
 * Checks what launching Main does: the two tab indicators, the starting tab, and the AppRater
 * launch counter and rating prompt. The rating tests seed the "apprater" preferences, launch Main
 * again through launchShowsPrompt, and then press dialog buttons with tap.
 */
package com.mellelix.nysummerjobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private final SharedPreferences rater = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);

	@Test
	public void launchShowsTwoTabsAndCountsTheLaunch() throws Exception {
		Phone phone = new Phone();
		assertEquals("Search Criteria", tabText(phone, "criteria"));
		assertEquals("Job Listings", tabText(phone, "listings"));
		assertEquals(0, phone.main.getTabHost().getCurrentTab());
		// Building the Phone starts Main once, which is counted as launch 1.
		assertEquals(1, rater.getLong("launch_count", 0));
	}

	@Test
	public void ratePromptWaitsForLaunchesAndDays() {
		long day = 24 * 60 * 60 * 1000L;
		// The first launch is set four days back, so only the launch count holds the prompt back
		// on launches 1 to 6.
		rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4 * day).commit();
		for (int i = 1; i <= 6; i++) {
			assertFalse(launchShowsPrompt());
		}
		rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 2 * day).commit();
		// The 7th launch reaches the count, but two days is under the three-day limit.
		assertFalse(launchShowsPrompt());
		rater.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 4 * day).commit();
		assertTrue(launchShowsPrompt());
	}

	@Test
	public void rateOpensStorePageAndRemindOrNoThanksDecide() {
		// The first-launch time is set to 1 because 0 would be replaced by the current time. This
		// makes the next launch prompt at once.
		rater.edit().putLong("launch_count", 10).putLong("date_firstlaunch", 1).commit();
		assertTrue(launchShowsPrompt());
		tap(AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.mellelix.nysummerjobs", store.getDataString());
		// The prompt is not shown again because Rate set dontshowagain.
		assertFalse(launchShowsPrompt());

		rater.edit().putBoolean("dontshowagain", false).commit();
		assertTrue(launchShowsPrompt());
		tap(AlertDialog.BUTTON_NEUTRAL);
		// "Remind me later" leaves the settings alone, so the next launch prompts again.
		assertTrue(launchShowsPrompt());
		tap(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(launchShowsPrompt());
	}

	private static String tabText(Phone phone, String tag) {
		return ((TextView) phone.tab(tag).getIndicatorAsView().findViewById(R.id.tabsText)).getText().toString();
	}

	/**
	 * Each call launches a new Main. The check relies on the tapped dialog having been dismissed:
	 * otherwise an older dialog still showing would read as a new prompt.
	 */
	private static boolean launchShowsPrompt() {
		Robolectric.buildActivity(Main.class).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog != null && dialog.isShowing();
	}

	private static void tap(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling the main looper lets the click handler and the dialog dismissal run before the
		// next check.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
