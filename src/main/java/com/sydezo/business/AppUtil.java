/*
 * Static helpers for screen appearance, partner apps and the store. The partner checks read a
 * package name from a string resource and ask the package manager. The launch, store and share
 * helpers each build an Intent and start it from the given context.
 */
package com.sydezo.business;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

public class AppUtil {

    /** Paints the view with the background colour chosen on the options screen. */
    public static void applyBackground(Context context, View view) {
        // Falls back to #FAFAFA while no colour has been saved under BGColor.
        view.setBackgroundColor(PrefsUtil.getPrefInt(context, "BGColor", Color.parseColor("#FAFAFA")));
    }

    public static int dpToPx(int dp) {
        // Uses the system display density, not the density of any context. For example, 16 dp at
        // density 2.0 gives 32 px, and 3 dp at 1.5 gives 4.5, which rounds to 5.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** The app that the thanks button suggests. */
    public static boolean isFirstPartnerAppInstalled(Context context) {
        return isAppInstalled(R.string.app_biographies_package, context);
    }

    /** The grammar app. */
    public static boolean isSecondPartnerAppInstalled(Context context) {
        return isAppInstalled(R.string.app_grammar_package, context);
    }

    /** packageRes is a string resource holding the package name. */
    public static boolean isAppInstalled(int packageRes, Context context) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that is turned into false.
            context.getPackageManager().getPackageInfo(context.getString(packageRes), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void launchApp(String packageName, Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A null intent, for a missing app or one without a launcher entry, leaves the call doing
        // nothing.
        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /** Looks the text up in the store app, or in the web store where there is no store app. */
    public static void openInPlayStore(String text, Context context) {
        try {
            // Uri.encode escapes the text (spaces become %20), so it stays a single query value in
            // both links.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(text))));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/search?q=" + Uri.encode(text))));
        }
    }

    public static void shareApp(Context context) {
        // The message is share_body, the app name in quotes, then ", Google Play:", a line break
        // and a store link built from this app's package name.
        String text = context.getString(R.string.share_body) + " \"" + context.getString(R.string.app_name)
                + "\", Google Play:\r\nhttp://play.google.com/store/apps/details?id=" + context.getPackageName();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(shareIntent);
    }
}
