/*
 * Counts app launches in private preferences and, once both the launch and the elapsed-day
 * thresholds are met, shows a three-button dialog asking for a store rating. The counter and the
 * first-launch time persist across launches. Once "dontshowagain" is set, later launches stop at
 * the first check and are not even counted.
 */
package com.mellelix.nysummerjobs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts launches and, once enough launches and days have passed, asks the user to rate the app.
 */
public class AppRater {
	private final static int DAYS_UNTIL_PROMPT = 3;
	private final static int LAUNCHES_UNTIL_PROMPT = 7;

	/**
	 * The first-launch time is stored only while the saved value is 0, so it is the time of the
	 * first counted launch. On the 7th launch two days after the first, the day test still fails
	 * and no prompt is shown.
	 */
	public static void app_launched(final Context context) {
		SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		if (prefs.getBoolean("dontshowagain", false)) {
			return;
		}
		final SharedPreferences.Editor editor = prefs.edit();
		long launchCount = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launchCount);
		long firstLaunch = prefs.getLong("date_firstlaunch", 0);
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", firstLaunch);
		}
		// This commit comes before the threshold test, so launches that show no dialog are still
		// recorded.
		editor.commit();
		// The day limit is 3*24*60*60 = 259,200 as an int, then times 1000L gives 259,200,000 ms
		// as a long.
		if (launchCount < LAUNCHES_UNTIL_PROMPT || System.currentTimeMillis() < firstLaunch + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L) {
			return;
		}

		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle("Rate " + context.getString(R.string.app_name));
		alert.setMessage("If you enjoy using " + context.getString(R.string.app_name) + ", please take a moment to rate it. Thanks for your support!");
		alert.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// "Rate" and "No, thanks" both end the prompting. "Remind me later" has no
				// listener and the count is never reset, so the dialog returns on every later
				// launch.
				editor.putBoolean("dontshowagain", true).commit();
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.mellelix.nysummerjobs")));
			}
		});
		alert.setNeutralButton("Remind me later", null);
		alert.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				editor.putBoolean("dontshowagain", true).commit();
			}
		});
		alert.show();
	}
}
