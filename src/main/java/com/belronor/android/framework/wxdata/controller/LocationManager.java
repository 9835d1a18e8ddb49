/*
 * Keeps the saved weather locations and the GPS-based mobile location, persists them as JSON in
 * SharedPreferences, and tracks which location is current and which is home. The constructor reads
 * the stored data. It then either builds the LocationsHolder right away or first runs an AsyncTask
 * that searches for the default zip code, and both paths end in onInitialized. Until isInitialized
 * is set, getCurrentLocation returns null and GPS results are only flagged, so that onInitialized
 * can replay them. The current location is held as an id, with "_" standing for the mobile
 * location. Navigation, home changes and GPS results are pushed to the registered listeners, and
 * GPS fixes are requested by starting a service of this app's own package.
 */
package com.belronor.android.framework.wxdata.controller;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.framework.wxdata.controller.helpers.LocationChangeListener;
import com.belronor.android.framework.wxdata.controller.helpers.MobileLocationUpdateListener;
import com.belronor.android.framework.wxdata.exceptions.WxFrameworkException;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.locations.LocationSearchProvider;
import com.belronor.android.framework.wxdata.locations.LocationsHolder;
import com.belronor.android.framework.wxdata.locations.MobileLocation;
import com.belronor.android.framework.wxdata.utils.Statics;
import com.belronor.android.framework.wxdata.utils.WxDataSettings;
import com.belronor.android.weather.ui.WeatherApp;
import com.belronor.android.weather.utils.InitializationGuardian;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GPS results come back through onMobileLocationUpdated, the MobileLocationUpdateListener
 * callback, after checkUpdateMobileLocation has started the location service.
 */
public class LocationManager implements MobileLocationUpdateListener {

    public static final String TAG = LocationManager.class.getSimpleName();

    /**
     * Preference keys: the location list with its home id, the last mobile fix, and a per-station
     * map of resolved default locations.
     */
    private final static String PREF_KEY_LOCATIONS = "locations";
    private final static String PREF_KEY_MOBILE_LOCATION = "mobile_location";
    private final static String PREF_KEY_DEFAULT_LOCATIONS = "default_locations";

    /**
     * Keys inside the object stored under PREF_KEY_LOCATIONS: the location array and the home
     * location id.
     */
    private final static String KEY_LOCATIONS = "la";
    private final static String KEY_HOME_LOCATION = "dli";
    /**
     * null means no explicit choice, so getCurrentLocation falls back to home; "_" means the
     * mobile location; anything else is the id of a stationary location.
     */
    private String curLocationId;
    private final SharedPreferences sharedPreferences;
    /**
     * Set by setChanged and cleared only after a successful saveLocations.
     */
    private boolean isChanged = false;
    private LocationsHolder locationsHolder;
    private boolean isInitialized = false;
    /**
     * Set when getCurrentLocation is called before initialization, so that onInitialized pushes
     * the current location to listeners once it exists.
     */
    private boolean isUpdateRequested = false;
    /**
     * These two flags record GPS results that arrived before initialization. onInitialized replays
     * them and clears them.
     */
    private boolean preInitMobileLocObtained;
    private boolean preInitMobileLocFailedObtain;
    /**
     * Maximum age in milliseconds of a cached fix, measured from its fix time, before
     * checkUpdateMobileLocation starts a new search.
     */
    private final long timeToCacheMobileLocation;
    private final WeatherApp weatherApp;
    private final WxDataSettings settings;
    /**
     * Last GPS phase. shareGPSLocationState replays it to listeners that register after the event.
     */
    private GPSLocationState gpsLocationDataState = GPSLocationState.NONE;
    /**
     * Insertion-ordered set: listeners are called in registration order and each listener is held
     * once. Notification loops lock on this set.
     */
    private Set<LocationChangeListener> curLocationChangeListeners;
    /**
     * Stationary id to fall back to when a GPS search fails or is cancelled.
     */
    private String prevLocationId;

    public LocationManager(WeatherApp applicationContext,
                           SharedPreferences sharedPreferences,
                           WxDataSettings settings,
                           long timeToCacheMobileLocation) {

        this.weatherApp = applicationContext;
        this.sharedPreferences = sharedPreferences;
        this.timeToCacheMobileLocation = timeToCacheMobileLocation;
        this.settings = settings;

        curLocationChangeListeners = new LinkedHashSet<LocationChangeListener>();
        // Initialization may finish inside this call or later on the main thread after the
        // default-location search, so callers check isInitialized or rely on the replay flags.
        loadLocationsHolder();
    }

