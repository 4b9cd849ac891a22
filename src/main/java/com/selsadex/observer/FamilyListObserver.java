package com.selsadex.observer;

import com.selsadex.model.Member;

import java.util.ArrayList;

/**
 * Interface for Classes of those type want to be notified about the Updation by a View.
 * **/
/**
 * This interface class exists for the purpose when a member want to know when the family list is successufully loaded!
 * **/
public interface FamilyListObserver {
    /**
     * Called with the loaded family members, once the family list has loaded successfully.
     */
    public void updateFamilyListLoaded(ArrayList<Member> family_members);

}
