package com.belronor.android.framework.ui.overlay;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * Recycles bitmaps that are no longer shown. A bitmap may still be in a draw when it is handed over, and draws run on
 * the main thread, so it is recycled there, after whatever the main thread is doing now.
 */
public class BitmapRecycler {

    private static final BitmapRecycler RECYCLER = new BitmapRecycler();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BitmapRecycler() {
    }

    public static BitmapRecycler getRecycler() {
        return RECYCLER;
    }

    /**
     * May be called from any thread.
     */
    public void scheduleRecycling(final Bitmap bitmap) {
        if (bitmap != null) {
            // Even when called on the main thread, the recycling waits for a later message, so a
            // draw already under way finishes first.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A bitmap handed over twice, or recycled elsewhere in between, is skipped.
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            });
        }
    }
}
