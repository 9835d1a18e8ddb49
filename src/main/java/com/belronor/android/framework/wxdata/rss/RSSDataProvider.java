/*
 * Keeps one RSS feed refreshed on a timer and passes each result to the registered listeners. A
 * poll is a single MSG_POLLING message on a Handler; handling it starts an AsyncTask that
 * downloads and parses the feed in the background, with up to six attempts, then updates
 * currentFeedState and notifies every listener on the main thread. After each result, success or
 * failure, the next poll is posted pollingInterval later. A listener that registers late is told
 * the current state at once, and a configuration change or invalidation drops the feed and any
 * pending poll before fetching again.
 */
package com.belronor.android.framework.wxdata.rss;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.LogPrinter;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.wxdata.exceptions.ConnectionException;
import com.belronor.android.framework.wxdata.exceptions.WrongResourceTypeException;
import com.belronor.android.framework.wxdata.exceptions.XmlParseException;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;

import java.util.HashSet;

public class RSSDataProvider {
    /**
     * The what code of the only message kind this provider posts, so hasMessages and
     * removeMessages act on polls alone.
     */
    private static final int MSG_POLLING = 600;

    private static final int EXECUTION_DELAY = 0;
    
    private String feedUrl;

    /**
     * Milliseconds between polls, passed straight to the Handler as a delay and compared against
     * elapsed wall-clock time.
     */
    private long pollingInterval;

    private HashSet<RSSUpdateListener> listeners = new HashSet<RSSUpdateListener>(1);

    /**
     * Wall-clock time of the last successful parse, or -1 after invalidation, which makes
     * isFeedActual report false.
     */
    private long lastTimeMediaRssReceived;

    /**
     * Reflects the last notification sent to listeners, so a newcomer can be brought up to date;
     * NONE means no fetch has started since construction.
     */
    private RSSDataState currentFeedState = RSSDataState.NONE;

    /**
     * Holds the last fetch result; it becomes null after a failed fetch or an invalidation.
     */
    protected RSSFeed feed;

    public void forceUdpate() {
        scheduleRSSDataUpdate(EXECUTION_DELAY);
    }

    /**
     * Returns true only when the URL or interval actually changed; in that case the cached feed is
     * dropped and, if anyone is listening, a fetch starts at once.
     */
    public boolean updateConfiguration(String newFeedUrl, long newPollingInterval) {
        if (newFeedUrl == null || newPollingInterval <= 0) {
            throw new IllegalArgumentException("rssUrl cannot be null; pollingInterval <= 0");
        }

        if (!newFeedUrl.equals(this.feedUrl) || this.pollingInterval != newPollingInterval) {
            feedUrl = newFeedUrl;
            pollingInterval = newPollingInterval;

            invalidateData();

            return true;
        }

        return false;
    }

    /**
     * The set ignores a duplicate listener, but the current state is still replayed to it on every
     * call.
     */
    public void registerListener(RSSUpdateListener listener) {
        listeners.add(listener);

        shareCurentStatus(listener);
    }

    /**
     * A NONE state starts the first fetch instead of calling the listener; UPDATED replays the
     * feed only while it is still within the polling interval.
     */
    private void shareCurentStatus(RSSUpdateListener listener) {
        switch (currentFeedState) {
        case NONE:
            scheduleRSSDataUpdate(EXECUTION_DELAY);
            break;

        case PRE_UPDATE:
            listener.onPreRSSUpdate();
            break;

        case UPDATED:
            if (isFeedActual()) {
                listener.onRSSUpdated(feed);

                if (ConfigInfo.DEBUG) {
                    Log.d(getClass().getSimpleName(),
                            "shareCurentStatus: continue the previous schedule");
                }

                // Resumes the existing cycle rather than restarting it: with an interval of 600000
                // ms and a feed received 200000 ms ago, the next poll is due in 400000 ms.
                scheduleRSSDataUpdate(pollingInterval - System.currentTimeMillis() + lastTimeMediaRssReceived);
            } else {
                scheduleRSSDataUpdate(EXECUTION_DELAY);
            }
            break;

        case UPDATE_FAILED:
            listener.onRSSUpdateFailed();
            break;
        }
    }

