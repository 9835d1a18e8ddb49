package com.medialets.advertising;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Medialets SDK's AdManager (the SDK is not available): one manager per process whose start
 * connects its ad "service" at once and tells the service listener on the main thread; stop disconnects it. It talks
 * to no server and syncs nothing.
 */
public class AdManager {

    /** Told when the ad service has been connected. */
    public interface ServiceListener {
        void onServiceConnected();
    }

    /** Told about syncs of the ad inventory. */
    public interface SyncListener {
        void onSyncComplete();

        void onSyncFailed(int errorCode);

        void onSyncStarted();
    }

    private static AdManager instance;

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private ServiceListener serviceListener;
    private boolean started;

    private final Runnable connected = new Runnable() {
        @Override
        public void run() {
            if (started && serviceListener != null) {
                serviceListener.onServiceConnected();
            }
        }
    };

    private AdManager() {
    }

    public static synchronized AdManager getInstance(String appId, String appVersion) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void setServiceListener(ServiceListener listener) {
        serviceListener = listener;
    }

    public void setSyncListener(SyncListener listener) {
    }

    public void useTestServers() {
    }

    public void start(Activity activity) {
        started = true;
        mainThread.post(connected);
    }

    public void resume(Activity activity) {
    }

    public void stop(Activity activity) {
        started = false;
        mainThread.removeCallbacks(connected);
    }
}
