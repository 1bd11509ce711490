/*
 * Hosts the app as two tabs, search criteria and job listings. Each tab runs its own activity,
 * started from an intent and labelled with a view inflated from the tab layout. The constructor
 * stores the instance in a static field, so other activities, such as Listings on back press, can
 * reach the tab host and switch tabs.
 */
package com.mellelix.nysummerjobs;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

public class Main extends TabActivity
{
	TabHost tabHost ;
	//added for standard getinstance call
	private static Main theInstance;
	//end getinstance vars
	
    /** Called when the activity is first created. */
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
      tabHost = getTabHost();
      
      // Tab for search criteria
      View tabview = createTabView(tabHost.getContext(), "Search Criteria");
      Intent intent = new Intent().setClass(this, Criteria.class);
      TabHost.TabSpec spec = tabHost.newTabSpec("criteria").setIndicator(tabview).setContent(intent);
      tabHost.addTab(spec);
      
      // Tab for job listings
      tabview = createTabView(tabHost.getContext(), "Job Listings");
      intent = new Intent().setClass(this, Listings.class);
      spec = tabHost.newTabSpec("listings").setIndicator(tabview).setContent(intent);
      tabHost.addTab(spec);
      
      //Tab for recently viewed (built but not added to the tab host)
      tabview = createTabView(tabHost.getContext(), "Recently Viewed");
      intent = new Intent().setClass(this, RecentlyViewed.class);
      tabHost.newTabSpec("recentlyviewed").setIndicator(tabview).setContent(intent);

      
      tabHost.setCurrentTab(0);
      // Called after the tabs are added, since it styles only the children the widget has at that
      // point.
      initTabsAppearance(getTabWidget());
      AppRater.app_launched(this);
    }
    
    //tab views are inflated from layout/tab_layout.xml
    private static View createTabView(final Context context, final String text) {
    	// Inflated with a null parent, so the layout parameters on the layout's root are not
    	// applied.
    	View view = LayoutInflater.from(context).inflate(R.layout.tab_layout, null);
    	TextView tv = (TextView) view.findViewById(R.id.tabsText);
    	tv.setText(text);
    	return view;
    }
	
    private void initTabsAppearance(final TabWidget tab_widget) {
    	   for (int i=0; i<tab_widget.getChildCount(); ++i) { 
    	      tab_widget.getChildAt(i).setBackgroundResource( 
    	            R.drawable.tabs_selector);
    	   }
    }
	/**
	 * Every construction overwrites the static field, so getInstance returns the most recently
	 * created Main, or null before any exists.
	 */
	public Main() {
	       theInstance = this;
	   }


	//This allows other classes to access the Main tab page so they can change the current tab
	public static Main getInstance() {
	      return theInstance;
	   }
}
