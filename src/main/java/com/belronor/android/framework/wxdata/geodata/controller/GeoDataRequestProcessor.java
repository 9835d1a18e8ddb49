package com.belronor.android.framework.wxdata.geodata.controller;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.wxdata.exceptions.ConnectionException;
import com.belronor.android.framework.wxdata.exceptions.DataRequestException;
import com.belronor.android.framework.wxdata.exceptions.WrongResourceTypeException;
import com.belronor.android.framework.wxdata.exceptions.XmlParseException;
import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;
import com.belronor.android.framework.wxdata.geodata.items.GeoDataCollection;
import com.belronor.android.framework.wxdata.geodata.items.GeoObject;
import com.belronor.android.framework.wxdata.geodata.parsers.GeoObjectDataParser;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;

/**
 * One download of the geo data of one type, run on the manager's worker pool: tells the listeners it starts,
 * downloads and parses the feature's data, stores the collection and hands it to the listeners on the UI thread, or
 * tells them it failed. A data URL that the server no longer accepts makes the feature list be reloaded.
 */
public abstract class GeoDataRequestProcessor implements Runnable {

    private static final String TAG = GeoDataRequestProcessor.class.getSimpleName();

    /**
     * How many times the feature list is reloaded for one request before its URL is given up.
     */
    private static final int MAX_FEATURE_UPDATES = 5;

    protected final GeoDataType geoDataType;
    protected final GeoDataManager geoDataManager;
    /**
     * Subclasses read it when they build their parser, so set it before run.
     */
    protected boolean isDeclutteringEnabled;
    private boolean forceUpdate;

    public GeoDataRequestProcessor(GeoDataType geoDataType, GeoDataManager geoDataManager) {
        this.geoDataType = geoDataType;
        this.geoDataManager = geoDataManager;
    }

    protected abstract GeoObjectDataParser<? extends GeoObject> createReponseParser();

    public GeoDataType getGeoDataType() {
        return geoDataType;
    }

    public String getCategoryFeatureId() {
        return geoDataManager.getCategoryFeatureId(geoDataType);
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public void setDeclutteringEnabled(boolean isDeclutteringEnabled) {
        this.isDeclutteringEnabled = isDeclutteringEnabled;
    }

    @Override
    public void run() {
        try {
            // Listeners hear of the start before the download, on this worker thread.
            geoDataManager.notifyOnPreGeoDataUpdate(geoDataType);
            GeoDataCollection<? extends GeoObject> collection = retrieveGeoData();
            // A null collection counts as a failure.
            if (collection != null) {
                processCollection(collection);
            } else {
                geoDataManager.notifyOnGeoDataUpdateFailed(geoDataType);
            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to get the " + geoDataType.getTitle() + " geo data", e);
            geoDataManager.notifyOnGeoDataUpdateFailed(geoDataType);
        } finally {
            // Runs on every path, so the manager always learns that this type's download ended.
            geoDataManager.onDataRetrievingFinished(geoDataType);
        }
    }

    protected GeoDataCollection<? extends GeoObject> retrieveGeoData() throws ConnectionException,
            XmlParseException, NullPointerException, WrongResourceTypeException, DataRequestException {
        final GeoObjectDataParser<? extends GeoObject> parser = createReponseParser();
        // Counts feature list reloads. With MAX_FEATURE_UPDATES at 5 the URL is tried up to 6
        // times, and the sixth refusal is thrown.
        int repeatCount = 0;
        while (true) {
            try {
                // The URL is looked up again on each pass, so a reloaded list supplies the new
                // one.
                WSIServerConnector.getConnector().loadAndParseXml(getGeoDataRequestUrl(), parser, false);
                return parser.getCollection();
            } catch (WrongResourceTypeException e) {
                if (++repeatCount > MAX_FEATURE_UPDATES) {
                    throw e;
                }
                if (ConfigInfo.DEBUG) Log.d(TAG, "The geo features list seems to be expired.");
                // Reloads the shared list, so later requests of other types use the new URLs too.
                geoDataManager.getFeatureHolder().updateFeaturesFromServer();
            }
        }
    }

    /**
     * Stores the collection, hands it to the listeners and schedules the next poll from now.
     */
    protected void processCollection(GeoDataCollection<? extends GeoObject> collection) {
        // The collection is stored even when the overlay is off; only the listeners and the
        // polling are skipped then.
        collection.setCategoryFeatureId(getCategoryFeatureId());
        geoDataManager.collectionHolder.putGeoDataCollection(geoDataType, collection);
        // An overlay turned off during the download gets no update and no next poll, only the end
        // of the activity indicator.
        if (geoDataManager.isOverlayEnabled(geoDataType)) {
            notifyOnUiThread(collection);
            geoDataManager.schedulePollingUpdates(geoDataType);
        } else {
            geoDataManager.stopServerActivityIndication(geoDataType);
        }
    }

    /**
     * Hands the collection to the listeners on the UI thread.
     */
    protected void notifyOnUiThread(GeoDataCollection<? extends GeoObject> collection) {
        // Needs a handler on the main looper, because run works on a worker thread.
        new Handler(Looper.getMainLooper()).post(new GeoDataCollectionUpdater(collection, geoDataType, geoDataManager));
    }

    /**
     * @return the data URL of this request's feature
     */
    protected String getGeoDataRequestUrl() throws ConnectionException, XmlParseException, WrongResourceTypeException,
            DataRequestException {
        final String url = geoDataManager.getFeatureHolder().getFeatureUrl(getCategoryFeatureId());
        // A feature the server doesn't list throws DataRequestException. The retry loop doesn't
        // catch it, so the list is not reloaded.
        if (url == null) {
            throw new DataRequestException("No geo feature " + getCategoryFeatureId());
        }
        return url;
    }
}
