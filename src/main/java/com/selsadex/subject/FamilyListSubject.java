package com.selsadex.subject;

import com.selsadex.model.Member;
import com.selsadex.observer.FamilyListObserver;

import java.util.ArrayList;

/**
 * Subject interface notifying observers when a family member list is loaded.
 *
 */
public interface FamilyListSubject {

    /**
     * Registers an observer for the family list notification.
     */
    public void subscribe(FamilyListObserver familyListObserver);

    public void unsubscribe(FamilyListObserver familyListObserver);

    public void notifyFamilyListLoaded(ArrayList<Member> memberList);

}
