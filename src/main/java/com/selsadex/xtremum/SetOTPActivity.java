/*
 * Verifies a five-digit one-time code that the user types into five single-character fields, for
 * mobile activation (stagingType ACT_MOB) or for a self import request (IMPORT_REQ_SELF). Each
 * field's watcher stores its digit in otpDigits under the field's tag and moves focus between
 * fields. The right button joins the digits and sends a verifyOtp request, while the resend button
 * starts a 30-second countdown panel and sends regenerateOtp. Both requests go through loadRequest
 * with this activity as listener, and onResponse tells the replies apart by action name. The
 * stagingType from the launching intent chooses the request body, the button label, the success
 * path and the exit dialog text.
 */
package com.selsadex.xtremum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.selsadex.BaseActivity;
import com.selsadex.PrxLogger;
import com.selsadex.controller.SharedPreferenceManager;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.model.Constants;
import com.selsadex.model.SessionManager;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrTextView;

import org.json.JSONException;
import org.json.JSONObject;

public class SetOTPActivity extends BaseActivity implements View.OnClickListener,
        XtrAPIRequestHandler.XtrAPIResponseListener {

    /**
     * Digits typed so far, keyed by the integer tag of the field that holds each one. The watchers
     * in setupOtpField keep it in step with the fields, and the right button reads it back by key.
     */
    private SparseArray<String> otpDigits;
    private EditText otpField1;
    private EditText otpField2;
    private EditText otpField3;
    private EditText otpField4;
    private EditText otpField5;
    private ImageButton backButton;
    private Button rightButton;
    private TextView mainTitleText;
    private ProgressBar loadingProgressBar;
    private TextView headerText;
    private Button clearButton;
    protected Context appContext, activityContext;
    /**
     * Read from the "stagingType" intent extra and compared against ACT_MOB and IMPORT_REQ_SELF in
     * several methods, so the launching intent must supply it.
     */
    protected String stagingType;

    protected SharedPreferenceManager preferenceManager;
    /**
     * Sent as the request action and compared again in onResponse to recognise the reply;
     * verifyOtpAction is used the same way.
     */
    protected final String resendOtpAction = "regenerateOtp";
    protected final String verifyOtpAction = "verifyOtp";
    private SessionManager sessionManager;
    /**
     * The value SplashScreenForCH passes when the phone is not yet verified. On success this type
     * marks the phone verified, and on exit it drops the stored token.
     */
    protected final String mobileActivationType = "ACT_MOB";
    private Bundle intentExtras;
    protected final String logTag = SetOTPActivity.class.getSimpleName();
    Button resendButton;
    ProgressBar waitingProgressBar;
    protected String sendingSmsMessage = "Sending SMS";
    /**
     * Kept in a field so that onDestroy can cancel a countdown that is still running.
     */
    CountDownTimer resendTimer=null;

    FrameLayout resendProgressLayout;


    XtrTextView pleaseWaitText;
    XtrTextView progressText;

    XtrTextView helpText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceUtilities.hideStatusBar(this);
        this.setContentView(R.layout.activity_setotp);
        activityContext = this;
        appContext = this.activityContext.getApplicationContext();
        preferenceManager = SharedPreferenceManager.getPreferenceManagerInstance(appContext);
        sessionManager = SessionManager.getSessionManagerInstance(appContext);

        otpDigits = new SparseArray<String>();

        intentExtras = getIntent().getExtras();
        if (intentExtras != null) {
            stagingType = intentExtras.getString("stagingType");

        }

        loadingProgressBar = (ProgressBar) findViewById(R.id.pbLoading);
        progressText = (XtrTextView) findViewById(R.id.txtProgress);
        pleaseWaitText = (XtrTextView) findViewById(R.id.txtPleaseWait);
        helpText = (XtrTextView) findViewById(R.id.txtHelp);
        waitingProgressBar = (ProgressBar) findViewById(R.id.pbWaiting);

        resendProgressLayout= (FrameLayout) findViewById(R.id.frmResendProgress);

        backButton = (ImageButton) findViewById(R.id.imgLeft);
        backButton.setVisibility(View.VISIBLE);

        headerText = (TextView) findViewById(R.id.txtHeader);
        mainTitleText = (TextView) findViewById(R.id.txtMainTitle);

        headerText.setText(getString(R.string.Verify));

        // The phone number comes from the "USER_PHONE" preference and sits between the two message
        // strings.
        String title = getString(R.string.sent_otp_message) + " "
                + preferenceManager.getStringValue("USER_PHONE") + ". "
                + getString(R.string.enter_otp_message);
        mainTitleText.setText(title);

        otpField1 = (EditText) findViewById(R.id.edtOtp1);
        otpField2 = (EditText) findViewById(R.id.edtOtp2);
        otpField3 = (EditText) findViewById(R.id.edtOtp3);
        otpField4 = (EditText) findViewById(R.id.edtOtp4);
        otpField5 = (EditText) findViewById(R.id.edtOtp5);

        rightButton = (Button) findViewById(R.id.btnRight);
        resendButton = (Button) findViewById(R.id.btnResend);
        clearButton = (Button) findViewById(R.id.btnClear);
        rightButton.setVisibility(View.VISIBLE);


        // Import requests label the button Send; every other staging type gets Next.
        if (stagingType.equals("IMPORT_REQ_SELF")) {
            rightButton.setText(getString(R.string.Send));
        } else {
            rightButton.setText(getString(R.string.Next));
        }

        rightButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // Each field gets a watcher that stores its digit and moves focus; see setupOtpField.
        setupOtpField(otpField1);
        setupOtpField(otpField2);
        setupOtpField(otpField3);
        setupOtpField(otpField4);
        setupOtpField(otpField5);


        // LinkMovementMethod is what lets taps reach the ClickableSpan appended below; without it
        // the helpline text would not react to taps.
        helpText.setClickable(true);
        helpText.setMovementMethod(LinkMovementMethod.getInstance());

        helpText.append(" ");

        // Stays empty when no PATIENT_APP_HELPLINE configuration or value is found, and then the
        // spans below cover zero characters.
        String helplineNumber = "";
        AccountConfiguration config = new AccountConfiguration();
        config = config.getAccountConfigurationByCodeAndAccountCode("PATIENT_APP_HELPLINE", "");
        if (config != null && config.getValue() != null) {
            helplineNumber = config.getValue();
        }

        // Final copy so that the anonymous ClickableSpan can capture it.
        final String helplineUrl=helplineNumber;

        Spanned hlText = Html.fromHtml("<u>" + " " + helplineNumber + " " + "</u>");
        SpannableString commentSpannable = new SpannableString(hlText);
        // The colour span and the click span both run from 0 to the length of the helpline value.
        // That length is measured against the HTML-converted text, which also holds the
        // surrounding spaces.
        commentSpannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.hyper_link_text_color)), 0, helplineNumber.length(), 0);


        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {

                // The configured helpline value is passed as the only recipient to
                // DeviceUtilities.sendEmail.
                DeviceUtilities.sendEmail(activity, "", "", new String[] { helplineUrl });

            }
        };

        commentSpannable.setSpan(clickableSpan, 0, helplineNumber.length(), 0);
        helpText.append(commentSpannable);





    }

    @Override
    public void onClick(View v) {

        if (v == rightButton) {
            String text = "";
            // Digits are read by key from 0 up to size minus one. If the fields are tagged 0 to 4
            // and all are filled, the text is the five digits in field order.
            for (int i = 0; i < otpDigits.size(); i++) {
                text += otpDigits.get(i);
            }

            PrxLogger.i("TAG", "TEXT length = " + text.length());

            // An empty result asks for the code, and any length other than five asks for a correct
            // code. Only exactly five characters reach handleActivate.
            if (TextUtils.isEmpty(text)) {
                Toast.makeText(this, R.string.please_enter_otp_sent_on_your_mobile, Toast.LENGTH_SHORT).show();
            } else if (text.length() != 5) {
                Toast.makeText(this, R.string.please_enter_correct_otp, Toast.LENGTH_SHORT).show();
            } else {
                handleActivate(text);
            }
        } else if (v == backButton) {
            backPressed();
        } else if (v == resendButton) {



            // Swaps the resend button for the wait panel and help text until the countdown ends.
            pleaseWaitText.setVisibility(View.VISIBLE);
            resendProgressLayout.setVisibility(View.VISIBLE);

            helpText.setVisibility(View.VISIBLE);
            resendButton.setVisibility(View.INVISIBLE);

            // Countdown length and tick interval, both in milliseconds.
            final int millisInFuture = 30050;
            final int countDownInterval = 1000;

            resendTimer = new CountDownTimer(millisInFuture, countDownInterval) {

                public void onTick(long millisUntilFinished) {
                    PrxLogger.i("TAG", "PROGRESS, millisUntilFinished =  " + millisUntilFinished);
                    PrxLogger.i("TAG", "PROGRESS, Diff =  " + ((long) millisInFuture - millisUntilFinished));
                    PrxLogger.i("TAG", "PROGRESS, Diff =  " + ((long) millisInFuture - millisUntilFinished));
                    // Counts elapsed whole seconds plus one. With 20050 ms left the value is
                    // (30050 - 20050) / 1000 + 1 = 11, and the first tick, with nearly all 30050
                    // ms left, shows 1.
                    int progress = (int) (((long) millisInFuture - millisUntilFinished) / 1000) + 1;
                    PrxLogger.i("TAG", "PROGRESS, =  " + progress);
                    waitingProgressBar.setProgress(progress);
                    progressText.setText(String.valueOf(progress));
                }

                public void onFinish() {

                    // Restores the resend button and hides the wait panel and help text, undoing
                    // what the resend tap changed.
                    resendButton.setVisibility(View.VISIBLE);
                    resendProgressLayout.setVisibility(View.GONE);
                    pleaseWaitText.setVisibility(View.GONE);
                    helpText.setVisibility(View.GONE);

                    if(resendTimer!=null)
                    {
                        resendTimer.cancel();
                    }
                }
            };

            resendTimer.start();



            // The request goes out right after the countdown starts, and the countdown runs
            // whatever the reply is. A resend reply only hides the loading indicator in
            // onResponse.
            handleResend();
        } else if (v == clearButton) {
            // Emptying each field fires its watcher with empty text. The watcher removes that
            // digit from otpDigits and hides the clear button once none remain, and focus then
            // returns to the first field.
            otpField1.setText("");
            otpField2.setText("");
            otpField3.setText("");
            otpField4.setText("");
            otpField5.setText("");
            otpField1.requestFocus();
        }
    }

    /**
     * Sends regenerateOtp as a POST with the base body plus enterpriseCode. Unlike handleActivate,
     * it does not show the loading indicator.
     */
    protected void handleResend() {
        JSONObject obj = getJSONObject();
        try {
            obj.put("enterpriseCode", Constants.enterpriseCode);
            loadRequest(obj, resendOtpAction, Request.Method.POST);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the loading indicator, then sends verifyOtp as a GET with the base body plus the code.
     * onResponse or onError hides the indicator again.
     */
    protected void handleActivate(String otp) {
        showProgress(true);
        try {
            JSONObject obj = getJSONObject();
            obj.put("otp", otp);
            loadRequest(obj, verifyOtpAction, Request.Method.GET);
        } catch (Exception e) {

        }
    }

    /**
     * Base request body. It always carries stagingType; the import flow also adds mrn,
     * phrPatientId, and doctorAccountCode as accountCode from the intent extras. On an
     * exception the partly built object is still returned.
     */
    protected JSONObject getJSONObject() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("stagingType", stagingType);
            if (stagingType.equals("IMPORT_REQ_SELF")) {
                obj.put("mrn", intentExtras.getString("mrn"));
                obj.put("phrPatientId", intentExtras.getLong("phrPatientId"));
                obj.put("accountCode", intentExtras.getString("doctorAccountCode"));
            }


        } catch (Exception e) {

        }
        return obj;
    }

    /**
     * Every request passes this activity as listener, so replies arrive at onResponse with the
     * action name, and failures arrive at onError.
     */
    protected void loadRequest(JSONObject obj, String action, int requestMethod) {
        XtrAPIRequestHandler.createRequest(appContext, obj, requestMethod, action, Constants.patientAppAccess,
                logTag, true, Request.Priority.IMMEDIATE, this);
    }

    /**
     * Attaches a watcher that keeps otpDigits and focus in step with one field. The field's tag
     * must be a string holding an integer, because it is parsed as the key on every change.
     */
    private void setupOtpField(final EditText otpField) {

        otpField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int index = Integer.parseInt((String) otpField.getTag());

                PrxLogger.i("TAG", "SIZE = " + otpField.getText().toString().length());

                // A single character is stored under this field's key, and focus moves to the next
                // EditText on the right. When none exists this is the last field, so it keeps
                // focus and the keyboard is hidden 200 ms later.
                if (s.length() == 1) {
                    otpDigits.put(index, s.toString());

                    otpField.clearFocus();

                    View view = otpField.focusSearch(View.FOCUS_RIGHT);

                    if (view != null && view instanceof EditText) {
                        view.requestFocus();
                    } else {
                        otpField.requestFocus();
                        otpField.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Hide the soft keyboard once the last field has been filled
                                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(otpField.getWindowToken(), 0);
                            }
                        }, 200);
                    }
                } else if (s.length() == 0) {
                    // A digit is removed only when a digit is stored for this field's index.
                    if (otpDigits.indexOfKey(index) >= 0) {
                        otpDigits.remove(index);

                        // After the digit is removed, focus steps to the EditText on the left, so
                        // deleting walks back through the fields.
                        View view = otpField.focusSearch(View.FOCUS_LEFT);

                        if (view != null && view instanceof EditText) {
                            view.requestFocus();
                        }
                    }
                }

                // The clear button shows while any digit is stored and hides once otpDigits is
                // empty.
                if (otpDigits.size() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onResponse(String response, String requestActionName) {
        // The loading indicator is hidden for every reply, including resend replies, which need
        // nothing more.
        showProgress(false);

        if (requestActionName.equalsIgnoreCase(resendOtpAction)) {
        } else {
            if (requestActionName.equalsIgnoreCase(verifyOtpAction)) {
                // Mobile activation marks the phone verified, which SplashScreenForCH reads on the
                // next launch. It then opens XtrMasterScreen with CLEAR_TOP and NEW_TASK and
                // finishes this screen.
                if (stagingType.equals(mobileActivationType)) {
                    preferenceManager.setBooleanValue("IS_PHONE_VERIFIED", true);
                    preferenceManager.commitChanges();

                    try {
                        // The class is looked up by name. If the lookup fails, only a stack trace
                        // is printed and this screen stays open.
                        Class<?> c = Class.forName("com.selsadex.xtremum.XtrMasterScreen");
                        Intent i = new Intent(appContext, c);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                        finish();
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (stagingType.equals("IMPORT_REQ_SELF")) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(SetOTPActivity.this, R.string.import_request_sent, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    });
                    finish();
                }
            }
        }
    }

    private void showProgress(final boolean flag) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (flag) {
                    loadingProgressBar.setVisibility(View.VISIBLE);
                    rightButton.setVisibility(View.GONE);
                } else {
                    rightButton.setVisibility(View.VISIBLE);
                    loadingProgressBar.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        PrxLogger.i("TAG", "PROGRESS, onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        PrxLogger.i("TAG", "PROGRESS, onPause()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        PrxLogger.i("TAG", "PROGRESS, onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        PrxLogger.i("TAG", "PROGRESS, onStop()");
    }

    @Override
    public void onError(VolleyError error) {
        showProgress(false);
        if (error.getMessage() != null) {
            final String errorMsg;
            // A message that matches the OTP mismatch error code shows the OTP error text, and any
            // other message is mapped by XtrErrorHelper. An error without a message only hides the
            // indicator.
            if (error.getMessage().equalsIgnoreCase(
                    getResources().getString(R.string.otp_doesNot_Match_Errorcode))) {
                errorMsg = getResources().getString(R.string.otp_errorMSG);
            } else {
                errorMsg = XtrErrorHelper.getMessage(error, appContext);
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, "" + errorMsg, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from updating the views of a destroyed activity.
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        super.onDestroy();


    }

    public void doBackPress(View v) {
        backPressed();
    }

    /**
     * The back arrow, the system back key and doBackPress all lead here. The exit dialog text
     * depends on whether this is an import request.
     */
    public void backPressed() {
        if (stagingType.equals("IMPORT_REQ_SELF")) {
            showExitDialog(getString(R.string.import_exit_message));
        } else {
            showExitDialog(getString(R.string.registration_exit_message));
        }
    }

    /**
     * The listener given here runs when the user chooses exit. For mobile activation it first
     * clears the stored TOKEN, which the splash screen checks on the next start.
     */
    private void showExitDialog(String message) {
        DeviceUtilities.showConfirmationDialog(this, getString(R.string.exit_title),
                message, getString(R.string.donot_exit),
                getString(R.string.exit), null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (stagingType.equals(mobileActivationType)) {
                            preferenceManager.addStringValue("TOKEN", null);
                            preferenceManager.commitChanges();
                        }
                        finish();
                    }
                });
    }
}
