/*
 * Every read and write goes through prefs() to the same private preferences file, so a key set
 * here is seen by all callers, e.g. the BGColor that AppUtil reads. The message helpers show text
 * either as a dialog the user closes or as a short toast.
 */
package com.sydezo.business;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

/**
 * The app's preferences (one shared file) and its short messages to the user.
 */
public class PrefsUtil {
    private static final String PREFS_NAME = "BusinessPrefs";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getPrefBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // read right after sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getPrefInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void setPrefInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    /** Shows the message in a dialog that the user closes. */
    public static void showMessage(Context context, String message) {
        // AlertDialog needs a context that can show windows, such as an Activity.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static void showMessageRes(Context context, int messageRes) {
        // Resolves the string resource, then shows it as showMessage does.
        showMessage(context, context.getString(messageRes));
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
