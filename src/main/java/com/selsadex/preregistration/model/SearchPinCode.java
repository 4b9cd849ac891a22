/*
 * Holds a pin code and its name on top of XtrSQLWrapper: it adds the two protected fields with
 * their accessors and overrides the wrapper's key, instance and field-list methods.
 */
package com.selsadex.preregistration.model;

import com.selsadex.model.XtrSQLWrapper;

public class SearchPinCode extends XtrSQLWrapper {

    protected String pinCode;
    protected String pinCodeName;

    @Override
    public String getPrimaryKey() {
        return null;
    }

    @Override
    public String getPrimaryKeyValue() {
        return null;
    }

    @Override
    public XtrSQLWrapper getInstance() {
        return null;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public String getPinCodeName() {
        return pinCodeName;
    }

    public void setPinCodeName(String pinCodeName) {
        this.pinCodeName = pinCodeName;
    }

    /**
     * A fresh zero-length array, so no field names are listed for this type.
     */
    @Override
    public String[] getPojoFields() {
        return new String[0];
    }

}
