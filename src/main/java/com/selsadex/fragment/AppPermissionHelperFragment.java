/*
 * Checks the runtime permissions given in the fragment's arguments as soon as the fragment
 * attaches to an activity, and reports the result through a PermissionCallback. onAttach calls
 * checkPermission, which collects the permissions not yet granted. It then does one of three
 * things: requests them at once, first shows a rationale dialog whose button starts the request,
 * or reports success directly when nothing is missing. The system's answer arrives in
 * onRequestPermissionsResult, which turns it into onPermissionGranted or onPermissionDenied.
 * setPermissionCallback must be called before the fragment attaches, or an immediate all-granted
 * result is not reported.
 */
package com.selsadex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.selsadex.utils.DeviceUtilities;

import java.util.ArrayList;

public class AppPermissionHelperFragment extends Fragment {

    /**
     * Read again from the arguments on each check and null until the first one.
     */
    private String [] permissions;
    private PermissionCallback permissionCallback;
    public static final String TAG = AppPermissionHelperFragment.class.getSimpleName();

    public static AppPermissionHelperFragment newInstance() {

        return new AppPermissionHelperFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and the callback set on it, across activity recreation. onAttach
        // then runs again for the new activity and repeats the check.
        setRetainInstance(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity, so the host must be one.
        checkPermission((Activity)context);
    }

    public void setPermissionCallback(PermissionCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }


    /**
     * Suppresses lint's API-level warning for the framework Fragment permission calls, which exist
     * from API 23.
     */
    @SuppressLint("NewApi")
    public void checkPermission(Activity activity) {
        Bundle args = getArguments();
        // With no arguments the code is 0 and the list is empty, so the method ends by calling
        // onPermissionGranted(0) when a callback is set.
        int permissionRequestCode = (args == null) ? 0 : args.getInt("permissionRequestCode");

        boolean shouldShowAlert = false;
        final ArrayList<String> permissionsList = new ArrayList<>();

        permissions = (args == null) ? new String[]{} : args.getStringArray("permissions");

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                // One permission that needs a rationale is enough to show the dialog for the whole
                // batch.
                if (shouldShowRequestPermissionRationale(permission)) {
                    shouldShowAlert = true;
                }
                permissionsList.add(permission);
            }
        }

        if (permissionsList.size() > 0) {
            if (shouldShowAlert) {
                // The rationale text is chosen by the request code
                String message = "";
                if (permissionRequestCode == 100) {
                    message = "You need to allow access to current location";
                } else if (permissionRequestCode == 102) {
                    message = "You need to allow access to device camera";
                } else if (permissionRequestCode == 103) {
                    message = "You need to allow access to these permissions to take picture and store it to device";
                } else if (permissionRequestCode == 107) {
                    message = "You need to allow access to these permissions read and write your phone storage";
                } else if (permissionRequestCode == 101) {
                    message = "You need to allow access to use call";
                } else if (permissionRequestCode == 104) {
                    message = "You need to allow access to phone state";
                } else if (permissionRequestCode == 105) {
                    message = "You need to allow access to read device contacts";
                }

                // The anonymous listener can only capture a final local, hence the copy.
                final int finalPermissionRequestCode = permissionRequestCode;
                // The request waits until the dialog's click listener runs; codes outside the list
                // above show an empty message.
                DeviceUtilities.showPermissionNeededDialog(activity, message, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissions(permissionsList.toArray(new String[permissionsList.size()]), finalPermissionRequestCode);
                    }
                });
            } else {
                requestPermissions( permissionsList.toArray(new String[permissionsList.size()]), permissionRequestCode);
            }
        } else {
            if( permissionCallback != null) {
                permissionCallback.onPermissionGranted(permissionRequestCode);
            }
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Every code except -1 reaches default even though default is written first, because case
        // order does not affect matching.
        switch (requestCode) {

            default:
                if (this.permissionCallback != null) {
                    // Only the first result decides. For grantResults {GRANTED, DENIED} the
                    // callback still gets onPermissionGranted, and an empty array, as when the
                    // request is interrupted, counts as denied.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        this.permissionCallback.onPermissionGranted(requestCode);
                    } else {
                        this.permissionCallback.onPermissionDenied(requestCode);
                    }
                }
                break;
            case -1:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    public interface PermissionCallback {
        public void onPermissionGranted(int permissionRequestCode);
        public void onPermissionDenied(int permissionRequestCode);
    }
}
