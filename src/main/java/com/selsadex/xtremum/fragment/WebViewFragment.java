/*
 * Hosts a booking web page in a WebView. The constructor stores its values both in fields and in
 * an arguments Bundle, and onCreateView reads them back from that Bundle, so a recreated instance
 * gets the same values. onActivityCreated reads the base URL and chain id from account
 * configuration, builds bookingUrl, configures the WebView, and starts a thread that checks the
 * URL's certificate. The thread then either loads the page or shows a toast on the UI thread. When
 * a started page URL contains bookingConfirmPath, the booking is recorded through an AppsFlyer
 * event and appointments are fetched again. The appointmentBooked flag then stops back navigation
 * inside the page.
 */
package com.selsadex.xtremum.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.model.AccountConfiguration;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;

import java.util.HashMap;
import java.util.Map;

public class WebViewFragment extends BaseFragment implements View.OnClickListener{

    private WebView webView;
    private ImageButton leftImageButton;
    private Button rightButton;
    /**
     * Built in onActivityCreated and read later by the background thread and the UI runnables it
     * posts.
     */
    private String bookingUrl = "";
    private XtrTextView headerText;
    private String baseUrl;
    private String chainId;
    private Context appContext;
    private String clinicGoing;
    private String path;
    private String userId;
    private long patientId;
    /**
     * Set when the confirm page starts and never cleared here; once true, back keys and the left
     * button leave the screen instead of stepping back in web history.
     */
    private boolean appointmentBooked = false;
    private ProgressBar loadingBar;
    private String patientName;
    private String patientEmail;
    /**
     * Matched as a substring of each URL a page load starts with.
     */
    private String bookingConfirmPath = "widget/book/yes";
    private String doctorName;

    public WebViewFragment(String path, String clinicGoing, String userId,long patientId, String patientName, String patientEmail,String doctorName){
        this.clinicGoing = clinicGoing;
        this.path = path;
        this.userId = userId;
        this.patientId = patientId;
        this.patientName = patientName;
        this.patientEmail = patientEmail;
        this.doctorName = doctorName;
        Bundle arguments = new Bundle();
        arguments.putString("path", path);
        arguments.putString("clinicGoing", clinicGoing);
        arguments.putString("userId", userId);
        arguments.putLong("patientId", patientId);
        arguments.putString("patientName", patientName);
        arguments.putString("patientEmail", patientEmail);
        arguments.putString("doctorName", doctorName);
        setArguments(arguments);
    }

