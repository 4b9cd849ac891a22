/*
 * Callback told that a popup window was dismissed, with an integer type.
 */
package com.selsadex.observer;

public interface XtrPopupWindowDismissListener {

    void onPopupWindowDismiss(int type);
}
