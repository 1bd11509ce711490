package com.mellelix.nysummerjobs;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GlobalState extends Application{

    public String tag = "jobdev";
    
    // Preferences handles
    SharedPreferences settings;
    final SharedPreferences.Editor editor;
    
    // Preference settings tags
    String savedSearchPrefix = "savedsearch_";
    /**
     * Separates the five fields of a stored search; a field containing "___" would shift every
     * later field when parsed.
     */
    String delimiter = "___";
    
    /**
     * Used both to write and to parse dateSaved; the fixed-width layout also makes plain string
     * comparison chronological.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
    /**
     * Slots are keys savedsearch_0 through savedsearch_9.
     */
    public int numSavedSearches = 10;
    
    Context context;

	public GlobalState(Context c){
        settings = PreferenceManager.getDefaultSharedPreferences(c);
        editor = settings.edit();
        this.context = c;
	}
	
	/**
	 * Save a user setting
	 * @param settingName
	 * @param settingValue
	 */
	public void saveSetting(String settingName, String settingValue){
		editor.putString(settingName, settingValue);
        editor.commit();
	}
	
	/**
	 * Get a user setting
	 * @param settingName
	 */
	public String getSetting(String settingName){
		return settings.getString(settingName, "");
	}
	
	public boolean hasInternet(){
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo  i = cm.getActiveNetworkInfo();
		return (i == null || !i.isConnected()) ? false : true;
		
	}
	
	/**
	 * Saves the search in the first empty slot unless it already exists; if all slots are taken, replaces the oldest saved search
	 * @param jobTitle
	 * @param jobZip
	 * @param jobCategory
	 * @param jobMiles
	 */
	public void saveSearch(String jobTitle, String jobZip, String jobCategory, String jobMiles){
		boolean searchSaved = false;
		// Save as a string
		String thisSearchStr = new savedSearch(jobTitle,jobZip,jobCategory,jobMiles,null).toString();
		// Step 1 - determine if we already have from default
		for (int i=0;i<numSavedSearches;i++){	
			// If we just saved a search do nothing
			if (!searchSaved){
				// Check if the slot at this index is empty
				if (getSetting(savedSearchPrefix + Integer.toString(i)).equals("")){
					// Empty space! Save this entry
					saveSetting(savedSearchPrefix + Integer.toString(i), thisSearchStr);
					searchSaved = true;
					Log.i(tag,"Saved new search  - " + thisSearchStr);
				}else{
					// This setting is populated with data, see if it matches our current search
					// Extract search variables
					savedSearch thisSearch = new savedSearch(getSetting(savedSearchPrefix + Integer.toString(i)));
					// Rebuilt from its string so it compares in the same parsed form as the stored
					// entries.
					savedSearch newSearch = new savedSearch(thisSearchStr);
					
					// Check if outright equal to the current search
					if (thisSearch.jobCategory.equalsIgnoreCase(newSearch.jobCategory) && 
							thisSearch.jobTitle.equalsIgnoreCase(newSearch.jobTitle) &&
							thisSearch.jobZip.equalsIgnoreCase(newSearch.jobZip) &&
							thisSearch.jobMiles.equalsIgnoreCase(newSearch.jobMiles)){
							searchSaved = true;
							Log.e(tag,"Search already exists.");
					}
				
				}
			}

			
		}
		
		// Step 2 - all slots are taken, replace the least recently saved search
		if (!searchSaved){
			// Starts at the current time, so only entries dated earlier can win; if no date
			// parses, slot 0 is overwritten.
			Date oldestDate = new Date();
			int oldestIndex = 0;
			// Iterate through all searches to compare
			for (int i=0;i<numSavedSearches;i++){
				Log.e(tag,"Analyzing " + formatter.format(oldestDate));
				try {
					savedSearch thisSearch = new savedSearch(getSetting(savedSearchPrefix + Integer.toString(i)));
					Log.e(tag,"Looking at " + thisSearch.dateSaved);
					Date thisDate = formatter.parse(thisSearch.dateSaved);
					Log.e(tag, "Comparing " + formatter.format(oldestDate) + " against " + formatter.format(thisDate));
					if (oldestDate.after(thisDate)){
						// This search is older than our previous oldest
						oldestDate = thisDate;
						oldestIndex = i;
					}
					} catch (ParseException e) {
				    Log.e(tag,"Error: " + e.getMessage() + e.getStackTrace());
				}
			}
			// Enter this search into the oldest entry
			saveSetting(savedSearchPrefix + Integer.toString(oldestIndex), thisSearchStr);
		}
	}
	
	/**
	 * SavedSearch object, all member data is parsed from the configuration pref string and can be reconstructed
	 */
	public class savedSearch{
		/*
		 * savedsearch_0	atl___10001___IT___5___2012-07-07 04:34:53
		 */
		String jobTitle = "";
		String jobZip = "";
		String jobCategory = "";
		String jobMiles = "";
		String dateSaved = "";
		
		public savedSearch(String rawString){
			// Parse rawString (seen above)
			for (int i=0;i<5;i++){
				String tmpStr = "";
				try{
					// Missing trailing fields raise an index exception and stay ""; "atl___10001"
					// gives title and zip only.
					tmpStr = rawString.split(delimiter)[i];
				} catch (Exception e){ // Handles old preference values 
					tmpStr = "";
				}
				// Set values according to order
				switch(i){
					case 0:
						jobTitle = tmpStr;
						break;
					case 1:
						jobZip = tmpStr;
						break;
					case 2:
						jobCategory = tmpStr;
						break;
					case 3:
						jobMiles = tmpStr;
						break;
					case 4:
						dateSaved = tmpStr;
						break;	
				}
			}
		}
		
		public savedSearch(String thisJobTitle, String thisJobZip, String thisJobCategory, String thisJobMiles, String thisDateSaved){
			jobTitle = thisJobTitle;
			jobZip = thisJobZip;
			jobCategory = thisJobCategory;
			jobMiles = thisJobMiles;		
			// toString joins the fields in the same order the string constructor reads them back.
			dateSaved = (thisDateSaved==null) ? formatter.format(new Date()) : thisDateSaved;

		}
		
		
		@Override
		public String toString(){
			return jobTitle + delimiter + jobZip + delimiter + jobCategory + delimiter + jobMiles + delimiter + dateSaved;
		}
	}
	
}
