package com.belronor.android.framework.ui.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.belronor.android.framework.ui.overlay.OverlayController;

/**
 * A scale gesture detector that also reports a two-finger tap: a second finger put down and a finger lifted within
 * {@link OverlayController#DOUBLE_FINGER_TAP_TIMEOUT} milliseconds, with no scaling in between.
 */
public class MultitouchGestureDetector extends ScaleGestureDetector {

    /**
     * Hears about scaling and two-finger taps.
     */
    public interface OnMultitouchGestureListener extends ScaleGestureDetector.OnScaleGestureListener {

        void onDoubleFingerTap();
    }

    private final OnMultitouchGestureListener listener;

    private long twoFingersDownTime = -1;

    public MultitouchGestureDetector(Context context, OnMultitouchGestureListener listener) {
        super(context, listener);
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees each event first, so isInProgress below already reflects it.
        boolean handled = super.onTouchEvent(event);
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_POINTER_DOWN:
            // Only a second finger starts the timing; a third finger cancels the tap.
            twoFingersDownTime = event.getPointerCount() == 2 ? event.getEventTime() : -1;
            break;
        case MotionEvent.ACTION_POINTER_UP:
            // Any finger lifted ends the attempt, whether or not it was a tap.
            if (twoFingersDownTime >= 0
                    && event.getEventTime() - twoFingersDownTime <= OverlayController.DOUBLE_FINGER_TAP_TIMEOUT) {
                listener.onDoubleFingerTap();
            }
            twoFingersDownTime = -1;
            break;
        default:
            // Scaling between the two events cancels the tap.
            if (isInProgress()) {
                twoFingersDownTime = -1;
            }
            break;
        }
        return handled;
    }
}
