/*
 * Each method forwards to the shared Yodo1Mas instance, so every caller works on the same SDK
 * state. isInterstitialReady reports whether an interstitial has loaded, and callers can check it
 * before showInterstitialAd.
 */
package com.sydezo.business;

import android.app.Activity;

import com.yodo1.mas.Yodo1Mas;

/**
 * The app's ads through the Yodo1 MAS SDK: a banner on the list and topic screens and an
 * interstitial between topics.
 */
public class AdsManager {

    public static void initAds(Activity activity) {
        Yodo1Mas.getInstance().init(activity);
    }

    public static void showBannerAd(Activity activity) {
        Yodo1Mas.getInstance().showBannerAd(activity);
    }

    public static boolean isInterstitialReady() {
        return Yodo1Mas.getInstance().isInterstitialAdLoaded();
    }

    public static void showInterstitialAd(Activity activity) {
        Yodo1Mas.getInstance().showInterstitialAd(activity);
    }
}
