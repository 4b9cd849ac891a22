/*
 * Observer contract for member data: subscribers get a property's name, code and id on change, or
 * an image as raw bytes.
 */
package com.selsadex.subject;

import com.selsadex.observer.MemberPropertyObserver;

public interface MemberPropertySubject {
    public void subscribe(MemberPropertyObserver memberPropertyObserver);

    public void unsubscribe(MemberPropertyObserver memberPropertyObserver);

    public void notifyMemberPropertyChange(String PropertyName, String PropertyCode, String PropertyId);

    public void notifyImageByteChange(byte[] output);
}
