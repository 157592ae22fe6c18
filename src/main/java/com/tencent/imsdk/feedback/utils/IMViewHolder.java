package com.tencent.imsdk.feedback.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * Finds a child of a list row by id once and keeps it in a SparseArray held as the row's tag, so a
 * recycled row skips findViewById.
 */
public class IMViewHolder {

    /**
     * The row's tag must be this SparseArray or unset, because any other tag throws
     * ClassCastException. An id missing from the row returns null and is searched again on each
     * call.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
