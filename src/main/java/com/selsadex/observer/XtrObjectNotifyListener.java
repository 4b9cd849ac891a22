package com.selsadex.observer;

import com.selsadex.subject.Action;

/**
 * Reports whether an action ended in success or in error; implementers should expect either call.
 */
public interface XtrObjectNotifyListener {

    /**
     * Notify Listeners when the Action is completed
     *
     * @param action action performed.
     */
    void notifyObjectOnSucess(Action action);

    /**
     * Notify Listeners when the Action is performed and has errors
     *
     * @param action action performed.
     */
    void notifyObjectOnError(Action action);
}
