/*
 * Subclass of the platform HorizontalScrollView that passes each onScrollChanged on to at most one
 * listener.
 */
package com.belronor.android.framework.ui.controlls;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A horizontal scroll view that tells a listener each time its scroll position changes.
 */
public class HorizontalScrollView extends android.widget.HorizontalScrollView {

    /**
     * Told the new and the old scroll position.
     */
    public interface OnScrollListener {
        /**
         * l and t are the new horizontal and vertical scroll offsets, and oldl and oldt the
         * previous ones, passed through unchanged.
         */
        void onScroll(int l, int t, int oldl, int oldt);
    }

    private OnScrollListener scrollListener;

    public HorizontalScrollView(final Context context) {
        super(context);
    }

    public HorizontalScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setScrollListener(final OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        // The super call runs first, so the platform finishes its own handling before the listener
        // is told.
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScroll(l, t, oldl, oldt);
        }
    }
}
