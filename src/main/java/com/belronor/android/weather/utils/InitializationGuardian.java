package com.belronor.android.weather.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.Xml;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.talvivan.android.weather.R;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the station of the app. The stations come from res/raw/master_config.xml
 * ({@code <Stations><Station name="…" key="…" logo="drawable name"/>…</Stations>}). With one station that station is
 * used; with several the user picks one at the first start (the choice is kept in the preferences) and may reset it.
 * The app is initialized once it has a station.
 */
public class InitializationGuardian {

    private static final String TAG = InitializationGuardian.class.getSimpleName();

    private static final String PREF_KEY_STATION = "station";

    private static final String ELEMENT_STATION = "Station";

    /**
     * A station of the master config.
     */
    public static class StationConfig {

        public final String name;

        public final String station;

        public final int logo;

        StationConfig(final String name, final String station, final int logo) {
            this.name = name;
            this.station = station;
            this.logo = logo;
        }

        @Override
        public String toString() {
            return name;
        }
    }

    private final Context context;

    private final List<StationConfig> stations = new ArrayList<StationConfig>();

    private StationConfig stationConfig;

    public InitializationGuardian(final Context context) {
        this.context = context;
        parseMasterConfig();
        // Only with more than one station is the saved choice used. Nothing saved, or a saved key
        // that the config no longer lists, leaves the app uninitialized until the user picks a
        // station.
        if (hasStations()) {
            stationConfig = findStation(getPrefs().getString(PREF_KEY_STATION, null));
        } else if (!stations.isEmpty()) {
            stationConfig = stations.get(0);
        }
    }

    /**
     * A single station counts as nothing to choose.
     */
    public boolean hasStations() {
        return stations.size() > 1;
    }

    public boolean isInitialized() {
        return stationConfig != null;
    }

    public List<StationConfig> getStations() {
        // Returns the live list, so a caller's change alters the guardian's stations.
        return stations;
    }

    public StationConfig getStationConfig() {
        return stationConfig;
    }

    /**
     * Makes the station the app's station and tells the components that depend on one.
     */
    public void setStation(final StationConfig station) {
        stationConfig = station;
        // The key is stored before the broadcast, so a receiver that reads the preference sees the
        // new station. The station must not be null.
        getPrefs().edit().putString(PREF_KEY_STATION, station.station).commit();
        context.sendBroadcast(new Intent(Statics.ACTION_STATION_CONFIGURED));
    }

    /**
     * Forgets the chosen station, so that the next start asks again, and tells the components that depend on one.
     */
    public void resetStation() {
        // With a one-station config, the next start picks that station again without asking.
        stationConfig = null;
        getPrefs().edit().remove(PREF_KEY_STATION).commit();
        context.sendBroadcast(new Intent(Statics.ACTION_STATION_NOT_CONFIGURED));
    }

    private StationConfig findStation(final String key) {
        for (StationConfig station : stations) {
            // Matches on the key attribute only; a null key (nothing saved) matches no station
            // here.
            if (station.station.equals(key)) {
                return station;
            }
        }
        return null;
    }

    private SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    private void parseMasterConfig() {
        final InputStream in = context.getResources().openRawResource(R.raw.master_config);
        try {
            // Parse errors are only logged, so the guardian comes up with whatever stations were
            // read before the error, possibly none. The list keeps the file's order.
            Xml.parse(in, Xml.Encoding.UTF_8, new DefaultHandler() {

                @Override
                public void startElement(final String uri, final String localName, final String qName,
                        final Attributes attributes) {
                    if (ELEMENT_STATION.equals(localName)) {
                        stations.add(new StationConfig(attributes.getValue("name"), attributes.getValue("key"),
                                ResourceUtils.getDrawableId(attributes.getValue("logo"), R.drawable.logo)));
                    }
                }
            });
        } catch (IOException e) {
            Log.e(TAG, "Unable to read the master config", e);
        } catch (SAXException e) {
            Log.e(TAG, "Unable to parse the master config", e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // By then the stations are already read, so a failed close changes nothing and is
                // logged only in debug builds.
                if (ConfigInfo.DEBUG) {
                    Log.w(TAG, "Unable to close the master config", e);
                }
            }
        }
    }
}
