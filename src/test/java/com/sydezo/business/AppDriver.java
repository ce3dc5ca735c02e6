/*
 * Static helpers that drive MainActivity under Robolectric. launch and start build and show the
 * activity. The action helpers click, go back or tap a list row, then idle the main looper so
 * posted work runs. The query helpers read fragments, text, assets, strings and the dialog on
 * screen. Tests chain them, as openTopic chains click, tapRow and topic.
 */
package com.sydezo.business;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Drives the app as a user would, for the tests. */
public class AppDriver {

    public static ActivityController<MainActivity> launch(Intent intent) {
        MainActivity.openedFromNotification = false; // a new start of the app
        // setup() runs create, start and resume and makes the activity visible; idle then runs the
        // work those steps posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller;
    }

    public static MainActivity start() {
        return launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
    }

    public static void idle() {
        // Runs every task queued on the main looper, which Robolectric otherwise leaves pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static void back(MainActivity activity) {
        activity.onBackPressed();
        idle();
    }

    /** Taps row position of the list on screen (Categories or Favourites). */
    public static void tapRow(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listView);
        // The id passed equals the position, matching adapters whose getItemId returns the
        // position; no row view is given.
        list.performItemClick(null, position, position);
        idle();
    }

    /** From the main screen: Categories, then the topic at position. */
    public static Fragment openTopic(MainActivity activity, int position) {
        click(activity, R.id.categoriesButton);
        tapRow(activity, position);
        // Null when the tap opened no topic, since findFragmentByTag finds no fragment tagged
        // TopicContent.
        return topic(activity);
    }

    public static Fragment topic(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag("TopicContent");
    }

    public static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    public static String asset(String path) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            // Reads the whole asset as UTF-8 text and closes the stream.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The alert dialog on screen, or null. */
    public static AlertDialog shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert counts only while it is still showing, so a dismissed dialog gives
        // null.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The message of the dialog on screen, or null. */
    public static String dialogMessage() {
        return shownDialog() == null ? null : String.valueOf(shadowOf(shownDialog()).getMessage());
    }

    /** Taps the button (AlertDialog.BUTTON_...) of the dialog on screen. */
    public static void tapDialogButton(int which) {
        // A dialog must be on screen; with none, shownDialog returns null and this throws.
        shownDialog().getButton(which).performClick();
        idle();
    }

    public static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
