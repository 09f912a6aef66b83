package com.evtavio.ysc.dongdongdaojia.widgets;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds child views of a list row once and keeps them in a SparseArray in the row's tag.
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T findViewById(View view, int id) {
        // The row's tag must be free for this cache: any other tag object fails the cast below.
        Object tag = view.getTag();
        if (tag == null) {
            tag = new SparseArray<View>();
            view.setTag(tag);
        }
        SparseArray<View> views = (SparseArray<View>) tag;
        View child = views.get(id);
        if (child == null) {
            child = view.findViewById(id);
            // A null result is stored too, but a null entry is looked up again on the next call.
            views.put(id, child);
        }
        return (T) child;
    }
}