    private void loadLocationsHolder() {
        final String serializedLocations = sharedPreferences.getString(PREF_KEY_LOCATIONS, null);
        JSONArray jaMobLocation = null;
        try {
            // The mobile fix is parsed on its own. If its JSON is corrupt, only its key is removed
            // and the location list still loads.
            final String serializedMobLocation = sharedPreferences.getString(PREF_KEY_MOBILE_LOCATION, null);
            jaMobLocation = (serializedMobLocation == null) ? null : new JSONArray(serializedMobLocation);
        } catch (JSONException e) {
            if (ConfigInfo.DEBUG) {
                Log.e(TAG, "Unable to retrieve serialized mobile location. Cleaning...", e);
            }
            sharedPreferences.edit().remove(PREF_KEY_MOBILE_LOCATION).commit();
        }

        // With no stored list, control falls through to resolve the default location from scratch.
        if (serializedLocations != null) {
            try {
                JSONObject jo = new JSONObject(serializedLocations);
                LinkedHashMap<String, Location> locs = deserializeLocations(jo);
                // Serialization omits "dli" when the home id is null, so the null fallback makes
                // the home id null here too.
                String homeLocationId = jo.optString(KEY_HOME_LOCATION, null);
                MobileLocation mobileLocation = null;
                if (jaMobLocation != null) {
                    try {
                        mobileLocation = deserializeMobileLocation(jaMobLocation);
                    } catch (JSONException e) {
                        // A mobile location entry with missing or wrong fields is removed like a
                        // corrupt one, and the stored locations load without it.
                        sharedPreferences.edit().remove(PREF_KEY_MOBILE_LOCATION).commit();
                    }
                }
                // processDefaultLocation may reorder locs in place. It returns true only when the
                // default location must be looked up asynchronously.
                if (processDefaultLocation(locs)) {
                    resolveDefaultLocation(locs, mobileLocation, homeLocationId);
                    return;
                }
                onInitialized(locs, mobileLocation, homeLocationId);
                return;
            } catch (JSONException je) {
                if (ConfigInfo.DEBUG)
                    Log.e(TAG, "An error occurred when processing the serialized Location object. The object will be removed from preferences.", je);
                sharedPreferences.edit().remove(PREF_KEY_LOCATIONS).commit();   //force to clean the 'locations' key
            }
        }
        resolveDefaultLocation(null, null, null);
    }

    /**
     * Decides whether the stored list can be used as is. With no stations it returns false. With
     * no stored list it returns true. If the first entry is the default and its zip code still
     * matches the settings, it returns false. Otherwise it tries the default stored for the
     * current station: when it finds one, it swaps that in synchronously and returns false, and
     * when it finds none it returns true. A list whose first entry isn't a default is used
     * unchanged.
     */
    private boolean processDefaultLocation(LinkedHashMap<String, Location> locs) {
        final InitializationGuardian initGuardian = weatherApp.getInitGuardian();
        if (!initGuardian.hasStations()) {
            return false;
        }
        // deserializeLocations returns null for an empty "la" array. With no stored location the
        // default has to be resolved, as when nothing is stored at all.
        if (locs == null) {
            return true;
        }
        // The default location is kept as the first entry of the insertion-ordered map, so only
        // that entry is checked.
        Location firstLocation = locs.values().iterator().next();
        if (firstLocation.isDefaultLocation()) {
            if (settings.getDefaultLocationZipcode().equals(firstLocation.getZipCode()))
                return false;
            HashMap<String, Location> defLocations = deserializeDefaultLocations();
            Location newDefLoc = (defLocations == null) ? null : defLocations.get(weatherApp.getStationConfig().station);
            if (newDefLoc == null) {
                // no stored default for this station, it has to be resolved
                return true;
            }
            replaceDefaultLocation(locs, firstLocation, newDefLoc);
            // The new default is first, so a home that pointed at the old default moves to it when
            // the holder checks its home, and the changed list is saved.
            setChanged();
        }
        return false;
    }

    /**
     * LinkedHashMap has no insert-at-front operation, so the map is rebuilt. The old default is
     * removed, the rest is copied, the map is cleared, the new default is put first, and the copy
     * is appended. For example, {D0, A, B} with new default D1 becomes {D1, A, B}.
     */
    private void replaceDefaultLocation(LinkedHashMap<String, Location> locs, Location oldDefault, Location newDefault) {
        locs.remove(oldDefault.getId());
        LinkedHashMap<String, Location> clone = (LinkedHashMap<String, Location>)locs.clone();
        locs.clear();
        locs.put(newDefault.getId(), newDefault);
        locs.putAll(clone);
    }

