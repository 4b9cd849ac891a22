/*
 * Builds a mandatory action card for email verification whose resend button posts an ACT_EMAIL
 * staging request to the "patient" resource and shows the request's progress inside the card.
 * getView reuses or inflates the layout, wires the button, then hands the view to the superclass
 * getView. A click hides the button, shows the spinner and swaps the footer text. The response
 * listener restores the button and reports success, while the error listener restores the earlier
 * footer text and shows the error message as a toast.
 */
package com.selsadex.view.custom.actioncards;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.selsadex.PrxLogger;
import com.selsadex.R;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.Constants;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrTextView;

public class XtrEmailActionCardItem extends XtrActionCardItem
{
	private static final String classTag = XtrEmailActionCardItem.class.getSimpleName();
	private final String otpAction = "regenerateOtp";
	Activity activity;
	private SharedPreferenceManager prefManager;

	public XtrEmailActionCardItem(Activity activity, long id)
	{
		this.activity = activity;
		this.appContext = activity.getApplicationContext();
		this.dataAccessId = id;
		this.cardType = ACTION_CARD_TYPE.MANDATORY;
		this.prefManager = SharedPreferenceManager.getPreferenceManagerInstance(this.appContext);
		
	}

	@Override
	public void onActionCardDismiss(View dismissView, View listView,
			int position)
	{
	}

	@Override
	protected String getAPIAction()
	{
		return "regenerate_otp";
	}

	 @Override
		public View getView(final LayoutInflater inflater, final Activity activity, View view, final ViewGroup parent, final int position, int viewType)
		{
		 	// cardView starts as the recycled view and is replaced only when a fresh layout has to
		 	// be inflated below.
		 	this.cardView = view;
		 	PrxLogger.i("TAG", "POSITION , viewType = " + viewType );
		 	PrxLogger.i("TAG", "POSITION , convertView = " + view );
		 
		 	
		 	// A recycled view is reused only when its view type is EMAIL; a view of any other type
		 	// holds other children, and the findViewById calls below would not find the button,
		 	// spinner and footer.
		 	if(view == null || viewType != VIEW_TYPE.EMAIL.ordinal())
		 	{
				//No View was given, inflate one
		 		this.cardView = inflater.inflate(R.layout.card_email_verification, null);
			}
	
			final Button resendButton = (Button) cardView.findViewById(R.id.btnResend);
			final ProgressBar progressBar = (ProgressBar) cardView.findViewById(R.id.pbSending);
			final XtrTextView footerText = (XtrTextView) cardView.findViewById(R.id.txtFooter);
			
			resendButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						resendButton.setVisibility(View.INVISIBLE);
						progressBar.setVisibility(View.VISIBLE);
						// Captured before the footer is overwritten so that the error path can put
						// back exactly the text that was showing before the click.
						final CharSequence previousFooter = footerText.getText();
						footerText.setText("Sending verification link...");
											
						String apiParams = "stagingType=ACT_EMAIL&enterpriseCode=" + Constants.enterpriseCode;
						// Every view change inside the listener is posted with runOnUiThread, and
						// only while the activity reference is set.
						POST(appContext, null, "patient", null, null, apiParams, new XtrAPIRequestHandler.XtrAPIResponseListener()
						{
							@Override
							public void onResponse(String response, String responseType)
							{
								if(XtrEmailActionCardItem.this.activity != null)
								{
									XtrEmailActionCardItem.this.activity.runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											progressBar.setVisibility(View.GONE);
											resendButton.setVisibility(View.VISIBLE);
										}
									});							
								}
								
								if(XtrEmailActionCardItem.this.activity != null)
								{
									XtrEmailActionCardItem.this.activity.runOnUiThread(new Runnable()
									{										
										@Override
										public void run()
										{
											footerText.setText("Verification link sent");
										}
									});		
								}
							}
							
							@Override
							public void onError(VolleyError error)
							{
								if(XtrEmailActionCardItem.this.activity != null)
								{
									XtrEmailActionCardItem.this.activity.runOnUiThread(new Runnable()
									{
										@Override
										public void run()
										{
											progressBar.setVisibility(View.GONE);
											resendButton.setVisibility(View.VISIBLE);
											footerText.setText(previousFooter);
										}
									});		
								}
								
								// The toast uses the application context, so it does not depend on
								// the activity reference that guards the view updates above.
								if(appContext != null)
								{
									// Show the error message
									DeviceUtilities.showToast(appContext, XtrErrorHelper.getMessage(error, appContext));
								}
							}
						});
					}
					catch (Exception e)
					{
						
					}				
				}
			});	
			
			return super.getView(inflater, activity, view, parent, position, viewType);
		}

	@Override
	public String getWhyWeAskMessage()
	{
		return "";
	}
	
	@Override
	public void handleDoneClick(View listView, View cardView, int position)
	{
	}
	
	@Override
	public String getWhyWeAskTitle()
	{
		return "";
	}
	
	@Override 
	public boolean equals(Object o) 
	{ 
	    // Two email cards are equal when their dataAccessId values match, whatever their views
	    // hold.
	    return (o instanceof XtrEmailActionCardItem) 
	        && (getDataAccessId() == ((XtrEmailActionCardItem)o).getDataAccessId()); 
	}
	
	@Override
	public int hashCode()
	{
		// Matches equals by hashing only the id: an id of 5 gives 31 + 5 = 36.
		return (int) (31 + this.dataAccessId);
	}
}
