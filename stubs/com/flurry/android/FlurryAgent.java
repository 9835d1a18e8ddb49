package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics agent (the SDK is not served): it writes every call it gets to the log under the
 * tag "FlurryAgent" instead of sending it.
 */
public final class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void onStartSession(final Context context, final String apiKey) {
        Log.i(TAG, "session start: " + apiKey);
    }

    public static void onEndSession(final Context context) {
        Log.i(TAG, "session end");
    }

    public static void onEvent(final String eventId) {
        Log.i(TAG, "event: " + eventId);
    }

    public static void onError(final String errorId, final String message, final String errorClass) {
        Log.i(TAG, "error: " + errorId + " | " + errorClass + " | " + message);
    }
}
