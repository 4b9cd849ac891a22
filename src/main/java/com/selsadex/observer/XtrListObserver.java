package com.selsadex.observer;

import com.selsadex.subject.Action;

import java.util.ArrayList;

public interface XtrListObserver {

    /**
     * This function is used to notify all the listeners when the modal adds or removes any item from its list!!!
     *
     * @param data      The data to be added/removed
     * @param action    The Action that was performed for the update
     * @param client_id The client side id identification
     **/

    public void updateOnChangeInList(ArrayList<?> data, final Action action, final long client_id);
}