    /**
     * Reads a JSON object whose keys are station names and whose values are positional location
     * arrays. It returns null when the key is absent. On a parse error it removes the key and
     * returns the entries parsed so far, which may be an empty map but never null.
     */
    private HashMap<String, Location> deserializeDefaultLocations() {
        final String serDefLocs = sharedPreferences.getString(PREF_KEY_DEFAULT_LOCATIONS, null);
        if (serDefLocs == null) {
            return null;
        }
        HashMap<String, Location> defLocations = new HashMap<String, Location>();
        try {
            JSONObject jo = new JSONObject(serDefLocs);
            Iterator<?> keysIter = jo.keys();
            while (keysIter.hasNext()) {
                String key = (String)keysIter.next();
                JSONArray jsonLoc = jo.getJSONArray(key);
                Location l = deserializeLocation(jsonLoc);
                defLocations.put(key, l);
            }
        } catch (JSONException e) {
            if (ConfigInfo.DEBUG)
                Log.w(TAG, "processDefaultLocation failed to deserialize def locations. Cleaning...");
            sharedPreferences.edit().remove(PREF_KEY_DEFAULT_LOCATIONS).commit();  //force to clean the 'default_locations' key
        }
        return defLocations;
    }

    /**
     * Produces {"la": [location arrays...], "dli": homeId}. JSONObject.put with a null value
     * removes the key, so a null home id leaves "dli" out.
     */
    public synchronized JSONObject serializeLocations() throws JSONException {
        JSONArray jaLocations = new JSONArray();
        List<Location> locations = locationsHolder.getLocationsForManagement(false);
        for (Location l : locations)
            jaLocations.put(serializeLocation(l));
        JSONObject jo = new JSONObject();
        jo.put(KEY_LOCATIONS, jaLocations);
        jo.put(KEY_HOME_LOCATION, locationsHolder.getHomeLocationId());
        return jo;
    }

    /**
     * The positional order must match deserializeLocation: indexes 0 to 7 hold id through zip
     * code, 8 holds the alias and 9 the default flag.
     */
    private JSONArray serializeLocation(Location l) throws JSONException {
        return new JSONArray()
                .put(l.getId())
                .put(l.getCity())
                .put(l.getLatitude())
                .put(l.getLongitude())
                .put(l.getStateName())
                .put(l.getStateAbbreviation())
                .put(l.getCountryName())
                .put(l.getZipCode())
                .put(l.getAlias())
                .put(l.isDefaultLocation());
    }

    /**
     * getString and getDouble throw JSONException for a missing field, which the caller turns into
     * removing the key. A JSON null alias becomes a Java null, and a missing flag reads as false.
     */
    private static Location deserializeLocation(JSONArray ja) throws JSONException {
        return new Location(ja.getString(0), ja.getString(1), ja.getDouble(2), ja.getDouble(3),
                ja.getString(4), ja.getString(5), ja.getString(6), ja.getString(7),
                ja.isNull(8) ? null : ja.optString(8, null), ja.optBoolean(9));
    }

    /**
     * Uses the same layout as serializeLocation, except that index 8 holds the fix time instead of
     * an alias.
     */
    private JSONArray serializeMobileLocation(MobileLocation ml)  throws JSONException {
        return new JSONArray()
                .put(ml.getId())
                .put(ml.getCity())
                .put(ml.getLatitude())
                .put(ml.getLongitude())
                .put(ml.getStateName())
                .put(ml.getStateAbbreviation())
                .put(ml.getCountryName())
                .put(ml.getZipCode())
                .put(ml.getFixTime())
                .put(ml.isDefaultLocation());
    }

    /**
     * The constructor takes the default flag before the fix time, so its arguments run 9 then 8,
     * unlike the array order.
     */
    private MobileLocation deserializeMobileLocation(JSONArray ja)  throws JSONException {
        return new MobileLocation(ja.getString(0), ja.getString(1), ja.getDouble(2), ja.getDouble(3),
                ja.getString(4), ja.getString(5), ja.getString(6), ja.getString(7),
                ja.optBoolean(9), ja.getLong(8));
    }

    /**
     * Returns null, not an empty map, when the "la" array is empty, and processDefaultLocation and
     * onDefaultLocationResolved check for that. A missing "la" key throws.
     */
    private LinkedHashMap<String, Location> deserializeLocations(JSONObject jo) throws JSONException {
        LinkedHashMap<String, Location> locations = null;
        JSONArray jaLocations = jo.getJSONArray(KEY_LOCATIONS);
        for (int i = 0; i < jaLocations.length(); ++i) {
            Location location = deserializeLocation(jaLocations.getJSONArray(i));
            if (locations == null)
                locations = new LinkedHashMap<String, Location>();
            // If an id repeats, the later entry replaces the value but the key keeps its first
            // position.
            locations.put(location.getId(), location);
        }
        return locations;
    }

