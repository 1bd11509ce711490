/*
 * Fetches job-search results over HTTP as raw XML text. webGet turns a parameter map into
 * key-value path segments after APIURL, then appends fixed query fields and the device's IPv4
 * address. It runs the request on one shared DefaultHttpClient with ten-second connect and read
 * timeouts. Failures come back as small XML error strings rather than exceptions, so callers
 * always have text to parse. The last request is kept in httpGet so that abort can cancel it, and
 * the client's cookies persist across calls until clearCookies runs.
 */
package com.mellelix.nysummerjobs;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class WebService {
	//WS Fields
	private static String tag = "jobsws";
	private String ret;
	HttpResponse response = null;
	HttpPost httpPost = null;
	HttpGet httpGet = null;

	//SH Values
	private String PublisherID = "YOUR_PUBLISHER_ID";
	private String jobDomain = "jobboard.example";
	private String searchStyle = "2";
	private String configurationTag = "r";
	/**
	 * Sent as the clip value; the constructor replaces it with the device address when one is
	 * found, and getLocalIpAddress returns it unchanged when none is.
	 */
	private String IPAddress = "0.0.0.0";
	
	public String APIURL = "http://api.simplyhired.com/a/jobs-api/xml-v2";
	public String defaultCriteria = "/fjt-part-time";
	/**
	 * Page size shared with callers, which send it as the ws parameter and use it to work out
	 * result ranges.
	 */
	public int numResultsPerPage = 100;
	
	HttpParams myParams; 
	DefaultHttpClient httpClient;
	HttpContext localContext;
	
	GlobalState gs;
	
	public WebService(Context context){
		Log.i(tag,"Creating new WS object...");
		// Create and configure an HttpParams to use with the HttpClient 
		myParams = new BasicHttpParams(); 
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(myParams, 10000);
		//Set the default socket timeout (SO_TIMEOUT) 
		// in milliseconds which is the timeout for waiting for data.  
		HttpConnectionParams.setSoTimeout(myParams, 10000);
		this.httpClient    = new DefaultHttpClient(myParams);
		// The GlobalState built next must exist before getLocalIpAddress runs, because that
		// method's error path logs through gs.tag.
		this.localContext = new BasicHttpContext();
		
		//set global state
		this.gs = new GlobalState(context);
		//a stored "apiurl" setting points the app at another job-search service
		if (gs.getSetting("apiurl").length() > 0) { APIURL = gs.getSetting("apiurl"); }
		 //lookup and save IP address
	    this.IPAddress = getLocalIpAddress();
        Log.i(tag, "Created new WS object.");
	}
//Helper function for getting the first non-loopback IPv4 address
public String getLocalIpAddress(){
    // Walks every interface and each of its addresses, and returns the first IPv4 address that is
    // not loopback; when there is none, or listing the interfaces fails, the current IPAddress
    // field is returned as it is.
    try {
        Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();

        while (en.hasMoreElements()) {
            NetworkInterface intf = en.nextElement();
            Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
            while (enumIpAddr.hasMoreElements()){
                InetAddress inetAddress = enumIpAddr.nextElement();
                if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address){
                    return inetAddress.getHostAddress().toString(); 
                }
            }
        }
    } catch (SocketException ex) {
        Log.e(gs.tag, ex.toString());
    }
    return IPAddress;
}
	//builds the API url from the params, calls it and returns the response (or an error result)
	public String webGet(Map<String, String> params){
		// Example: {q: "camp counselor", l: "10001"} yields APIURL/q-camp+counselor/l-10001
		// followed by the query string. A HashMap gives no fixed order, so the order of the
		// segments can vary. A value that throws while encoding is left out of the URL but still
		// counted in i.
		String getUrl=this.APIURL;
		int i = 0;
		// loop through params and add to GET string url for call
		for(Map.Entry<String, String> param : params.entrySet()) {
			//add the key-value param to the url with specific format for the api
	    	//put a slash before every param, in the format "{key}-{value}"
			 
			try{
				getUrl +=  "/"+param.getKey()  + "-" + URLEncoder.encode(param.getValue(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(tag, "Error adding params to WS call: " + param.getKey() + "-" + param.getValue() + e.getMessage());  
			} catch (Exception e){
				Log.e(tag, "Error adding params to WS call: " + param.getKey() + "-" + param.getValue() + e.getMessage());  
			}
			i++;
	  	}
		//If i = 0, then no parameters were added, and we have to add the default fallback
		if(i == 0)
		{getUrl += defaultCriteria;}
		
		// These fixed fields follow the path in every request, with the address found at
		// construction sent as clip.
		getUrl += "?pshid="+PublisherID + "&jbd=" + jobDomain + "&ssty=" + searchStyle + "&cflg=" + configurationTag + "&clip=" +IPAddress;

		Log.i(tag, "Attempting to connect to " + getUrl);
		
		try {
			httpGet = new HttpGet(getUrl);
			response = httpClient.execute(httpGet);
		}
		// if executing or setting the URI fails, return an error result
		catch (ClientProtocolException e) {
			Log.e(tag, "ClientProtocolException executing the HTTPGet for the WS: " + e.getMessage() + e.getStackTrace());
			//return the error
			return "<Result message=\"Problem connecting, please try again later\"/>";
		} catch (IOException e) {
			Log.e(tag, "IOException executing the HTTPGet for the WS: " + e.getMessage() + e.getStackTrace());
			return "<Result message=\"Problem connecting, please try again later\"/>";
		}
		catch (Exception e) {
			Log.e(tag, "Exception executing the HTTPGet for the WS: " + e.getMessage() + e.getStackTrace());
			//return error
			return "<Result message=\"Problem connecting, please try again later\"/>";
		}
		
		//get the result/response from the get
		try {
			// The body is read fully into a string; if reading fails, an sherror document is
			// returned instead.
			ret = EntityUtils.toString(response.getEntity());
		} catch (IOException e) {
			Log.e(tag,"Problem retrieving web service result: " + e.getMessage());
			//return result with error
			return "<sherror><error type=\"noresults\" code=\"1.1\"><title/><subtitle/><text/><base/></error></sherror>";
		}
		//return the response
			return ret;
	}
	
	/**
	 * Opens a GET that follows redirects and returns the body stream only for HTTP 200; any other
	 * status yields null. A non-HTTP URL or any failure while connecting ends in an IOException.
	 */
	public InputStream getHttpStream(String urlString) throws IOException {
		InputStream in = null;
		int response = -1;
				URL url = new URL(urlString); 
		        URLConnection conn = url.openConnection();
		         
		        if (!(conn instanceof HttpURLConnection))                     
		            throw new IOException("Not an HTTP connection");
		        
		        try{
		            HttpURLConnection httpConn = (HttpURLConnection) conn;
		            httpConn.setAllowUserInteraction(false);
		            httpConn.setInstanceFollowRedirects(true);
		            httpConn.setRequestMethod("GET");
		            httpConn.connect(); 
		            response = httpConn.getResponseCode();                 
		            if (response == HttpURLConnection.HTTP_OK) {
		                in = httpConn.getInputStream();                                 
		            }                     
		        }
		        catch (Exception ex)
		        {
		            throw new IOException("Error connecting");            
		        }
		        return in;     
		    }
	
	
	
   public void clearCookies(){
	   // Clears the cookies the shared client has kept from earlier webGet calls.
	   httpClient.getCookieStore().clear();
   }
   public void abort() {
       try {
           // Cancels only the most recent request made by webGet, and does nothing before the
           // first call.
           if(httpGet != null) {
               System.out.println("Abort.");
               httpGet.abort();
           }
       } catch (Exception e) {
           System.out.println("Your App Name Here" + e);
       }
   }
}
