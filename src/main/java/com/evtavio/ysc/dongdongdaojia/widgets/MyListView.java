/*
 * Grows and shrinks a header TextView by changing its top padding; showHeader makes the row
 * exactly the requested height and uses negative padding to hide the rest. onTouchEvent moves
 * through IDLE, PULL, RELEASE and REFRESHING and still passes every event on to ListView. While
 * the state is REFRESHING, gestures are ignored until onRefreshComplete resets it.
 */
package com.evtavio.ysc.dongdongdaojia.widgets;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Pull-to-refresh ListView. Its constructor adds one non-selectable header row (the pull hint),
 * so list positions of the caller's rows start at 1. Callers pass the first visible row from their
 * own OnScrollListener through setFirstItemIndex. Pulling down from the top past the header's
 * height and letting go calls the refresh listener; onRefreshComplete hides the header again.
 */
public class MyListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int IDLE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
    private final TextView header;
    private final int headerHeight;
    private int state = IDLE;
    private int firstItemIndex;
    /**
     * -1 means no pull is being tracked; otherwise it holds the finger's Y at the moment the list
     * was at its top.
     */
    private float startY = -1;
    private OnRefreshListener refreshListener;

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        header.setTextColor(Color.GRAY);
        header.setText("下拉刷新");
        header.setPadding(0, pad, 0, pad);
        header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Measured without constraints, so headerHeight is the natural height: the text plus both
        // 12 dp paddings.
        header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        headerHeight = header.getMeasuredHeight();
        showHeader(0);
        addHeaderView(header, null, false);
    }

    public void setonRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * The caller must keep this current; only 0, meaning the header row is first visible, lets a
     * pull start.
     */
    public void setFirstItemIndex(int index) {
        firstItemIndex = index;
    }

    public void onRefreshComplete() {
        state = IDLE;
        header.setText("下拉刷新");
        showHeader(0);
    }

    /** Shows the bottom {@code height} pixels of the header row. */
    private void showHeader(int height) {
        // The row ends up height pixels tall: with padding 18 and text 40, headerHeight is 76, so
        // showHeader(30) sets top padding 30 - 76 + 18 = -28, and -28 + 40 + 18 = 30.
        header.setPadding(0, height - headerHeight + header.getPaddingBottom(), 0, header.getPaddingBottom());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshListener != null && state != REFRESHING) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startY = firstItemIndex == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Arms the pull when a scroll that began lower down reaches the top during the
                    // same gesture.
                    if (startY < 0 && firstItemIndex == 0) {
                        startY = ev.getY();
                    }
                    if (startY >= 0) {
                        // Finger travel is halved as resistance: a 200 px drag pulls 100 px, which
                        // is past a 76 px header, so the state becomes RELEASE.
                        int pull = (int) ((ev.getY() - startY) / 2);
                        if (pull > 0) {
                            state = pull >= headerHeight ? RELEASE : PULL;
                            header.setText(state == RELEASE ? "松开刷新" : "下拉刷新");
                            showHeader(pull);
                            // Keeps the header row at the top while it grows.
                            setSelection(0);
                        } else if (state != IDLE) {
                            state = IDLE;
                            showHeader(0);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    startY = -1;
                    // Letting go past the threshold shows the whole header and calls onRefresh
                    // once; shorter pulls just collapse.
                    if (state == RELEASE) {
                        state = REFRESHING;
                        header.setText("正在刷新...");
                        showHeader(headerHeight);
                        refreshListener.onRefresh();
                    } else if (state == PULL) {
                        state = IDLE;
                        showHeader(0);
                    }
                    break;
            }
        }
        // The ListView still gets every event, so the list scrolls as usual alongside the pull.
        return super.onTouchEvent(ev);
    }
}
