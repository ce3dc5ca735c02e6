/*
 * Robolectric tests of the ads and the remove-ads purchase, driven through AppDriver. Each test
 * starts MainActivity and acts either by clicks or by feeding a BillingResult straight to
 * BillingManager.onPurchasesUpdated. It then runs the main looper and checks dialogs, view
 * visibility and the ShowAds preference. Preferences written in a test survive a second start in
 * the same test, which is how a purchase is shown to last across restarts.
 */
package com.sydezo.business;

import static com.sydezo.business.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private static String dialogTitle() {
        // String.valueOf turns the alert's CharSequence title into a String, so assertEquals can
        // compare it with a resource string.
        return String.valueOf(shadowOf(shownDialog()).getTitle());
    }

    /** Opens Categories and returns its options button before anything posted has run. */
    private static View listOptionsButton(MainActivity activity) {
        activity.findViewById(R.id.categoriesButton).performClick();
        // Runs the fragment transaction at once without idling the looper, so nothing the fragment
        // posted has run when the button is returned.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentByTag("TitlesListFragment")
                .getView().findViewById(R.id.optionsFab);
    }

    private static void report(MainActivity activity, int responseCode, List<Purchase> purchases) {
        // A fresh BillingManager is built for each report; idle then lets the posted UI updates
        // and dialogs appear.
        new BillingManager(activity).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(responseCode).build(), purchases);
        idle();
    }

    @Test
    public void theListAsksForABannerAndShowsItsOptionsButtonWhenTheBannerFails() {
        View options = listOptionsButton(start());
        // Before posted work runs the options button is hidden; after idle, once the banner has
        // failed, it shows.
        assertEquals(View.GONE, options.getVisibility());
        idle();
        assertEquals(View.VISIBLE, options.getVisibility());
    }

    @Test
    public void removeAdsWithNoStoreShowsTheErrorDialog() {
        MainActivity activity = start();
        assertTrue(activity.findViewById(R.id.adImage).isShown());
        click(activity, R.id.removeAdsButton);
        assertEquals(string(R.string.dlg_purchase_error_headline), dialogTitle());
        // The preference is read with default true, so true here means the failed attempt did not
        // turn the ads off.
        assertTrue(PrefsUtil.getPrefBoolean(activity, "ShowAds", true));
    }

    @Test
    public void aPurchaseTurnsTheAdsOffForGood() throws Exception {
        MainActivity activity = start();
        // The billing library's Purchase parses this JSON, and an empty signature is passed with
        // it.
        report(activity, BillingResponseCode.OK, List.of(new Purchase(
                "{\"productId\":\"remove_ad\",\"purchaseToken\":\"t\",\"purchaseState\":0,\"acknowledged\":true}", "")));
        assertEquals(string(R.string.dlg_purchase_done_headline), dialogTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.adImage).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.removeAdsButton).getVisibility());

        // A second start reads the saved preference: the remove button stays hidden and the list's
        // options button shows without idling.
        MainActivity restarted = start();
        assertEquals(View.GONE, restarted.findViewById(R.id.removeAdsButton).getVisibility());
        assertEquals(View.VISIBLE, listOptionsButton(restarted).getVisibility());
    }

    @Test
    public void aPendingPurchaseKeepsTheAds() throws Exception {
        MainActivity activity = start();
        // This purchase JSON holds only a state field, which the test name calls pending. It must
        // neither show a dialog nor hide the ad.
        report(activity, BillingResponseCode.OK, List.of(new Purchase("{\"purchaseState\":4}", "")));
        assertNull(shownDialog());
        assertTrue(activity.findViewById(R.id.adImage).isShown());
    }

    @Test
    public void anAlreadyOwnedPurchaseIsRestored() {
        MainActivity activity = start();
        // ITEM_ALREADY_OWNED arrives with no purchase list and still restores the ad-free state.
        report(activity, BillingResponseCode.ITEM_ALREADY_OWNED, null);
        assertEquals(string(R.string.dlg_purchase_restored_headline), dialogTitle());
        assertEquals(View.GONE, activity.findViewById(R.id.adImage).getVisibility());
    }
}
