/*
 * Shows a family member's deposit paid and estimated charges and takes an amount to pay. The
 * member id and pay mode go into the fragment arguments and are read back in onCreateView, so both
 * survive when the system recreates the fragment. onActivityCreated finds the member in the
 * application's family list and fills the read-only fields. Pay checks the amount, requests a
 * transaction number and opens XtrPayUMoney with this fragment as its target. When a result comes
 * back, onActivityResult adds the paid amount to the displayed deposit and goes back.
 */
package com.selsadex.xtremum.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.VolleyError;
import com.selsadex.BaseFragment;
import com.selsadex.CoreSystemContext;
import com.selsadex.PrxLogger;
import com.selsadex.controller.XtrAPIRequestHandler;
import com.selsadex.controller.XtrErrorHelper;
import com.selsadex.model.Constants;
import com.selsadex.model.FamilyMemberList;
import com.selsadex.model.Member;
import com.selsadex.model.PaymentDetail;
import com.selsadex.utils.DeviceUtilities;
import com.selsadex.view.custom.XtrEditText;
import com.selsadex.view.custom.XtrTextView;
import com.selsadex.xtremum.R;
import com.selsadex.xtremum.XtrMasterScreen;

import java.math.BigDecimal;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentDetailsFragment extends BaseFragment
        implements View.OnClickListener {
    private Member member;
    private XtrTextView headerText, lastDateText;
    private XtrTextView estimatedChargesLabel, depositPaidLabel;
    private XtrEditText estimatedChargesEditText, depositPaidEditText;
    private Button payButton;
    private ImageButton backButton;
    private RelativeLayout estimatedChargesRow, depositPaidRow;
    private Context appContext;
    private PaymentDetail paymentDetail;
    XtrEditText amountEditText;
    private ProgressBar progressBar;
    long familyMemberId;
    String payMode;

    /**
     * Used when the system recreates the fragment; both values are then read from the arguments.
     */
    public PaymentDetailsFragment() {
    }

    /**
     * Stores the values both in fields and in the arguments bundle; onCreateView reads them back
     * from the arguments.
     */
    public  PaymentDetailsFragment(long familyMemberId, String payMode) {
        this.familyMemberId = familyMemberId;
        this.payMode = payMode;
        Bundle arguments = new Bundle();
        arguments.putLong("familyMemberId", familyMemberId);
        arguments.putString("payMode", payMode);
        setArguments(arguments);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Values from the arguments replace the fields, which matters after recreation through the
        // empty constructor.
        if (getArguments() != null) {
            familyMemberId = getArguments().getLong("familyMemberId");
            payMode = getArguments().getString("payMode");
        }
        rootView = inflater.inflate(R.layout.fragment_payment_details, container, false);
        payButton = (Button) rootView.findViewById(R.id.btnRight);
        headerText = rootView.findViewById(R.id.txtHeader);
        lastDateText = rootView.findViewById(R.id.txtLastDate);
        amountEditText = rootView.findViewById(R.id.edtAmountToPay);
        progressBar = rootView.findViewById(R.id.pbLoading);
        estimatedChargesRow = (RelativeLayout) rootView.findViewById(R.id.rltEstimatedCharges);
        depositPaidRow = (RelativeLayout) rootView.findViewById(R.id.rltDepositPaid);
        // Both rows share one layout, so each shows its left container and hides its left text
        // view.
        estimatedChargesRow.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
        depositPaidRow.findViewById(R.id.lnrLeft).setVisibility(View.VISIBLE);
        estimatedChargesRow.findViewById(R.id.txtLeft).setVisibility(View.GONE);
        depositPaidRow.findViewById(R.id.txtLeft).setVisibility(View.GONE);
        backButton = (ImageButton) rootView.findViewById(R.id.imgLeft);
        estimatedChargesLabel = (XtrTextView) estimatedChargesRow.findViewById(R.id.txtLabel);
        estimatedChargesLabel.setVisibility(View.VISIBLE);
        estimatedChargesEditText = (XtrEditText) estimatedChargesRow.findViewById(R.id.edtData);
        estimatedChargesEditText.setVisibility(View.VISIBLE);
        depositPaidLabel = (XtrTextView) depositPaidRow.findViewById(R.id.txtLabel);
        depositPaidLabel.setVisibility(View.VISIBLE);
        depositPaidEditText = (XtrEditText) depositPaidRow.findViewById(R.id.edtData);
        depositPaidEditText.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);

        setHelpCards(rootView.findViewById(R.id.lnrHelpView), Constants.phbScope);
        return rootView;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Swaps the pay button and the spinner so only one shows. It runs on the UI thread because the
     * request callbacks call it, and it does nothing once the fragment has left its activity.
     */
    private void showProgress(final boolean shouldShow) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (shouldShow) {
                        payButton.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        payButton.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onClick passes appContext to the transaction request and uses it for error toasts.
        appContext = getActivity().getApplicationContext();
        FamilyMemberList familyMemberList = ((CoreSystemContext)appContext).getFamilyMemberList();
        // When the family list is missing, member and paymentDetail stay null and the fields show
        // only hints.
        if (familyMemberList != null) {
            member = familyMemberList.getFamilyMemberById(familyMemberId);
            paymentDetail = member.getPaymentDetail();
        }
        payButton.setVisibility(View.VISIBLE);
        payButton.setText(getString(R.string.Pay));
        headerText.setText(getString(R.string.SelectMRNScreenTitle));
        estimatedChargesLabel.setText(getString(R.string.EstimatedTreatmentCharges));
        depositPaidLabel.setText(getString(R.string.DepositAlreadyPaid));
        // Both amount fields are for display and cannot be edited.
        depositPaidEditText.setEnabled(false);
        estimatedChargesEditText.setEnabled(false);
        payButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        estimatedChargesRow.setOnClickListener(this);
        if (paymentDetail != null) {
            // The deposit passes through BigDecimal into a double, so it shows in double's text
            // form: 2500 shows as "2500.0".
            BigDecimal bigDecimal = new BigDecimal(paymentDetail.getCurrentDepositAmount());
            double dValue = bigDecimal.doubleValue();
            depositPaidEditText.setText(dValue + " " + getString(R.string.IndiaCurrency));
            estimatedChargesEditText.setText(paymentDetail.getLastEstimationAcount() + " " + getString(R.string.IndiaCurrency));
            lastDateText.setText("As of " + paymentDetail.getLastEstimationTimestamp());
        } else {
            depositPaidEditText.setHint(getString(R.string.DefaultAmount));
            estimatedChargesEditText.setHint(getString(R.string.DefaultAmount));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        // The trimmed text must be present and parse to at least 100; "50" gives a toast and "100"
        // goes on to the request.
        if (id == R.id.btnRight) {
            String amount = amountEditText.getText().toString().trim();
            if (TextUtils.isEmpty(amount)) {
                DeviceUtilities.showToastWithMessage(getActivity(), getString(R.string.PleaseEnterAmount));
            } else if (Integer.parseInt(amount) < 100) {
                DeviceUtilities.showToastWithMessage(getActivity(), getString(R.string.PleaseEnterValidAmount));
            } else {
                showProgress(true);
                // The request is sent as type "IP_ADV_PAY" with the entered amount, and its
                // callbacks replace the spinner with the pay button again.
                member.getTransactionNumber(appContext, amountEditText.getText().toString(), "IP_ADV_PAY", new XtrAPIRequestHandler.XtrAPIResponseListener() {
                    @Override
                    public void onResponse(final String data, String errorMsg) {
                        showProgress(false);
                        // If the response has no readable "txnid", the empty id is still passed on
                        // to the payment fragment.
                        String transactionId = "";
                        if (data != null) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(data);
                                transactionId = jsonObject.getString("txnid");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (getActivity() != null) {
                                final String finalTransactionId = transactionId;
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DeviceUtilities.closeSoftKeyBoard(amountEditText, getActivity());
                                        // The payment fragment gets the member id, transaction id,
                                        // raw response and pay mode. Request code 136 on the
                                        // target link lets it send a result back to
                                        // onActivityResult here.
                                        XtrPayUMoney fragment = new XtrPayUMoney(familyMemberId, finalTransactionId, data, payMode);
                                        fragment.setTargetFragment(PaymentDetailsFragment.this, 136);
                                        ((XtrMasterScreen) getActivity()).switchMenuFragment(fragment);
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(VolleyError volleyError) {
                        // On a network error the pay button comes back and the error message is
                        // shown, if the context was set.
                        showProgress(false);
                        if (appContext != null) {
                            DeviceUtilities.showToast(appContext, XtrErrorHelper.getMessage(volleyError, appContext));
                        }
                    }
                });
            }

        }else if (id == R.id.imgLeft) {
            getActivity().onBackPressed();
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The request and result codes are only logged; the deposit update below runs whatever
        // their values.
        PrxLogger.i("TAG", "ONACTIVITY, in DoctorSearch requestCode = " + requestCode + " resultCode = " + resultCode);
        // The new deposit is the current deposit plus the entered amount: 2500 + 500 shows 3000,
        // and 2500.50 + 500 shows 3000.5.
        BigDecimal amt = new BigDecimal(paymentDetail.getCurrentDepositAmount()).add(new BigDecimal(amountEditText.getText().toString()));
        // stripTrailingZeros alone would turn 3000 into 3E+3, and toPlainString writes it back out
        // as "3000".
        depositPaidEditText.setText(amt.stripTrailingZeros().toPlainString() + " " + getString(R.string.IndiaCurrency));
        // The amount field is cleared once its value has been added to the deposit.
        amountEditText.setText("");
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows the request-sent message as a toast.
     */
    public void showSuccessToast() {
        DeviceUtilities.showToastWithMessage(getActivity(), getString(R.string.RequestSent));
    }
}
