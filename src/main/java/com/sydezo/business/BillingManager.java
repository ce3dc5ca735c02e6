/*
 * Sells a single in-app product ("remove_ad") through the Play Billing client and turns ads off
 * once it is owned. The constructor connects at once, and a successful setup triggers an
 * asynchronous product query that fills skuDetails. launchPurchaseFlow relies on the connected
 * flag and skuDetails, both set from those callbacks. The outcome of a purchase comes back through
 * onPurchasesUpdated, because this object is the client's listener. A purchase or restore stores
 * ShowAds=false, refreshes MainFragment and shows a dialog.
 */
package com.sydezo.business;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.sydezo.business.fragments.MainFragment;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {
    private BillingClient billingClient;
    /**
     * Stays null until a product query returns an item whose SKU is "remove_ad"; while null, no
     * purchase flow can start.
     */
    private SkuDetails skuDetails;
    /**
     * Set to true only in onBillingSetupFinished when setup reports OK.
     */
    private boolean connected = false;
    private boolean skuDetailsLoaded = false;
    private MainActivity activity;
    private static String logTag = "BillingManager";

    public BillingManager(@NonNull MainActivity activity) {
        this.activity = activity;
        connect();
    }

    /**
     * Persists the ShowAds=false preference that MainActivity checks before showing interstitials,
     * then asks the visible main fragment to update at once.
     */
    private void disableAds() {
        PrefsUtil.setPrefBoolean(activity, "ShowAds", false);
        refreshFragment();
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        logResult("onPurchasesUpdated", billingResult);
        // A null purchase list with OK is ignored. ITEM_ALREADY_OWNED counts as a restore and
        // disables ads with its own dialog. Any other code is only logged by logResult above.
        if (billingResult.getResponseCode() == BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
            Log.i(logTag, "User canceled purchase");
        } else if (billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {
            disableAds();
            showDialog(R.string.dlg_purchase_restored_headline, R.string.dlg_purchase_restored_message);
        }
    }

    private void handlePurchase(Purchase purchase) {
        Log.i(logTag, "handlePurchase invoked with purchase status code: " + purchase.getPurchaseState());
        // Only PURCHASED grants the entitlement; PENDING is only logged and any other state is
        // ignored.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Grant entitlement to the user.
            Log.i(logTag, "Purchase state is PURCHASES");
            PrefsUtil.setPrefBoolean(activity, "ShowAds", false);

            // Acknowledge the purchase if it hasn't already been acknowledged.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(
                        acknowledgePurchaseParams,
                        new AcknowledgePurchaseResponseListener() {
                            @Override
                            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                Log.i(logTag, "Purchase is acknowledge");
                            }
                        });
            }
            disableAds();
            showDialog(R.string.dlg_purchase_done_headline, R.string.dlg_purchase_done_message);
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            // Here you can confirm to the user that they've started the pending
            // purchase, and to complete it, they should follow instructions that
            // are given to them. You can also choose to remind the user in the
            // future to complete the purchase if you detect that it is still
            // pending.
            Log.i(logTag, "Purchase state is PANDING");
        }
    }

    /**
     * Notifies the main fragment, if it is found, that ads were turned off.
     */
    private void refreshFragment() {
        // The tag must match the one MainActivity uses when it adds MainFragment. The instanceof
        // test also covers a null result when the fragment is not attached.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("MainFragment");
        if (fragment instanceof MainFragment) {
            MainFragment mainFragment = (MainFragment) fragment;
            mainFragment.updateAdsVisibility();
        }
    }

    private void logResult(String methodName, BillingResult billingResult) {
        Log.i(logTag, methodName +
                " invoked with status code: " + billingResult.getResponseCode() +
                "; text status code: " + responseCodeName(billingResult) +
                "; debug message: " + billingResult.getDebugMessage());
    }

    /**
     * The query runs asynchronously and its answer arrives in the listener below. skuDetails
     * changes only when the response is OK and includes the "remove_ad" SKU, so a failed query
     * leaves the previous value in place.
     */
    private void querySkuDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add("remove_ad");
        SkuDetailsParams.Builder update = SkuDetailsParams.newBuilder();
        update.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(update.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(
                            BillingResult billingResult,
                            List<SkuDetails> skuDetailsList) {
                        logResult("queryProducts_onSkuDetailsResponse", billingResult);
                        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                            if (skuDetailsList != null) {
                                for (SkuDetails skuDetail : skuDetailsList) {
                                    String sku = skuDetail.getSku();
                                    skuDetail.getPrice();
                                    if ("remove_ad".equals(sku)) {
                                        skuDetails = skuDetail;
                                    }
                                }
                            }
                        }
                        // Set after every response, including failures and empty lists.
                        skuDetailsLoaded = true;
                    }
                });
    }

    @SuppressWarnings("SwitchIntDef")
    private String responseCodeName(BillingResult billingResult) {
        // Turns the numeric response code into a readable name for the log line; codes not listed
        // give an empty string.
        switch (billingResult.getResponseCode()) {
            case -3:
                return "SERVICE_TIMEOUT";
            case -2:
                return "FEATURE_NOT_SUPPORTED";
            case -1:
                return "SERVICE_DISCONNECTED";
            case 0:
                return "Ok";
            case 1:
                return "USER_CANCELED";
            case 2:
                return "SERVICE_UNAVAILABLE";
            case 3:
                return "BILLING_UNAVAILABLE";
            case 4:
                return "ITEM_UNAVAILABLE";
            case 5:
                return "DEVELOPER_ERROR";
            case 6:
                return "ERROR";
            case 7:
                return "ITEM_ALREADY_OWNED";
            case 8:
                return "ITEM_NOT_OWNED";
            default:
                return "";
        }
    }

    private void showDialog(int headline, int message) {
        // Any exception from the dialog is caught and logged, so it never escapes into the billing
        // callbacks that call this method.
        try {
            DialogUtil.showAlert(activity, headline, message);
        } catch (Exception ex) {
            Log.e(logTag, "Error opening dialog, details: " + ex);
        }
    }

    private void showErrorDialog() {
        showDialog(R.string.dlg_purchase_error_headline, R.string.dlg_purchase_error_message);
    }

    public void connect() {
        // Each call builds a new client and replaces the field, so later acknowledge and query
        // calls use the latest connection. Pending purchases are enabled, and this object receives
        // the purchase updates.
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                Log.i(logTag, "Error: BillingServiceDisconnected!");
            }

            @Override
            public void onBillingSetupFinished(BillingResult result) {
                logResult("onBillingSetupFinished", result);
                // Only a successful setup marks the manager connected and starts the product
                // query; failures are just logged.
                if (result.getResponseCode() == BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    connected = true;
                    querySkuDetails();
                }
            }
        });
    }

    public void launchPurchaseFlow() {
        // If a prerequisite is missing, the method starts the missing step and shows the error
        // dialog, and the user must tap again later. For example, a tap before setup finishes
        // reconnects and shows the error; a tap after the query has found "remove_ad" launches the
        // flow.
        if (!connected) {
            connect();
            showErrorDialog();
        } else if (skuDetails == null) {
            querySkuDetails();
            showErrorDialog();
        } else {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            // The returned result is only logged; the purchase itself is reported later to
            // onPurchasesUpdated.
            BillingResult responseCode = billingClient.launchBillingFlow(activity, flowParams);
            logResult("launchBillingFlow", responseCode);
        }
    }
}
