/*
 * Lists topic titles, opens the tapped topic in contentFrame, and remembers the scroll position in
 * a preference. Subclasses swap the data by overriding initAdapter and createFragment, and set
 * their own prefKey, as the favorites list does. onCreateView builds the adapter, restores the
 * saved first visible row and wires an options button tied to the list. When ads are on, a banner
 * is shown and the button stays hidden unless the banner reports an error. onStart sets the
 * adapter's show-all and preview-limit flags from partner-app installs, and onPause saves the
 * first visible row.
 */
package com.sydezo.business.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.sydezo.business.AdsManager;
import com.sydezo.business.AppUtil;
import com.sydezo.business.MainActivity;
import com.sydezo.business.PrefsUtil;
import com.sydezo.business.R;
import com.sydezo.business.adapters.TopicListAdapter;
import com.melnykov.fab.FloatingActionButton;
import com.yodo1.mas.Yodo1Mas;
import com.yodo1.mas.error.Yodo1MasError;
import com.yodo1.mas.event.Yodo1MasAdEvent;

public class TitlesListFragment extends Fragment {
    private ListView listView;
    private FloatingActionButton fab;
    /**
     * Subclasses replace this in their constructor so each list keeps its own saved row.
     */
    protected String prefKey = "LastVisibleItem";
    /**
     * Null until initAdapter runs from onCreateView.
     */
    protected TopicListAdapter adapter;

    @Override
    public void onResume() {
        super.onResume();
        final ActionBar supportActionBar = ((MainActivity) getActivity()).getSupportActionBar();
        // Brings the action bar back if another screen left it hidden.
        if(!supportActionBar.isShowing()){
            supportActionBar.show();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Once showAll is true, the partner checks stop. Until then they are repeated on every onStart,
        // so a partner app installed later takes effect on return.
        if (!adapter.isShowAll()) {
            // Both flags are set together, and the preview limit follows the second partner app.
            adapter.setShowAll(AppUtil.isFirstPartnerAppInstalled(getActivity()));
            adapter.setLimitPreview(AppUtil.isSecondPartnerAppInstalled(getActivity()));
        }
    }

    protected TopicFragment createFragment(int position){
        // Here the row position is the topic index, because the rows are titles_list in order.
        return TopicFragment.newInstance(position);
    }

    protected void initAdapter(){
        String[] titles = getActivity().getResources().getStringArray(R.array.titles_list);
        adapter = new TopicListAdapter(getActivity(), titles);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Logging screen
        ((MainActivity) getActivity()).logScreen("Titles list fragment");

        setHasOptionsMenu(true);

        ActionBar supportActionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast holds only while fragment_list_titles has a LinearLayout at its root.
        final ViewGroup root = (LinearLayout) inflater.inflate(R.layout.fragment_list_titles, container, false);

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);

        AppUtil.applyBackground(getActivity(), root);

        listView = root.findViewById(R.id.listView);
        // Must run before setAdapter, and before onStart reads adapter.
        initAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                fab.hide();
                // createFragment lets a subclass decide which topic a row opens.
                getParentFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in_forward, android.R.anim.fade_out,
                        R.anim.fade_in_backward, android.R.anim.fade_out)
                        .replace(R.id.contentFrame, createFragment(position), "TopicContent")
                        .addToBackStack("TopicContent").commit();
            }
        });

        // The default 0 starts at the top. For example, if rows 15 to 22 were on screen at the
        // last pause, 15 was stored and setSelection(15) puts that row first again.
        final int savedPosition = PrefsUtil.getPrefInt(getActivity(), prefKey, 0);
        listView.setSelection(savedPosition);

        fab = root.findViewById(R.id.optionsFab);
        // Ties the button to the list's scrolling, through the floating button library.
        fab.attachToListView(listView);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fab.hide();
                getParentFragmentManager().beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                                android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.contentFrame, new OptionsFragment(), "OptionsFragment")
                        .addToBackStack("OptionsFragment").commit();
            }
        });

        // This uses the same ad rule as MainFragment: outside an instant app, and with ShowAds
        // true or never stored.
        if (!MainActivity.isInstantApp && PrefsUtil.getPrefBoolean(getContext(), "ShowAds", true)) {
            // Both the animated hide and GONE are applied, and onAdError reverses both, so the
            // button returns only when the banner fails.
            fab.hide();
            fab.setVisibility(View.GONE);
            AdsManager.showBannerAd(getActivity());
            // Only one listener is held at a time on the shared Yodo1Mas instance, so it reacts
            // for the latest list screen.
            Yodo1Mas.getInstance().setBannerListener(new Yodo1Mas.BannerListener() {
                @Override
                public void onAdError(Yodo1MasAdEvent event, Yodo1MasError e) {
                    // Exceptions from touching the button are printed and then ignored.
                    try {
                        fab.show();
                        fab.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onAdOpened(Yodo1MasAdEvent event) {
                    try {
                        fab.hide();
                        fab.setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAdClosed(Yodo1MasAdEvent event) {

                }
            });
        }

        return root;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getParentFragmentManager().popBackStack();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroyView() {
        // The listener holds this view's options button; onCreateView sets it again.
        Yodo1Mas.getInstance().setBannerListener(null);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // onPause always follows onCreateView, so listView is set here.
        super.onPause();

        //Saving preferences
        PrefsUtil.setPrefInt(getActivity(), prefKey, listView.getFirstVisiblePosition());
    }

}
