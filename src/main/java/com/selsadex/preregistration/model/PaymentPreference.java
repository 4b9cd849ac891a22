/*
 * Holds one payment mode's code and display name plus a checked flag that starts false, and
 * PaymentPreferenceAdapter shows modeOfPayment as a row title. The paymentPreferences list starts
 * empty, nothing here adds to it, and its getter returns the list itself.
 */
package com.selsadex.preregistration.model;

import java.io.Serializable;
import java.util.ArrayList;

public class PaymentPreference implements Serializable {
    String modeOfPaymentCode;
    String modeOfPayment;
    Boolean checked = false;

    ArrayList<PaymentPreference> paymentPreferences = new ArrayList<>();

    public String getModeOfPaymentCode() {
        return modeOfPaymentCode;
    }

    public void setModeOfPaymentCode(String modeOfPaymentCode) {
        this.modeOfPaymentCode = modeOfPaymentCode;
    }

    public String getModeOfPayment() {
        return modeOfPayment;
    }

    public void setModeOfPayment(String modeOfPayment) {
        this.modeOfPayment = modeOfPayment;
    }

    public ArrayList<PaymentPreference> getPaymentPreferenceArrayList() {
        return paymentPreferences;
    }

    public Boolean getChecked() {
        return checked;
    }

    public void setChecked(Boolean checked) {
        this.checked = checked;
    }
}
