package com.belronor.android.weather;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Runs the app's main looper as the host does: its clock follows real time, the app's worker threads run for real
 * meanwhile, and the screen of the given activity is drawn at each step, so that its animations go on.
 */
public final class MainLooper {

    /**
     * Milliseconds of real sleep between looper steps.
     */
    private static final long STEP = 20;

    private MainLooper() {
    }

    /** Runs the looper until the condition holds or the timeout passes; answers whether it holds. */
    public static boolean runUntil(final Callable<Boolean> condition, final long timeoutMs) throws Exception {
        return runUntil(null, condition, timeoutMs);
    }

    /** The same, drawing the activity's screen at each step. */
    public static boolean runUntil(final Activity shown, final Callable<Boolean> condition, final long timeoutMs)
            throws Exception {
        final long deadline = System.currentTimeMillis() + timeoutMs;
        long last = System.currentTimeMillis();
        // Work already posted runs before the first check, so a condition that already holds
        // returns without sleeping.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            // The deadline is checked only after the condition fails, so a run can overshoot the
            // timeout by about one step.
            if (System.currentTimeMillis() > deadline) {
                return false;
            }
            Thread.sleep(STEP);
            final long now = System.currentTimeMillis();
            // The looper clock moves on by the real time that passed, e.g. a 20 ms sleep plus 3 ms
            // of work moves it 23 ms, so scheduled messages fire on time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (shown != null) {
                draw(shown);
            }
        }
        return true;
    }

    /** Runs the looper for the given time. */
    public static void runFor(final long ms) throws Exception {
        // The condition never holds, so this always runs to the timeout; the false result is
        // dropped.
        runUntil(null, () -> false, ms);
    }

    /** Runs the looper for the given time, drawing the activity's screen at each step. */
    public static void runFor(final Activity shown, final long ms) throws Exception {
        runUntil(shown, () -> false, ms);
    }

    /** Draws the activity's screen as it is now. */
    public static Bitmap draw(final Activity activity) {
        final View screen = activity.getWindow().getDecorView();
        // The view must be laid out: a width or height of 0 makes createBitmap throw
        // IllegalArgumentException.
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        return bitmap;
    }
}
