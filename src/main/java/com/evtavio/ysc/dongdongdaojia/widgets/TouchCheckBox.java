package com.evtavio.ysc.dongdongdaojia.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

/**
 * CheckBox whose own listener hears only the user's taps: setChecked from code tells nobody.
 */
public class TouchCheckBox extends CheckBox {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(View buttonView, boolean isChecked);
    }

    private OnCheckedChangeListener listener;

    public TouchCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This overloads CompoundButton's setter and does not replace it. A listener set through that
     * setter still hears setChecked from code.
     */
    public void setOnCheckedChangeListener(OnCheckedChangeListener l) {
        listener = l;
    }

    @Override
    public boolean performClick() {
        // toggles, then runs the click listeners
        boolean handled = super.performClick();
        if (listener != null) {
            // This runs after the toggle, so isChecked is the new state. A performClick call from
            // code also reaches it.
            listener.onCheckedChanged(this, isChecked());
        }
        return handled;
    }
}
