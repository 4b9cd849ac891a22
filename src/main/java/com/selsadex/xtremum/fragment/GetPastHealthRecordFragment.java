/*
 * Runs the screen where the user picks a family member and a hospital, types a record number and
 * sends a request to import that member's past health records. After the activity is created it
 * waits half a second, shows a progress dialog and asks the server for per-hospital number
 * prefixes. PastHealthRecordResponseListener stores them in hospitalMrnByAccountId and then builds
 * the hospital list. Choosing a hospital shows its prefix and caps the input length; Send pads the
 * number into fullMrn and calls getPastHealthRecords. On success, a member whose relation is empty
 * or "Self" goes on to SetOTPActivity and any other member gets a toast, while error "1743" offers
 * to email the helpline.
 */
package com.selsadex.xtremum.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.appsflyer.AppsFlyerLib;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrDialogFragment;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.Constants;
import com.selsadex.model.HelpSystem;
import com.selsadex.model.HospitalMRN;
import com.selsadex.observer.XtrListObserver;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.SetOTPActivity;

import java.util.HashMap;
import java.util.Map;

public class GetPastHealthRecordFragment extends MemberAndHospitalSelectionFragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, XtrListObserver
{

	/**
	 * Holds only the digits after the prefix; its length filter is replaced each time a hospital
	 * with a known rule is chosen.
	 */
	private EditText mrnEditText;
	/**
	 * Prefix plus zero-padded digits, built only by autoFillDigits; onClick treats null as a
	 * refusal, and a hospital change resets it to an empty string.
	 */
	private String fullMrn;
	private TextView prefixView;
	/**
	 * Rule for the hospital currently chosen, or null when the map has no entry for its account
	 * id; autoFillDigits builds nothing while it is null.
	 */
	public HospitalMRN selectedHospitalMrn;
	/**
	 * Keyed by hospital account id and filled by PastHealthRecordResponseListener; while it is
	 * empty, hospital selection leaves the prefix view and input filter as they were.
	 */
	public HashMap<Long, HospitalMRN> hospitalMrnByAccountId;
	/**
	 * Cleared and refilled on every member selection, so rows never pile up across selections.
	 */
	private LinearLayout helpContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View view = inflater.inflate(R.layout.fragment_get_past_health_records, container, false);

		mrnEditText = (EditText) view.findViewById(R.id.edtMRN);

		// These view fields are not declared in this class; they are assigned here so the
		// inherited selection logic and the handlers below can use them.
		submitButton = (Button) view.findViewById(R.id.btnRight);
		titleText = (TextView) view.findViewById(R.id.txtHeader);
		memberContainer = (RelativeLayout) view.findViewById(R.id.rltFamilyMember);
		hospitalContainer = (RelativeLayout) view.findViewById(R.id.rltHospitalLocation);
		backButton = (ImageButton) view.findViewById(R.id.imgLeft);

		// Both spinners share the id R.id.spinner and are told apart only because each lookup is
		// scoped to its own container; the labels work the same way.
		memberSpinner = (Spinner) memberContainer.findViewById(R.id.spinner);
		hospitalSpinner = (Spinner) hospitalContainer.findViewById(R.id.spinner);
		memberLabel = (TextView) memberContainer.findViewById(R.id.txtLeft);
		hospitalLabel = (TextView) hospitalContainer.findViewById(R.id.txtLeft);