    private JSONObject serializeDefaultLocations(HashMap<String, Location> locs) {
        try {
            JSONObject jo = new JSONObject();
            for (Map.Entry<String, Location> e : locs.entrySet()) {
                jo.put(e.getKey(), serializeLocation(e.getValue()));
            }
            return jo;
        } catch (JSONException e) {
            Log.w(TAG, "serializeDefaultLocations: failed to serialize default locations", e);
            return null;
        }
    }

    /**
     * Returns null when there is no mobile fix, and setMobileLocation then removes the stored key.
     */
    public JSONArray serializeMobileLocation() throws JSONException {
        final MobileLocation gpsLoc = locationsHolder.getMobileLocation();
        return (gpsLoc != null) ? serializeMobileLocation(gpsLoc) : null;
    }

    /**
     * Runs once the list is settled, either directly or from the AsyncTask callback. The current
     * location starts at home. Pending changes, such as a replaced default, are saved, and
     * listeners are told about home. A mobile home is checked for freshness. A current-location
     * request made before initialization is answered, except with null while the mobile location
     * is selected and still has no fix. Finally, GPS results flagged before initialization are
     * replayed.
     */
    private synchronized void onInitialized(LinkedHashMap<String, Location> locations, MobileLocation mobileLocation, String homeLocationId) {
        locationsHolder = new LocationsHolder(locations, homeLocationId, mobileLocation);
        curLocationId = locationsHolder.getHomeLocationId();
        isInitialized = true;
        this.saveLocationsIfChanged();
        if (curLocationId != null)
            notifyHomeLocationChanged();
        if (locationsHolder.isMobileLocationHome()) {
            //update mobile location
            checkUpdateMobileLocation(false);
        }
        boolean isMobileSelected = isMobileLocationCurrent();
        if (isUpdateRequested && !curLocationChangeListeners.isEmpty()) {
            final Location location = getCurrentLocation();
            if (location != null || !isMobileSelected)
                notifyCurrentLocationChanged(location);
        }
        if (preInitMobileLocFailedObtain) {
            notifyMobileLocationFailedObtain(isMobileSelected);
            preInitMobileLocFailedObtain = false;
        }
        if (preInitMobileLocObtained) {
            notifyMobileLocationObtained(isMobileSelected);
            preInitMobileLocObtained = false;
        }
    }

    public boolean isInitialized() {
        return isInitialized;
    }

    /**
     * isChanged is cleared only when serialization succeeds, so a failed save leaves it set and
     * saveLocationsIfChanged will try again. commit writes synchronously.
     */
    public synchronized void saveLocations() {
        try {
            JSONObject serializedLocations = serializeLocations();
            if (serializedLocations != null)
                sharedPreferences.edit().putString(PREF_KEY_LOCATIONS, serializedLocations.toString()).commit();
            isChanged = false;
        } catch (JSONException je) {
            Log.e(TAG, "An error occurred when saving locations to preferences.", je);
        }
    }

    public void saveLocationsIfChanged() {
        if (isChanged)
            this.saveLocations();
    }

    /**
     * Only marks the list as changed. Nothing is written until saveLocations or
     * saveLocationsIfChanged runs.
     */
    public void setChanged() {
        this.isChanged = true;
    }

    /**
     * The search runs on a background thread, and the result is handled on the main thread through
     * onDefaultLocationResolved, which then initializes. An empty search falls back to
     * Statics.getDefaultLocation.
     */
    private void resolveDefaultLocation(final LinkedHashMap<String, Location> locs, final MobileLocation mobileLocation, final String homeLocationId) {
        new AsyncTask<Void, Void, Location>() {
            @Override
            protected Location doInBackground(Void...voids) {
                Location result = getLocation(settings.getDefaultLocationZipcode());
                if (result == null)
                    result = Statics.getDefaultLocation();
                return result;
            }

            @Override
            protected void onPostExecute(Location result) {
                // A cancelled task never initializes the manager.
                if (!isCancelled())
                    onDefaultLocationResolved(result, locs, mobileLocation, homeLocationId);
            }

            // A null or empty query skips the search. Otherwise the first result is taken and
            // flagged as the default. A WxFrameworkException is logged, and null is returned.
            private Location getLocation(String searchString) {
                if (searchString != null && !"".equals(searchString)) {
                    try {
                        List<Location> locations = LocationSearchProvider.searchLocation(searchString, settings);
                        if (locations != null && !locations.isEmpty()) {
                            Location defLoc = locations.get(0);
                            defLoc.setDefaultLocation(true); //hack
                            return defLoc;
                        }
                    } catch (WxFrameworkException wfe) {
                        Log.e(TAG, "Failed to get the default location for the query string: " + searchString, wfe);
                    }
                }
                return null;
            }
        }.execute();
    }

