/*
 * Callback receiving a request code, a result code and an Intent.
 */
package com.selsadex.observer;

import android.content.Intent;

public interface XtrFragmentOnResultListener {

    void onActivityFragmentResult(int requestcode, int resultcode, Intent data);
}
