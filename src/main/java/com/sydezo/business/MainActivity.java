/*
 * Hosts the app's fragments in a full-screen window. At creation it applies the stored background
 * color, adds MainFragment under the tag "MainFragment" and sets up analytics, ads and billing. A
 * back-stack listener tracks when the topic fragment ("TopicContent") is showing and times each
 * visit. Leaving a long enough visit counts toward an interstitial ad, unless the app is an
 * instant app or ads were bought off. A "message" extra on any incoming intent, including the
 * launch intent, is shown to the user.
 */
package com.sydezo.business;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.common.wrappers.InstantApps;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sydezo.business.adapters.FavoritesDao;
import com.sydezo.business.fragments.MainFragment;
import com.sydezo.business.fragments.TopicFragment;
import com.sydezo.business.notifications.NotificationHelper;

import java.util.Date;

public class MainActivity extends AppCompatActivity {
    /**
     * Counts qualifying topic exits since the last interstitial; it returns to 0 only when an ad
     * is actually shown.
     */
    private int adCounter;
    private FavoritesDao favoritesDao;
    private BillingManager billingManager;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Describes the screen as it was after the previous back-stack change, so the listener can
     * tell that a topic screen is being left.
     */
    private boolean onTopicScreen;
    private Date lastResumedAt;
    private RelativeLayout rootLayout;
    public static boolean isInstantApp = false;
    public static boolean openedFromNotification = false;

    private void setupAds() {
        MobileAds.initialize(
                this,
                new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });

        // The listener first judges the screen being left, using the old onTopicScreen and
        // lastResumedAt values, and only then records whether the new top is a topic screen.
        this.getSupportFragmentManager().addOnBackStackChangedListener(() -> {
            Fragment fragment = getTopicFragment();
            if (onTopicScreen) {
                // Math.abs keeps the gap positive even if the clock moved backwards since
                // lastResumedAt was set.
                long elapsedSeconds = Math.abs(new Date().getTime() -
                        lastResumedAt.getTime()) / 1000;
                // For example, leaving after 30 seconds counts once, and a second such exit shows
                // the ad. Leaving after 200 seconds sets longPause, which shows the ad on that
                // exit if one is ready.
                boolean shortPause = elapsedSeconds > 22;
                boolean longPause = elapsedSeconds > 160;
                boolean showAds = PrefsUtil.getPrefBoolean(MainActivity.this, "ShowAds", true);
                if (!MainActivity.isInstantApp && (shortPause || longPause) && showAds
                ) {
                    adCounter += 1;
                    // If no interstitial is ready, the counter keeps its value, so the ad appears
                    // on a later qualifying exit once one is loaded.
                    if ((adCounter >= 2 || longPause) && AdsManager.isInterstitialReady()) {
                        AdsManager.showInterstitialAd(MainActivity.this);
                        adCounter = 0;
                    }
                }
            }
            onTopicScreen = fragment != null && fragment instanceof TopicFragment;
            if (onTopicScreen) {
                lastResumedAt = new Date();
            }
        });
    }

    public void startPurchase() {
        billingManager.launchPurchaseFlow();
    }

    public FavoritesDao getFavoritesDao() {
        if (this.favoritesDao == null)
            this.favoritesDao = new FavoritesDao(this);
        return favoritesDao;
    }

    /**
     * With an empty back stack this always returns null, so a topic screen counts as open only
     * when it was pushed onto the back stack.
     */
    public Fragment getTopicFragment() {
        if (this.getSupportFragmentManager().getBackStackEntryCount() == 0) {
            return null;
        }
        return this.getSupportFragmentManager().findFragmentByTag("TopicContent");
    }

    public void hideSystemUi() {
        try {
            View decorView = getWindow().getDecorView();
            // Hides the status and navigation bars; onWindowFocusChanged reapplies this each time
            // the window regains focus, and any exception is ignored.
            decorView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE
            );
        } catch (Exception ignored) {
        }
    }

    public void setBackgroundColor(int colorValue) {
        rootLayout.setBackgroundColor(colorValue);
    }

    /**
     * Names the analytics screen from the id, so 12 becomes "ContentScreen_12". Calls made before
     * analytics is set up are skipped.
     */
    public void logContentScreen(int contentId) {
        try {
            String screenName = "ContentScreen_" + contentId;

            if (firebaseAnalytics != null) {
                firebaseAnalytics.setCurrentScreen(this, screenName, null /* class override */);
            }
        } catch (Exception ex) {
            Log.e("Business", ex.toString());
        }
    }

    public void logContentEvent(String contentId) {
        try {
            Bundle bundle = new Bundle();
            // The given id is sent as the CONTENT_TYPE parameter of a single fixed event named
            // "app_event".
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentId);
            if (firebaseAnalytics != null) {
                firebaseAnalytics.logEvent("app_event", bundle);
            }
        } catch (Exception ex) {
            Log.e("Business", ex.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // ignored
        }
        // The window feature and flags are set before setContentView, since Android accepts
        // feature requests only before the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        MainActivity.isInstantApp = InstantApps.isInstantApp(MainActivity.this);
        setContentView(R.layout.activity_main);
        OpenedTopics.loadOpenedTopics(this);
        this.rootLayout = findViewById(R.id.rootLayout);
        int color = PrefsUtil.getPrefInt(this, "BGColor",  Color.parseColor("#FAFAFA"));
        setBackgroundColor(color);
        this.getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.rootLayout, new MainFragment(), "MainFragment")
                .commit();

        // On the first open, a notification preference that is already on is honored only if the
        // helper is not disabled; otherwise it is switched off. The flag is then cleared
        // unconditionally, so this block runs once.
        boolean firstOpen = PrefsUtil.getPrefBoolean(this, "IS_THIRD_VERSION_FIRST_OPEN", true);
        if (firstOpen) {
            boolean isPushOn = PrefsUtil.getPrefBoolean(this, "ShowNotify", false);
            if (isPushOn) {
                if (!NotificationHelper.isDisabled()) {
                    NotificationHelper.enable(this);
                } else {
                    PrefsUtil.setPrefBoolean(this, "ShowNotify", false);
                }
            }
        }
        PrefsUtil.setPrefBoolean(this, "IS_THIRD_VERSION_FIRST_OPEN", false);

        // Analytics is created before logScreen, which would otherwise skip the null instance.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        logScreen("MainActivity");
        setupAds();
        // The BillingManager starts its billing connection in its own constructor.
        billingManager = new BillingManager(this);
        // Passing the launch intent through onNewIntent handles a "message" extra at cold start
        // the same way as a later intent.
        onNewIntent(this.getIntent());
        AdsManager.initAds(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String message = intent.getStringExtra("message");
            if (message != null) {
                // Static and set to true here only; nothing in this class clears it.
                openedFromNotification = true;
                PrefsUtil.showMessage(this, message);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarting the timer on resume means the time spent outside the app does not count
        // toward the ad thresholds.
        if (onTopicScreen) {
            this.lastResumedAt = new Date();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            this.hideSystemUi();
        }
    }

    public void logScreen(String screenName) {
        try {
            if (firebaseAnalytics != null) {
                firebaseAnalytics.setCurrentScreen(this, screenName, null /* class override */);
            }
        } catch (Exception ex) {
            Log.e("Business", ex.toString());
        }
    }
}