    /**
     * A null result initializes with the data unchanged. Otherwise the location is stored under
     * the current station in the default-location map, then put in the list: it becomes a
     * one-entry list when there was none, or replaces a default first entry. If the first entry
     * isn't a default, the list stays as it is and the new default lives only in preferences.
     */
    private void onDefaultLocationResolved(Location l, LinkedHashMap<String, Location> locs, MobileLocation gpsLocation, String homeLocationId) {
        if (l != null) {
            // Ensures onInitialized writes the list that now holds the new default.
            setChanged();
            HashMap<String, Location> defLocs = deserializeDefaultLocations();
            if (defLocs == null) {
                defLocs = new HashMap<String, Location>(1);
            }
            // override the new default location
            defLocs.put(weatherApp.getStationConfig().station, l);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(PREF_KEY_DEFAULT_LOCATIONS, serializeDefaultLocations(defLocs).toString());
            editor.commit();
            if (locs == null) {
                locs = new LinkedHashMap<String, Location>(1);
                locs.put(l.getId(), l);
            } else {
                // replace the locale default location into the list
                Location first = locs.values().iterator().next();
                if (first.isDefaultLocation()) {
                    replaceDefaultLocation(locs, first, l);
                    // If home pointed at the replaced default, it moves to the new one, so a home
                    // that would otherwise dangle is kept.
                    if (first.getId().equals(homeLocationId))
                        homeLocationId = l.getId();
                }
            }
        }
        onInitialized(locs, gpsLocation, homeLocationId);
    }

    public LocationsHolder getLocationHolder() {
        return locationsHolder;
    }


    /**
     * Returns current Location was set by the {@link #moveToNextLocation() moveToNext}, {@link #moveToPreviousLocation() moveToPrevious},
     * or {@link com.belronor.android.framework.wxdata.controller.LocationManager#setStationaryLocationAsCurrent(Location) moveToLocation}
     * call. If no current location is set, then the home Location will be returned
     *
     * @return current Location.
     */
    public synchronized Location getCurrentLocation() {
        // Before initialization it records the request and returns null, and onInitialized
        // delivers the real value later.
        if (!isInitialized) {
            isUpdateRequested = true;
            return null;
        }

        // Precedence: no explicit choice gives home, "_" gives the mobile fix, and otherwise the
        // stored location is looked up by id.
        if (curLocationId == null) {
            return locationsHolder.getHomeLocation();
        } else if (isMobileLocationCurrent()) {
            return locationsHolder.getMobileLocation();
        }

        return locationsHolder.getLocation(curLocationId);
    }

    public boolean isHomeLocationCurrent() {
        Location curLocation = getCurrentLocation();
        // Compares with Location.equals, so an equal object counts even when it isn't the holder's
        // instance.
        return curLocation != null ? curLocation.equals(locationsHolder.getHomeLocation()) : false;
    }

    /**
     * Sets the specified Location as the current.
     * @param location Location to be set as current.
     */
    public synchronized void setStationaryLocationAsCurrent(Location location) {
        // A null argument drops the explicit choice so that home applies, and listeners are
        // notified only if a choice was actually set.
        if (location == null) {
            if (curLocationId != null) {
                curLocationId = null;
                notifyCurrentLocationChanged();
            }
        } else {
            setStationaryLocationIdAsCurrent(location.getId());
        }
        // Remembers the resulting choice, which may be null, as the fallback for a failed or
        // cancelled GPS search.
        prevLocationId = curLocationId;
        // A GPS search running while a stationary location is shown is stopped, unless home is the
        // mobile location.
        if (!locationsHolder.isMobileLocationHome()) {
            cancelMobileLocationUpdate();
        }
    }

    private void setStationaryLocationIdAsCurrent(String locationId) {
        // Null, the current id, and ids the holder doesn't list as stationary are ignored without
        // notification.
        if (locationId == null || locationId.equals(curLocationId) || !locationsHolder.containsStationaryLocationId(locationId))
            return;
        curLocationId = locationId;
        notifyCurrentLocationChanged();
    }

    private void setMobileLocationIdAsCurrent(boolean notify) {
        // Sets the mobile marker. With notify false, listeners hear about it only through the
        // later GPS callbacks.
        curLocationId = "_";
        if (notify) {
            // After an explicit switch to mobile there is no stationary location to fall back to.
            prevLocationId = null;
            notifyCurrentLocationChanged();
        }
    }

