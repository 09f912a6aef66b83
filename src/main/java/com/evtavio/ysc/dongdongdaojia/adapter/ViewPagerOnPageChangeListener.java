/*
 * Keeps the dots row in step with the pager by lighting the dot of each newly selected page and
 * unlighting the rest. currentIndex remembers the last lit position and starts at 0.
 */
package com.evtavio.ysc.dongdongdaojia.adapter;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtavio.ysc.dongdongdaojia.R;

public class ViewPagerOnPageChangeListener implements ViewPager.OnPageChangeListener {
    ViewPagerAdapter vpAdapter;
    LinearLayout dots_llView;

    private int currentIndex;

    public ViewPagerOnPageChangeListener(LinearLayout dots_llView, ViewPagerAdapter vpAdapter) {
        this.dots_llView = dots_llView;
        this.vpAdapter = vpAdapter;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setCurDot(position);
    }

    private void setCurDot(int positon) {
        if (dots_llView != null && vpAdapter != null && vpAdapter.ads != null) {
            // Out-of-range positions and reselecting the remembered page change nothing; selecting
            // page 0 at the start is skipped, because a dots rebuild has already lit dot 0.
            if (positon < 0 || positon >= vpAdapter.ads.size() || currentIndex == positon) {
                return;
            }

            // The child-count check covers a dots row shorter than the ads list. Example: moving
            // from 0 to 2 with three dots lights dot 2, unlights dots 0 and 1, and stores 2.
            if (dots_llView.getChildCount() > positon) {
                ((ImageView) dots_llView.getChildAt(positon)).setImageResource(R.drawable.dot_l);
            }

            // Dots rebuilt by a refresh light dot 0 whatever currentIndex was, so every other dot
            // is unlit, not only the one at currentIndex.
            for (int i = 0; i < dots_llView.getChildCount(); i++) {
                if (i != positon) {
                    ((ImageView) dots_llView.getChildAt(i)).setImageResource(R.drawable.dot_s);
                }
            }

            currentIndex = positon;
        }
    }
}
