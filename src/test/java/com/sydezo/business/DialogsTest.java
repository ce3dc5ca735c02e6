/*
 * Checks under Robolectric the dialogs and shares of MainActivity. The thanks dialog and the share
 * button both send the app's store link. The rate dialog comes on the fourth start until rate or
 * never is chosen. The partner-app suggestion opens a store search and goes away once that app is
 * installed, also after recreation. Started activities are read from the activity's shadow.
 */
package com.sydezo.business;

import static com.sydezo.business.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Takes the next started activity the shadow recorded, so it must come right after the sharing
     * action. That intent must be ACTION_SEND, with text ending in the app's store page address.
     */
    private static void assertSharesTheApp(MainActivity activity) {
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("play.google.com/store/apps/details?id=com.sydezo.business"));
    }

    @Test
    public void theThanksMenuShowsTheThanksDialogWhoseShareSharesTheApp() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_thanksgiving);
        idle();
        assertEquals(string(R.string.thanks_neutral), shownDialog().getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        tapDialogButton(AlertDialog.BUTTON_NEUTRAL);
        assertSharesTheApp(activity);
        assertNull(shownDialog());
    }

    @Test
    public void theShareButtonSharesTheApp() {
        MainActivity activity = start();
        click(activity, R.id.shareFab);
        assertSharesTheApp(activity);
    }

    @Test
    public void theRateDialogComesOnTheFourthStartUntilRateOrNever() {
        // Starts one to three show no dialog, and the fourth shows the rating bar. After the
        // neutral button, the next start shows the dialog again, since a button is tapped there.
        // The negative button stops it for every later start.
        for (int i = 0; i < 3; i++) {
            start();
            assertNull(shownDialog());
        }
        start();
        assertNotNull(shownDialog().findViewById(R.id.ratingBar));
        tapDialogButton(AlertDialog.BUTTON_NEUTRAL);
        start();
        tapDialogButton(AlertDialog.BUTTON_NEGATIVE);
        start();
        assertNull(shownDialog());
    }

    @Test
    public void rateOpensTheAppsStorePageAndStopsThePrompt() {
        // A TimesOpen of 3 makes this start count as the fourth, so the rate dialog is up at once.
        // ShouldShowRate is read with true as the default, so only a stored false passes.
        PrefsUtil.setPrefInt(RuntimeEnvironment.getApplication(), "TimesOpen", 3);
        MainActivity activity = start();
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.sydezo.business",
                shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(PrefsUtil.getPrefBoolean(activity, "ShouldShowRate", true));
    }

    @Test
    public void theThanksButtonSuggestsThePartnerAppUntilItIsInstalled() {
        MainActivity activity = start();
        click(activity, R.id.newAppFab);
        assertEquals(string(R.string.biographies_text),
                ((TextView) shownDialog().findViewById(R.id.suggestedMessage)).getText().toString());
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://search?q=" + android.net.Uri.encode(string(R.string.app_name_biographies)),
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Adding a package with the partner app's package name to the shadow package manager
        // counts as installing it for the next start.
        PackageInfo partner = new PackageInfo();
        partner.packageName = string(R.string.app_biographies_package);
        shadowOf(activity.getPackageManager()).installPackage(partner);
        assertEquals(View.GONE, start().findViewById(R.id.newAppFab).getVisibility());
    }

    @Test
    public void theSuggestedDialogStillWorksAfterTheActivityIsRecreated() {
        // launch returns the controller, so the activity can be recreated while the suggestion
        // dialog is up. The restored dialog must keep its message, and its button must start the
        // search from the new activity.
        ActivityController<MainActivity> controller = launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        click(controller.get(), R.id.newAppFab);
        controller.recreate();
        idle();
        assertEquals(string(R.string.biographies_text),
                ((TextView) shownDialog().findViewById(R.id.suggestedMessage)).getText().toString());
        tapDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("market://search?q=" + Uri.encode(string(R.string.app_name_biographies)),
                shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }
}
