/*
 * Styles a text chip by its enabled flag and status. updateLook repaints the rounded border
 * drawable and the text colour whenever either changes, and a disabled look takes precedence over
 * the selected one.
 */
package com.evtavio.ysc.dongdongdaojia.widgets.product;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One spec value chip of ProductStandard: status 0 normal, 1 selected; disabled when out of stock.
 */
public class StandardView extends TextView {
    /**
     * Kept only for callers through SetIndex and GetIndex; it does not affect the look.
     */
    private int index;
    private int status;
    private final GradientDrawable border = new GradientDrawable();

    public StandardView(Context context) {
        super(context);
        float d = getResources().getDisplayMetrics().density;
        border.setCornerRadius(3 * d);
        setBackgroundDrawable(border);
        setGravity(Gravity.CENTER);
        // Size in sp, the unit setTextSize uses when none is given.
        setTextSize(13);
        setPadding((int) (12 * d), (int) (5 * d), (int) (12 * d), (int) (5 * d));
        updateLook();
    }

    public void SetIndex(int index) {
        this.index = index;
    }

    public int GetIndex() {
        return index;
    }

    public void SetStatus(int status) {
        this.status = status;
        updateLook();
    }

    public int GetStatus() {
        return status;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (border != null) updateLook(); // null while the TextView constructor runs
    }

    private void updateLook() {
        // Border width of one dp truncated to whole pixels, e.g. 1 at density 1.5 and 3 at density
        // 3.
        int stroke = (int) getResources().getDisplayMetrics().density;
        if (!isEnabled()) {
            border.setColor(Color.parseColor("#F2F2F2"));
            border.setStroke(stroke, Color.parseColor("#DDDDDD"));
            setTextColor(Color.parseColor("#BBBBBB"));
        } else if (status == 1) {
            border.setColor(Color.WHITE);
            border.setStroke(stroke, Color.parseColor("#E4393C"));
            setTextColor(Color.parseColor("#E4393C"));
        } else {
            border.setColor(Color.WHITE);
            border.setStroke(stroke, Color.parseColor("#CCCCCC"));
            setTextColor(Color.parseColor("#333333"));
        }
    }
}
