package com.flurry.android;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the Flurry SDK's hook row view: a plain view that remembers the last report handed to it.
 */
final class y extends View {

    private f lastReport;

    y(final Context context) {
        super(context);
    }

    y a() {
        return this;
    }

    void a(final f report) {
        lastReport = report;
    }
}
