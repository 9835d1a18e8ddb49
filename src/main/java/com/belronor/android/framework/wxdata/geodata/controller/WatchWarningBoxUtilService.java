/*
 * Answers watch/warning requests through the stub held in binder, which onBind returns to each
 * client. A call either reuses a recent file or downloads and parses the data, then writes the
 * parcelled collection to that file. It answers the file's path, or a failed result holding the
 * exception.
 */
package com.belronor.android.framework.wxdata.geodata.controller;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.wxdata.geodata.helpers.IWatchWarningBoxUtilService;
import com.belronor.android.framework.wxdata.geodata.helpers.RemoteDownloadingResult;
import com.belronor.android.framework.wxdata.geodata.items.ww.WatchWarningBoxCollection;
import com.belronor.android.framework.wxdata.geodata.parsers.WatchWarningDataParser;
import com.belronor.android.framework.wxdata.ws.WSIServerConnector;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The watch/warning service (bound with GET_WATCH_WARNING_DATA): downloads and parses the boxes of a feature, writes
 * the parcelled collection to a private file and answers its path. The file of a feature serves again, without a
 * download, until it is one polling interval old, unless the caller skips it.
 */
public class WatchWarningBoxUtilService extends Service {

    private static final String TAG = WatchWarningBoxUtilService.class.getSimpleName();

    private final IWatchWarningBoxUtilService.Stub binder = new IWatchWarningBoxUtilService.Stub() {
        @Override
        public RemoteDownloadingResult getWatchWarningBoxCollection(String url, int geoTypeId, String featureId,
                long pollingInterval, boolean skipCache) {
            // One file per type id and feature id, so different features never share a cache file.
            final File file = getFileStreamPath("ww_" + geoTypeId + "_" + featureId + ".parcel");
            // A missing file has lastModified 0, so it is always downloaded. A file written at
            // time t with an interval of 300000 ms serves until t + 300000.
            if (!skipCache && file.lastModified() + pollingInterval > System.currentTimeMillis()) {
                if (ConfigInfo.DEBUG) Log.d(TAG, "cached watch/warning data " + file);
                return new RemoteDownloadingResult(RemoteDownloadingResult.RESULT_OK, null, file.getPath());
            }
            final Parcel parcel = Parcel.obtain();
            try {
                final WatchWarningDataParser parser = new WatchWarningDataParser();
                WSIServerConnector.getConnector().loadAndParseXml(url, parser, false);
                // writeParcelable writes the class name before the contents, so the reader must
                // use readParcelable with a class loader that can load this collection.
                parcel.writeParcelable((WatchWarningBoxCollection) parser.getCollection(), 0);
                final FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(parcel.marshall());
                } finally {
                    out.close();
                }
                return new RemoteDownloadingResult(RemoteDownloadingResult.RESULT_OK, null, file.getPath());
            } catch (Exception e) {
                Log.e(TAG, "Unable to get the watch/warning data from " + url, e);
                // Errors are returned in the result rather than thrown, so the caller gets the
                // cause across the binder.
                return new RemoteDownloadingResult(RemoteDownloadingResult.RESULT_FAILED, e, null);
            } finally {
                // Recycles the parcel on every path: cache miss, success and failure.
                parcel.recycle();
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
