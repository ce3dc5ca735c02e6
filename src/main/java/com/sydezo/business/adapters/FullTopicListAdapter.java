/*
 * Turns showAll on in the constructor, so every title is counted and enabled whatever previewCount
 * is.
 */
package com.sydezo.business.adapters;

import android.content.Context;

/**
 * The favourites list: its rows are not in topic order, so none is locked by position.
 */
public class FullTopicListAdapter extends TopicListAdapter {

    public FullTopicListAdapter(Context context, String[] titles) {
        super(context, titles);
        setShowAll(true);
    }
}
