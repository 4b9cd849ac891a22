/*
 * Shows a payment page in a WebView and finishes the payment flow from the "status" query
 * parameter that later page loads carry. Constructor values are copied into the fragment arguments
 * by keepArguments and read back in onCreateView, so a fragment rebuilt by the system through the
 * no-argument constructor gets the same fields. onActivityCreated looks up the member and the
 * stored appointment, keeps the target fragment and request code, wires the back key and posts the
 * payment fields on a background thread, then loads the returned HTML. PayUWebClient.onPageStarted
 * branches first on whether the target request code is 136 and then on the status value.
 * paymentFor, set through setPaymentFor, decides which exit dialog and which failure handling
 * apply.
 */
package com.selsadex.xtremum.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrCustomViewDialog;
import com.selsadex.model.Account;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.Member;
import com.selsadex.model.Mlov;
import com.selsadex.model.PatientAppointment;
import com.selsadex.model.PatientAppointmentList;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrButton;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class XtrPayUMoney extends BaseFragment {

    /**
     * Created in onCreateView and used from the key listener, the web client and the background
     * callbacks, so those paths all need the view to exist.
     */
    WebView webView;
    ProgressBar progressBar;
    /**
     * Rebuilt from scratch on each buildQueryString call, which resets it to null first.
     */
    private String queryString;
    private HashMap<String, String> stringParams = new HashMap<>();
    /**
     * Taken in onActivityCreated; the Close button and the error path of the transaction-details
     * request report RESULT_OK to this fragment using targetRequestCode.
     */
    Fragment targetFragment;
    int targetRequestCode;
    /**
     * Starts as an empty string, which matches neither "Evisit" nor "Appointment", so with no
     * setPaymentFor call the back key just calls the activity's onBackPressed.
     */
    String paymentFor = "";
    /**
     * Zero means no appointment; onActivityCreated then skips the storage lookup, and appointment
     * stays null.
     */
    private long appointmentId;
    private PatientAppointment appointment;
    private PatientAppointmentList appointmentList;
    private long patientId;
    /**
     * Expected to hold a flat JSON object; buildQueryString turns each of its keys and values into
     * one form field of the POST body.
     */
    private String paymentJson;
    String transactionId;
    String patientMrn;
    /**
     * Only the six-argument constructor sets this; on a success status for other request codes it
     * is written into the stored appointment.
     */
    private String amount;
    Member member ;

    public XtrPayUMoney() {
    }

    /**
     * Used when an appointment is being paid; keepArguments runs last so the Bundle holds the
     * values that were just assigned.
     */
    public XtrPayUMoney(long patientId, long appointmentId, String transactionId, String paymentJson, String patientMrn, String amount) {
        this.appointmentId = appointmentId;
        this.patientId = patientId;
        this.paymentJson = paymentJson;
        this.transactionId = transactionId;
        this.patientMrn = patientMrn;
        this.amount = amount;
        keepArguments();
    }

    /**
     * Leaves appointmentId at 0 and amount null, so onActivityCreated does not look up an
     * appointment and the arguments hold a null amount.
     */
    public XtrPayUMoney(long patientId, String transactionId, String paymentJson, String patientMrn) {
        this.patientId = patientId;
        this.paymentJson = paymentJson;
        this.transactionId = transactionId;
        this.patientMrn = patientMrn;
        keepArguments();
    }

    /**
     * Keeps the values in the arguments, where a fragment that the system recreates through the
     * no-argument constructor reads them back.
     */
    private void keepArguments() {
        // A new Bundle replaces the earlier arguments in full on each call, so every field is
        // written again, not just the one that changed.
        Bundle arguments = new Bundle();
        arguments.putLong("patientId", patientId);
        arguments.putLong("appointmentId", appointmentId);
        arguments.putString("transactionId", transactionId);
        arguments.putString("paymentJson", paymentJson);
        arguments.putString("patientMrn", patientMrn);
        arguments.putString("amount", amount);
        arguments.putString("paymentFor", paymentFor);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // For a fragment built through a constructor these reads give back the same values; for
        // one rebuilt by the system they are the only source of the payment data.
        if (getArguments() != null) {
            patientId = getArguments().getLong("patientId");
            appointmentId = getArguments().getLong("appointmentId");
            transactionId = getArguments().getString("transactionId");
            paymentJson = getArguments().getString("paymentJson");
            patientMrn = getArguments().getString("patientMrn");
            amount = getArguments().getString("amount");
            paymentFor = getArguments().getString("paymentFor");
        }
        View rootView = inflater.inflate(R.layout.fragment_payumoney, container, false);
        webView = (WebView) rootView.findViewById(R.id.webViewPayU);
        // JavaScript and DOM storage are turned on so that the scripts and storage of the loaded
        // payment page can run inside this WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Every page load now passes through PayUWebClient, where the payment outcome is read from
        // the URL.
        webView.setWebViewClient(new PayUWebClient());
        progressBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The application context is cast to CoreSystemContext here and in showExitDialog, and it
        // is also used for toasts raised from background callbacks.
        context = getActivity().getApplicationContext();
        FamilyMemberList flist = ((CoreSystemContext)context).getFamilyMemberList();
        // member stays null when no family member list is stored; the dialog and navigation code
        // check it for null before using it.
        if (flist != null)
            member = flist.getFamilyMemberById(patientId);
        // The appointment is looked up only when an id was given; success handling for request
        // codes other than 136 writes the payment into this object.
        if (appointmentId != 0) {
            appointmentList = ((CoreSystemContext)context).getPatientAppointmentFromStorage(patientId);
            appointment = appointmentList.getAppointmentByAppointmentId(appointmentId);
        }
        // Taken once here; onPageStarted compares targetRequestCode with 136 to pick the
        // transaction-details branch.
        targetFragment = getTargetFragment();
        targetRequestCode = getTargetRequestCode();
        // The WebView must be focusable and focused so that this key listener receives the back
        // key.
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events act; all other events return false and are left to default
                // handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            // Back first walks through the WebView's own history and leaves the
                            // screen only when that history is empty.
                            if (webView.canGoBack()) {
                                webView.goBack();
                            } else {
                                if (getActivity() != null) {
                                    // For these two payment kinds the user confirms through
                                    // showExitDialog instead of leaving the screen straight away.
                                    if (paymentFor.equalsIgnoreCase("Evisit") || paymentFor.equalsIgnoreCase("Appointment"))
                                        showExitDialog();
                                    else {
                                        getActivity().onBackPressed();
                                    }
                                }
                            }
                            // Returning true consumes the back key, so nothing else handles that
                            // key-down.
                            return true;
                    }
                }
                return false;
            }
        });
        // Reads the "PAYU_URL" configuration entry with an empty account code. A missing entry or
        // value gives "", and then new URL("") in postData throws MalformedURLException, postData
        // returns "" and the failure toast is shown.
        AccountConfiguration accountConfiguration = new AccountConfiguration();
        accountConfiguration = accountConfiguration.getAccountConfigurationByCodeAndAccountCode("PAYU_URL", "");
        final String payUUrl = (accountConfiguration != null && accountConfiguration.getValue() != null) ? accountConfiguration.getValue() : "";
        // The POST runs off the main thread, since Android throws NetworkOnMainThreadException for
        // network I/O on the UI thread.
        Thread thread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        final String paymentPageHtml = postData(payUUrl);
                        // The activity is checked only after the request finishes, because the
                        // fragment may have been detached while postData ran.
                        final Activity act = getActivity();
                        if (act == null) {
                            return;
                        }
                        act.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An empty body, which postData returns for a non-200 code or a
                                // caught exception, shows the failure toast and leaves the WebView
                                // blank.
                                if (TextUtils.isEmpty(paymentPageHtml)) {
                                    DeviceUtilities.showToast(context, act.getString(R.string.PaymentFailedMsg));
                                    return;
                                }
                                // Passing the gateway URL as the base URL makes relative links and
                                // form actions in the returned HTML resolve against it.
                                webView.loadDataWithBaseURL(payUUrl, paymentPageHtml, "text/html", "UTF-8", null);
                            }
                        });
                    }
                }
        );
        thread.start();

    }

    /**
     * Joins key=value pairs with "&" in the order JSONObject.keys yields them; values are added
     * through their string form without encoding. For example, {"a":"1","b":2} gives "a=1&b=2". An
     * empty object leaves the result null, and invalid JSON is logged, leaving null or whatever
     * pairs were built before the error.
     */
    private String buildQueryString() {
        queryString = null;
        try {
            JSONObject o = new JSONObject(paymentJson);
            Iterator<String> keys = o.keys();
            while (keys.hasNext()) {
                String key = (String)keys.next();
                // The first pair gets no leading "&"; each later pair adds one.
                if (TextUtils.isEmpty(queryString)) {
                    queryString = key + "=" + o.get(key);
                }
                else {
                    queryString = queryString + "&" + key + "=" + o.get(key);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return queryString;
    }

    /**
     * Watches each page as it starts loading. Only URLs that carry a "status" query parameter end
     * the flow, and both shouldOverrideUrlLoading overloads keep all navigation inside this
     * WebView.
     */
    public class PayUWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            PrxLogger.i("TAG", "PAYU ,onPageStarted, url = " + url);
            // Null or empty URLs are ignored.
            if (url != null && url.length() > 0) {
                Uri uri = Uri.parse(url);
                // A null status marks an ordinary page inside the payment flow, so no outcome
                // handling runs for it.
                String status = uri.getQueryParameter("status");
                if (!TextUtils.isEmpty(uri.getQueryParameter("mihpayid"))) {
                    String payuUniqueId = uri.getQueryParameter("mihpayid");
                }
                // Logs every query parameter of the URL by name and value.
                for (String queryParameterName : uri.getQueryParameterNames()) {
                    PrxLogger.i("TAG", "PAYU ,onPageStarted, value of = " + queryParameterName + " = " + uri.getQueryParameter(queryParameterName));
                }
                if (status != null) {
                    // Request code 136 checks the transaction through a server call and shows a
                    // summary dialog; any other code records the payment on the stored appointment
                    // and goes to the booked-appointment screens.
                    if (targetRequestCode == 136) {
                        if (status.equalsIgnoreCase("success")) {
                            // Loading stops on the status URL, and the spinner shows while the
                            // transaction details are fetched.
                            webView.stopLoading();
                            progressBar.setVisibility(View.VISIBLE);
                            // getTransactionDetails is started from its own thread; the response
                            // handler posts the spinner change back to the UI thread through
                            // runOnUiThread.
                            Thread thread = new Thread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            member.getTransactionDetails(context, transactionId, new XtrAPIRequestHandler.XtrAPIResponseListener() {
                                                @Override
                                                public void onResponse(String s, String actionType) {
                                                    PrxLogger.i("TAG", "TRANSACTION DETAILS = " + s);
                                                    if (s != null) {
                                                        try {
                                                            JSONObject json = new JSONObject(s);
                                                            // getJsonString returns "" for absent keys, so
                                                            // setRowText below hides the rows for values that
                                                            // were missing from the response.
                                                            final String paymentId = getJsonString(json,"paymentGatewayTransactionId");
                                                            String depositNo = getJsonString(json, "depositNumber");
                                                            final String paidAmount = getJsonString(json, "amount");
                                                            if (getActivity() != null) {
                                                                getActivity().runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        progressBar.setVisibility(View.GONE);
                                                                    }
                                                                });
                                                                LayoutInflater inflater = getActivity().getLayoutInflater();
                                                                final XtrCustomViewDialog customDialog = XtrCustomViewDialog.newInstance();
                                                                View customView = inflater.inflate(R.layout.dialog_transaction_status, null);
                                                                final LinearLayout lnrTransactionId = (LinearLayout)customView.findViewById(R.id.lnrTransactionId);
                                                                final LinearLayout lnrPaymentId = (LinearLayout)customView.findViewById(R.id.lnrPaymentId);
                                                                final LinearLayout lnrPatientName = (LinearLayout)customView.findViewById(R.id.lnrPatientName);
                                                                final LinearLayout lnrPatientMRN = (LinearLayout)customView.findViewById(R.id.lnrPatientMRN);
                                                                final LinearLayout lnrDepositNumber = (LinearLayout)customView.findViewById(R.id.lnrDepositNumber);
                                                                final LinearLayout lnrAmountPaid = (LinearLayout)customView.findViewById(R.id.lnrAmountPaid);
                                                                final XtrTextView txtPaymentIdLabel = (XtrTextView)lnrPaymentId.findViewById(R.id.txtMedicalDataLabel);
                                                                final XtrTextView txtPaymentId = (XtrTextView)lnrPaymentId.findViewById(R.id.txtMedicalData);
                                                                final XtrTextView txtTransactionIdLabel = (XtrTextView)lnrTransactionId.findViewById(R.id.txtMedicalDataLabel);
                                                                final XtrTextView txtTransactionId = (XtrTextView)lnrTransactionId.findViewById(R.id.txtMedicalData);
                                                                final XtrTextView txtPatientNameLabel = (XtrTextView)lnrPatientName.findViewById(R.id.txtMedicalDataLabel);
                                                                final XtrTextView txtPatientName = (XtrTextView)lnrPatientName.findViewById(R.id.txtMedicalData);
                                                                final XtrTextView txtPatientMrnLabel = (XtrTextView)lnrPatientMRN.findViewById(R.id.txtMedicalDataLabel);
                                                                final XtrTextView txtPatientMrn = (XtrTextView)lnrPatientMRN.findViewById(R.id.txtMedicalData);
                                                                final XtrTextView txtDepositNoLabel = (XtrTextView)lnrDepositNumber.findViewById(R.id.txtMedicalDataLabel);
                                                                final XtrTextView txtDepositNo = (XtrTextView)lnrDepositNumber.findViewById(R.id.txtMedicalData);
                                                                final XtrTextView txtAmountPaidLabel = (XtrTextView)lnrAmountPaid.findViewById(R.id.txtMedicalDataLabel);
                                                                final XtrTextView txtAmountPaid = (XtrTextView)lnrAmountPaid.findViewById(R.id.txtMedicalData);
                                                                txtPaymentIdLabel.setText(getString(R.string.paymentId));
                                                                // The payment id row is filled and then hidden
                                                                // straight away, so it stays hidden whatever
                                                                // paymentId holds.
                                                                setRowText(lnrPaymentId, txtPaymentId, paymentId);
                                                                lnrPaymentId.setVisibility(View.GONE);
                                                                txtTransactionIdLabel.setText(getString(R.string.transactionId));
                                                                setRowText(lnrTransactionId, txtTransactionId, transactionId);
                                                                // The amount row shows only when the response
                                                                // carried a non-empty amount.
                                                                setRowText(lnrAmountPaid, txtAmountPaid, paidAmount);
                                                                txtAmountPaidLabel.setText(getString(R.string.amountPaid));
                                                                // The patient name row gets text and a label only
                                                                // when the member was found in onActivityCreated.
                                                                if (member != null) {
                                                                    txtPatientName.setText(member.getFullName());
                                                                    txtPatientNameLabel.setText(getString(R.string.forPatient));
                                                                }
                                                                txtPatientMrn.setText(patientMrn);
                                                                txtPatientMrnLabel.setText(getString(R.string.HospitalId));
                                                                setRowText(lnrDepositNumber, txtDepositNo, depositNo);
                                                                txtDepositNoLabel.setText(getString(R.string.DepositNumber));
                                                                // Close pops this screen, then reports RESULT_OK
                                                                // with an empty Intent to the target fragment, then
                                                                // dismisses the dialog; the activity check guards
                                                                // only the first two steps.
                                                                XtrButton btnClose = (XtrButton)customView.findViewById(R.id.btnClose);
                                                                btnClose.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        if (getActivity() != null) {
                                                                            getActivity().onBackPressed();
                                                                            Intent data = new Intent();
                                                                            targetFragment.onActivityResult(targetRequestCode, Activity.RESULT_OK, data);
                                                                        }
                                                                        customDialog.dismiss();
                                                                    }
                                                                });
                                                                customDialog.setCustomView(customView);
                                                                // The dialog is shown through the hosting
                                                                // XtrMasterScreen's support fragment manager under
                                                                // the tag "Transaction".
                                                                customDialog.show(((XtrMasterScreen)activity).getSupportFragmentManager(), "Transaction");
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }

                                                @Override
                                                public void onError(VolleyError error) {
                                                    final Activity act = getActivity();
                                                    if (act != null) {
                                                        act.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                progressBar.setVisibility(View.GONE);
                                                                act.onBackPressed();
                                                                Intent data = new Intent();
                                                                targetFragment.onActivityResult(targetRequestCode, Activity.RESULT_OK, data);
                                                            }
                                                        });
                                                    }
                                                }
                                            } );
                                        }
                                    }
                            );
                            thread.start();
                        }
                        else {
                            // Any status other than success for request code 136 leaves the screen
                            // after a 2000 ms delay; the activity is checked again when the delay
                            // ends, because the fragment may have been detached in the meantime.
                            if (getActivity() != null) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getActivity() != null)
                                            getActivity().onBackPressed();
                                    }
                                }, 2000);
                            }
                        }
                    }
                    else {
                        // On success the amount, the transaction id and the status id looked up by
                        // the code "PAYG_SUCC" are set on the stored appointment, add() is called
                        // on it, and the code then falls through to showBookedAndNavigate.
                        if (status.equalsIgnoreCase("success")) {
                            webView.stopLoading();
                            progressBar.setVisibility(View.VISIBLE);
                            appointment.setAmount(amount);
                            appointment.setTransactionNumber(transactionId);
                            appointment.setTransactionStatusId(Mlov.getMlovTableHandler().getMlovIdByMlovCode("PAYG_SUCC"));
                            appointment.add();
                            if (getActivity() == null) {
                                return;
                            }
                        }
                        else if (status.equalsIgnoreCase("cancel")) {
                            webView.stopLoading();
                            showExitDialog();
                            return;
                        }
                        else {
                            // For any other status, "Evisit" shows a failure alert whose single
                            // Close button goes home. Every other paymentFor value falls through
                            // to showBookedAndNavigate, just as success does.
                            if (getActivity() == null) {
                                return;
                            }
                            if (paymentFor.equalsIgnoreCase("Evisit")) {
                                String[] titlesNew = new String[1];
                                titlesNew[0] = getString(R.string.Close);
                                final String statusTextNew = getString(R.string.PaymentFailedMsg);
                                DeviceUtilities.showAlertDialogWithVerticalButtons(getActivity(), getString(R.string.Oops),
                                        statusTextNew, titlesNew, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ((XtrMasterScreen)getActivity()).removeAllFragmentFromCurrentStack();
                                                ((XtrMasterScreen)getActivity()).switchToHomeFragment();
                                                getActivity().onBackPressed();
                                            }
                                        });
                                return;
                            }
                        }
                        showBookedAndNavigate();
                    }
                }
            }
        }

        /**
         * Returning false lets the WebView load every URL itself. This overload is the one used
         * before API 24, and the request-based one below is used from API 24 (N) on.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, android.webkit.WebResourceRequest request) {
            return false;
        }

        /**
         * Each finished load hides the spinner and makes the WebView visible again if it had been
         * set to GONE.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            PrxLogger.i("TAG", "PAYU ,onPageFinished, url = " + url);
            progressBar.setVisibility(View.GONE);
            if (webView.getVisibility() == View.GONE)
                webView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Nothing extra is saved here; the fragment's state comes back through the arguments written
     * by keepArguments.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * A non-empty value is written to the text view and the row is shown. A null or empty value
     * hides the row and leaves whatever text the view already held.
     */
    static void setRowText(LinearLayout lnrRow, XtrTextView txtView, String value) {
        if (!TextUtils.isEmpty(value)) {
            txtView.setText(value);
            lnrRow.setVisibility(View.VISIBLE);
        }
        else {
            lnrRow.setVisibility(View.GONE);
        }
    }

    /**
     * Returns "" when the key is absent or getString throws, so callers never receive null.
     * JSONObject.getString turns non-string values into text, so a number 500 comes back as "500".
     */
    static String getJsonString(JSONObject json, String key) {
        String val = "";
        if (json.has(key)) {
            try {
                val = json.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return val;
    }

    /**
     * The Evisit titles are Cancel and DontCancel, and the Appointment titles are ProceedToPay and
     * Cancel; for any other paymentFor the titles stay null and the message is "". The first
     * listener acts only for "Evisit" and the second only for "Appointment".
     */
    final void showExitDialog() {
        String message = "";
        String[] titles = null;
        if (paymentFor.equalsIgnoreCase("Evisit")) {
            titles = new String[2];
            titles[0] = getString(R.string.Cancel);
            titles[1] = getString(R.string.DontCancel);
            message = getString(R.string.EvisitPaymentExitMsg);
        }
        else if (paymentFor.equalsIgnoreCase("Appointment")) {
            titles = new String[2];
            titles[0] = getString(R.string.ProceedToPay);
            titles[1] = getString(R.string.Cancel);
            message = getString(R.string.ApptPaymentExitMsg);
        }
        DeviceUtilities.showAlertDialogWithVerticalButtons(getActivity(), null,
                message, titles, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (paymentFor.equalsIgnoreCase("Evisit")) {
                            if (appointment != null) {
                                // The appointment list is read again from storage and asked to
                                // cancel the appointment; only the success callback navigates
                                // home, on the UI thread, and an error leaves the screen as it is.
                                PatientAppointmentList appointmentList = ((CoreSystemContext)context).getPatientAppointmentFromStorage(
                                        patientId);
                                appointmentList.cancelAppointment(appointment, new XtrObjectNotifyListener() {
                                    @Override
                                    public void notifyObjectOnSucess(Action action) {
                                        if (getActivity() != null) {
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ((XtrMasterScreen) getActivity()).removeAllFragmentFromCurrentStack();
                                                    ((XtrMasterScreen) getActivity()).switchToHomeFragment();
                                                    getActivity().onBackPressed();
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void notifyObjectOnError(Action action) {

                                    }
                                });
                            }
                            else {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((XtrMasterScreen) getActivity()).removeAllFragmentFromCurrentStack();
                                            ((XtrMasterScreen) getActivity()).switchToHomeFragment();
                                            getActivity().onBackPressed();
                                        }
                                    });
                                }
                            }
                        }
                    }
                }, new View.OnClickListener() {
                    // For "Appointment" this listener goes to the booked-appointment flow, the
                    // same path a success status takes.
                    @Override
                    public void onClick(View v) {
                        if (paymentFor.equalsIgnoreCase("Appointment"))
                            showBookedAndNavigate();
                    }
                });
    }

    /**
     * Sends buildQueryString's fields as a form-encoded POST with 60-second connect and read
     * timeouts. It returns the response body only for HTTP 200; any other code, and any caught
     * exception, gives "" because sb is never appended to. The caller treats "" as a failure.
     */
    public String postData( String payUUrl) {
        HttpsURLConnection conn = null;
        final StringBuilder sb = new StringBuilder();
        String urlParameters;

        try {
            URL url = new URL(payUUrl);
            conn = DeviceUtilities.getHttpsUrlConnection(url);

            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            conn.setUseCaches(false);
            conn.setConnectTimeout(60000);
            conn.setReadTimeout(60000);
            urlParameters = buildQueryString();
            // The body is sent as UTF-8 bytes, matching the charset the caller later passes to
            // loadDataWithBaseURL.
            byte[] postData = urlParameters.getBytes("UTF-8");

            // setDoOutput must be called before getOutputStream so that the connection accepts a
            // request body.
            conn.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
            wr.write(postData);
            wr.flush();
            wr.close();
            // getResponseCode sends the request and reads the response status line.
            int responseCode = conn.getResponseCode();
            System.out.println("POST Response Code :: " + responseCode);

            // Only 200 counts as success; other 2xx codes also fall through to the "" result.
            if (responseCode == HttpURLConnection.HTTP_OK) { //success
                String response = DeviceUtilities.convertStreamToString(conn.getInputStream());
                System.out.println(response);
                return response;
            } else {
                System.out.println("POST request not worked");
            }
        } catch (MalformedURLException e) {
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The connection is released on every path; on the success path the body has already
            // been read before this finally block runs.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return sb.toString();
    }

    /**
     * Shows the booked toast, then after 1200 ms clears the fragment stack, switches to home and
     * presses back. When an appointment is known it then opens its detail screen with the member's
     * name or "", adding the fCare id when a member exists.
     */
    private void showBookedAndNavigate() {
        DeviceUtilities.showToast(context, getString(R.string.AppointmentBookedMsg));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The fragment may have been detached during the 1200 ms wait, so it is checked
                // again before touching the activity.
                if (getActivity() == null) {
                    return;
                }
                ((XtrMasterScreen)getActivity()).removeAllFragmentFromCurrentStack();
                ((XtrMasterScreen)getActivity()).switchToHomeFragment();
                getActivity().onBackPressed();
                if (appointment == null) {
                    return;
                }
                EventsDetailFragment eventsDetailFragment = new EventsDetailFragment(appointment.getAppointmentId(), member != null ? member.getFullName() : "", appointment.getPatientMRN());
                if (member != null) {
                    // The location id is passed as text, so a location id of 42 is looked up as
                    // "42".
                    String accountCode = Account.getHandler().getAccountCodeByLocationId(appointment.getLocationId()+"");
                    eventsDetailFragment.setfCareId(member.getFCareMrn(getActivity().getApplicationContext(), accountCode));
                }
                eventsDetailFragment.setFrom("AppointmentSuccess");
                ((XtrMasterScreen) getActivity()).switchMenuFragment(eventsDetailFragment, true);
            }
        }, 1200);
    }

    /**
     * Digests hashString with the algorithm named by type and returns it as lowercase hex, two
     * characters per byte. For example, byte 0x0A gives "a", which is padded to "0a", and byte -1
     * masked with 0xFF gives 255, which becomes "ff". An unknown algorithm name returns "".
     * getBytes uses the platform default charset.
     */
    public String hashCal(String type,String hashString)
    {
        StringBuilder hash = new StringBuilder();
        byte[] hashseq=hashString.getBytes();
        try {
            MessageDigest algorithm = MessageDigest.getInstance(type);
            algorithm.reset();
            algorithm.update(hashseq);
            byte messageDigest[] = algorithm.digest();
            for (byte aMessageDigest : messageDigest) {
                String hex = Integer.toHexString(0xFF & aMessageDigest);
                if (hex.length() == 1)
                    hash.append("0");
                hash.append(hex);
            }
        } catch (NoSuchAlgorithmException nsae) {
        }
        return hash.toString();
    }

    public String getPaymentFor() {
        return paymentFor;
    }

    /**
     * keepArguments runs again so the new paymentFor goes into the arguments that onCreateView
     * reads back; all the other fields are written again unchanged.
     */
    public void setPaymentFor(String paymentFor) {
        this.paymentFor = paymentFor;
        keepArguments();
    }
}