    public void unregisterListener(RSSUpdateListener listener) {
        listeners.remove(listener);

        // The pending poll is cancelled once the last listener leaves.
        if (listeners.isEmpty()) {
            removeUpdateMessages();
        }
    }

    /**
     * Run the RSS data pull on the AsyncTask
     */
    protected void updateRSSDataOnAsyncTask() {
        // doInBackground runs off the main thread and returns null on failure; onPreExecute and
        // onPostExecute run on the main thread, where listeners and state are touched.
        AsyncTask<String, Void, RSSFeed> downloaderTask = new AsyncTask<String, Void, RSSFeed>() {
            @Override
            protected RSSFeed doInBackground(String... params) {
                return updateRSSData(params[0]);
            }

            @Override
            protected void onPreExecute() {
                notifyOnPreRSSUpdate();
            }

            @Override
            protected void onPostExecute(RSSFeed result) {
                processInfoUpdate(result);
            }
        };

        downloaderTask.execute(feedUrl);
    }

    /**
     * Schedule the MSG_POLLING message with the {@link #pollingInterval} delay
     */
    protected void scheduleRSSDataUpdate() {
        scheduleRSSDataUpdate(pollingInterval);
    }

    /**
     * Only one poll can be pending: while a MSG_POLLING message is queued, a new request is
     * dropped even if its delay is shorter, and in debug builds the queue is dumped to the log.
     */
    private void scheduleRSSDataUpdate(long delay) {
        if (!messageQueue.hasMessages(MSG_POLLING)) {
            messageQueue.sendEmptyMessageDelayed(MSG_POLLING, delay);
        } else if (ConfigInfo.DEBUG) {
            Log.w(getClass().getSimpleName(),
                    "scheduleRSSDataUpdate: update already scheduled");

            messageQueue.dump(new LogPrinter(Log.WARN, getClass()
                    .getSimpleName()), "dump");
        }
    }

    /**
     * Turns every failure into null so processInfoUpdate can report it as a failed update rather
     * than an exception.
     */
    protected RSSFeed updateRSSData(String url) {
        RSSFeed newFeed = null;
        try {
            newFeed = updateRSSFeed(url, getParser());
        } catch (ConnectionException e) {
            logError("ConnectionException occured during rss update", e);
        } catch (XmlParseException e) {
            logError("XmlParseException occured during rss update", e);
        } catch (WrongResourceTypeException e) {
            logError("WrongResourceTypeException occured during rss update", e);
        }

        return newFeed;
    }

    protected RSSParser getParser() {
        return new RSSParser();
    }

    protected void onRSSDataUpdated(RSSFeed newFeed) {}

    protected void invalidateData() {
        lastTimeMediaRssReceived = -1;

        feed = null;

        removeUpdateMessages();
        
        if(!listeners.isEmpty()) {
            forceUdpate();
        }
    }

    private void removeUpdateMessages() {
        messageQueue.removeMessages(MSG_POLLING);
    }

