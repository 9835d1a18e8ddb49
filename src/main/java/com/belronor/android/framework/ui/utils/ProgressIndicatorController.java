package com.belronor.android.framework.ui.utils;

import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows the progress indicator view while any piece of work is running. Each piece of work is named by a token; the
 * view shows from the first start until every started token is stopped. Stopping a token that was not started does
 * nothing.
 */
public class ProgressIndicatorController {

    private final View indicator;

    /**
     * A set: starting the same token twice counts once, so a single stop ends it.
     */
    private final Set<Object> runningTasks = new HashSet<Object>();

    public ProgressIndicatorController(final View indicator) {
        this.indicator = indicator;
        // The view is shown only once work has started.
        update();
    }

    public void startProgress(final Object token) {
        runningTasks.add(token);
        update();
    }

    public void stopProgress(final Object token) {
        runningTasks.remove(token);
        update();
    }

    private void update() {
        indicator.setVisibility(runningTasks.isEmpty() ? View.INVISIBLE : View.VISIBLE);
    }
}
