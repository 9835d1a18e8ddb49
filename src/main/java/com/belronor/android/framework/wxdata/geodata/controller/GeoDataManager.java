/*
 * Polls geo data overlays per GeoDataType: a Handler receives one message per type id, and each
 * message either starts a forced update or resets the type's state when no listener is registered.
 * performUpdate skips a type whose in-flight request has a matching feature id, reschedules the
 * next poll and hands a request processor to a three-thread pool; while a non-forced update finds
 * fresh cached data, listeners get the cache instead. Per-type maps hold on/off flags, download
 * states and in-flight requests, and each newly registered listener is replayed the current
 * states. init must run before updates, since it fills the state maps and creates the pool.
 */
package com.belronor.android.framework.wxdata.geodata.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belronor.android.framework.settings.GeoOverlay;
import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.ui.utils.ApplicationFacilities;
import com.belronor.android.framework.ui.utils.ServerActivityObject;
import com.belronor.android.framework.wxdata.controller.helpers.GeoDataUpdateListener;
import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;
import com.belronor.android.framework.wxdata.geodata.items.GeoDataCollection;
import com.belronor.android.framework.wxdata.geodata.items.GeoObject;
import com.belronor.android.framework.wxdata.utils.WxDataSettings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The GeoDataManager manages geo data overlays polling.
 */
public class GeoDataManager {
    private static final String TAG = GeoDataManager.class.getSimpleName();

    /**
     * Freshness window used when an overlay's polling period is 0 (also returned for an overlay
     * missing from settings): 20 * 60 * 1000 = 1,200,000 ms.
     */
    static final int DEFAULT_CACHE_TIME = 20 * 60 * 1000; // 20 min
    private final WxDataSettings settings;
    /**
     * Insertion-ordered, so listeners are notified in registration order; a listener added twice
     * is kept once. Its own monitor guards registration and every notify method.
     */
    private final LinkedHashSet<GeoDataUpdateListener> updateListeners = new LinkedHashSet<GeoDataUpdateListener>(
            GeoDataType.values().length);
    /**
     * Latest collection per type; read for cache freshness, last poll time and state replay.
     */
    final GeoDataCollectionHolder collectionHolder;
    /**
     * Null until init creates it; init also recreates it after stop has shut it down.
     */
    private ThreadPoolExecutor workerThreadPool;
    // save information about currently retrieving from server data to prevent unnecessary requests
    private HashMap<GeoDataType, GeoDataRequestProcessor> retrievingFromServer;
    /**
     * Last recorded on/off flag per type; its keys are the overlays known since the last init, and
     * only these types are updated by updateGeoOverlays or cleared by clearPollingQueue.
     */
    private HashMap<GeoDataType, Boolean> overlayOnOffStates;
    /**
     * Download state per type, replayed to each new listener by notifyCurrentState.
     */
    private HashMap<GeoDataType, GeoDataManagerState> overlayDownloadStates;
    private Context appContext;
    private final GeoFeatureHolder featureHolder;

