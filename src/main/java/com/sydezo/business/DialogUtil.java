/*
 * Builds and shows a one-button alert from string resource ids; the null listener means OK only
 * closes it.
 */
package com.sydezo.business;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogUtil {
    /** An alert with a headline, a message and an OK button. */
    public static void showAlert(Activity activity, int headline, int message) {
        new AlertDialog.Builder(activity)
                .setTitle(headline)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
