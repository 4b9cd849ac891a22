package com.selsadex.xtremum.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.WebViewActivity;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.Constants;
import com.selsadex.model.Hospital;
import com.selsadex.model.Member;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import us.zoom.sdk.MeetingServiceListener;

/**
 * Health Express: an instant video consult with a clinical expert, opened from the home tile.
 * Once the consent is ticked, an e-visit is scheduled now for the logged-in member at the hospital
 * nearest the stored location (Member.getHealthExpressMeetingId gives its meeting id). The video
 * call status of that hospital's account is then polled every HEALTH_EXP_CALL_STATUS_INTERVAL
 * seconds behind a waiting dialog (message HEALTH_EXP_CALL_MESSAGE); when the status names the
 * meeting, the meeting screen opens. Leaving the screen or cancelling the dialog stops the polling.
 */
public class HealthExpressFragment extends BaseFragment {

	private static final String logTag = HealthExpressFragment.class.getSimpleName();

	private CheckBox consentCheck;
	private ProgressDialog waitingDialog;
	private Member member;
	private Hospital hospital;
	private String meetingId;
	private long pollInterval;
	private int callAttempt;
	private final Handler pollHandler = new Handler();

	private final Runnable pollRunnable = new Runnable() {
		@Override
		public void run() {
			member.getMeetingStatus(appContext, String.valueOf(hospital.getAccount_id()), listenerFor(callAttempt));
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_health_express, container, false);
		consentCheck = (CheckBox) rootView.findViewById(R.id.chkConsent);
		TextView consentText = (TextView) rootView.findViewById(R.id.txtConsent);
		consentText.setPaintFlags(consentText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		consentText.setOnClickListener(this);
		rootView.findViewById(R.id.imgLeft).setOnClickListener(this);
		rootView.findViewById(R.id.btnStartVideoCall).setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imgLeft:
			getActivity().onBackPressed();
			break;
		case R.id.txtConsent:
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("action", "LoadHealthExpressConsent");
			intent.putExtra("title", getString(R.string.health_express));
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		case R.id.btnStartVideoCall:
			startHealthExpress();
			break;
		default:
			break;
		}
	}

	private void startHealthExpress() {
		if (!consentCheck.isChecked()) {
			DeviceUtilities.showToastWithMessage(appContext, getString(R.string.please_select_consent));
			return;
		}
		if (!DeviceUtilities.isNetworkAvailable(appContext)) {
			DeviceUtilities.showToastWithMessage(appContext, getString(R.string.NoInternetConnection));
			return;
		}
		CoreSystemContext coreSystemContext = (CoreSystemContext) appContext;
		member = coreSystemContext.getFamilyMemberList().getLoggedInMember();
		ArrayList<Hospital> hospitals = coreSystemContext.getHospitalList();
		if (member == null || hospitals.isEmpty()) {
			DeviceUtilities.showToastWithMessage(appContext, getString(R.string.error_please_try_again));
			return;
		}
		// Nearest first when a position is stored, else the stored city's hospitals first.
		hospital = hospitals.get(0);

		String interval = new AccountConfiguration().getAccountConfigurationValueByCode(Constants.healthExpCallStatusIntervalKey);
		pollInterval = (TextUtils.isEmpty(interval) ? 10 : Long.parseLong(interval.trim())) * 1000;
		String message = new AccountConfiguration().getAccountConfigurationValueByCode(Constants.healthExpCallMessageKey);

		waitingDialog = new ProgressDialog(getActivity());
		waitingDialog.setMessage(TextUtils.isEmpty(message) ? getString(R.string.health_express_waiting) : message);
		waitingDialog.setIndeterminate(true);
		waitingDialog.setCancelable(true);
		waitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				stopWaiting();
			}
		});
		waitingDialog.show();

		meetingId = null;
		callAttempt++;
		member.getHealthExpressMeetingId(appContext, hospital.getAccountCode(), hospital.getLocation_id(), listenerFor(callAttempt));
	}

	/**
	 * Passes a reply on to responseListener only while the attempt that sent the request is current.
	 */
	private XtrAPIRequestHandler.XtrAPIResponseListener listenerFor(final int attempt) {
		return new XtrAPIRequestHandler.XtrAPIResponseListener() {
			@Override
			public void onResponse(final String response, final String tag) {
				pollHandler.post(new Runnable() {
					@Override
					public void run() {
						if (attempt == callAttempt)
							responseListener.onResponse(response, tag);
					}
				});
			}

			@Override
			public void onError(final VolleyError error) {
				pollHandler.post(new Runnable() {
					@Override
					public void run() {
						if (attempt == callAttempt)
							responseListener.onError(error);
					}
				});
			}
		};
	}

	/**
	 * Serves the schedule call (while meetingId is null) and then the status polls. Replies come on
	 * a worker thread, so they are handled on the main thread.
	 */
	private final XtrAPIRequestHandler.XtrAPIResponseListener responseListener = new XtrAPIRequestHandler.XtrAPIResponseListener() {
		@Override
		public void onResponse(final String response, String tag) {
			pollHandler.post(new Runnable() {
				@Override
				public void run() {
					onReply(response);
				}
			});
		}

		@Override
		public void onError(final VolleyError error) {
			pollHandler.post(new Runnable() {
				@Override
				public void run() {
					if (waitingDialog != null) {
						stopWaiting();
						DeviceUtilities.showToastWithMessage(appContext, XtrErrorHelper.getMessage(error, appContext));
					}
				}
			});
		}
	};

	/**
	 * The schedule reply carries the meetingId. A status reply is taken as ready once it names that
	 * meeting; otherwise the poll repeats.
	 */
	private void onReply(String response) {
		if (waitingDialog == null)
			return;
		if (meetingId == null) {
			try {
				JSONObject json = new JSONObject(response);
				if (json.has("meetingId") && !TextUtils.isEmpty(json.getString("meetingId")))
					meetingId = json.getString("meetingId");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PrxLogger.i(logTag, "HEALTH EXPRESS, meetingId = " + meetingId);
			if (meetingId == null) {
				stopWaiting();
				DeviceUtilities.showToastWithMessage(appContext, getString(R.string.error_please_try_again));
			} else {
				pollRunnable.run();
			}
		} else {
			PrxLogger.i(logTag, "HEALTH EXPRESS, video call status = " + response);
			if (response != null && response.contains(meetingId)) {
				stopWaiting();
				DeviceUtilities.checkAndIntializeZoom(getActivity(), new MeetingServiceListener() {
					@Override
					public void onMeetingEvent(int meetingEvent, int errorCode, int internalErrorCode) {
						PrxLogger.i(logTag, "ZOOM, onMeetingEvent, meetingEvent = " + meetingEvent + ", errorCode = " + errorCode);
					}
				}, meetingId, member.getFname());
			} else {
				pollHandler.postDelayed(pollRunnable, pollInterval);
			}
		}
	}

	/**
	 * Closes the waiting dialog and drops any pending poll or reply; a null dialog means nothing waits.
	 */
	private void stopWaiting() {
		pollHandler.removeCallbacksAndMessages(null);
		if (waitingDialog != null) {
			waitingDialog.dismiss();
			waitingDialog = null;
		}
	}

	@Override
	public void onStop() {
		stopWaiting();
		super.onStop();
	}
}