    /**
     * Created with the no-argument Handler constructor, so polls are delivered on the Looper of
     * the thread that builds the provider.
     */
    private Handler messageQueue = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (MSG_POLLING == msg.what) {
                // A poll that fires with nobody listening is dropped, and no new poll is posted,
                // so polling stops until someone registers or forces an update.
                if (listeners.isEmpty()) {
                    if (ConfigInfo.DEBUG) {
                        Log.d(RSSDataProvider.this.getClass().getSimpleName(),
                                "skipping update as there are no interested listeners");
                    }
                } else {
                    if (ConfigInfo.DEBUG) {
                        Log.d(RSSDataProvider.this.getClass().getSimpleName(), "going to update rss");
                    }

                    updateRSSDataOnAsyncTask();
                }
            }
        }
    };

    /**
     * A connection or parse error is retried immediately with no pause; a
     * WrongResourceTypeException is not caught here and ends the attempt at once.
     */
    private RSSFeed updateRSSFeed(String requestUrl, RSSParser parser)
            throws ConnectionException, XmlParseException, WrongResourceTypeException {
        int failedAttempts = 0;

        while (true) {
            try {
                WSIServerConnector.getConnector().loadAndParseXml(requestUrl, parser, false);

                break;
            } catch (ConnectionException ce) {
                failedAttempts++;
                processException(ce, failedAttempts);
            } catch (XmlParseException xpe) {
                failedAttempts++;
                processException(xpe, failedAttempts);
            }
        }

        return parser.getFeed();
    }

    /**
     * Attempts 1 to 5 only log and let the loop retry; the sixth failure is rethrown, so at most
     * six requests are made per update.
     */
    private <E extends Exception> void processException(E exception, int attemptNum) throws E {
        // try only for the first 6 attempt and throw the last error
        if (attemptNum <= 5) {
            if (ConfigInfo.DEBUG) {
                Log.d(getClass().getSimpleName(), "Failed to get RSS data from the server. Retrying...");
            }
        } else {
            throw exception;
        }
    }

    /**
     * The next poll is scheduled after a failure as after a success.
     */
    protected void processInfoUpdate(RSSFeed newFeed) {
        // A null result marks the update failed while the previous receipt time is left in place.
        if (newFeed == null) {
            notifyOnRSSUpdateFailed();
        } else {
            lastTimeMediaRssReceived = System.currentTimeMillis();
            
            onRSSDataUpdated(newFeed);
            notifyOnRSSUpdated(newFeed);
        }
        scheduleRSSDataUpdate();
        
        // Assigned after listeners are notified and the next poll is scheduled, so after a failure
        // feed is null and a late listener triggers a fresh fetch.
        feed = newFeed;
    }

    /**
     * RSS feed actual only if the {@link #pollingInterval} isn't expired
     * 
     * @return <code>true</code> if RSS data feed be shown and RSS polling timer should be started;
     *         <code>false</code> otherwise.
     */
    private boolean isFeedActual() {
        // Fresh means a feed exists and no more than pollingInterval ms have passed since it
        // arrived; a negative elapsed time, from the clock moving back, also counts as stale.
        boolean result = false;

        if (feed != null && lastTimeMediaRssReceived != -1) {
            long timePassed = System.currentTimeMillis() - lastTimeMediaRssReceived;

            if (timePassed < 0 || timePassed > pollingInterval) {
                result = false;
            } else {
                result = true;
            }
        }

        if (ConfigInfo.DEBUG) {
            Log.d(getClass().getSimpleName(), "isFeedActual: " + result);
        }

        return result;
    }

    /**
     * Each notifier records the new state before calling listeners, so a listener registering
     * later gets the same event replayed.
     */
    private void notifyOnPreRSSUpdate() {
        currentFeedState = RSSDataState.PRE_UPDATE;

        for (RSSUpdateListener listener : listeners) {
            listener.onPreRSSUpdate();
        }
    }

    private void notifyOnRSSUpdated(RSSFeed rssFeed) {
        currentFeedState = RSSDataState.UPDATED;

        for (RSSUpdateListener listener : listeners) {
            listener.onRSSUpdated(rssFeed);
        }
    }

    private void notifyOnRSSUpdateFailed() {
        currentFeedState = RSSDataState.UPDATE_FAILED;

        for (RSSUpdateListener listener : listeners) {
            listener.onRSSUpdateFailed();
        }
    }

    protected void logError(String message, Throwable e) {
        if (ConfigInfo.DEBUG) {
            Log.e(getClass().getSimpleName(), message, e);
        }
    }

    /**
     * Tracks which notification was sent last: NONE before any fetch, then the last of pre-update,
     * updated or failed.
     */
    private static enum RSSDataState {
        NONE, PRE_UPDATE, UPDATED, UPDATE_FAILED
    };
}
