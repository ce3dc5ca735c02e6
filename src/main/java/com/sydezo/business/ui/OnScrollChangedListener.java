/*
 * Callback for AppScrollView: the new scroll position, then the old one.
 */
package com.sydezo.business.ui;

public interface OnScrollChangedListener {
    void onScrollChanged(int scrollX, int scrollY, int oldx, int oldy);
}
