/*
 * Callback receiving a request code, requested permissions and their matching grant results.
 */
package com.selsadex.observer;

public interface XtrFragmentOnRequestPermissionsResultListener {


    void onRequestFragmentPermissionResult(int requestcode, String[] permissions, int[] grantResults);
}
