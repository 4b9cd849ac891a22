/*
 * A pre-registration step that collects a payment mode from a list and two consent switches, then
 * submits through the parent fragment, which must be a PreRegistrationFragment because every call
 * to it casts. onCreateView only looks up views, and onActivityCreated fills them. It copies the
 * payment preferences held by the application context into the list adapter, wires the listeners
 * and turns part of the consent label into a link to a web page. Row taps and switch clicks record
 * the choices in fields. Submit checks them, copies them into the parent's preRegistration and
 * calls performSubmit with a listener that closes the progress dialog.
 */
package com.selsadex.xtremum.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.selsadex.CoreSystemContext;
import com.selsadex.WebViewActivity;
import com.selsadex.observer.XtrObjectNotifyListener;
import com.selsadex.preregistration.adapters.PaymentPreferenceAdapter;
import com.selsadex.preregistration.model.PaymentPreference;
import com.selsadex.subject.Action;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.xtremum.R;

import java.util.ArrayList;

public class PaymentConsentFragment extends PreRegistrationFragment {
    RelativeLayout paymentPreferenceRow,consentRow,emailConsentRow,consentSwitchRow;
    TextView paymentPreferenceLabel, consentLabel,emailConsentLabel,consentSwitchLabel;
    Switch emailSwitch,consentSwitch;
    ArrayList<PaymentPreference> paymentPreferences;
    private PaymentPreferenceAdapter preferenceAdapter;
    private ListView paymentPreferenceList;
    /**
     * Position of the row whose check mark is showing, or -1 before any row has been tapped.
     */
    private int selectedPosition = -1;
    /**
     * Stays empty until a row is tapped, and isValidInput rejects an empty mode.
     */
    String paymentMode = "";
    /**
     * Both flags are set together from the single email switch, so they always hold the same
     * value.
     */
    Boolean emailConsent = false;
    Boolean smsConsent = false;
    LinearLayout testLayout;
    Boolean consentAccepted = false;
    private int initialStep;
    public PaymentConsentFragment() {
        super();
    }
    public PaymentConsentFragment(int initialStep)
    {
        super();
        this.initialStep = initialStep;

    }

    @Nullable
    @Override


        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The rows reuse child ids such as txtDetailLabel and txtLabel, so each label and switch
        // is looked up inside its own row.
        View view = inflater.inflate(R.layout.fragment_payment_consent, container, false);
        fourthTabButton = (Button) view.findViewById(R.id.btnNext);
        fifthTabButton = (Button) view.findViewById(R.id.btnPrevious);
        paymentPreferenceRow = view.findViewById(R.id.rltPaymentPreference);
        paymentPreferenceLabel = (TextView) paymentPreferenceRow.findViewById(R.id.txtDetailLabel);
        consentRow = view.findViewById(R.id.rltConsent);
        consentLabel = (TextView) consentRow.findViewById(R.id.txtDetailLabel);
        emailConsentRow = view.findViewById(R.id.rltConsentRowOne);
        emailSwitch = (Switch)emailConsentRow.findViewById(R.id.switchEmail);
        // The switch starts unchecked to match the false defaults of emailConsent and smsConsent;
        // the empty on and off texts keep words off the switch.
        emailSwitch.setChecked(false);
        emailSwitch.setTextOn("");
        emailSwitch.setTextOff("");
        emailConsentLabel = (TextView) emailConsentRow.findViewById(R.id.txtLabel);
        emailConsentLabel.setText(getString(R.string.consent_row_one));
        consentSwitchRow = view.findViewById(R.id.rltConsentRowThree);
        consentSwitch = (Switch)consentSwitchRow.findViewById(R.id.switchConsent);
        consentSwitch.setTextOn("");
        consentSwitch.setTextOff("");
        consentSwitchLabel = (TextView) consentSwitchRow.findViewById(R.id.txtLabel);
        testLayout = view.findViewById(R.id.layoutTest);
        paymentPreferenceList = view.findViewById(R.id.lstPaymentPreference);
        return view;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        paymentPreferenceLabel.setText(getString(R.string.payment_preference));
        consentLabel.setText(getString(R.string.consent));
        fourthTabButton.setText(getString(R.string.submit));
        // The list is copied, and the item click handler indexes this copy, so its positions line
        // up with the adapter's rows.
        paymentPreferences = new ArrayList<>(((CoreSystemContext)appContext).getPaymentPreferenceArrayList());
        preferenceAdapter = new PaymentPreferenceAdapter(appContext,paymentPreferences);
        paymentPreferenceList.setAdapter(preferenceAdapter);
        // Fixes the list height so every payment option is laid out at once instead of scrolling
        // inside the list.
        customListViewHeightForScrollView(paymentPreferenceList);
        fourthTabButton.setOnClickListener(this);
        fifthTabButton.setOnClickListener(this);
        paymentPreferenceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hides the check mark on the previously chosen row so only one row shows it;
                // tapping row 2 and then row 0 hides row 2's mark, shows row 0's and sets
                // selectedPosition to 0.
                if (selectedPosition != -1)
                    parent.getChildAt(selectedPosition).findViewById(R.id.imgCheck).setVisibility(View.GONE);