    /**
     * moving current Location to the next location in the list. If current Location is last in the list,
     * then the mobile Location becomes current if it is set, otherwise the first Location in the list.
     */
    public synchronized void moveToNextLocation() {
        List<Location> locations = locationsHolder.getLocationsForManagement(false);
        int index = getCurrentLocationIndex(locations);
        int lastIndex = locations.size() - 1;
        boolean wasMoved;
        // Two passes limit the skipping, so a second refused candidate leaves the current location
        // unchanged.
        for (int i = 0; i < 2; ++i) {
            if (index >= 0 && index < lastIndex) {//current isn't last
                wasMoved = moveToAdjacentLocation(locations.get(index + 1));
                if (!wasMoved) { //already set
                    ++index;
                    continue;
                }
            } else if (index >= 0 && locationsHolder.isMobileLocationSet()) { //last and mobile is set
                setMobileLocationIdAsCurrent(true);
                wasMoved = true;
            } else { //otherwise wrap to the first
                wasMoved = moveToAdjacentLocation(locations.get(0));
                if (!wasMoved) { //already set
                    index = 0;
                    continue;
                }
            }
            break;
        }
    }

    /**
     * moving current Location to the previous location in the list. If current Location is first in the list,
     * then the mobile Location becomes current if it is set, otherwise the last Location in the list.
     */
    public synchronized void moveToPreviousLocation() {
        List<Location> locations = locationsHolder.getLocationsForManagement(false);
        int index = getCurrentLocationIndex(locations);
        boolean wasMoved;
        for (int i = 0; i < 2; ++i) {
            if (index > 0) { //current isn't first
                wasMoved = moveToAdjacentLocation(locations.get(index - 1));
                if (!wasMoved) { //already set
                    --index;
                    continue;
                }
            } else if (index >= 0 && locationsHolder.isMobileLocationSet()) { //first and mobile is set
                setMobileLocationIdAsCurrent(true);
                wasMoved = true;
            } else { //otherwise wrap to the last
                wasMoved = moveToAdjacentLocation(locations.get(locations.size() - 1));
                if (!wasMoved) { //already set
                    index = locations.size() - 1;
                    continue;
                }
            }
            break;
        }
    }

    /**
     * Refuses a stationary entry equal to the mobile fix, so the same place isn't shown twice in
     * one cycle. Returns false on refusal.
     */
    private boolean moveToAdjacentLocation(Location location) {
        boolean result = false;
        if (!doesLocationMatchMobile(location)) {
            setStationaryLocationAsCurrent(location);
            result = true;
        }
        return result;
    }

    /**
     * Returns false before initialization or when there is no home location. For a mobile home,
     * listeners are notified right away only when the cached fix is fresh. Otherwise they hear
     * through onMobileLocationUpdated.
     */
    public synchronized boolean moveToHomeLocation() {
        if (isInitialized) {
            if (locationsHolder.isMobileLocationHome()) {
                if (!isMobileLocationCurrent()) {
                    boolean isUpdated = checkUpdateMobileLocation(false);
                    setMobileLocationIdAsCurrent(isUpdated);
                }
                return true;
            }
            final Location locHome = locationsHolder.getHomeLocation();
            if (locHome != null) {
                setStationaryLocationIdAsCurrent(locHome.getId());
                return true;
            }
        }
        return false;
    }

    private int getCurrentLocationIndex(List<Location> locations) {
        // -1 means the mobile location is current, or the current location isn't in the list.
        return isMobileLocationCurrent() ? -1 : locations.indexOf(getCurrentLocation());
    }

    /**
     * With a fresh fix the listener gets one callback and isn't stored. Otherwise
     * checkUpdateMobileLocation has already sent PreGet to the existing listeners and set the
     * state to PRE_UPDATE, so replaying the state gives this listener the same event before it is
     * added.
     */
    public void registerGPSLocationListener(LocationChangeListener currentLocationListener) {
        if (checkUpdateMobileLocation(false)) {
            //Mobile location is set
            currentLocationListener.onMobileLocationObtained(isMobileLocationCurrent());
        } else {
            shareGPSLocationState(currentLocationListener);
            this.curLocationChangeListeners.add(currentLocationListener);
        }
    }

    /**
     * If forceImmediateUpdate is true then listener's method
     * {@link com.belronor.android.framework.wxdata.controller.helpers.LocationChangeListener#onCurrentLocationChanged(com.belronor.android.framework.wxdata.locations.Location)}
     * is called immediately after the registration, provided the current Location is set.
     */
    public void registerCurrentLocationChangeListener(LocationChangeListener currentLocationListener, boolean forceImmediateUpdate) {
        // The listener is added before the immediate callback, so a call made before
        // initialization sets isUpdateRequested and this listener is served later by
        // onInitialized.
        this.curLocationChangeListeners.add(currentLocationListener);
        if (forceImmediateUpdate) {
            Location location = getCurrentLocation();
            if (location != null)
                currentLocationListener.onCurrentLocationChanged(location);
        }
        shareGPSLocationState(currentLocationListener);
    }

