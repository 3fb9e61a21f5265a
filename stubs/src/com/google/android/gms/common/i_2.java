// Stands in for Google Play services' error helper (obfuscated build:
// com.google.android.gms.common.i_2): B(errorCode, activity) tells the user, in a plain dialog,
// that the device's Play services could not do what was asked.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;

public final class i_2 {
    private i_2() {
    }

    public static boolean B(int errorCode, Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        new AlertDialog.Builder(activity)
                .setMessage("Google Play services error (" + errorCode + ")")
                .setPositiveButton(android.R.string.ok, null)
                .show();
        return true;
    }
}
