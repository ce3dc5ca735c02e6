/*
 * Shows the user's favorite topics in the titles-list screen. initAdapter loads both the favorite
 * items and their titles from the activity's FavoritesDao. A tapped row opens a TopicFragment for
 * that item's topicId, with the flag set. Its own preference key keeps this list's scroll position
 * apart from the main list's.
 */
package com.sydezo.business.fragments;

import android.os.Bundle;

import com.sydezo.business.MainActivity;
import com.sydezo.business.adapters.FavoritesDao;
import com.sydezo.business.adapters.FullTopicListAdapter;
import model.FavoriteItem;

import java.util.ArrayList;

public class FavoriteListFragment extends TitlesListFragment {

    private ArrayList<FavoriteItem> items;

    public FavoriteListFragment() {
        prefKey = "LastFavoriteVisibleItem";
    }

    @Override
    protected TopicFragment createFragment(int position) {
        return TopicFragment.newInstanceWithFlag(items.get(position).topicId, true);
    }

    @Override
    protected void initAdapter() {
        // items is null until this runs, and createFragment indexes it by the row position of the
        // adapter built here.
        FavoritesDao favoritesDao = ((MainActivity) getActivity()).getFavoritesDao();
        items = favoritesDao.getFavorites();
        adapter = new FullTopicListAdapter(getActivity(), favoritesDao.getTopicTitles());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Logging screen
        ((MainActivity) getActivity()).logScreen("Favorite list fragment");
    }
}
