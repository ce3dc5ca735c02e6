/*
 * Drives the home screen. Three navigation buttons replace contentFrame with the titles list, the
 * last-read topic or the favorites list. Floating buttons open the options, share the app or
 * suggest another app, and an ad image sits beside a remove-ads button. onCreate counts app opens
 * to decide when to show the rate dialog, and onCreateView wires every view. onStart and onResume
 * then refresh the thanks button from the partner-app check and the ad views from the ShowAds
 * preference. The resumed flag, set in onResume and cleared in onPause, gates a one-off delayed
 * pulse on the thanks button.
 */
package com.sydezo.business.fragments;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.sydezo.business.AdsManager;
import com.sydezo.business.AppUtil;
import com.sydezo.business.MainActivity;
import com.sydezo.business.PrefsUtil;
import com.sydezo.business.R;
import com.sydezo.business.adapters.FavoritesDao;
import com.melnykov.fab.FloatingActionButton;

public class MainFragment extends Fragment {

    private FloatingActionButton shareFab;
    private FloatingActionButton optionsFab;
    private ImageView adImage;
    /**
     * Set in onCreate, so it is ready before onCreateView and onViewCreated use it.
     */
    private MainActivity activity;
    private Button removeAdsButton;
    private FloatingActionButton thanksFab;
    /**
     * Only the last-topic click handler writes and reads it.
     */
    private int lastTopic;
    /**
     * True from onResume until onPause; the delayed pulse on the thanks button runs only while it is true.
     */
    private boolean resumed;

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Visibility is re-evaluated on every onResume, so a ShowAds change made on another screen shows
        // up when returning here.
        updateAdsVisibility();
    }

    @Override
    public void onStart() {
        super.onStart();
        updateThanksVisibility();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The list and options screens turn the up arrow on; the view is rebuilt when Back returns
        // here, so this turns it off again for the root screen.
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        super.onViewCreated(view, savedInstanceState);
    }

    public void updateThanksVisibility() {
        // thanksFab must already be assigned by onCreateView, so this must not run before the view
        // exists.
        if (AppUtil.isFirstPartnerAppInstalled(getActivity())) {
            thanksFab.setVisibility(View.GONE);
        } else {
            thanksFab.setVisibility(View.VISIBLE);
        }
    }

    public void updateAdsVisibility() {
        // Both ad views follow one rule: shown only outside an instant app and while ShowAds is
        // true, which is also the value when it was never stored.
        if (!MainActivity.isInstantApp && PrefsUtil.getPrefBoolean(getContext(), "ShowAds", true)) {
            removeAdsButton.setVisibility(View.VISIBLE);
            adImage.setVisibility(View.VISIBLE);
        } else {
            removeAdsButton.setVisibility(View.GONE);
            adImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast assumes the host is MainActivity; any other host throws ClassCastException
        // here.
        activity = ((MainActivity) getActivity());
        //Logging screen
        ((MainActivity) getActivity()).logScreen("Main fragment");

        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);

        Context context = getActivity();
        // While ShouldShowRate is true, each creation either shows the dialog or adds one to
        // TimesOpen. For example, creations with counts 0, 1 and 2 raise it to 3; on the fourth
        // creation timesOpen is 3, so the dialog shows and the count stays at 3. It then shows on
        // every later creation until RateDialog clears ShouldShowRate. An open from a notification
        // never shows it, but still adds to the count.
        if (PrefsUtil.getPrefBoolean(context, "ShouldShowRate", true)) {
            int timesOpen = PrefsUtil.getPrefInt(context, "TimesOpen", 0);
            if (!MainActivity.openedFromNotification && timesOpen >= 3) {
                new RateDialog().show(getParentFragmentManager(), "RateDialog");
                PrefsUtil.setPrefBoolean(context, "IsShown", false);
            } else {
                PrefsUtil.setPrefInt(context, "TimesOpen", timesOpen + 1);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View root = inflater.inflate(R.layout.fragment_main, container, false);

        optionsFab = root.findViewById(R.id.optionsFab);
        // show is called on each view build because the click handlers hide these buttons before
        // navigating away.
        optionsFab.show();
        optionsFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsFab.hide();
                // Replaces the whole home screen and adds it to the back stack, so Back or the
                // options up arrow pops here and rebuilds this view.
                getParentFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                                android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.contentFrame, new OptionsFragment(), "OptionsFragment")
                        .addToBackStack("OptionsFragment").commit();
            }
        });

        shareFab = root.findViewById(R.id.shareFab);
        shareFab.show();
        shareFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.shareApp(getContext());
            }
        });

        thanksFab = root.findViewById(R.id.newAppFab);
        LinearLayout mainLayout = root.findViewById(R.id.mainContentLayout);
        //Pushing content below the action bar with an extra 12dp gap
        final TypedValue tv = new TypedValue();
        // resolveAttribute returns false when the theme has no actionBarSize, and the layout
        // margin is then left as it is. For example, at density 2.0 a 56dp action bar resolves to
        // 112 px; the 12dp from dpToPx is added, and the sum is cast to int.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            float actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            actionBarHeight += AppUtil.dpToPx(12);
            // This cast holds only while mainLayout's parent in fragment_main is a RelativeLayout.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainLayout.getLayoutParams();
            params.setMargins(params.leftMargin, (int) actionBarHeight, params.rightMargin, params.bottomMargin);
            mainLayout.setLayoutParams(params);
        }
        thanksFab.show();
        // Runs only after thanksFab is assigned, since updateThanksVisibility dereferences it; onStart
        // calls it again on later passes.
        updateThanksVisibility();
        thanksFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The constructor puts the topic key and both resource ids into the fragment
                // arguments.
                SuggestedDialog suggestedDialog = new SuggestedDialog("biographies", R.string.app_name_biographies, R.string.biographies_text);
                suggestedDialog.show(getParentFragmentManager(), "NewAppDialog");
            }
        });

        // The Handler posts to the looper of the thread building the view and runs this once, 3000
        // ms later. onCreateView runs before onResume, so resumed is only read when the callback
        // fires. If the user has left by then, the pulse is skipped and never retried. The button
        // grows to 1.2x over 300 ms, then the end action returns it to 1x over another 300 ms. Any
        // exception inside is swallowed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (resumed) {
                        thanksFab.animate()
                                .scaleX(1.2f)
                                .scaleY(1.2f)
                                .setDuration(300)
                                .withEndAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        thanksFab.animate()
                                                .scaleX(1f)
                                                .scaleY(1f)
                                                .setDuration(300);
                                    }
                                });
                    }
                } catch (Exception ignored){
                }
            }
        }, 3000);

        //Handling clicks
        Button categoriesButton = root.findViewById(R.id.categoriesButton);
        // Both floating buttons are hidden before the replace; onCreateView shows them again when
        // the user returns.
        categoriesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsFab.hide();
                shareFab.hide();
                getParentFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in_forward, android.R.anim.fade_out,
                        R.anim.fade_in_backward, android.R.anim.fade_out)
                        .replace(R.id.contentFrame, new TitlesListFragment(), "TitlesListFragment")
                        .addToBackStack("TitlesListFragment").commit();
            }
        });

        Button lastTopicButton = root.findViewById(R.id.lastTopicButton);
        lastTopicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsFab.hide();
                shareFab.hide();
                // Read on each tap: the topic screens change LastTopic while this view stays. -1 is
                // the no-topic marker.
                lastTopic = PrefsUtil.getPrefInt(getActivity(), "LastTopic", -1);
                if (lastTopic == -1) {
                    PrefsUtil.showMessageRes(getActivity(), R.string.no_last_topic);
                } else {
                    // The tag TopicContent is the same one TitlesListFragment uses for topic
                    // screens.
                    getParentFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in_forward, android.R.anim.fade_out,
                            R.anim.fade_in_backward, android.R.anim.fade_out)
                            .replace(R.id.contentFrame, TopicFragment.newInstance(lastTopic), "TopicContent")
                            .addToBackStack("TopicContent").commit();
                }
            }
        });

        Button favoritesButton = root.findViewById(R.id.favoritesButton);
        favoritesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionsFab.hide();
                shareFab.hide();
                FavoritesDao favoritesDao = ((MainActivity) getActivity()).getFavoritesDao();
                // The DAO is checked first, so the favorites list is only opened when it has
                // items. It reuses the TitlesListFragment tag and back-stack name.
                if (!favoritesDao.hasFavorites()) {
                    PrefsUtil.showMessageRes(getActivity(), R.string.no_favorites);
                } else {
                    getParentFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in_forward, android.R.anim.fade_out,
                            R.anim.fade_in_backward, android.R.anim.fade_out)
                            .replace(R.id.contentFrame, new FavoriteListFragment(), "TitlesListFragment")
                            .addToBackStack("TitlesListFragment").commit();
                }
            }
        });

        //Ads
        adImage = root.findViewById(R.id.adImage);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setElevation exists only from API 21. The value 100 is in pixels and raises the ad
            // image above its siblings.
            adImage.setElevation(100);
        }
        removeAdsButton = root.findViewById(R.id.removeAdsButton);
        removeAdsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startPurchase();
            }
        });
        // This sets the initial state right after the views are found; onResume re-applies the
        // same rule later.
        updateAdsVisibility();
        AppUtil.applyBackground(getActivity(), root);

        // This runs on every build of this view.
        AdsManager.initAds(getActivity());

        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled cases still return the superclass result, which the base Fragment returns
        // as false.
        switch (item.getItemId()) {
            case android.R.id.home:
                getParentFragmentManager().popBackStack();
                break;
            case R.id.action_thanksgiving:
                ThanksgivingDialog dialog = new ThanksgivingDialog();
                dialog.show(getParentFragmentManager(), "ThanksgivingDialog");
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }
}
