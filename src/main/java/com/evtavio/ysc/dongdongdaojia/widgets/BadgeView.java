/*
 * Styles a TextView as a badge entirely in code: a red rounded background, white centred 10 sp
 * text and a minimum size of 18 dp square.
 */
package com.evtavio.ysc.dongdongdaojia.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Small red round badge with a count in white, e.g. over the cart tab.
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.RED);
        // 9 dp is half the 18 dp minimum height, so one digit gives a circle and longer text gives
        // a pill.
        bg.setCornerRadius(9 * d);
        setBackgroundDrawable(bg);
        setTextColor(Color.WHITE);
        setTextSize(10);
        setGravity(Gravity.CENTER);
        setMinWidth((int) (18 * d));
        setMinHeight((int) (18 * d));
        setPadding((int) (4 * d), 0, (int) (4 * d), 0);
    }
}
