/*
 * Keeps at most one loading dialog in a static field. Show builds it on the UI thread only when
 * none is up and the activity is not finishing. Hide dismisses it and clears the field, so the
 * next show makes a new one.
 */
package com.cocos2d.melteno.template;

import android.app.Activity;
import android.app.ProgressDialog;

import com.ixnotia.android.Res;

/**
 * The waiting indicator shown while an ad is being opened (Res.string.tip_waiting), on the main
 * activity. Calls from any thread run on the UI thread.
 */
public class DDJni {
    private static ProgressDialog sLoadingDialog = null;

    public static void showLoadingAdsIndicator() {
        final Activity activity = Utils.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The check runs inside the posted runnable, on the UI thread, so two shows queued
                // back to back still leave one dialog.
                if (sLoadingDialog != null || activity.isFinishing()) {
                    return;
                }
                sLoadingDialog = new ProgressDialog(activity);
                sLoadingDialog.setMessage(activity.getString(Res.string.tip_waiting));
                // The dialog cannot be cancelled, so back presses leave it up and only
                // hideLoadingIndicator removes it.
                sLoadingDialog.setCancelable(false);
                sLoadingDialog.show();
            }
        });
    }

    public static void hideLoadingIndicator() {
        Activity activity = Utils.getActivity();
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sLoadingDialog != null) {
                    sLoadingDialog.dismiss();
                    sLoadingDialog = null;
                }
            }
        });
    }
}
