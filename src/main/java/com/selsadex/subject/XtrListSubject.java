/*
 * Generic observer contract: notifyChangeInList passes a list of any element type plus an Action
 * naming the change.
 */
package com.selsadex.subject;

import com.selsadex.observer.XtrListObserver;

import java.util.ArrayList;

public interface XtrListSubject {
    public void subscribe(XtrListObserver requestListObserver);
    public void unsubscribe(XtrListObserver requestListObserver);
    public void notifyChangeInList(ArrayList<?> modifiedList, Action changeScope);
}
