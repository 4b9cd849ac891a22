/*
 * Shows the page or image at the "imageURL" extra in a full-screen WebView, with overview zoom, a
 * wide viewport and built-in zoom controls. Load errors are only logged. Back closes the activity.
 */
package com.selsadex.xtremum;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.selsadex.PrxLogger;

public class LoadView extends Activity {
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.load_view);
		
		WebView webView = (WebView)findViewById(R.id.webView1);
		
		Intent someIntent = getIntent();
		
		if(someIntent != null) {
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setBuiltInZoomControls(true);
			// These settings stop pages loaded from file URLs from reading other files or content
			// from other origins.
			webView.getSettings().setAllowFileAccessFromFileURLs(false);
			webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
			
			PrxLogger.i("", "URL for image:----"+someIntent.getStringExtra("imageURL"));
			
			someIntent.getStringExtra("action");
			
			webView.loadUrl(someIntent.getStringExtra("imageURL"));
		}
		
		webView.getSettings().setJavaScriptEnabled(true );
		
		// Only the error callback is overridden: it logs the code and then leaves the default
		// handling in place.
		webView.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				PrxLogger.i("WEB_VIEW_TEST", "error code:"+errorCode);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the screen instead of moving back through the WebView's history.
		finish();
	}
}
