package com.evtavio.ysc.dongdongdaojia.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The banner pager of the home lists.
 */
public class MyViewPager extends ViewPager {

    /**
     * Behaves exactly as ViewPager; it overrides nothing.
     */
    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
