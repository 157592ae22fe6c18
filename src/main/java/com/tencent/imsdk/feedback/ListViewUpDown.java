package com.tencent.imsdk.feedback;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.widget.ListView;

public class ListViewUpDown extends ListView {

    /**
     * Distance in dp that is scaled to pixels in initXListViewSimple.
     */
    private static final int MAX_Y_OVERSCROLL_DISTANCE = 200;
    private static final float SCROLL_RATIO = 0.5f;

    private int mMaxYOverscrollDistance;
    private Context mContext;

    public ListViewUpDown(Context context) {
        super(context);
        mContext = context;
        initXListViewSimple();
    }

    public ListViewUpDown(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initXListViewSimple();
    }

    public ListViewUpDown(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initXListViewSimple();
    }


    private void initXListViewSimple() {
        //get the density of the screen and do some maths with it on the max overscroll distance
        //variable so that you get similar behaviors no matter what the screen size
        final DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        final float density = metrics.density;

        // Converts dp to pixels and truncates. For example, 200 at density 1.5 gives 300 pixels,
        // and at density 2.75 it gives 550.
        mMaxYOverscrollDistance = (int) (MAX_Y_OVERSCROLL_DISTANCE * density);
    }

    /**
     * Caps vertical overscroll at the density-scaled distance in place of the value the framework
     * passes in.
     */
    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {
        //the incoming maxOverScrollY is replaced with our own custom variable mMaxYOverscrollDistance
        final int finalDeltaY = (int) (deltaY * SCROLL_RATIO);
        return super.overScrollBy(deltaX, finalDeltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, mMaxYOverscrollDistance, isTouchEvent);
    }
}
