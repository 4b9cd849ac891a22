/*
 * Checks for a newer app version in two ways. One sends the enterprise code and installed version
 * name to the app_update_details endpoint through the request handler. The other scrapes a Play
 * Store details page. AsyncCheckPlayStoreUpdate downloads that page off the main thread via
 * downloadPage and hands the raw HTML to the held activity through ActionFinishCallback.
 * checkPlayStoreUpdate compares the version found in such HTML with the installed version name
 * from the package manager.
 */
package com.selsadex.controller;

import android.app.Activity;
import android.os.AsyncTask;

import com.selsadex.PrxLogger;
import com.selsadex.model.Constants;
import com.selsadex.utils.DeviceUtilities;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class XtrCheckApplicationUpdate {
	
	private Activity activity;
	private final String forceUpdateTag = "getForceUpdate";
	public XtrCheckApplicationUpdate(Activity activity){
		this.activity = activity;
	}
	
	public void checkAPIUpdate(XtrAPIRequestHandler.XtrAPIResponseListener responseListener){
		String param = "enterpriseCode=" + Constants.blankBm + "&clientVersionId=" + DeviceUtilities.getAppVersionName(activity);
		XtrAPIRequestHandler requestHandler = new XtrAPIRequestHandler();
		
		requestHandler.GET(activity.getApplicationContext(), null, null, "app_update_details", param, responseListener);		
	}
	
	public Boolean checkPlayStoreUpdate(String packageName, String content){
		Boolean isUpdate = false;
		
		
		try{
			PrxLogger.d("URl", "https://play.google.com/store/apps/details?id="+packageName);
		
		// The pattern takes the text between a softwareVersion"> marker and the next "</d", and
		// the substring keeps what lies between the first '>' and the first '<' of the match; for
		// example softwareVersion">1.2.3 </d yields "1.2.3 ", which is trimmed before comparing.
		Pattern p = Pattern.compile("softwareVersion\">[^<]*</d");  
		Matcher m = p.matcher(content);
		// If nothing matches, group(0) throws IllegalStateException, which the catch turns into
		// false, as it does any package lookup failure.
		m.find();  
		String versionAvailble = m.group(0).substring(m.group(0).indexOf(">")+1, m.group(0).indexOf("<"));
		PrxLogger.d("VersionAvailble", versionAvailble);
		String versionActual = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		PrxLogger.d("VersionActual", versionActual);
		// Any difference counts as an update, including a store version lower than the installed
		// one; only the store value is trimmed.
		if(!(versionAvailble.trim().equals(versionActual))){
			isUpdate = true;
		}
		
		}
		catch(Exception e){
			isUpdate = false;
		}
		
		return isUpdate;
	}
	
	static String downloadPage(String httpURL) {
		  // On any failure the error is logged and whatever was read before it is returned,
		  // possibly an empty string, so a failed download looks like a short or empty page.
		  String content = "";
		  BufferedReader br = null;

		  try {
		   URL url = new URL(httpURL);
		   URLConnection urlConnection = url.openConnection();
		   urlConnection
		     .setRequestProperty("User-Agent",
		       "Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0; H010818)");

		   br = new BufferedReader(new InputStreamReader(
		     urlConnection.getInputStream()));

		   String line;
		   while ((line = br.readLine()) != null) {
		    // Lines are joined without separators, so the version pattern runs over one continuous
		    // string.
		    content += line;
		   }
		  } catch (Exception e) {
			  PrxLogger.e("TAG", "Error in checking = " + e.getMessage());
		  } finally {
			  if (br != null) {
				  try {
					  br.close();
				  } catch (Exception ignored) {
				  }
			  }
		  }

		  return content;

		 }
	
	public class AsyncCheckPlayStoreUpdate extends AsyncTask<String, Void, String> {
		 
		 private ActionFinishCallback callback;
	       
	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            // The activity is cast when the task starts, so an activity that does not
	            // implement ActionFinishCallback fails here with ClassCastException before any
	            // download.
	            callback = (ActionFinishCallback) activity;
	        }
	 
	        @Override
	        protected String doInBackground(String... params) {
	            // params[0] is the package name passed to execute.
	            String content = downloadPage("https://play.google.com/store/apps/details?id="+params[0]);
	        	return content;	
	        }
	 
	        @Override
	        protected void onPostExecute(String result) {
	        	callback.onActionFinish(result);	        	       	            
	        }
	    }
	

}
