// Stand-in for the Google Play services client class (play-services-base): getErrorDialog gives a
// plain dialog that names the error code, as the services app would show its own.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GooglePlayServicesUtil {

    private GooglePlayServicesUtil() {
    }

    /**
     * This stub ignores requestCode, which the real dialog passes on to its resolving activity.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play 開発者サービスを利用できません（エラー " + errorCode + "）")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