    private void shareGPSLocationState(LocationChangeListener currentLocationListener) {
        // NONE delivers nothing, so a listener registered before any GPS activity hears only
        // future events.
        switch (gpsLocationDataState) {
            case PRE_UPDATE:
                currentLocationListener.onMobileLocationPreGet(isMobileLocationCurrent());
                break;
            case UPDATED:
                currentLocationListener.onMobileLocationObtained(isMobileLocationCurrent());
                break;
            case UPDATE_FAILED:
                currentLocationListener.onMobileLocationFailedObtain(isMobileLocationCurrent());
                break;
        }
    }

    public void registerCurrentLocationChangeListener(LocationChangeListener currentLocationListener) {
        this.registerCurrentLocationChangeListener(currentLocationListener, false);
    }

    public void unregisterCurrentLocationChangeListener(LocationChangeListener currentLocationListener) {
        this.curLocationChangeListeners.remove(currentLocationListener);
    }

    private void notifyCurrentLocationChanged() {
        notifyCurrentLocationChanged(getCurrentLocation());
    }

    private void notifyCurrentLocationChanged(Location location) {
        // Holds the set's monitor while iterating, the same lock the other notify methods use.
        synchronized (curLocationChangeListeners) {
            for (LocationChangeListener listener : curLocationChangeListeners)
                listener.onCurrentLocationChanged(location);
        }
    }

    private void notifyMobileLocationPreGet(boolean isMobileSelected) {
        synchronized (curLocationChangeListeners) {
            // The state changes before the callbacks run, so a listener registering afterwards
            // gets the same phase.
            gpsLocationDataState = GPSLocationState.PRE_UPDATE;
            for (LocationChangeListener listener : curLocationChangeListeners)
                listener.onMobileLocationPreGet(isMobileSelected);
        }
    }

    private void notifyMobileLocationObtained(boolean isMobileSelected) {
        // Before initialization the event is also flagged for replay, because listeners registered
        // later will need it once a holder exists.
        if (!isInitialized) {
            preInitMobileLocObtained = true;
        }
        synchronized (curLocationChangeListeners) {
            gpsLocationDataState = GPSLocationState.UPDATED;
            for (LocationChangeListener listener : curLocationChangeListeners)
                listener.onMobileLocationObtained(isMobileSelected);
        }
    }

    private void notifyMobileLocationFailedObtain(boolean isMobileSelected) {
        if (!isInitialized) {
            preInitMobileLocFailedObtain = true;
        }
        synchronized (curLocationChangeListeners) {
            gpsLocationDataState = GPSLocationState.UPDATE_FAILED;
            for (LocationChangeListener listener : curLocationChangeListeners)
                listener.onMobileLocationFailedObtain(isMobileSelected);
        }
    }

    private void notifyHomeLocationChanged() {
        synchronized (curLocationChangeListeners) {
            for (LocationChangeListener listener : curLocationChangeListeners)
                listener.onHomeLocationChanged();
        }
    }

    /**
     * setPackage limits the service intent to this app's own package.
     */
    public void cancelMobileLocationUpdate() {
        final Intent intent = new Intent("com.talvivan.android.weather.GPS_FEATURE_DEACTIVATED");
        intent.setPackage(weatherApp.getPackageName());
        weatherApp.startService(intent);
    }

    /**
     * Remembers the stationary choice for fallback only when mobile isn't already current. Clears
     * the stored fix to force a new search. Sets the mobile marker silently, because listeners
     * learn the outcome through PreGet and then Obtained or FailedObtain.
     */
    public synchronized void setMobileLocationAsCurrent() {
        if (!isMobileLocationCurrent())
            prevLocationId = curLocationId;
        //force gps search
        setMobileLocation(null);
        setMobileLocationIdAsCurrent(false);
        checkUpdateMobileLocation(true);
    }

    /**
     * Returns true only when a cached fix exists, no search is forced, and the fix is no older
     * than timeToCacheMobileLocation. For example, with a 600000 ms cache and a fix 660000 ms old,
     * 660000 > 600000, so a search starts and false is returned. The result then arrives
     * asynchronously in onMobileLocationUpdated.
     */
    public boolean checkUpdateMobileLocation(boolean forceGpsSearch) {
        if (ConfigInfo.DEBUG)
            Log.d(TAG, "updateCurrentMobileLocation");
        MobileLocation ml = locationsHolder.getMobileLocation();
        if (ml == null
                || forceGpsSearch
                || (System.currentTimeMillis() - ml.getFixTime()) > timeToCacheMobileLocation) {
            if (ConfigInfo.DEBUG)
                Log.d(TAG, "updateCurrentMobileLocation: going to update gps location");
            notifyMobileLocationPreGet(isMobileLocationCurrent());
            final Intent intent = new Intent("com.talvivan.android.weather.GPS_FEATURE_ACTIVATED");
            intent.setPackage(weatherApp.getPackageName());
            weatherApp.startService(intent);
            if (ConfigInfo.DEBUG)
                Log.d(TAG, "updateCurrentMobileLocation :: end");
            return false;
        } else {
            if (ConfigInfo.DEBUG)
                Log.d(TAG, "updateCurrentMobileLocation: gps location is up-to-date");
        }
        return true;
    }

