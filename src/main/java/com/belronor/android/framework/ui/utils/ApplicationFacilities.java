package com.belronor.android.framework.ui.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * The application-wide server activity indicator. The data layer reports from its worker threads when a download of
 * some kind starts and stops; the reports are handed on the main thread to the progress indicator of the screen
 * that is showing (none while no screen has set one).
 */
public class ApplicationFacilities {

    private static final ApplicationFacilities INSTANCE = new ApplicationFacilities();

    /**
     * Read and written only through the synchronized accessors, because reports arrive from worker
     * threads.
     */
    private ProgressIndicatorController progressIndicatorController;

    public static ApplicationFacilities getInstance() {
        return INSTANCE;
    }

    public synchronized void setProgressIndicatorController(final ProgressIndicatorController controller) {
        this.progressIndicatorController = controller;
    }

    private synchronized ProgressIndicatorController getProgressIndicatorController() {
        return progressIndicatorController;
    }

    public void startServerActivityIndicator(final ServerActivityObject object) {
        postToIndicator(object, true);
    }

    public void stopServerActivityIndicator(final ServerActivityObject object) {
        postToIndicator(object, false);
    }

    private void postToIndicator(final ServerActivityObject object, final boolean start) {
        // Posting brings every report to the main thread. Reports posted from one thread reach the
        // indicator in the order they were posted.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                // Read when the runnable runs, not when it was posted, so a report goes to the
                // controller set by then. With none set, it is dropped.
                final ProgressIndicatorController controller = getProgressIndicatorController();
                if (controller == null) {
                    return;
                }
                if (start) {
                    controller.startProgress(object);
                } else {
                    controller.stopProgress(object);
                }
            }
        });
    }
}
