/*
 * Feeds a ListView from a fixed title array. unlockedCount decides which rows are enabled and,
 * with limitPreview, how many rows exist. Both setters call notifyDataSetChanged so the list
 * redraws at once.
 */
package com.sydezo.business.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row per topic title. Until showAll is set (the first partner app is installed), the last
 * previewCount topics are locked: they show as disabled preview rows that a tap does not open, or,
 * with limitPreview set, they are left out of the list.
 */
public class TopicListAdapter extends BaseAdapter {
    /**
     * Static and public, so a change applies to every adapter instance, including ones already
     * built.
     */
    public static int previewCount = 5;

    private final Context context;
    private final String[] titles;
    private boolean showAll = false;
    private boolean limitPreview = false;

    public TopicListAdapter(Context context, String[] titles) {
        this.context = context;
        this.titles = titles;
    }

    public boolean isShowAll() {
        return showAll;
    }

    public void setShowAll(boolean showAll) {
        this.showAll = showAll;
        notifyDataSetChanged();
    }

    public void setLimitPreview(boolean limitPreview) {
        this.limitPreview = limitPreview;
        notifyDataSetChanged();
    }

    private int unlockedCount() {
        // For example, 20 titles with previewCount 5 give 15 unlocked rows (positions 0 to 14),
        // and 3 titles give 0 rather than a negative count.
        return showAll ? titles.length : Math.max(0, titles.length - previewCount);
    }

    @Override
    public int getCount() {
        return limitPreview ? unlockedCount() : titles.length;
    }

    @Override
    public Object getItem(int position) {
        return titles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView consult isEnabled row by row, so locked rows ignore
        // taps.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position < unlockedCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; the cast relies on simple_list_item_1 being a
        // single TextView.
        TextView row = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
        row.setText(titles[position]);
        // Locked rows are drawn in the disabled state of the platform layout.
        row.setEnabled(isEnabled(position));
        return row;
    }
}
