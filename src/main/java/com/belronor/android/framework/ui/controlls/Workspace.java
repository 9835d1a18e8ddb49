package com.belronor.android.framework.ui.controlls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontally paged container: every child fills the whole view and makes one screen. The screen changes by a
 * horizontal swipe or through scrollLeft/scrollRight, which slide to the neighbour screen; the listener hears when a
 * change starts and when it has settled. A locked current screen ignores further change requests until unlocked.
 */
public class Workspace extends ViewGroup {

    /**
     * Hears of screen changes: onScreenChanging when a slide to a new screen starts, onScreenChanged once it
     * settles (or at once for setCurrentScreenNow).
     */
    public interface OnScreenChangeListener {
        void onScreenChanging(View newScreen, int newScreenIndex);

        void onScreenChanged(View newScreen, int newScreenIndex);
    }

    private static final int INVALID_SCREEN = -1;

    /**
     * A snap always takes 400 ms, however far it slides.
     */
    private static final int SNAP_DURATION_MS = 400;

    /**
     * About 60 frames a second.
     */
    private static final int FRAME_DELAY_MS = 16;

    private final Scroller scroller;

    private final int touchSlop;

    private int currentScreen;

    /**
     * Set only while a slide is under way. onLayout then skips its jump, and slideStep knows there
     * is a screen to settle on.
     */
    private int nextScreen = INVALID_SCREEN;

    private boolean locked;

    private boolean dragging;

    private float lastMotionX;

    private OnScreenChangeListener screenChangeListener;

    /**
     * One frame of a slide: moves on until the scroller finishes, then settles on the new screen.
     */
    private final Runnable slideStep = new Runnable() {
        @Override
        public void run() {
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                postDelayed(this, FRAME_DELAY_MS);
            } else if (nextScreen != INVALID_SCREEN) {
                currentScreen = nextScreen;
                nextScreen = INVALID_SCREEN;
                notifyScreenChanged();
            }
        }
    };

    public Workspace(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.scroller = new Scroller(context);
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * @param notifyNow whether the listener hears of the current screen at once
     */
    public void setOnScreenChangeListener(final OnScreenChangeListener listener, final boolean notifyNow) {
        this.screenChangeListener = listener;
        if (notifyNow) {
            notifyScreenChanged();
        }
    }

    public boolean isFirstScreen() {
        return this.currentScreen == 0;
    }

    public boolean isLastScreen() {
        // With no children this is true (0 >= -1), so scrollRight does nothing.
        return this.currentScreen >= getChildCount() - 1;
    }

    public void lockCurrentScreen() {
        this.locked = true;
    }

    public void unlockCurrentScreen() {
        this.locked = false;
    }

    public void scrollLeft() {
        if (!this.locked && !isFirstScreen()) {
            snapToScreen(this.currentScreen - 1);
        }
    }

    public void scrollRight() {
        if (!this.locked && !isLastScreen()) {
            snapToScreen(this.currentScreen + 1);
        }
    }

    /**
     * Shows the given screen at once, without sliding.
     */
    public void setCurrentScreenNow(final int screen) {
        // Stops any running slide, so a slide cannot overwrite this screen later.
        this.scroller.abortAnimation();
        removeCallbacks(this.slideStep);
        this.nextScreen = INVALID_SCREEN;
        // Clamped to the children. With none, min gives -1 and max lifts it to 0.
        this.currentScreen = Math.max(0, Math.min(screen, getChildCount() - 1));
        scrollTo(this.currentScreen * getWidth(), 0);
        notifyScreenChanged();
    }

    private void snapToScreen(final int screen) {
        this.nextScreen = screen;
        if (this.screenChangeListener != null) {
            this.screenChangeListener.onScreenChanging(getChildAt(screen), screen);
        }
        // Slides by the difference to the target. For example, width 480, target 2 and scrollX 700
        // give dx = 960 - 700 = 260.
        this.scroller.startScroll(getScrollX(), 0, screen * getWidth() - getScrollX(), 0, SNAP_DURATION_MS);
        // Removed before posting, so only one chain of frames ever runs.
        removeCallbacks(this.slideStep);
        post(this.slideStep);
    }

    private void notifyScreenChanged() {
        // With no children there is no screen to report.
        if (this.screenChangeListener != null && getChildCount() > 0) {
            this.screenChangeListener.onScreenChanged(getChildAt(this.currentScreen), this.currentScreen);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every child gets exactly the workspace's size.
        final int childWidth = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        final int childHeight = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
    }

    @Override
    protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        final int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            // Child i spans i*width to (i+1)*width. With width 480, child 2 spans 960 to 1440.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // a screen chosen before the first layout is scrolled to once the width is known
        if (changed && this.nextScreen == INVALID_SCREEN) {
            scrollTo(this.currentScreen * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // While locked, children get every touch and no drag starts.
        if (this.locked) {
            return false;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            this.lastMotionX = ev.getX();
            this.dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Only movement beyond the touch slop starts a drag, so taps still reach the children.
            if (Math.abs(ev.getX() - this.lastMotionX) > this.touchSlop) {
                this.dragging = true;
                this.lastMotionX = ev.getX();
            }
            break;
        default:
            break;
        }
        // Once dragging, the rest of the gesture goes to onTouchEvent.
        return this.dragging;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        if (this.locked) {
            return false;
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            this.lastMotionX = ev.getX();
            break;
        case MotionEvent.ACTION_MOVE:
            // Keeps the scroll within the first and last screen. With no children maxScroll is
            // negative and the scroll stays at 0.
            final int maxScroll = (getChildCount() - 1) * getWidth();
            final int x = getScrollX() + (int) (this.lastMotionX - ev.getX());
            scrollTo(Math.max(0, Math.min(x, maxScroll)), 0);
            this.lastMotionX = ev.getX();
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            this.dragging = false;
            if (getWidth() > 0) {
                // Snaps to the nearest screen. Width 480 and scrollX 700 give (700 + 240) / 480 =
                // 1.
                snapToScreen((getScrollX() + getWidth() / 2) / getWidth());
            }
            break;
        default:
            break;
        }
        // Always consumes the event, even one that does not move the view.
        return true;
    }
}
