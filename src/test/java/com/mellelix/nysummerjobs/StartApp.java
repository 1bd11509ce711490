/*
 * Builds a Phone against the URL in the apiurl property and optionally runs one search. It then
 * prints each tab indicator, followed by a walk of each activity's content view tree that turns
 * widgets into one text line each.
 */
package com.mellelix.nysummerjobs;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): runs the app on Robolectric's phone and prints what its screens show. Given
 * -Djobtitle (with -Dzipcode, -Dcategory, -Dmiles) it fills the search form, taps Search and prints
 * the job listings from the service at -Dapiurl (default: stubs/JobSearchStub.java on localhost).
 * Not part of `mvn test`: its name matches no test pattern.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		// This constructor does not start the stub, unlike Phone(). The default port 8099 matches
		// JobSearchStub's default, so the stub has to be running already.
		Phone phone = new Phone(System.getProperty("apiurl", "http://localhost:8099/a/jobs-api/xml-v2"));
		if (System.getProperty("jobtitle") != null) {
			phone.search(System.getProperty("jobtitle"), System.getProperty("zipcode", ""),
					System.getProperty("category", "Any"), System.getProperty("miles", "Any"));
		}
		for (String tag : new String[] { "criteria", "listings" }) {
			print(phone.tab(tag).getIndicatorAsView(),
					phone.main.getTabHost().getCurrentTabTag().equals(tag) ? "[selected tab] " : "[tab] ");
		}
		System.out.println("===== Search Criteria =====");
		// android.R.id.content is the frame that holds the activity's layout, so the whole screen
		// is walked.
		print(phone.criteria.findViewById(android.R.id.content), "");
		System.out.println("===== Job Listings =====");
		print(phone.listings.findViewById(android.R.id.content), "");
	}

	/**
	 * Invisible and gone views are skipped together with their children. The order of the checks
	 * matters: EditText must be tested before its superclass TextView, and Spinner and ListView
	 * before ViewGroup. For example, a spinner prints as "[Any v]".
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof Spinner) {
			System.out.println(indent + "[" + ((Spinner) view).getSelectedItem() + " v]");
		} else if (view instanceof EditText) {
			System.out.println(indent + "[" + ((EditText) view).getText() + "]");
		} else if (view instanceof TextView) {
			System.out.println(indent + ((TextView) view).getText());
		} else if (view instanceof ImageView) {
			// An image without a content description prints as "(null)".
			System.out.println(indent + "(" + view.getContentDescription() + ")");
		} else if (view instanceof ListView) {
			ListView list = (ListView) view;
			// A list with no adapter prints nothing. Each row is built fresh through getView and
			// printed one level deeper, with a "  - " prefix.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				print(list.getAdapter().getView(i, null, list), indent + "  - ");
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
