/*
 * Shows the job search form (job type and distance spinners, zip code and title fields) with a
 * list of recent searches below it. GlobalState keeps every value in shared preferences. onCreate
 * fills the form from the jobtitle, zipcode, miles and category keys, and the search button writes
 * them back and records the search in numbered slots. getSavedSearches rebuilds the recent list
 * from those slots, newest first, through myListAdapter. The search button and a tap on a recent
 * row both switch the tab host to tab 1 and broadcast the SHOWRESULTS action.
 */
package com.mellelix.nysummerjobs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class Criteria extends Activity {
	Spinner cboJobType;
	Spinner cboMiles;
	ImageView cmdSearch;
	EditText txtZipcode;
	EditText txtJobTitle;
	TextView labelRecentListings;
	ListView listView;
	
	
	// GlobalState class
	GlobalState gs;

	// Saved searches handles
	Vector<GlobalState.savedSearch> allSavedSearches;

	// Context
	Context context;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.criteria);
		context = getApplicationContext();
		cboJobType = (Spinner) findViewById(R.id.cboJobType);
		cboMiles = (Spinner) findViewById(R.id.cboMiles);
		cmdSearch = (ImageView)findViewById(R.id.cmdSearch);
		txtZipcode = (EditText)findViewById(R.id.txtZipcode);
		txtJobTitle = (EditText)findViewById(R.id.txtJobTitle);
		labelRecentListings = (TextView)findViewById(R.id.labelRecentListings);
		listView = (ListView)findViewById(R.id.listRecent);
		// getSavedSearches replaces this vector on every refresh; myListAdapter reads the field
		// itself, not a copy, so it always sees the latest vector.
		allSavedSearches = new Vector<GlobalState.savedSearch>();
		
		// Reads and writes the application context's default shared preferences, so settings and
		// saved searches persist across launches, and each saveSetting commits at once.
		gs = new GlobalState(context);
		
		// Spinner adapters must be in place before the saved settings below cast getAdapter() to
		// ArrayAdapter and look up positions.
		setupTypeSpinner();
		setupMilesSpinner();
		setFonts();
		getSavedSearches();
		
		
		// Load saved settings if they exist
		txtJobTitle.setText(gs.getSetting("jobtitle"));
		txtZipcode.setText(gs.getSetting("zipcode"));
		// Set user's previous settings on spinners
		cboMiles.setSelection(((ArrayAdapter<String>)cboMiles.getAdapter()).getPosition(gs.getSetting("miles")));
		cboJobType.setSelection(((ArrayAdapter<String>)cboJobType.getAdapter()).getPosition(gs.getSetting("category")));
		
		
		cmdSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save settings for subsequent quick-access
				gs.saveSetting("zipcode",txtZipcode.getText().toString());
				gs.saveSetting("jobtitle",txtJobTitle.getText().toString());
				// getSelectedItem().toString() is the exact entry text, which is what getPosition
				// matches in onCreate on the next launch.
				gs.saveSetting("category", cboJobType.getSelectedItem().toString());
				gs.saveSetting("miles", cboMiles.getSelectedItem().toString());
				// Save search to findable shortcuts
				gs.saveSearch(txtJobTitle.getText().toString(),txtZipcode.getText().toString(), cboJobType.getSelectedItem().toString(), cboMiles.getSelectedItem().toString());
				Main.getInstance().getTabHost().setCurrentTab(1);
				
				Intent i = new Intent();
				i.setAction("com.mellelix.nysummerjobs.SHOWRESULTS");
				// Sent after the settings have been committed, so anything that reads them on
				// receipt sees this search.
				sendBroadcast(i);	
				
				// Refresh the quick-link list
				getSavedSearches();
			}
		});
	}
	
	/**
	 * Entries come from the miles array resource; the stored miles setting must equal one of these
	 * strings to be reselected.
	 */
	private void setupMilesSpinner() {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.miles, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		cboMiles.setAdapter(adapter);
	}
	
	// Set custom fonts 
	private void setFonts() {
	    // Both typefaces are loaded from the app assets on each call; the four field labels get
	    // the regular face and the recent-searches heading the bold one.
	    Typeface centuryG = Typeface.createFromAsset(context.getAssets(),
	              "fonts/GOTHIC.TTF");
	    Typeface centuryGBold = Typeface.createFromAsset(context.getAssets(),
	            "fonts/GOTHICB.TTF");
	    TextView label = (TextView) findViewById(R.id.labelJobTitle);
	    label.setTypeface(centuryG);
	    label = (TextView) findViewById(R.id.labelJobType);
	    label.setTypeface(centuryG);
	    label = (TextView) findViewById(R.id.labelMiles);
	    label.setTypeface(centuryG);
	    label = (TextView) findViewById(R.id.labelZipcode);
	    label.setTypeface(centuryG);
	    label = (TextView) findViewById(R.id.labelRecentListings);
	    label.setTypeface(centuryGBold);
	}
	
    void setupTypeSpinner() {    
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.jobtypes, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cboJobType.setAdapter(adapter);
    }
    
    // Use saved preferences to reconstruct savedSearch objects
    void getSavedSearches() {
    	// A new vector on each call, so slots overwritten since the last refresh leave no stale
    	// rows.
    	allSavedSearches = new Vector<GlobalState.savedSearch>();
    	// Loop through saved searches and create each object
    	for (int i=0;i<gs.numSavedSearches;i++){
    		String thisSavedSearch = gs.getSetting(gs.savedSearchPrefix + Integer.toString(i));
    		if (!thisSavedSearch.equals("")){
    			// This setting exists and is not default blank
    			GlobalState.savedSearch s = gs.new savedSearch(thisSavedSearch);
    			allSavedSearches.add(s);
    		}
    	}
    	
		if (allSavedSearches.size() > 0){
			sortSavedSearch(allSavedSearches);
			labelRecentListings.setText("My recent searches");
		} else{
			labelRecentListings.setText("");
		}
		
    	Log.e(gs.tag,Integer.toString(allSavedSearches.size()) + " saved searches");
    	// A fresh adapter is set on every refresh rather than notifying the old one of changes.
    	myListAdapter myAdapter = new myListAdapter(this); 
    	listView.setAdapter(myAdapter);
    }
    
	/**
	 * Listadapter for listing saved searches
	 */
    class myListAdapter extends BaseAdapter  {
		private LayoutInflater mInflater;
		public myListAdapter(Context context) {
			 mInflater = LayoutInflater.from(context);
		}

		@Override
		public GlobalState.savedSearch getItem(int position) {
			return allSavedSearches.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getCount() {
			return allSavedSearches.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
            final GlobalState.savedSearch thisSearch = allSavedSearches.get(position);

            try{
                // Inflates a row only when the ListView offers no recycled view; a recycled row
                // carries its ViewHolder in its tag, which saves the findViewById lookups.
                if (convertView == null) {
                	holder = new ViewHolder();
                	convertView = mInflater.inflate(R.layout.recentlistitem, null);
                	holder.txtSearchTitle = (TextView)convertView.findViewById(R.id.txtSearchTitle);
                	holder.cmdView = (ImageView)convertView.findViewById(R.id.cmdView);
                	convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }} catch(Exception e){ Log.e(gs.tag,"Error in getview for  list - " + e.getStackTrace() + e.getMessage());}
            
                try{
                // For title cook, miles 10 and zip 12345 the row reads cook - 10 mi from 12345.
                holder.txtSearchTitle.setText(thisSearch.jobTitle + " - " + thisSearch.jobMiles + " mi from " + thisSearch.jobZip);

                
                // Listeners are reset on every bind, so a recycled row acts on the search now at
                // its position. The tap copies the search into the default keys without calling
                // saveSearch, so its saved date and list order stay unchanged.
                holder.cmdView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
		    			// Save search parameters as default search parameters
						gs.saveSetting("zipcode",thisSearch.jobZip);
						gs.saveSetting("jobtitle",thisSearch.jobTitle);
						gs.saveSetting("category", thisSearch.jobCategory);
						gs.saveSetting("miles", thisSearch.jobMiles);

		    			Main.getInstance().getTabHost().setCurrentTab(1);
		    			Intent i = new Intent();
		    			i.setAction("com.mellelix.nysummerjobs.SHOWRESULTS");
		    			sendBroadcast(i);

					}
                });
                
                holder.txtSearchTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
	    			// Save search parameters as default search parameters
					gs.saveSetting("zipcode",thisSearch.jobZip);
					gs.saveSetting("jobtitle",thisSearch.jobTitle);
					gs.saveSetting("category", thisSearch.jobCategory);
					gs.saveSetting("miles", thisSearch.jobMiles);
					
	    			Main.getInstance().getTabHost().setCurrentTab(1);
	    			Intent i = new Intent();
	    			i.setAction("com.mellelix.nysummerjobs.SHOWRESULTS");
	    			sendBroadcast(i);
                }
                });
                } catch(Exception e){ Log.e(gs.tag,"Error in getview for list: " + e.getStackTrace() + e.getMessage());}

                return convertView;

		}
		
        class ViewHolder {
        	TextView txtSearchTitle;
        	ImageView cmdView;
        }
        
	}
    
    /**
     * Sorts saved searches by date saved, newest first
     */
    public void sortSavedSearch(Vector<GlobalState.savedSearch> savedSearches){

		Collections.sort(savedSearches,new Comparator<GlobalState.savedSearch>(){
	        @Override
	        public int compare(GlobalState.savedSearch search1,GlobalState.savedSearch search2){
	        		            	
	            // The arguments are swapped to sort newest first. dateSaved uses the fixed-width
	            // yyyy-MM-dd HH:mm:ss format, largest unit first, so string order equals time
	            // order. An empty date sorts as oldest and lands last.
	            return (search2.dateSaved.compareTo(search1.dateSaved));
	        }			        
		});                                        
    } 
	
	

}
