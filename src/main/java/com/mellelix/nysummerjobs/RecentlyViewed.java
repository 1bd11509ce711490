/*
 * Activity that only shows the recent layout.
 */
package com.mellelix.nysummerjobs;

import android.app.Activity;
import android.os.Bundle;

public class RecentlyViewed extends Activity {

public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.recent);
}

}