    /**
     * Used when the system recreates the fragment; the values are then read from the arguments.
     * Without them all stay null, and an empty path selects the chain form of the URL.
     */
    public WebViewFragment(){

    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // When arguments are present, they overwrite the constructor's fields; Bundle.getLong
        // returns 0 if "patientId" is absent.
        if (getArguments() != null) {
            path = getArguments().getString("path");
            clinicGoing = getArguments().getString("clinicGoing");
            userId = getArguments().getString("userId");
            patientId = getArguments().getLong("patientId");
            patientName = getArguments().getString("patientName");
            patientEmail = getArguments().getString("patientEmail");
            doctorName = getArguments().getString("doctorName");
        }

        View rootView = inflater.inflate(R.layout.fragment_web_view,container, false);
        headerText = (XtrTextView) rootView.findViewById(R.id.txtHeader);
        leftImageButton = (ImageButton)rootView.findViewById(R.id.imgLeft);
        rightButton = (Button)rootView.findViewById(R.id.btnRight);
        webView = (WebView) rootView.findViewById(R.id.myWebView);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.pbLoading);
        leftImageButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.GONE);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        appContext = getActivity().getApplicationContext();
        headerText.setText(getString(R.string.book_appointment));
        rightButton.setText(getString(R.string.Done));
        leftImageButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // Both lookups pass an empty account code; a missing entry or value leaves the string
        // empty.
        AccountConfiguration baseUrlClass = new AccountConfiguration().getAccountConfigurationByCodeAndAccountCode("QIKWELL_BOOK_APPT_URL","");
        String baseUrlString = "";
        if(baseUrlClass!=null && baseUrlClass.getValue()!=null){
            baseUrlString = baseUrlClass.getValue();
            if(!baseUrlString.contains("https")){
                baseUrlString = baseUrlString.replace("http","https");
            }
        }
        baseUrl = baseUrlString;

        AccountConfiguration chainIdClass = new AccountConfiguration().getAccountConfigurationByCodeAndAccountCode("QIKWELL_CHAIN_ID","");
        String chainIdString = "";
        if(chainIdClass!=null && chainIdClass.getValue()!=null){
            chainIdString = chainIdClass.getValue();
        }
        chainId = chainIdString;

        if(TextUtils.isEmpty(path))
            bookingUrl = baseUrl + "chain/" + chainId + "?userid=" + userId;
        else
            bookingUrl = baseUrl + path + "?clinic_going=" + clinicGoing + "&userid=" + userId;

        //add patient's name
        if (!TextUtils.isEmpty(patientName))
            bookingUrl = bookingUrl + "&patient_name=" + patientName;
        //add patient's email id
        if (!TextUtils.isEmpty(patientEmail))
            bookingUrl = bookingUrl + "&patient_email=" + patientEmail;
        // Both URL forms already contain "?", so every added parameter starts with "&", and
        // sub_source=2 is always last.
        bookingUrl = bookingUrl + "&sub_source=2";
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Hides the progress bar once a page has finished loading.
                PrxLogger.i("TAG", "RESPONSE, in finished url " + url);
                loadingBar.setVisibility(View.GONE);
            }

            @SuppressLint("NewApi")
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar is shown for every started load and hidden in onPageFinished, or at once
                // for the confirm page.
                loadingBar.setVisibility(View.VISIBLE);
                if(url!=null && url.length()>0) {
                    // The event map always holds the patient name, which may be null, and holds
                    // the doctor only if it is non-empty.
                    if (url.contains(bookingConfirmPath)) {
                        Map<String,Object> dataMap = new HashMap<>();
                        dataMap.put("Patient Name",patientName);
                        if (!TextUtils.isEmpty(doctorName))
                            dataMap.put("Doctor Name",doctorName);
                        AppsFlyerLib.getInstance().trackEvent(appContext, "Appointment Booked", dataMap);
                        loadingBar.setVisibility(View.GONE);
                        // The application context is cast to CoreSystemContext to fetch this
                        // patient's appointments again after the booking.
                        appointmentBooked = true;
                        ((CoreSystemContext)appContext).getPatientAppointments(appContext,patientId,false).fetchAppointmentsFromVendor();
                    }
                }
            }
        });

        // The certificate check runs off the UI thread; its result is posted back with
        // runOnUiThread because the WebView and Toast are used on the main thread.
        Thread thread = new Thread(new Runnable(){
            @Override
            public void run() {
                boolean certificateValid = DeviceUtilities.isCertificateValid(bookingUrl);
                // The screen may have been left while the check ran. Then nothing is shown.
                Activity activity = getActivity();
                if (activity == null)
                    return;
                if(certificateValid){
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(bookingUrl);
                        }
                    });
                }else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(appContext, "The site's security certificate is not trusted", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        });
        thread.start();
        webView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-down of BACK is handled. It steps back in web history while there
                // is history and no booking, and returns true to consume the key. Otherwise it
                // returns false, so the activity handles back.
                if(event.getAction() == KeyEvent.ACTION_DOWN){
                    WebView webview = (WebView) v;

                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if(webview.canGoBack() && !appointmentBooked){
                                webview.goBack();
                                return true;
                            }
                            break;
                    }
                }

                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The left button follows the same rule as the back key; the right button always leaves
        // the screen.
        if(view == leftImageButton){
            if (webView.canGoBack() && !appointmentBooked) {
                webView.goBack();
            } else {
                getActivity().onBackPressed();
            }
        }else if(view == rightButton){
            getActivity().onBackPressed();
        }
    }
}
