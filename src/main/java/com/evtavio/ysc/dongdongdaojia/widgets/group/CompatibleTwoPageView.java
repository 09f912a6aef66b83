/*
 * Stacks two pages, each the size of this view, and moves between them by scrolling this
 * container. Touches pass to the pages until canDrag sees a vertical drag past the touch slop at
 * the edge of the current page's content. This view then intercepts, follows the finger, and on
 * release snaps with a Scroller to the page chosen by the distance moved. computeScroll drives the
 * snap and reports the resulting page once it ends.
 */
package com.evtavio.ysc.dongdongdaojia.widgets.group;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Two full-height pages one above the other. Dragging up on the top page once it is scrolled to
 * its end, or down on the bottom page at its top, moves between them; the move snaps to a page and
 * then tells the listener which page shows (0 top, 1 bottom).
 */
public class CompatibleTwoPageView extends ViewGroup {

    /** A page: its root view and whether its content is scrolled to the top or the end. */
    public interface SnapPage {
        View getRootView();

        boolean isAtTop();

        boolean isAtBottom();
    }

    public interface PageSnapedListener {
        void onSnapedCompleted(int page);
    }

    private final Scroller scroller;
    private final int touchSlop;
    private SnapPage top, bottom;
    private PageSnapedListener listener;
    /**
     * Current page, 0 or 1; its top edge is at page times the view's height.
     */
    private int page;
    private float downY, lastY;
    /**
     * snapping stays true from release until the scroller finishes, so a layout pass meanwhile
     * does not jump to the page.
     */
    private boolean dragging, snapping;

    public CompatibleTwoPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSnapPages(SnapPage top, SnapPage bottom) {
        this.top = top;
        this.bottom = bottom;
        removeAllViews();
        addView(top.getRootView());
        addView(bottom.getRootView());
    }

    public void setPageSnapListener(PageSnapedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec), h = MeasureSpec.getSize(heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int h = b - t;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i spans i*h to (i+1)*h: with h 800 the bottom page sits at 800 to 1600.
            getChildAt(i).layout(0, i * h, r - l, (i + 1) * h);
        }
        if (!snapping) scrollTo(0, page * h);
    }

    private boolean canDrag(float dy) {
        // dy is finger travel from the down point. Upward travel (negative) leaves page 0 only
        // when the top page is at its end. Downward travel (positive) leaves page 1 only when the
        // bottom page is at its top.
        return top != null && Math.abs(dy) > touchSlop
                && (page == 0 ? dy < 0 && top.isAtBottom() : dy > 0 && bottom.isAtTop());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downY = lastY = ev.getY();
            dragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !dragging && canDrag(ev.getY() - downY)) {
            dragging = true;
            lastY = ev.getY();
        }
        // Returning true once dragging takes the rest of the gesture away from the child page.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                // Claims the gesture even when no page consumed the down, so the moves still
                // arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canDrag(ev.getY() - downY)) {
                    dragging = true;
                    lastY = ev.getY();
                }
                if (dragging) {
                    int y = getScrollY() + (int) (lastY - ev.getY());
                    // Clamped to 0..height, the two page positions.
                    scrollTo(0, Math.max(0, Math.min(getHeight(), y)));
                    lastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    int moved = getScrollY() - page * getHeight();
                    // A move over a sixth of the height changes page: with height 900, 200px down
                    // from page 0 goes to page 1, while 130px snaps back.
                    if (Math.abs(moved) > getHeight() / 6) page = moved > 0 ? 1 : 0;
                    snapping = true;
                    scroller.startScroll(0, getScrollY(), 0, page * getHeight() - getScrollY(), 400);
                    invalidate();
                }
                return true;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        } else if (snapping) {
            snapping = false;
            // Reported after every snap, even one that returns to the same page.
            if (listener != null) listener.onSnapedCompleted(page);
        }
    }
}
