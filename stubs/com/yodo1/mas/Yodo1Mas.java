/*
 * Stand-in for the Yodo1 MAS ad SDK (com.yodo1.mas, not served by any registry). An ad service is
 * not rebuilt here: this one never has an ad. A banner request reports an error to the banner
 * listener on the main thread after the call returns, and no interstitial is ever ready.
 */
package com.yodo1.mas;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.yodo1.mas.error.Yodo1MasError;
import com.yodo1.mas.event.Yodo1MasAdEvent;

public class Yodo1Mas {
    private static final Yodo1Mas INSTANCE = new Yodo1Mas();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BannerListener bannerListener;

    public interface BannerListener {
        void onAdOpened(Yodo1MasAdEvent event);

        void onAdError(Yodo1MasAdEvent event, Yodo1MasError error);

        void onAdClosed(Yodo1MasAdEvent event);
    }

    public static Yodo1Mas getInstance() {
        return INSTANCE;
    }

    /**
     * The body is empty here, so nothing is set up or reported, whereas the Yodo1 MAS SDK's own
     * init starts the SDK and reports back to a listener.
     */
    public void init(Activity activity) {
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }

    public void showBannerAd(Activity activity) {
        mainHandler.post(() -> {
            if (bannerListener != null) {
                bannerListener.onAdError(new Yodo1MasAdEvent(), new Yodo1MasError("No ad to show"));
            }
        });
    }

    public boolean isInterstitialAdLoaded() {
        return false;
    }

    public void showInterstitialAd(Activity activity) {
    }
}