		memberSpinner.setVisibility(View.VISIBLE);
		hospitalSpinner.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);

		helpContainer = (LinearLayout) view.findViewById(R.id.lnrHelp);
		progressBar = (ProgressBar) view.findViewById(R.id.pbLoading);

		View lnrHelpView = view.findViewById(R.id.lnrHelpView);
		setHelpCards(lnrHelpView, Constants.gphrScope);

		prefixView = (TextView) view.findViewById(R.id.txtSelectPrefix);

		return view;
	}

	@Override
	public void onStart()
	{

		super.onStart();

	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Created before the delayed request is posted, so the listener always has a map to write
		// into when the response arrives.
		hospitalMrnByAccountId = new HashMap<Long, HospitalMRN>();

		// The Handler is bound to the calling thread's looper, so the runnable runs on the main
		// thread 500 ms after this method returns, when it is safe to show the dialog.
		Handler h = new Handler();
		Runnable r = new Runnable() {

			@Override
			public void run()
			{

				ProgressDialog progressDialog = new ProgressDialog(activity);
				progressDialog.setTitle("Please wait ...");
				progressDialog.setMessage("Loading details ...");
				progressDialog.setIndeterminate(true);
				// The back key does not close the dialog; PastHealthRecordResponseListener
				// dismisses it on both success and error.
				progressDialog.setCancelable(false);
				progressDialog.setCanceledOnTouchOutside(true);
				progressDialog.show();

				XtrAPIRequestHandler apiRequestHandler = new XtrAPIRequestHandler();
				apiRequestHandler.setPriority(Request.Priority.IMMEDIATE);
				// The reply is handed to PastHealthRecordResponseListener, which parses it into
				// HospitalMRN entries and then calls initHospitalAdapter.
				apiRequestHandler.GET(appContext, "enterprise", Constants.blankBm, "mrn_prefix",
						"identifierType=MRN", new PastHealthRecordResponseListener(
								GetPastHealthRecordFragment.this, progressDialog));
			}

		};

		h.postDelayed(r, 500);

		submitButton.setVisibility(View.VISIBLE);
		submitButton.setText(getString(R.string.Send));
		titleText.setText(getString(R.string.GetPastDataScreenTitle));

		memberLabel.setText(getString(R.string.FamilyMember));
		hospitalLabel.setText(getString(R.string.HospitalLocation));
		submitButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{

		super.onSaveInstanceState(outState);
	}

	/**
	 * "Yes" opens the system location settings through the passed activity; "No" only closes the
	 * dialog.
	 */
	public void showConfirmationDialog(FragmentManager fragmentManager, final Activity activity)
	{
		XtrDialogFragment xtrDialogFragment = new XtrDialogFragment();
		xtrDialogFragment.setMessage(getString(R.string.NoLocationService));
		xtrDialogFragment.setPositiveButtonLabel(getString(R.string.Yes));
		xtrDialogFragment.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				activity.startActivity(intent);
			}
		});
		xtrDialogFragment.setNegativeButtonLabel(getString(R.string.No));
		xtrDialogFragment.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		xtrDialogFragment.show(fragmentManager, "LocationService");
	}

	/**
	 * The positive button fills the mail template with four values in this order: member name,
	 * hospital name, the entered digits and the member's phone. By then autoFillDigits has already
	 * rewritten the digits to their padded form. The recipient comes from the PATIENT_APP_HELPLINE
	 * configuration, or is an empty string when that value is missing.
	 */
	public void showMobileNumberNotMatchDialog(FragmentManager fragmentManager, final Activity activity) {
		XtrDialogFragment xtrDialogFragment = new XtrDialogFragment();
		xtrDialogFragment.setTitle(getString(R.string.MobileNumberMismatchTitle));
		xtrDialogFragment.setMessage(getString(R.string.MobileNumberMismatchMsg));
		xtrDialogFragment.setPositiveButtonLabel(getString(R.string.MobileNumberMismatchPosLabel));
		xtrDialogFragment.setPositiveButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();

				Spanned spanned = Html
						.fromHtml(String.format(
								getString(R.string.MobileNumberMismatchMailTemplate),
								selectedMember.getFirstAndLastName(),
								selectedHospital.getHospitalName(),
								mrnEditText.getText().toString(),
								selectedMember.getCellPhoneNo()));

				AccountConfiguration accountConfiguration = new AccountConfiguration()
						.getAccountConfigurationByCodeAndAccountCode("PATIENT_APP_HELPLINE", "");
				String toEmail = "";
				if (accountConfiguration != null && accountConfiguration.getValue() != null)
					toEmail = accountConfiguration.getValue();
				DeviceUtilities.sendEmail(activity,
						getString(R.string.MobileNumberMismatchMailSubject),
						spanned,
						toEmail);
			}
		});
		xtrDialogFragment.setNegativeButtonLabel(getString(R.string.MobileNumberMismatchNegLabel));
		xtrDialogFragment.setNegativeButtonClickListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		xtrDialogFragment.show(fragmentManager, "MobileNotMatch");
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.imgLeft:
				getActivity().onBackPressed();
				break;

			case R.id.btnRight:

				// Without a network nothing is validated or sent; only a toast is shown.
				if (DeviceUtilities.isNetworkAvailable(appContext))
				{
					String mrnNo = mrnEditText.getText().toString();
					if (mrnNo.length() > 0)
					{
						// Must run before the request, because fullMrn is built here from the
						// prefix and the entered digits. A number it refuses sends nothing.
						fullMrn = null;
						autoFillDigits();
						if (fullMrn == null)
							break;
						// Hiding Send while the request is pending stops a second submission; both
						// callbacks below show it again.
						progressBar.setVisibility(View.VISIBLE);
						submitButton.setVisibility(View.GONE);
						selectedMember.getPastHealthRecords(appContext, fullMrn,
								selectedHospital.getAccountCode(),
								selectedHospital.getEnterprise_code(),
								new XtrAPIRequestHandler.XtrAPIResponseListener() {

									@Override
									public void onResponse(final String response,
											String requestURL)
									{

										// A null activity means the fragment has been detached, so
										// the reply is dropped without touching views.
										if (getActivity() == null)
											return;

										getActivity().runOnUiThread(new Runnable() {

											@Override
											public void run()
											{

												PrxLogger.i("TAG", "RESPONSE = " + response);
												progressBar.setVisibility(View.GONE);
												submitButton.setVisibility(View.VISIBLE);
												// The analytics event records fullMrn as the
												// hospital id, so it carries the prefix and the
												// padding.
												Map<String, Object> eventValue = new HashMap<String, Object>();
												eventValue.put(
														"Patient Name",
														selectedMember.getFirstAndLastName());
												eventValue.put("Hospital Id", fullMrn);
												eventValue.put(
														"Hospital Name",
														selectedHospital.getHospitalName()
																+ " "
																+ selectedHospital
																		.getHospitalLocationName());
												AppsFlyerLib.getInstance().trackEvent(
														getActivity(),
														"Import Past Data",
														eventValue);

												// A non-empty relation other than "Self" gets only a
												// confirmation toast; an empty relation or "Self"
												// goes on to OTP entry with the number, patient id
												// and hospital account code.
												if (!DeviceUtilities.isNullOrEmpty(selectedMember
														.getRelation())
														&& !selectedMember.getRelation().equals(
																"Self"))
												{
													showSuccessToast();

												} else
												{
													Intent setOTPIntent = new Intent(getActivity(),
															SetOTPActivity.class);
													setOTPIntent.putExtra("mrn", fullMrn);
													setOTPIntent.putExtra("phrPatientId",
															selectedMember.getPatientId());
													setOTPIntent.putExtra("doctorAccountCode",
															selectedHospital.getAccountCode());
													setOTPIntent.putExtra("stagingType",
															"IMPORT_REQ_SELF");
													startActivity(setOTPIntent);

												}

												// Runs after either branch, so this screen closes
												// once the request has been accepted.
												getActivity().onBackPressed();

											}
										});
									}

									@Override
									public void onError(final VolleyError error)
									{

										if (getActivity() == null)
											return;

										getActivity().runOnUiThread(new Runnable() {

											@Override
											public void run()
											{

												progressBar.setVisibility(View.GONE);
												submitButton.setVisibility(View.VISIBLE);
												String errorMesage = error.getMessage();
												if (!TextUtils.isEmpty(errorMesage) &&
														errorMesage.equals("1743")) { // server error: mobile number not match
													showMobileNumberNotMatchDialog(getChildFragmentManager(), activity);
												} else {
													// Any other error, including one with no message, is
													// turned into text by XtrErrorHelper.
													DeviceUtilities.showToastWithMessage(activity,
															XtrErrorHelper
																	.getMessage(error, appContext));
												}

											}
										});

									}
								});

					} else
					{
						DeviceUtilities.showToastWithMessage(activity,
								getString(R.string.please_enter_mrn_no));
					}
				} else
				{
					DeviceUtilities.showToast(appContext,
							getString(R.string.NoInternetConnection));
				}
				break;
		}
	}

	public void showSuccessToast()
	{
		DeviceUtilities.showToastWithMessage(activity, getString(R.string.RequestSent));
	}

	/**
	 * Example: total digits 10 and prefix "AB" leave 8 digits, so entry "1234" is formatted with
	 * "%08d". That gives fullMrn "AB00001234" and rewrites the field to "00001234". An entry
	 * longer than 8 digits, or empty, only shows a toast.
	 */
	public void autoFillDigits()
	{
		// Without a rule for the hospital no number is built, so fullMrn stays null and onClick
		// sends nothing.
		if (selectedHospitalMrn != null)
		{

			try
			{
				long autoMaxdigits = selectedHospitalMrn.getTotalDigits()
						- prefixView.getText().length();
				if (mrnEditText.getText().toString().length() > 0
						&& (mrnEditText.getText().toString().length() <= autoMaxdigits))
				{
					// Zero-pad the entered number to the digits left after the prefix
					fullMrn = prefixView.getText().toString()
							+ String.format("%0" + autoMaxdigits + "d",
									Long.parseLong(mrnEditText.getText().toString()));
					mrnEditText.setText(String.format("%0" + autoMaxdigits + "d",
							Long.parseLong(mrnEditText.getText().toString())));

				} else
				{
					DeviceUtilities.showToastWithMessage(activity,
							getString(R.string.please_enter_valid_mrn_no));
				}
			} catch (NumberFormatException e)
			{

				e.printStackTrace();
			}
		} else
		{
			DeviceUtilities.showToastWithMessage(activity,
					getString(R.string.please_check_internet));
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{

		// Each selection event is passed to the superclass before this class's extra work, so the
		// selected member or hospital is already updated when it is read below.
		if (parent == memberSpinner)
		{
			super.onItemSelected(parent, view, position, id);
			helpContainer.removeAllViews();
			LayoutInflater layoutInflater = LayoutInflater.from(activity.getApplicationContext());
			for (HelpSystem helpSystem : helpSystems)
			{
				View helpRowView = layoutInflater.inflate(R.layout.include_layout_row_help_system, null,
						false);
				XtrTextView txtquestion = (XtrTextView) helpRowView.findViewById(R.id.txtquestion);
				XtrTextView txtAns = (XtrTextView) helpRowView.findViewById(R.id.txtAnsw);
				// "??" in the answer text is a placeholder for the member's name
				String updatedAnswer = helpSystem.getAnswer().replace("??",
						selectedMember.getFirstAndLastName());
				txtquestion.setText(helpSystem.getQuestion());
				txtAns.setText(updatedAnswer);
				helpContainer.addView(helpRowView);
			}
		}
		else if (parent == hospitalSpinner)
		{
			super.onItemSelected(parent, view, position, id);
			// The entry and fullMrn are cleared so that a number typed for the previous hospital
			// is never sent to the new one.
			mrnEditText.setText("");
			fullMrn = "";

			if (hospitalMrnByAccountId.size() > 0)
			{
				// The "Select" placeholder entry, or a hospital with no location name, hides the
				// prefix without touching selectedHospitalMrn.
				if (selectedHospital.getHospitalLocationName() != null && !selectedHospital.getHospitalLocationName().
						equalsIgnoreCase("Select")) {
					selectedHospitalMrn = hospitalMrnByAccountId.get(selectedHospital.getAccount_id());
					if (selectedHospitalMrn != null) {
						prefixView.setText(selectedHospitalMrn.getIdentifierPrefix());
						prefixView.setVisibility(View.VISIBLE);
						// With total digits 10 and prefix "AB" the filter allows 8 characters, the
						// same limit autoFillDigits checks. Setting the array replaces any earlier
						// filters on the field.
						int allowedDigits = selectedHospitalMrn.getTotalDigits() - prefixView.getText().length();
						InputFilter filterArray[] = new InputFilter[1];
						filterArray[0] = new InputFilter.LengthFilter(allowedDigits);
						mrnEditText.setFilters(filterArray);
					} else {
						// The prefix is hidden, and selectedHospitalMrn is now null, so
						// autoFillDigits will refuse the number.
						prefixView.setVisibility(View.GONE);
					}
				}
				else {
					prefixView.setVisibility(View.GONE);
				}
			}
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}

}
