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

/**
 * Full topic list. Subclasses override prefKey, initAdapter and createFragment to show a different
 * set of topics.
 */
public class TitlesListFragment extends Fragment {
    private ListView listView;
    private FloatingActionButton fab;
    /**
     * Preference holding the first visible row; subclasses replace it in their constructor so
     * scroll positions do not collide.
     */
    protected String prefKey = "LastVisibleItem";
    protected TopicListAdapter adapter;

    @Override
    public void D0() {
        super.D0();
        final ActionBar supportActionBar = ((MainActivity) e()).getSupportActionBar();
        if(!supportActionBar.n()){
            supportActionBar.z();
        }
    }

    @Override
    public void F0() {
        super.F0();
        // Once showAll is true, the partner checks stop. Until then they are repeated on every F0,
        // so a partner app installed later takes effect on return.
        if (!adapter.isShowAll()) {
            adapter.setShowAll(AppUtil.isFirstPartnerAppInstalled(e()));
            adapter.setLimitPreview(AppUtil.isSecondPartnerAppInstalled(e()));
        }
    }

    protected TopicFragment createFragment(int position){
        // The row position is used directly as the topic index into titles_list.
        return TopicFragment.newInstance(position);
    }

    protected void initAdapter(){
        String[] titles = e().getResources().getStringArray(R.array.titles_list);
        adapter = new TopicListAdapter(e(), titles);
    }

    @Override
    public void i0(Bundle savedInstanceState) {
        super.i0(savedInstanceState);

        //Logging screen
        ((MainActivity) e()).logScreen("Titles list fragment");

        p1(true);

        ActionBar supportActionBar = ((MainActivity) e()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.u(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup root = (LinearLayout) inflater.inflate(R.layout.fragment_list_titles, container, false);

        ((MainActivity) e()).getSupportActionBar().w(R.string.app_name);

        AppUtil.applyBackground(e(), root);

        listView = (ListView) root.findViewById(R.id.listView);
        // Must run before setAdapter, and before F0 reads adapter.
        initAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                fab.m();
                q().j().setCustomAnimations(R.anim.fade_in_forward, android.R.anim.fade_out,
                        R.anim.fade_in_backward, android.R.anim.fade_out)
                        .o(R.id.contentFrame, createFragment(position), "TopicContent")
                        .f("TopicContent").h();
            }
        });

        final int savedPosition = PrefsUtil.getPrefInt(e(), prefKey, 0);
        listView.setSelection(savedPosition);

        fab = (FloatingActionButton) root.findViewById(R.id.optionsFab);
        // fab is assigned only after the item listener is set; that is fine because the listener
        // reads it only when clicked.
        fab.attachToListView(listView);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fab.m();
                q().j()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out,
                                android.R.anim.fade_in, android.R.anim.fade_out)
                        .o(R.id.contentFrame, new OptionsFragment(), "OptionsFragment")
                        .f("OptionsFragment").h();
            }
        });

        // While ads are on, the options button starts hidden. A banner error brings it back and an
        // opened ad hides it again. Exceptions in these callbacks are only logged.
        if (!MainActivity.isInstantApp && PrefsUtil.getPrefBoolean(l(), "ShowAds", true)) {
            fab.m();
            fab.setVisibility(View.GONE);
            AdsManager.showBannerAd2(e());
            Yodo1Mas.getInstance().setBannerListener(new Yodo1Mas.BannerListener() {
                @Override
                public void onAdError(Yodo1MasAdEvent event, Yodo1MasError e) {
                    try {
                        fab.r();
                        fab.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                @Override
                public void onAdOpened(Yodo1MasAdEvent event) {
                    try {
                        fab.m();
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
    public boolean w0(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                q().G0();
                break;
            default:
                break;
        }
        return super.w0(item);
    }

    @Override
    public void y0() {
        // listView is set in onCreateView, so this needs a view to have been created.
        super.y0();

        //Saving preferences
        PrefsUtil.setPrefInt(e(), prefKey, listView.getFirstVisiblePosition());
    }

}
