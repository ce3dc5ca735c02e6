/*
 * Passes each scroll change on to the one listener set through setScrollViewListener; setting
 * another replaces it, and null stops the reports.
 */
package com.sydezo.business.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** A ScrollView that reports its scroll changes to one listener. */
public class AppScrollView extends ScrollView {
    private OnScrollChangedListener scrollViewListener;

    public AppScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(OnScrollChangedListener listener) {
        this.scrollViewListener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The ScrollView's own handling runs first, then the listener receives the same new and
        // old positions.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged(x, y, oldx, oldy);
        }
    }
}