    /**
     * NONE means no data yet and triggers an immediate poll when a listener registers; PRE_UPDATE,
     * UPDATED and UPDATE_FAILED follow a request; DISABLED marks an overlay turned off.
     */
    private enum GeoDataManagerState {
        NONE, PRE_UPDATE, UPDATED, UPDATE_FAILED, DISABLED
    };

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread building this
     * manager. Each message's what is a GeoDataType id, and the schedulers remove a type's pending
     * message before sending, so each type has at most one poll queued.
     */
    private final Handler pollingHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ids matching no type map to UNKNOWN and are only logged.
            GeoDataType type = GeoDataType.getGeoDataTypeForId(msg.what);
            if (type != GeoDataType.UNKNOWN) {
                // Checks live settings rather than overlayOnOffStates, so an overlay switched off
                // in settings stops polling at its next message, even before
                // updateOverlaysConfiguration runs.
                if (isOverlayEnabled(type)) {
                    if (ConfigInfo.DEBUG) {
                        Log.i(TAG, "Polling: going to update the geo data for type " + type.name());
                    }
                    if (!updateListeners.isEmpty()) {
                        // Timed polls pass forceDownload=true, so the cached collection is never
                        // reused on this path.
                        performUpdate(type, true);
                    } else {
                        // no listeners: reset the state so the next registered listener triggers an update
                        overlayDownloadStates.put(type, GeoDataManagerState.NONE);
                        if (ConfigInfo.DEBUG) {
                            Log.d(TAG, "handle polling message: skip update as there are no interested listeners");
                        }
                    }
                }

            } else {
                if (ConfigInfo.DEBUG) {
                    Log.w(TAG, "Polling: wrong request for updating geo data for unknown type id " + msg.what);
                }
            }
        }
    };

    /**
     * Only builds empty maps and holders; init must be called afterwards to fill the state maps
     * from settings and to create the thread pool.
     */
    public GeoDataManager(final WxDataSettings settings, Context context) {
        super();
        retrievingFromServer = new HashMap<GeoDataType, GeoDataRequestProcessor>(GeoDataType.values().length);
        overlayOnOffStates = new HashMap<GeoDataType, Boolean>(GeoDataType.values().length);
        overlayDownloadStates = new HashMap<GeoDataType, GeoDataManagerState>(GeoDataType.values().length);

        this.settings = settings;
        this.appContext = context;
        collectionHolder = new GeoDataCollectionHolder();
        featureHolder = new GeoFeatureHolder(settings);
    }

    /**
     * Initialize GeoDataManager structures according to current settings.
     */
    public void init() {
        // Initialize structures describing the current condition of geo overlays.
        // When re-initializing, remember overlays that were enabled but no longer exist
        // (they are marked as disabled).
        final Set<GeoDataType> allOverlays = settings.getOverlays().keySet();
        // Overlays recorded as on but no longer in settings are collected first, because the maps
        // are cleared below and that information would be lost.
        final HashSet<GeoDataType> disabledOverlays = new HashSet<GeoDataType>(overlayOnOffStates.size());
        for (Iterator<Map.Entry<GeoDataType, Boolean>> iterator = overlayOnOffStates.entrySet().iterator(); iterator
                .hasNext() ;) {
            final Map.Entry<GeoDataType, Boolean> state = iterator.next();
            if (state.getValue().booleanValue() && !allOverlays.contains(state.getKey())) {
                // found overlay that is ON but does not exist anymore
                disabledOverlays.add(state.getKey());
            }
        }
        // Both maps are rebuilt from scratch, so earlier download states such as UPDATED are
        // dropped.
        this.overlayOnOffStates.clear();
        this.overlayDownloadStates.clear();
        // Example: settings list EARTHQUAKE (enabled) and HURRICANE (disabled), and STORM_CELL was
        // on before; the result is EARTHQUAKE TRUE/NONE, HURRICANE FALSE/DISABLED, then STORM_CELL
        // FALSE/DISABLED below.
        for (Iterator<GeoDataType> iterator = allOverlays.iterator(); iterator.hasNext() ;) {
            final GeoDataType overlay = iterator.next();
            final boolean overlayEnabled = isOverlayEnabled(overlay);
            overlayOnOffStates.put(overlay, overlayEnabled ? Boolean.TRUE : Boolean.FALSE);
            overlayDownloadStates.put(overlay, overlayEnabled ? GeoDataManagerState.NONE
                    : GeoDataManagerState.DISABLED);
        }
        // Vanished overlays stay in the maps as off and DISABLED, so notifyCurrentState reports
        // them as disabled to listeners registered later.
        for (Iterator<GeoDataType> iterator = disabledOverlays.iterator(); iterator.hasNext() ;) {
            final GeoDataType disabledOverlay = iterator.next();
            overlayOnOffStates.put(disabledOverlay, Boolean.FALSE);
            overlayDownloadStates.put(disabledOverlay, GeoDataManagerState.DISABLED);
        }

        // The pool is created only if absent or shut down, so calling init after stop makes
        // updates possible again.
        initThreadPool();
    }

    /**
     * Perform update of geo data for only specified geo data type if there is a need to do so
     * (e.g. a request for the same category feature id already in progress makes the update redundant)
     * 
     * @param type
     * @param forceDownload
     */
    protected void performUpdate(GeoDataType type, boolean forceDownload) {
        // An in-flight request blocks a new one when its feature id is null or equals the current
        // one. Example: request for id "A" running, settings now say "B", so a second request
        // starts and replaces the entry in retrievingFromServer.
        GeoDataRequestProcessor reqInProgress = retrievingFromServer.get(type);
        if (reqInProgress != null) {
            final String requestedFeatureId = reqInProgress.getCategoryFeatureId();
            final String featureId = getCategoryFeatureId(type);
            if (requestedFeatureId == null || requestedFeatureId.equals(featureId)) {
                // there's another geo data request in progress with the same feature id
                return;
            }
        }
        // The next timed poll is rescheduled before the request starts, even if the cache ends up
        // being served, so a full period counts from this update; a period of 0 or less schedules
        // nothing.
        schedulePollingUpdates(type);
        GeoDataRequestProcessor newRequest = getRequestProcessor(type);
        // forceDownload decides whether executeUpdateGeoDataOnWorkerThread may serve the cached
        // collection instead of downloading.
        newRequest.setForceUpdate(forceDownload);
        if (ConfigInfo.DEBUG) {
            Log.d(TAG, "scheduleUpdate: offering the " + type.getTitle() + " update request");
        }
        executeUpdateGeoDataOnWorkerThread(newRequest);
    }

    /**
     * Fixed pool of three threads; the cast holds because Executors.newFixedThreadPool returns a
     * ThreadPoolExecutor.
     */
    private void initThreadPool() {
        if (workerThreadPool == null || workerThreadPool.isShutdown()) {
            workerThreadPool = (ThreadPoolExecutor)Executors.newFixedThreadPool(3);
        }
    }

    /**
     * Adds the GetData task in the queue for executure on the worker thread, and if cached data are not valid, adds the
     * GetData task intot the queue to update the cached data. The cached data update result are decoded by parser on
     * worker thread and then results are delivered to application's UI thread.
     * 
     * @param requestProcessor
     */
    private void executeUpdateGeoDataOnWorkerThread(final GeoDataRequestProcessor requestProcessor) {
        final GeoDataType type = requestProcessor.getGeoDataType();
        if (ConfigInfo.DEBUG) {
            Log.d(TAG, "executeUpdateGeoDataOnWorkerThread: " + type.getTitle());
        }
        final GeoDataCollection<? extends GeoObject> collection = collectionHolder.getGeoDataCollection(type);
        // A period of 0 falls back to DEFAULT_CACHE_TIME for this freshness check only; such an
        // overlay still gets no timed poll.
        int cachingTime = getPollingPeriod(type);
        try {
            // Example: with a 300,000 ms period and the last poll at t, a non-forced call at
            // t+200,000 reuses the cache, while one at t+300,000 or later goes to the server.
            if (cachingTime == 0) {
                cachingTime = DEFAULT_CACHE_TIME;
            }
            // if cached data are not expired
            if (collection != null && !requestProcessor.isForceUpdate()
                    && (collection.getLastPollingTime() + cachingTime) > System.currentTimeMillis()) {
                // The cache is reused only if its feature id is null or matches the current one,
                // so a changed category forces a download even while the data are fresh.
                String featureId = getCategoryFeatureId(type);
                String colFeatureId = collection.getCategoryFeatureId();
                if (colFeatureId == null || colFeatureId.equals(featureId)) {
                    if (ConfigInfo.DEBUG) {
                        Log.d(TAG, "executeUpdateGeoDataOnWorkerThread: cached data is still valid");
                    }
                    // then just notify listeners with previously cached data
                    workerThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Cached delivery also runs on the pool, so listeners are called off
                            // the caller's thread, and the type is marked UPDATED.
                            notifyOnGeoDataUpdated(type, collection);
                        }
                    });
                    // No server request is made here, so retrievingFromServer is left untouched.
                    return;
                }
            }

            // Decluttering is read from settings just before submission, so the processor gets the
            // overlay's current setting.
            requestProcessor.setDeclutteringEnabled(isDeclutteringEnabled(type));
            workerThreadPool.execute(requestProcessor);
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "executeUpdateGeoDataOnWorkerThread: request for " + type.getTitle() + " scheduled");
            }
            // Reached only if execute did not throw, so a rejected request never enters
            // retrievingFromServer and cannot block later updates of its type.
            retrievingFromServer.put(type, requestProcessor);

        } catch (RejectedExecutionException ree) {
            if (ConfigInfo.DEBUG) {
                Log.e(TAG, "executeUpdateGeoDataOnWorkerThread: task execution has been rejected.", ree);
            }
            // With the fixed pool's unbounded queue, rejection in practice follows stop's
            // shutdownNow; listeners get UPDATE_FAILED and the server activity indicator is
            // stopped.
            notifyOnGeoDataUpdateFailed(type);
        }
    }

    /**
     * Creates a new processor on each call for the four supported types and gives it this manager;
     * any other type, such as UNKNOWN, throws a RuntimeException that performUpdate does not
     * catch.
     */
    public GeoDataRequestProcessor getRequestProcessor(final GeoDataType geoDataType) {
        GeoDataRequestProcessor requestProcessor;
        switch (geoDataType) {
            case EARTHQUAKE:
                requestProcessor = new EarthquakeDataRequestProcessor(geoDataType, this);
                break;
            case STORM_CELL:
                requestProcessor = new StormCellDataRequestProcessor(geoDataType, this);
                break;
            case HURRICANE:
                requestProcessor = new HurricaneRequestProcessor(geoDataType, this);
                break;
            case WEATHER_ALERT:
                requestProcessor = new WatchWarningDataRequestProcessor(geoDataType, this);
                break;
            default:
                throw new RuntimeException("unable to create request processor for unknown geo data type");
        }
        return requestProcessor;
    }

    /**
     * Removes pending poll messages, then shutdownNow interrupts running tasks and drops queued
     * ones; a later init recreates the pool.
     */
    synchronized public void stop() {
        clearPollingQueue();
        if (workerThreadPool != null && !workerThreadPool.isShutdown()) {
            workerThreadPool.shutdownNow();
        }
    }

    /**
     * Only types present in overlayOnOffStates are cleared, so a message for a type outside that
     * map stays pending.
     */
    private void clearPollingQueue() {
        for (Iterator<GeoDataType> iterator = overlayOnOffStates.keySet().iterator(); iterator.hasNext() ;) {
            pollingHandler.removeMessages(iterator.next().getId());
        }
    }

    /**
     * The current state is replayed before the listener is added, both inside the listener lock,
     * so no notify call can change a state between the replay and the add.
     */
    public void registerListener(final GeoDataUpdateListener listener) {
        synchronized (updateListeners) {
            notifyCurrentState(listener);
            updateListeners.add(listener);
        }
    }

    /**
     * Reconciles recorded flags with settings for types known since init. An overlay newly turned
     * on, or any enabled category-based one (its category may have changed), is reset to NONE and
     * polled at once; one turned off loses its pending poll and listeners are told it is disabled.
     * Types added to settings after init are not seen until init runs again.
     */
    public void updateOverlaysConfiguration() {
        for (Iterator<Map.Entry<GeoDataType, Boolean>> iterator = overlayOnOffStates.entrySet().iterator(); iterator
                .hasNext() ;) {
            Map.Entry<GeoDataType, Boolean> onOffState = iterator.next();
            if (isOverlayEnabled(onOffState.getKey())) {
                if (!onOffState.getValue().booleanValue() || onOffState.getKey().isCategoryBased()) {
                    onOffState.setValue(Boolean.TRUE);
                    overlayDownloadStates.put(onOffState.getKey(), GeoDataManagerState.NONE);
                    schedulePollingUpdatesNow(onOffState.getKey());
                }
            } else {
                if (onOffState.getValue().booleanValue()) {
                    // stop polling and unregister the state
                    pollingHandler.removeMessages(onOffState.getKey().getId());
                    notifyOnGeoDataDisabled(onOffState.getKey());
                    onOffState.setValue(Boolean.FALSE);
                }
            }
        }
    }

    /**
     * Replays each type's state to one listener: DISABLED, UPDATE_FAILED and PRE_UPDATE become
     * direct callbacks; NONE, or UPDATED without a stored collection, schedules an immediate poll
     * instead; UPDATED with a collection delivers it on a pool thread.
     */
    private void notifyCurrentState(final GeoDataUpdateListener listener) {
        for (final Map.Entry<GeoDataType, GeoDataManagerState> state : overlayDownloadStates.entrySet()) {
            switch (state.getValue()) {
                case DISABLED:
                    listener.onGeoDataTypeDisabled(state.getKey());
                    break;
                case UPDATE_FAILED:
                    listener.onGeoDataUpdateFailed(state.getKey());
                    break;
                case NONE:
                    // The listener receives the result of this poll through the regular notify
                    // calls once registerListener has added it.
                    schedulePollingUpdatesNow(state.getKey());
                    break;
                case PRE_UPDATE:
                    listener.onPreGeoDataUpdate(state.getKey());
                    break;
                case UPDATED:
                    final GeoDataCollection<? extends GeoObject> collection = collectionHolder
                            .getGeoDataCollection(state.getKey());
                    if (collection != null) {
                        workerThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Only this listener is notified, not the whole listener set.
                                collection.notifyGeoDataUpdated(listener);
                            }
                        });
                    } else {
                        schedulePollingUpdatesNow(state.getKey());
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Removing a listener that was never added has no effect.
     */
    public void unregisterListener(final GeoDataUpdateListener listener) {
        synchronized (updateListeners) {
            updateListeners.remove(listener);
        }
    }

    public void updateGeoOverlays() {
        // Non-forced variant: fresh cached collections are redelivered instead of downloaded.
        updateGeoOverlays(false);
    }

    /**
     * Only overlays recorded as on are updated; forceDownload makes them skip the cached data.
     */
    synchronized public void updateGeoOverlays(boolean forceDownload) {
        // Update data of geo overlays only if appropriate flag is set (overlay is enabled)
        for (Iterator<Map.Entry<GeoDataType, Boolean>> iterator = overlayOnOffStates.entrySet().iterator(); iterator
                .hasNext() ;) {
            Map.Entry<GeoDataType, Boolean> overlayEntry = iterator.next();
            // Uses the recorded flag, not live settings, so an overlay switched on in settings is
            // updated here only after updateOverlaysConfiguration or init records it.
            if (overlayEntry.getValue().booleanValue()) {
                performUpdate(overlayEntry.getKey(), forceDownload);
            }
        }
    }

    /**
     * Reads live settings on every call; overlayOnOffStates holds only the last recorded value.
     */
    boolean isOverlayEnabled(final GeoDataType type) {
        return settings.isOverlayEnabled(type);
    }

    public String getCategoryFeatureId(GeoDataType type) {
        // Category-based types take their feature id from settings; others use their title, so
        // their id changes only if the title does.
        return type.isCategoryBased() ? settings.getCategoryFeatureId(type) : type.getTitle();
    }

    /**
     * The state is set and listeners called under the listener lock, so the registration replay
     * never sees a half-applied change; the indicator is started outside the lock, and only for
     * types that map to one.
     */
    void notifyOnPreGeoDataUpdate(final GeoDataType geoDataType) {
        synchronized (updateListeners) {
            overlayDownloadStates.put(geoDataType, GeoDataManagerState.PRE_UPDATE);
            for (GeoDataUpdateListener listener : updateListeners) {
                listener.onPreGeoDataUpdate(geoDataType);
            }
        }
        final ServerActivityObject sao = getServerActivityObject(geoDataType);
        if (sao != null)
            ApplicationFacilities.getInstance().startServerActivityIndicator(sao);
    }

    /**
     * Each listener is notified through the collection's own notifyGeoDataUpdated, so the
     * collection decides what a listener receives; the indicator is stopped after every listener.
     */
    void notifyOnGeoDataUpdated(final GeoDataType geoDataType,
                                final GeoDataCollection<? extends GeoObject> geoData) {
        synchronized (updateListeners) {
            overlayDownloadStates.put(geoDataType, GeoDataManagerState.UPDATED);
            for (GeoDataUpdateListener listener : updateListeners) {
                geoData.notifyGeoDataUpdated(listener);
            }
        }
        stopServerActivityIndication(geoDataType);
    }

    /**
     * Types with no indicator, where getServerActivityObject returns null, are skipped.
     */
    void stopServerActivityIndication(final GeoDataType geoDataType) {
        final ServerActivityObject sao = getServerActivityObject(geoDataType);
        if (sao != null) {
            ApplicationFacilities.getInstance().stopServerActivityIndicator(sao);
        }
    }

    /**
     * Only records DISABLED and informs listeners; updateOverlaysConfiguration removes the pending
     * poll before calling this.
     */
    void notifyOnGeoDataDisabled(final GeoDataType geoDataType) {
        synchronized (updateListeners) {
            overlayDownloadStates.put(geoDataType, GeoDataManagerState.DISABLED);
            for (GeoDataUpdateListener listener : updateListeners) {
                listener.onGeoDataTypeDisabled(geoDataType);
            }
        }
    }

    /**
     * The state stays UPDATE_FAILED until another notify call changes it, so listeners registered
     * meanwhile get onGeoDataUpdateFailed from the replay.
     */
    void notifyOnGeoDataUpdateFailed(final GeoDataType geoDataType) {
        synchronized (updateListeners) {
            overlayDownloadStates.put(geoDataType, GeoDataManagerState.UPDATE_FAILED);
            for (GeoDataUpdateListener listener : updateListeners) {
                listener.onGeoDataUpdateFailed(geoDataType);
            }
        }
        stopServerActivityIndication(geoDataType);
    }

    /**
     * Maps the four polled types to their indicator; any other type, such as UNKNOWN, gets null,
     * and callers then show no indicator.
     */
    private ServerActivityObject getServerActivityObject(GeoDataType geoDataType) {
        ServerActivityObject sao;
        switch (geoDataType) {
            case EARTHQUAKE:
                sao = ServerActivityObject.GEO_DATA_EARTHQUAKES;
                break;
            case STORM_CELL:
                sao = ServerActivityObject.GEO_DATA_STORM_CELLS;
                break;
            case HURRICANE:
                sao = ServerActivityObject.GEO_DATA_HURRICANES;
                break;
            case WEATHER_ALERT:
                sao = ServerActivityObject.GEO_WATCH_WARNING_BOXES;
                break;
            default:
                sao = null;
                break;
        }
        return sao;
    }

    long getLastPollingTime(GeoDataType type) {
        final GeoDataCollection<? extends GeoObject> collection = collectionHolder.getGeoDataCollection(type);
        // Returns -1 when no collection has been stored for the type yet.
        return (collection != null) ? collection.getLastPollingTime() : -1;
    }

    // Utility methods for overlays info

    int getPollingPeriod(GeoDataType type) {
        // Example: an overlay polling every 10 minutes returns 600,000. A type missing from
        // settings' overlays returns 0, which means no timed polls and the default cache window.
        GeoOverlay geoOverlay = settings.getOverlays().get(type);
        if (geoOverlay == null) {
            if (ConfigInfo.DEBUG) {
                Log.e(TAG, "Unable to get the polling period for an unknown overlay type [" + type.toString() + "].");
            }
            return 0;
        }
        return geoOverlay.getPolling().getPollingIntervalInMilliseconds();
    }

    boolean isDeclutteringEnabled(GeoDataType type) {
        GeoOverlay geoOverlay = settings.getOverlays().get(type);
        if (geoOverlay == null) {
            if (ConfigInfo.DEBUG) {
                Log.e(TAG,
                        "Unable to check if the decluttering is enabled for an unknown overlay type ["
                                + type.toString() + "].");
            }
            // Overlays missing from settings default to no decluttering.
            return false;
        }
        return geoOverlay.isUseDecluttering();
    }

    // update scheduling

    void onDataRetrievingFinished(GeoDataType type) {
        if (ConfigInfo.DEBUG) {
            Log.i(TAG, "Finished receiving the geo date for type " + type);
        }

        // Clearing the in-flight marker lets performUpdate start a new request for this type.
        retrievingFromServer.remove(type);
    }

    /**
     * Does nothing for a period of 0 or less, so such overlays are updated only by explicit calls
     * or by immediate polls.
     */
    synchronized void schedulePollingUpdates(final GeoDataType type) {
        // schedule next polling event
        final int delay = getPollingPeriod(type);
        if (delay > 0) {
            schedulePollingUpdates(type, delay);
        }
    }

    synchronized void schedulePollingUpdates(final GeoDataType type, final int delay) {
        // Removing the pending message first keeps at most one scheduled poll per type. Example: a
        // delay of 600,000 ms makes the handler fire about ten minutes later.
        pollingHandler.removeMessages(type.getId());
        if (ConfigInfo.DEBUG) {
            Log.d(TAG, "schedulePollingUpdates: " + type.getTitle() + " " + delay);
        }
        pollingHandler.sendEmptyMessageDelayed(type.getId(), delay);
    }

    // force updating immediately all necessary geo data overlays
    synchronized void schedulePollingUpdatesNow(final GeoDataType type) {
        // The pending message is replaced with one sent at once, but it still passes through
        // handleMessage, so a download starts only if settings enable the overlay and a listener
        // is registered.
        pollingHandler.removeMessages(type.getId());
        if (ConfigInfo.DEBUG) {
            Log.d(TAG, "schedulePollingUpdatesNow: " + type.getTitle() + " is scheduled to be updated now");
        }
        pollingHandler.sendEmptyMessage(type.getId());
    }

    public Context getAppContext() {
        return appContext;
    }

    public GeoFeatureHolder getFeatureHolder() {
        // Built from the same settings at construction and kept for the manager's lifetime.
        return featureHolder;
    }

}
