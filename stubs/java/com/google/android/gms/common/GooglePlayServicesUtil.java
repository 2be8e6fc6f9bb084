/*
 * Stand-in for Google Play services' availability check (the Play services app is not on these
 * machines): the stand-in map in this folder is always there, so the check answers SUCCESS; the
 * error dialogs are plain dialogs.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return getErrorDialog(errorCode, activity, requestCode, null);
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode,
            DialogInterface.OnCancelListener cancelListener) {
        // Ignores requestCode and adds no button, where Play services' dialog offers a fix started
        // with requestCode.
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services are not available (" + errorCode + ").")
                .setOnCancelListener(cancelListener)
                .create();
    }
}
