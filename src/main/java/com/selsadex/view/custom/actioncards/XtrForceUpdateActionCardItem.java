/*
 * Shows an update card with a button that opens this app's store listing and a footer that opens
 * the feature list page in WebViewActivity. The footer only does this when the application context
 * returns a feature list URL. getView inflates or reuses the layout, attaches both listeners on
 * every call, then defers to the superclass getView.
 */
package com.selsadex.view.custom.actioncards;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.WebViewActivity;
import com.selsadex.view.custom.XtrTextView;

public class XtrForceUpdateActionCardItem extends XtrActionCardItem
{

	private static final String classTag = XtrForceUpdateActionCardItem.class.getSimpleName();

	private Activity activity;

	public XtrForceUpdateActionCardItem(Activity activity)
	{
		this.activity = activity;
		this.cardType = ACTION_CARD_TYPE.UPDATES;
	}

	@Override
	public void onActionCardDismiss(View dismissView, View listView,
			int position)
	{
	}

	

	@Override
	public String getWhyWeAskMessage()
	{
		return null;
	}

	@Override
	public void handleDoneClick(View listView, View cardView, int position)
	{
	
		
	}
	
	@Override
	public String getWhyWeAskTitle()
	{
		return null;
	}

	@Override
	public View getView(LayoutInflater inflater, final Activity activity, View convertView, ViewGroup parent, final int position, int viewType)
	{
		PrxLogger.i(classTag, "POSITION , viewType = " + viewType);
		PrxLogger.i(classTag, "POSITION , convertView = " + convertView);
		PrxLogger.i(classTag, "POSITION , POSITION = " + position);
		
		// Reuse the recycled view only when it was built for FORCE_UPDATE; otherwise the
		// card_force_update layout is inflated so the id lookups below find their views.
		if(convertView == null || viewType != VIEW_TYPE.FORCE_UPDATE.ordinal())
		{
			//No View was given, inflate one
			convertView = inflater.inflate(R.layout.card_force_update, null);
			cardView = convertView;
		}
		else
		{
			cardView = convertView;
		}
		
		// The update button is looked up by the btnResend id inside card_force_update; its click
		// goes to redirectToPlayStore.
		Button button = (Button) cardView.findViewById(R.id.btnResend);
		cardView.findViewById(R.id.pbSending);
		final XtrTextView footerText = (XtrTextView) cardView.findViewById(R.id.txtFooter);
		
		footerText.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				
				// When no feature list URL is set, tapping the footer does nothing.
				if(((CoreSystemContext)activity.getApplicationContext()).getFeatureListUrl() != null)
				{
					Intent intent = new Intent(XtrForceUpdateActionCardItem.this.activity, WebViewActivity.class);
					intent.putExtra("action", "LoadWhatsNew");
					intent.putExtra("title", "What's New?");
					intent.putExtra("url", ((CoreSystemContext)activity.getApplicationContext()).getFeatureListUrl());
					// With FLAG_ACTIVITY_CLEAR_TOP, an existing WebViewActivity in the task is
					// brought forward and the activities above it are closed.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					XtrForceUpdateActionCardItem.this.activity.startActivity(intent);
				}
			}
		});

		
		button.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				
				redirectToPlayStore();
			
					
			}
		});
		
		return super.getView(inflater, activity, convertView, parent, position, viewType);
	}
	
	
	// Open the market page to update the App.
	
	public void redirectToPlayStore()
	{
		 // The listing is keyed by this app's package name. A package com.selsadex gives
		 // ...details?id=com.selsadex.
		 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName()));
		 // ACTION_VIEW on an https link lets the system pick the app that handles it, such as the
		 // store app or a browser.
		 activity.startActivity(intent);
	}
	
	
}
