package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.helpshift.Helpshift;
import com.selsadex.BaseFragment;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.R;

import java.util.HashMap;
import java.util.Map;

/**
 * This class provides the FAQ(Frequently Asked Questions) and the Call us facility to the user. 
 * Call us facility dials the call center number.
 * 
 */
public class HelpFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Stores the number to dial.
	 */
	private String callCenterNumber;
	/**
	 * The activity of this class
	 */
	private Activity activity;
	/**
	 * The context of this class
	 */
	private Context context;
	/**
	 * Shows the header text on the screen.
	 */
	private TextView headerText;
	/**
	 * Left image button that goes back to the previous screen.
	 */
	private ImageButton leftButton;
	/**
	 * Shows the FAQ-s and provides the Call us facility.
	 */
	private LinearLayout faqLayout,callUsLayout;
	/**
	 * Initiates call to the Call center number.
	 */
	private ImageButton callButton;

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.fragment_help, container, false);
		faqLayout = (LinearLayout) view.findViewById(R.id.lnrFAQ);
		callUsLayout = (LinearLayout) view.findViewById(R.id.lnrCallUs);
		headerText = (TextView) view.findViewById(R.id.txtHeader);
		leftButton = (ImageButton) view.findViewById(R.id.imgLeft);
		leftButton.setVisibility(View.VISIBLE);
		callButton = (ImageButton) view.findViewById(R.id.imgCall);
		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		context = activity.getApplicationContext();
		// All four views share this fragment's onClick and are told apart by view id.
		callButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		faqLayout.setOnClickListener(this);
		callUsLayout.setOnClickListener(this);
		headerText.setText(getString(R.string.screen_header_help));
		
		// If the configuration or its value is missing, callCenterNumber stays null and is still
		// handed to dialCall.
		AccountConfiguration accountConfiguration = new AccountConfiguration()
		.getAccountConfigurationByCodeAndAccountCode(
				"ACCOUNT_CALL_CENTER_NUMBER", "");
		if(accountConfiguration != null && accountConfiguration.getValue() != null)
		{
		 callCenterNumber = accountConfiguration
				.getValue();	
		}
		
	}

	@Override
	public void onClick(final View v) {
		int id = v.getId();
	switch (id) {
		case R.id.lnrFAQ:
			Map<String, Object> config = new HashMap<String, Object>();
			// Contact-us is turned off, so users get no contact option from the FAQ screen itself.
			config.put("enableContactUs",
					Helpshift.ENABLE_CONTACT_US.NEVER);
			// Show the Helpshift FAQs without the contact-us option
				Helpshift.showFAQs(activity, config);
			
			break;
		// The Call us row and the call icon both dial the same number.
		case R.id.lnrCallUs:
		case R.id.imgCall:
			// Initiates call.
			DeviceUtilities.dialCall(activity, callCenterNumber);
			break;
		case R.id.imgLeft:
			// Handles the click of image button on the left side top corner of
			// this screen and goes back.
			getActivity().onBackPressed();

		default:
			break;
		}
	}

}