                view.findViewById(R.id.imgCheck).setVisibility(View.VISIBLE);
                selectedPosition = position;
                PaymentPreference preference = paymentPreferences.get(position);
                // The chosen mode is what setValuesForSubmit later writes into the parent's
                // preRegistration.
                paymentMode = preference.getModeOfPayment();
            }
        });
        emailSwitch.setOnClickListener(this);
        consentSwitch.setOnClickListener(this);

        String text = getString(R.string.consent_row_three);
        SpannableString ss = new SpannableString(text);

        // Tapping the linked words opens WebViewActivity with action and title extras, and
        // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing instance in the task.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("action", "LoadFCRConsent");
                intent.putExtra("title", "Consent for Fast Care Registration");
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);            }
        };

        // The click, underline and colour spans share one range, from the first "consent" in the
        // string to offset 27.
        ss.setSpan(clickableSpan, text.indexOf("consent"), 27, 0);
        ss.setSpan(new UnderlineSpan(), text.indexOf("consent"), 27, 0);
        ss.setSpan(new ForegroundColorSpan(
                getResources().getColor(R.color.link_text_color)), text.indexOf("consent"), 27, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        consentSwitchLabel.setText(ss);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan.
        consentSwitchLabel.setMovementMethod(LinkMovementMethod.getInstance());


        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Sets the list height to 60dp for each row plus one divider between each pair of rows; if
     * 60dp converts to 150px and the divider is 2px, three rows give 450 + 2 × 2 = 454px.
     */
    public void customListViewHeightForScrollView (ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int height = 0;
            for (int i = 0; i < listAdapter.getCount(); i++) {
                listAdapter.getView(i, null, listView);
                height += DeviceUtilities.convertDpToPx(60, appContext);
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            int dividerHeight = listView.getDividerHeight();
            params.height = height + (dividerHeight * (listAdapter.getCount() - 1));
            listView.setLayoutParams(params);
            listView.requestLayout();
        }
    }

    @Override
    public void onClick(View v) {
        // The parent's click handling runs before this fragment's own checks.
        super.onClick(v);
        final int viewId = v.getId();
        if (v == fourthTabButton) {
            if (isValidInput()) {
                // The button stays disabled while the submit is pending so it cannot be sent
                // twice; only the error callback enables it again.
                fourthTabButton.setEnabled(false);
                // The values must be on the parent's preRegistration before performSubmit runs.
                setValuesForSubmit();
                final ProgressDialog progressDialog = DeviceUtilities.getProgressDialog(getActivity(),
                        getString(R.string.Registering), getString(R.string.PreRegisterInProgressMsg));
                progressDialog.show();
                ((PreRegistrationFragment) getParentFragment()).performSubmit(new XtrObjectNotifyListener() {
                    @Override
                    public void notifyObjectOnSucess(Action action) {
                        // The callback may arrive after the fragment has left its activity, so the
                        // dialog work is skipped then and otherwise posted to the UI thread.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void notifyObjectOnError(Action action) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fourthTabButton.setEnabled(true);
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }

                                }
                            });
                        }
                    }
                });
            }

        }else if (v == fifthTabButton) {
            ((PreRegistrationFragment)getParentFragment()).moveToPreviousPage();
        }
        else if (viewId == R.id.switchEmail) {
            // The one email switch sets both email and SMS consent.
            if (emailSwitch.isChecked()) {
                smsConsent = true;
                emailConsent = true;
            } else
            {
                emailConsent = false;
                smsConsent = false;
            }
        }

        else if (viewId == R.id.switchConsent) {
            // Records the consent switch state on each click; isValidInput reads the switch
            // itself.
            if (consentSwitch.isChecked()) {
                consentAccepted = true;
            } else
            {
                consentAccepted = false;
            }
        }
    }
    /**
     * Checks in order and shows a toast for the first failure only: a missing payment mode comes
     * first, then an unchecked consent switch. It returns true only when both pass.
     */
    public boolean isValidInput() {
        boolean valid = false;
        if (DeviceUtilities.isNullOrEmpty(paymentMode))
            DeviceUtilities.showToastWithMessage(context, getString(R.string.please_select_payment_preference));
        else if (!(consentSwitch.isChecked()))
            DeviceUtilities.showToastWithMessage(context, getString(R.string.please_select_consent));
        else
            valid = true;
        return valid;}
        /**
         * The payment mode is written only when one is chosen, while both consent flags are always
         * written, including false.
         */
        public void setValuesForSubmit()
        {
            if (!DeviceUtilities.isNullOrEmpty(paymentMode))
                ((PreRegistrationFragment)getParentFragment()).preRegistration.setPaymentMode(paymentMode);
            ((PreRegistrationFragment)getParentFragment()).preRegistration.setConsentEmailAlert(emailConsent);
            ((PreRegistrationFragment)getParentFragment()).preRegistration.setConsentSmsAlert(smsConsent);
        }


        }
