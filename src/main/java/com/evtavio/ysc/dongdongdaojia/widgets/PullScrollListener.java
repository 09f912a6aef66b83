package com.evtavio.ysc.dongdongdaojia.widgets;

import android.view.ViewGroup;

/**
 * Scroll and pull events of a ZoomHeaderScrollView.
 */
public interface PullScrollListener {
    /** the view is scrolled to its top */
    void onTop(int t);

    /** the finger left the view; position is the scroll position */
    void onStop(int position);

    /**
     * Arguments are in View.onScrollChanged's order: new left and top, then old left and top.
     */
    void onScroll(ViewGroup view, int l, int t, int oldl, int oldt);

    /** the header was pulled past the threshold and let go */
    void onRefresh();

    /** the view is scrolled to its end */
    void onBottom(int t);

    /** the view left its top */
    void outTop(int t);

    /** the view left its end */
    void outBottom(int t);
}
