/*
 * Fetches watch/warning geo data through a bound service instead of downloading it in this class.
 * The constructor starts the bind, and the connection callback stores the binder proxy and wakes
 * any thread waiting in retrieveOnWorkerProcess. The inherited run drives retrieveGeoData, which
 * asks the service for the collection and rebuilds it from the returned bytes through a Parcel. A
 * feature list that seems expired is refreshed and the request retried, and the service is unbound
 * once retrieval ends. The resulting collection is stamped with its feature id and stored in the
 * manager's holder; if the overlay is enabled, listeners are notified and polling is rescheduled.
 */
package com.belronor.android.framework.wxdata.geodata.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.BadParcelableException;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.wxdata.exceptions.ConnectionException;
import com.belronor.android.framework.wxdata.exceptions.DataRequestException;
import com.belronor.android.framework.wxdata.exceptions.IPCException;
import com.belronor.android.framework.wxdata.exceptions.WrongResourceTypeException;
import com.belronor.android.framework.wxdata.exceptions.XmlParseException;
import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;
import com.belronor.android.framework.wxdata.geodata.helpers.IWatchWarningBoxUtilService;
import com.belronor.android.framework.wxdata.geodata.helpers.RemoteDownloadingResult;
import com.belronor.android.framework.wxdata.geodata.items.GeoDataCollection;
import com.belronor.android.framework.wxdata.geodata.items.GeoObject;
import com.belronor.android.framework.wxdata.geodata.items.GeoPolygonArea;
import com.belronor.android.framework.wxdata.geodata.items.ww.WatchWarningBoxCollection;
import com.belronor.android.framework.wxdata.geodata.parsers.GeoObjectDataParser;
import com.belronor.android.framework.wxdata.geodata.parsers.WatchWarningDataParser;
import com.belronor.android.framework.wxdata.utils.ServiceUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class WatchWarningDataRequestProcessor
        extends GeoDataRequestProcessor {

    private final static String TAG = WatchWarningDataRequestProcessor.class.getSimpleName();
    /**
     * Set by onServiceConnected and cleared on disconnect; readers wait on this object's monitor
     * until it is non-null.
     */
    private IWatchWarningBoxUtilService wwUtilService;
    /**
     * Captured at the start of each retrieval; sent with every service request and returned by
     * getCategoryFeatureId.
     */
    private String featureId;

    public WatchWarningDataRequestProcessor(GeoDataType geoDataType,
            GeoDataManager geoDataManager) {
        super(geoDataType, geoDataManager);
        // Restricting the intent to the app's own package means the action resolves only to a
        // service in this app.
        final Intent intent = new Intent("com.talvivan.android.weather.GET_WATCH_WARNING_DATA")
                .setPackage(geoDataManager.getAppContext().getPackageName());
        // Binding is asynchronous: the proxy arrives later in onServiceConnected, so a retrieval
        // started before then blocks in retrieveOnWorkerProcess.
        geoDataManager.getAppContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected GeoObjectDataParser<? extends GeoObject> createReponseParser() {
        return new WatchWarningDataParser();
    }

    /*
     * return the type of the geo data represented by this request.
     */
    @Override
    public GeoDataType getGeoDataType() {
        return GeoDataType.WEATHER_ALERT;
    }

    @Override
    protected void processCollection(GeoDataCollection<? extends GeoObject> collection) {
        // The cast relies on retrieveGeoData returning a WatchWarningBoxCollection.
        WatchWarningBoxCollection wwc = (WatchWarningBoxCollection)collection;
        wwc.setCategoryFeatureId(getCategoryFeatureId());
        // Stored whether or not the overlay is enabled; only notification and polling depend on
        // that flag.
        geoDataManager.collectionHolder
                .putGeoDataCollection(geoDataType, wwc);
        if (geoDataManager.isOverlayEnabled(geoDataType)) {
            // notify the listeners
            notifyOnUiThread(collection);
            // schedule next updates
            geoDataManager.schedulePollingUpdates(geoDataType);
        } else {
            // With the overlay off, no listener is told and no further poll is scheduled; only the
            // busy indication is ended.
            geoDataManager.stopServerActivityIndication(geoDataType);
        }
    }
    
    @Override
    public void run() {
        final long startTime = ServiceUtils.getCurrentTimeMs();
        super.run();
        // Elapsed time uses integer division, so a run of 2,900 ms logs as 2 sec.
        Log.i(TAG, "Finished getting the Watch/Warning data. The process took "+((ServiceUtils.getCurrentTimeMs() - startTime)/1000)+" sec.");
    }
    

    /**
     * Retrieve Watch/Warning data on separate process
     */
    @Override
    protected GeoDataCollection<? extends GeoObject> retrieveGeoData() throws ConnectionException,
            XmlParseException, NullPointerException, WrongResourceTypeException,
            DataRequestException {
        if (ConfigInfo.DEBUG) {
            Log.d(TAG, "starting downloading of the " + GeoDataType.WEATHER_ALERT.name()
                    + " on separate process");
        }
        // Captured once per retrieval, before the URL is built, and passed to every service call
        // in the retry loop below.
        featureId = geoDataManager.getCategoryFeatureId(geoDataType);
        String url = getGeoDataRequestUrl();
 
        int repeatCount = 0;
        try {
           
            // Loops only to retry after a feature-list refresh; every other path returns or
            // throws.
            while ( true ) {
                try {
                    if (ConfigInfo.DEBUG) {
                        Log.i(TAG, "Requesting watch/warning data update using URL [" + url + "].");
                    }
                    try {
                        // The first attempt passes skipCache false.
                        return retrieveOnWorkerProcess(url, false);
                    } catch (BadParcelableException e) {
                        Log.e(TAG, "An error occurred while unmarshalling parcelable", e);
                        // An unreadable parcel is requested once more with skipCache true; a
                        // second BadParcelableException is not caught here and propagates.
                        return retrieveOnWorkerProcess(url, true);
                    }
                } catch ( IPCException ipce ) {
                    // A WrongResourceTypeException cause is taken as an expired feature list, so
                    // the list is refreshed and the URL rebuilt; the counter allows 5 retries, and
                    // the sixth such failure rethrows the IPCException.
                    if ( ipce.getCause() instanceof WrongResourceTypeException ) {
                        if (++repeatCount > 5) {
                            throw ipce;
                        }
                        if (ConfigInfo.DEBUG) {
                            Log.d(TAG, "The geo features list seems to be expired.");
                        }
                        // force features list update from the server
                        geoDataManager.getFeatureHolder().updateFeaturesFromServer();
                        url = getGeoDataRequestUrl();
                    } else if ( ipce.getCause() instanceof IOException ) {
                        // I/O failures inside the service surface as a DataRequestException that
                        // keeps the original cause.
                        throw new DataRequestException("io error on w/w util service.",
                                ipce.getCause());
                    } else {
                        throw ipce;
                    }
                }
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Unable to get the geo data from the remote service. ", e);
        } catch (FileNotFoundException e) {
            throw new DataRequestException("Unable to get the parcel bytes from the storage.", e);
        } catch (IOException e) {
            throw new DataRequestException("Unable to get the parcel bytes from the storage.", e);
        } finally {
            // Unbinds after each retrieval whatever the outcome, provided the proxy is set at that
            // moment.
            if (wwUtilService != null) {
                geoDataManager.getAppContext().unbindService(connection);
            }
        }
        // Reached only after a RemoteException.
        return null;
    }

    /**
     * Waits for the binding, asks the service for the collection, then loads the serialized bytes
     * the result points to and recreates the collection from a Parcel.
     */
    private WatchWarningBoxCollection retrieveOnWorkerProcess(String url, boolean skipCache)
            throws RemoteException, IOException, FileNotFoundException, IPCException {
            final IWatchWarningBoxUtilService service;
            synchronized (WatchWarningDataRequestProcessor.this) {
                // A while loop re-checks after every wake-up, since being woken does not guarantee
                // that the field has been set.
                while (wwUtilService == null) {
                    try {
                        WatchWarningDataRequestProcessor.this.wait();
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and returns null, which retrieveGeoData
                        // returns as its result.
                        Thread.currentThread().interrupt();
                        return null;
                    }
                }
                // Kept while the lock is held, as a disconnect may clear the field meanwhile.
                service = wwUtilService;
            }
            // The polling period is sent with the request, alongside the feature id and the
            // skipCache flag.
            final long pollingInterval = geoDataManager.getPollingPeriod(geoDataType);
            final RemoteDownloadingResult result = service.getWatchWarningBoxCollection(url, geoDataType.getId(),
                    featureId, pollingInterval, skipCache);
            if (result.getResultId() != RemoteDownloadingResult.RESULT_OK) {
                // Any result other than RESULT_OK becomes an IPCException built from the service's
                // error, whose cause retrieveGeoData inspects.
                throw new IPCException(result.getError());
            }
            // readBytes loads the serialized collection from the result's additional data and may
            // throw IOException or FileNotFoundException.
            final byte[] parcelBytes = ServiceUtils.readBytes(result.getAdditionalData());
            final Parcel parcel = Parcel.obtain();
            parcel.unmarshall(parcelBytes, 0, parcelBytes.length);
            // unmarshall leaves the read position at the end of the data, so it is reset to 0
            // before reading.
            parcel.setDataPosition(0);
            final WatchWarningBoxCollection parcelableCollection;
            try {
                // The class loader of WatchWarningBoxCollection is passed so that the Parcelable
                // class can be found while reading.
                parcelableCollection = parcel.readParcelable(WatchWarningBoxCollection.class.getClassLoader());
                GeoPolygonArea.freePool();
            } finally {
                // the parcel goes back to the pool even when it can't be read
                parcel.recycle();
            }
            return parcelableCollection;
    }

    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "onServiceDisconnected");
            }
            // Later retrievals then wait in retrieveOnWorkerProcess until the service connects
            // again.
            wwUtilService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            if (ConfigInfo.DEBUG) {
                Log.d(TAG, "onServiceConnected");
            }
            // The field is set before the lock is taken; notifyAll then wakes the threads blocked
            // in retrieveOnWorkerProcess, which re-read the field under the same lock.
            wwUtilService = IWatchWarningBoxUtilService.Stub.asInterface(service);
            synchronized (WatchWarningDataRequestProcessor.this) {
                WatchWarningDataRequestProcessor.this.notifyAll();
            }
        }
    };
    
    @Override
    public String getCategoryFeatureId() {
        // Null until retrieveGeoData first sets it.
        return featureId;
    }
}
