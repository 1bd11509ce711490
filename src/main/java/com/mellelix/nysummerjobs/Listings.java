/*
 * Shows job search results as the listings tab of Main. While the activity is resumed, a broadcast
 * receiver listens for the SHOWRESULTS action. Each broadcast starts a getJobListings task, which
 * turns the saved search settings in GlobalState into query parameters, fetches the XML through
 * WebService.webGet and parses it with XmlParser into loadedListings, all off the UI thread. Back
 * on the UI thread, handleWSResult publishes that object as jobListings, writes the shown range
 * into the header and attaches myListAdapter, whose rows open the job page in a WebView dialog.
 * The successful_WSLoad flag carries the outcome from the background step to handleWSResult, which
 * resets it.
 */
package com.mellelix.nysummerjobs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

public class Listings extends Activity {
	private ProgressDialog dialog;
	private MyListener listener = null;
	/**
	 * Tracks whether listener is registered, so onResume and onPause register and unregister it at
	 * most once each; unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	private Boolean MyListenerIsRegistered = false;
	
	WebService webService;
	XmlParser xmlParser;
	/**
	 * What the adapter renders; it stays null until the first successful load, and getCount
	 * returns 0 in that case.
	 */
	jobResultObj jobListings;
	jobResultObj loadedListings;
	TextView labelHeader;
	WebView webResults;
	ListView  listView;
	Context context;
	GlobalState gs;
   
