package com.selsadex.observer;

import java.io.Serializable;

/**
 * Extends Serializable, so every implementer must itself be serializable to be written out.
 */
public interface MemberPropertyObserver extends Serializable {

    /**
     * This function is a call back when the value of the Edit Text is changed!
     * **/
    public void updateMemberPropertyChange(String view_name, String property_name, String new_property_value);

    public void updateMemberProfileImage(byte[] image);
}