    @Override
    public synchronized void onMobileLocationUpdated(MobileLocation location) {
        // Whether mobile was selected is captured before the holder changes, so every callback
        // here reports the same value.
        boolean isMobileSelected = isMobileLocationCurrent();
        if (location != null) {
            setMobileLocation(location);
            notifyMobileLocationObtained(isMobileSelected);
            // When mobile is selected, the marker is set again with notification so that listeners
            // receive the new fix as the current location.
            if (isMobileSelected)
                setMobileLocationIdAsCurrent(true);
        } else {
            this.notifyMobileLocationFailedObtain(isMobileSelected);
            // On failure an older fix is kept. Only when there is none does the selection fall
            // back.
            if (locationsHolder.getMobileLocation() == null)
                //set previous location as current if gps wasn't obtained
                setPreviousLocationAsCurrent();
        }
    }

    /**
     * The holder is updated first, because serializeMobileLocation reads the fix from it. A null
     * fix removes the stored key.
     */
    private void setMobileLocation(MobileLocation location) {
        locationsHolder.setMobileLocation(location);
        try {
            JSONArray serializedMobLocation = serializeMobileLocation();
            if (serializedMobLocation != null)
                sharedPreferences.edit().putString(PREF_KEY_MOBILE_LOCATION, serializedMobLocation.toString()).commit();
            else
                sharedPreferences.edit().remove(PREF_KEY_MOBILE_LOCATION).commit();
        } catch (JSONException je) {
            Log.e(TAG, "An error occurred when saving mobile location to preferences.", je);
        }
    }

    public synchronized boolean setHomeLocation(Location location) {
        boolean result = false;
        if (location != null) {
            boolean setStationaryLocation;
            // Picking the current home again counts only when home is the mobile location and the
            // chosen location equals the mobile fix, which turns the mobile home into a stationary
            // one.
            if (locationsHolder.isHomeLocation(location))
                setStationaryLocation = locationsHolder.isMobileLocationHome() && this.doesLocationMatchMobile(location);
            else
                setStationaryLocation = true;
            if (setStationaryLocation && locationsHolder.setHomeLocation(location)) {
                if (!isMobileLocationCurrent())
                    cancelMobileLocationUpdate();
                result = true;
            }
        } else if (!locationsHolder.isMobileLocationHome()) {
            locationsHolder.setMobileLocationAsHome();
            checkUpdateMobileLocation(true);
            result = true;
        }

        if (result) {
            notifyHomeLocationChanged();
        }
        return result;
    }

    public Location getHomeLocation() {
        return isInitialized ? locationsHolder.getHomeLocation() : null;
    }

    /**
     * The remembered stationary id comes first. Without one, after initialization it goes to the
     * first listed location, or to home if the list is empty. Before initialization with no
     * remembered id, nothing changes.
     */
    private void setPreviousLocationAsCurrent() {
        if (prevLocationId != null) {
            setStationaryLocationIdAsCurrent(prevLocationId);
        } else if (isInitialized) {
            List<Location> locations = locationsHolder.getLocationsForManagement(false);
            setStationaryLocationAsCurrent(locations.isEmpty() ? null : locations.get(0));
        }
    }

    public void setLocationAlias(Location l, String alias) {
        // The Location is changed in place and only marked as changed, so the alias persists only
        // when a later save runs.
        l.setAlias(alias);
        setChanged();
        if (locationsHolder.isHomeLocation(l))
            notifyHomeLocationChanged();
    }

    public boolean isMobileLocationCurrent() {
        // The mobile location is current only when the id is the "_" marker.
        return "_".equals(curLocationId);
    }

    public boolean doesLocationMatchMobile(Location location) {
        // Location.equals decides the match, and a null location never matches.
        return location != null && location.equals(locationsHolder.getMobileLocation());
    }

    private enum GPSLocationState {
        NONE, PRE_UPDATE, UPDATED, UPDATE_FAILED
    }

    /**
     * Only switches back to the fallback location. The GPS service isn't stopped here.
     */
    public synchronized void cancelMobileLocationSearch() {
        setPreviousLocationAsCurrent();
    }

    public synchronized boolean deleteLocation(Location location) {
        boolean result = locationsHolder.deleteLocation(location);
        if (result) {
            // After a deletion the holder fixes its home if needed, and listeners are told only
            // when checkCorrectHomeLocation reports a change.
            if (locationsHolder.checkCorrectHomeLocation())
                notifyHomeLocationChanged();
        }
        return result;
    }

}
