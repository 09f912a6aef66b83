/*
 * Lets the user stretch the first child of the scroll content by pulling down while the view is
 * scrolled to the top, at half the finger's travel. Each move sets the header height through its
 * layout params. On release the header animates back. If the stretch was long enough, it also
 * triggers a refresh, guarded by the refreshing flag until onRefreshComplete clears it. Scroll
 * changes become top and bottom enter and leave callbacks on the listener.
 */
package com.evtavio.ysc.dongdongdaojia.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * ScrollView whose header (the first child of its content) stretches when pulled down at the top.
 * Letting go after a pull past the threshold calls the listener's onRefresh, once until
 * onRefreshComplete. Scroll positions are reported to the PullScrollListener.
 */
public class ZoomHeaderScrollView extends ScrollView {
    private PullScrollListener listener;
    private View header;
    private int headerHeight;
    /**
     * The header's own layout height, possibly a wrap or match constant, put back when the
     * spring-back ends.
     */
    private int headerLpHeight;
    /**
     * Finger position at which the current pull began; -1 between gestures, so the header's size
     * is captured once per gesture.
     */
    private float startY = -1;
    private int pulled;
    private boolean refreshing;

    public ZoomHeaderScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollPullListener(PullScrollListener listener) {
        this.listener = listener;
    }

    public void onRefreshComplete() {
        refreshing = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (getScrollY() == 0 && getChildAt(0) instanceof ViewGroup && ((ViewGroup) getChildAt(0)).getChildCount() > 0) {
                    if (startY < 0) {
                        startY = ev.getY();
                        header = ((ViewGroup) getChildAt(0)).getChildAt(0);
                        headerHeight = header.getHeight();
                        headerLpHeight = header.getLayoutParams().height;
                    }
                    int pull = (int) ((ev.getY() - startY) / 2);
                    // Once stretched, moves keep being consumed even above the start point,
                    // clamped at zero, so the header can shrink back without the ScrollView
                    // scrolling underneath.
                    if (pull > 0 || pulled > 0) {
                        pulled = Math.max(pull, 0);
                        setHeaderHeight(headerHeight + pulled);
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                if (listener != null) {
                    listener.onStop(getScrollY());
                }
                if (pulled > 0) {
                    // The threshold is 64dp of stretch: at density 2 that is more than 128px,
                    // which takes a finger drag of over 256px.
                    if (pulled > 64 * getResources().getDisplayMetrics().density && !refreshing && listener != null) {
                        refreshing = true;
                        listener.onRefresh();
                    }
                    ValueAnimator back = ValueAnimator.ofInt(headerHeight + pulled, headerHeight);
                    // The last frame restores the saved layout height rather than a pixel value.
                    back.addUpdateListener(a -> setHeaderHeight(a.getAnimatedFraction() == 1f ? headerLpHeight : (Integer) a.getAnimatedValue()));
                    back.setDuration(200).start();
                    pulled = 0;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = header.getLayoutParams();
        lp.height = height;
        header.setLayoutParams(lp);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener == null) return;
        listener.onScroll(this, l, t, oldl, oldt);
        // Largest scroll offset: content 1000px tall in a 600px view gives 400.
        int end = getChildCount() > 0 ? Math.max(0, getChildAt(0).getHeight() - getHeight()) : 0;
        if (t <= 0) listener.onTop(t);
        else if (oldt <= 0) listener.outTop(t);
        if (t >= end) listener.onBottom(t);
        else if (oldt >= end) listener.outBottom(t);
    }
}