    Typeface centuryG;
    Typeface centuryGBold;
	/**
	 * Set true by the background task only when parsing succeeds; handleWSResult reads it and sets
	 * it back to false, so each load starts from false.
	 */
	boolean successful_WSLoad = false;

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listings);
        
        listener = new MyListener();
        
        labelHeader = (TextView)findViewById(R.id.labelHeader);
        webResults = (WebView)findViewById(R.id.webResults);
        listView = (ListView)findViewById(R.id.resultList);

        //set up global class
    	context = getApplicationContext();
    	gs = new GlobalState(context);
    	
    	webService = new WebService(context);
    	xmlParser = new XmlParser();
    	// Built with the activity rather than the application context, because a dialog needs the
    	// activity's window to show.
    	dialog = new ProgressDialog(Listings.this);
    	
    	setFonts();
    }
    private void setFonts(){
    	centuryG = Typeface.createFromAsset(context.getAssets(),
        "fonts/GOTHIC.TTF");
    	centuryGBold = Typeface.createFromAsset(context.getAssets(),
        "fonts/GOTHICB.TTF");
    	
    	labelHeader.setTypeface(centuryG);
    }
    @Override
    protected void onResume(){
    	super.onResume();
		//set up broadcast listener if not set already
		if(!MyListenerIsRegistered){			
			// Registering here and unregistering in onPause means result broadcasts are handled
			// only while this tab is in front.
			registerReceiver(listener, new IntentFilter("com.mellelix.nysummerjobs.SHOWRESULTS"));
			MyListenerIsRegistered = true;
		}   		
    }  

	@Override
	protected void onPause() {
		super.onPause();
			if(MyListenerIsRegistered){
				unregisterReceiver(listener);
				MyListenerIsRegistered = false;
			}
	}
    //back returns to the search criteria tab
    @Override
	public void onBackPressed(){
    	// Switches the parent tab host to the criteria tab instead of finishing this activity;
    	// this relies on Main's constructor having set the static instance.
    	Main.getInstance().getTabHost().setCurrentTab(0);    	
	}
        
    protected class MyListener extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(!intent.getAction().equals("com.mellelix.nysummerjobs.SHOWRESULTS")){
				return;
			}
			labelHeader.setText("Loading...");
				// Each broadcast starts a fresh task; the arguments are ignored because
				// doInBackground reads everything from GlobalState.
				new getJobListings().execute(null,null,null);
		}
	}
  private class getJobListings extends AsyncTask<String, Integer, Boolean> {
		
	  protected Boolean doInBackground(String... params) {		
		  //build URL WS call for search critera
		  Map<String, String> wsParams = new HashMap<String, String>();
		  // A category of Any adds no fjt filter; any other value is sent lowercased.
		  String jobType = gs.getSetting("category").toLowerCase();
		  if(! jobType.equalsIgnoreCase("Any")){wsParams.put("fjt", jobType);}
		  
		  wsParams.put("q", gs.getSetting("jobtitle"));
		  
		  // Location and radius are sent only when a zip code is saved, so a miles setting without
		  // a zip code is ignored.
		  if(gs.getSetting("zipcode").length() > 0){
		  wsParams.put("l", gs.getSetting("zipcode"));
		  
		  if(! gs.getSetting("miles").equalsIgnoreCase("Any")){
			  // Strips the unit so that only the number is sent, e.g. "25 miles" becomes "25" and
			  // "1 mile" becomes "1"; " miles" is removed first so that no stray s is left behind.
			  wsParams.put("mi",gs.getSetting("miles").replace(" miles", "").replace(" mile",""));
		  }
		  }
		  // Asks for one page of numResultsPerPage results, the same page size handleWSResult uses
		  // to work out the shown range.
		  wsParams.put("ws", Integer.toString(webService.numResultsPerPage));
		  //load the WS
		    String response = webService.webGet(wsParams);
		    Log.d(gs.tag,"Job Listings WS Response: " + response);
		    try{
		  // Error strings returned by webGet reach the parser too; if parsing throws,
		  // successful_WSLoad stays false and handleWSResult shows the failure toast.
		  loadedListings = xmlParser.parseJobXmlResponse(response, webService.numResultsPerPage);
		  successful_WSLoad = true;
		    } catch  (Exception e)
			{
				//toasts must be shown from the UI thread
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(context, "Problem processing results", 15).show();
					}
				});
				 Log.e(gs.tag, "Error loading response values from WS: " + e.getMessage());
			}
		    
			// The return value is not used; handleWSResult relies on successful_WSLoad instead.
			return null;
		}

			/**
			 * Runs on the UI thread before doInBackground; a failure to show the dialog is
			 * swallowed, so the search still runs.
			 */
			protected void onPreExecute() {
				try {
					dialog.setMessage("Loading job listings...");
					dialog.setTitle("Searching...");
					dialog.setCancelable(false);
					dialog.show();
				} catch (Exception e) {
				}
			}
		protected void onProgressUpdate(Integer... progress) {
		}
		protected void onPostExecute(Boolean result) {
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				// Runs on the UI thread after the dialog is dismissed, which is why the views and
				// jobListings can be changed here.
				handleWSResult();
			} catch (Exception e) {
			}
		}
	}
  	private void handleWSResult(){
		if(successful_WSLoad){
			//the adapter reads jobListings, so it only changes on the UI thread
			jobListings = loadedListings;
			// A total of zero hides the list instead of showing an empty range.
			if(Integer.toString(jobListings.numResults).equals("0")){
				
				labelHeader.setText("No results found...");
				listView.setVisibility(View.INVISIBLE);
				
			}
			else{
				// The range end is the page's first item plus the items actually returned, capped
				// at a full page when the total reaches past this page. With 100 per page and page
				// 1, 40 results with 40 items gives "Showing 1-40 of 40", and 250 results gives
				// "1-100 of 250".
				Integer finalItem = jobListings.currPage*webService.numResultsPerPage-webService.numResultsPerPage+jobListings.jobResults.size();
				if(jobListings.numResults >= jobListings.currPage*webService.numResultsPerPage) 
				{finalItem = jobListings.currPage*webService.numResultsPerPage-webService.numResultsPerPage+webService.numResultsPerPage;}
				labelHeader.setText("Showing " + Integer.toString(jobListings.currPage*webService.numResultsPerPage-webService.numResultsPerPage+1) + "-" + Integer.toString(finalItem) + " of "+ Integer.toString(jobListings.numResults) +" total results");
				Log.d(gs.tag, Integer.toString(jobListings.jobResults.size()) + " results found");  	
				// A new adapter is set on each load, so the list rebuilds its rows from the new
				// jobListings.
				myListAdapter myAdapter = new myListAdapter(Listings.this);
				listView.setAdapter(myAdapter);
				listView.setVisibility(View.VISIBLE);
			}

				
			
					
		}
		else
		{
			Toast.makeText(context, "Failed", 15).show();
		}
		// Reset on both branches, so a later load that fails is not taken for a success.
		successful_WSLoad = false;

	}	
	 /**
	  * Builds an AlertDialog whose body is a WebView showing the job page; the WebViewClient keeps
	  * followed links inside that WebView instead of passing them to another app.
	  */
	 void showWebviewPopup(String redirectURL, String jobTitle) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			 
			alert.setTitle(jobTitle);
			WebView wv = new WebView(this);
			wv.loadUrl(redirectURL);
			 
			wv.setWebViewClient(new WebViewClient()
			{
			    @Override
			    public boolean shouldOverrideUrlLoading(WebView view, String url)
			    {
			        view.loadUrl(url);
			        return true;
			    }
			});
			alert.setView(wv);
			 
			// The listener does nothing extra; pressing Close only dismisses the dialog.
			alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int id) {
			    }
			});
			 
			alert.show();
		}
  class myListAdapter extends BaseAdapter {
      private LayoutInflater mInflater;

      public myListAdapter(Context context) {
          mInflater = LayoutInflater.from(context);
      }
      
      public JobResult getItem(int position) {
			return jobListings.jobResults.get(position);
		}

      public long getItemId(int position) {
          return position;
      }

      public int getCount() {
          if(jobListings != null && jobListings.jobResults!=null)
          {
        	  return jobListings.jobResults.size();
          }
          else
          {
        	  return 0;
          }
      }

      public View getView(int position, View convertView, ViewGroup parent) {
    	  ViewHolder holder = null;
    	  // Fetched before the row setup so that both click listeners can capture it.
    	  JobResult thisJob = jobListings.jobResults.get(position);
    	  try {
              // Rows are recycled: a row is inflated, and its ViewHolder stored as the tag, only
              // when convertView is null; otherwise the cached holder saves repeated findViewById
              // calls.
              if (convertView == null) {
                  holder = new ViewHolder();
                  convertView = mInflater.inflate(R.layout.joblistitem, null);
                  
                  holder.txtJobTitle = (TextView) convertView.findViewById(R.id.txtJobTitle);
                  holder.txtJobLocation = (TextView) convertView.findViewById(R.id.txtJobLocation);
                  holder.txtJobDescrip = (TextView) convertView.findViewById(R.id.txtJobDescrip);
                  holder.cmdView = (ImageView)convertView.findViewById(R.id.cmdView);
               
                  convertView.setTag(holder);
              } else {
                  holder = (ViewHolder) convertView.getTag();
              }
          } catch (Exception e) {
              Log.e(gs.tag, "Error in getview for  list - " + e.getStackTrace()+ e.getMessage());
          }
    	  try {
    		    holder.txtJobTitle.setText(thisJob.jobtitle);
    		    holder.txtJobTitle.setTypeface(centuryG);
    		    
    		  //build the string for the location - use a function
    		    holder.txtJobLocation.setText(thisJob.getLocation());
    		    holder.txtJobLocation.setTypeface(centuryGBold);
    		    
    		    holder.txtJobDescrip.setText(thisJob.exerpt);
    		    
    		    // Adds uck=y once, joined with & when the URL already has a query string and with
    		    // ? otherwise; a URL that already contains it, in any letter case, is left
    		    // unchanged.
    		    String mURL = thisJob.url;
    			//if a query already, add &uck=y, otherwise just add ?uck=y
    			if(!mURL.toLowerCase().contains("uck=y")){

    			  if(mURL.contains("?")) { mURL=mURL + "&uck=y"; }
		    		  else{mURL=mURL + "?uck=y";}
		    		}
    			final String redirectURL = mURL;
    			// The view icon and the title open the same popup.
    			holder.cmdView.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					showWebviewPopup(redirectURL, thisJob.jobtitle);
    				}
    	          });
    			holder.txtJobTitle.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					showWebviewPopup(redirectURL, thisJob.jobtitle);
    				}
    	          });
    		    
    		} catch (Exception e) {
    			 Log.e(gs.tag, "Error in getview for list: " + e.getStackTrace()+ e.getMessage());
    		}
      
      return convertView;
  }
      class ViewHolder {
          TextView txtJobTitle,txtJobLocation,txtJobDescrip;
          ImageView cmdView;
          
      }
  }
}
