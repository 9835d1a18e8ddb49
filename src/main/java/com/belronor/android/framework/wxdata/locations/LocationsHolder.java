package com.belronor.android.framework.wxdata.locations;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Holds the stored locations in insertion order, plus an optional mobile location. The home
 * location is referenced by id, and the reserved id "_" stands for the mobile location.
 */
public class LocationsHolder {

    /** Id under which the mobile location is referenced. */
    private static final String MOBILE_LOCATION_ID = "_";

    private final LinkedHashMap<String, Location> locations;
    private String homeLocationId;
    private MobileLocation mobileLocation;

    public LocationsHolder(LinkedHashMap<String, Location> locations, String homeLocationId, MobileLocation mobileLocation) {
        // A null map is replaced with an empty one, so locations is never null afterwards. A map
        // that is passed in is used directly and not copied.
        this.locations = locations != null ? locations : new LinkedHashMap<String, Location>();
        this.mobileLocation = mobileLocation;
        this.homeLocationId = homeLocationId;
        checkCorrectHomeLocation();
    }

    /**
     * Validates the home location id.
     * <p/>
     * If the home location id is not among the stored locations, the first stored location becomes home; if there are no
     * stored locations, the home location id is cleared. If the home location id corresponds to the mobile location,
     * nothing is performed.
     *
     * @return true if home location is changed to another stored location, false otherwise.
     */
    public boolean checkCorrectHomeLocation() {
        boolean changed = false;
        // A home id of "_" is kept even when no mobile location is set. getHomeLocation then
        // returns null.
        if (!MOBILE_LOCATION_ID.equals(homeLocationId)) {
            if (locations != null && !locations.isEmpty()) {
                if (!locations.containsKey(homeLocationId)) {
                    // Falls back to the first location in insertion order, which is why a
                    // LinkedHashMap is required.
                    this.homeLocationId = locations.keySet().iterator().next();
                    changed = true;
                }
            } else {
                // Clearing the id to null is not reported as a change. Only switching to another
                // stored location returns true.
                this.homeLocationId = null;
            }
        }
        return changed;
    }

    public List<Location> getLocationsAsList() {
        // The mobile location is always first when it is present.
        return mobileLocation != null ? getLocationsStartingWith(mobileLocation) : new ArrayList<Location>(locations.values());
    }

    public List<Location> getLocationsForManagement(boolean reserveFirstLocation) {
        // Index 0 holds a null placeholder in place of the mobile slot, so callers must handle a
        // null first element.
        return reserveFirstLocation ? getLocationsStartingWith(null) : new ArrayList<Location>(locations.values());
    }

    private List<Location> getLocationsStartingWith(Location first) {
        ArrayList<Location> res = new ArrayList<Location>(locations.size() + 1);
        res.add(first);
        res.addAll(locations.values());
        return res;
    }

    public Location getLocation(String id) {
        return MOBILE_LOCATION_ID.equals(id) ? mobileLocation : locations.get(id);
    }

    public Location getHomeLocation() {
        return MOBILE_LOCATION_ID.equals(homeLocationId) ? mobileLocation : locations.get(homeLocationId);
    }

    public String getHomeLocationId() {
        return homeLocationId;
    }

    public MobileLocation getMobileLocation() {
        return mobileLocation;
    }

    /**
     * @return true if home location change was successful, false otherwise.
     */
    public synchronized boolean setHomeLocation(Location value) {
        // The home must be known by id: either the mobile location's id or a stored key. A stored
        // key is kept as it is; the mobile location alone becomes home through "_", as
        // getHomeLocation looks any other id up among the stored locations.
        if (value != null && containsLocationId(value.getId())) {
            homeLocationId = containsStationaryLocationId(value.getId()) ? value.getId() : MOBILE_LOCATION_ID;
            return true;
        }
        return false;
    }

    /**
     * Mobile location is used as home location until it is changed in {@link LocationsHolder#setHomeLocation(Location)}
     */
    public synchronized void setMobileLocationAsHome() {
        homeLocationId = MOBILE_LOCATION_ID;
    }

    public boolean isHomeLocation(Location value) {
        return value != null && value.equals(getHomeLocation());
    }

    public boolean isMobileLocationHome() {
        return MOBILE_LOCATION_ID.equals(homeLocationId);
    }

    public synchronized void addLocation(Location value) {
        if (value != null) {
            // A location with an existing id replaces the old entry but keeps its original
            // position in the order.
            locations.put(value.getId(), value);
        }
    }

    public synchronized void setMobileLocation(MobileLocation value) {
        this.mobileLocation = value;
    }

    public boolean isMobileLocationSet() {
        return mobileLocation != null;
    }

    /**
     * In case of success appropriate id will be removed
     *
     * @param value - location to be removed
     * @return true if value was found and removed
     */
    public synchronized boolean deleteLocation(Location value) {
        if (value != null) {
            // Removing the current home does not reassign it. Call checkCorrectHomeLocation
            // afterwards to choose a new one.
            Location removedLocation = this.locations.remove(value.getId());
            if (removedLocation != null) {
                return true;
            }
        }

        return false;
    }

    /**
     * This method checks ids of inner locations. For mobile location use {@link LocationsHolder#containsLocationId(String)}
     */
    public boolean containsStationaryLocationId(String id) {
        return this.locations.containsKey(id);
    }

    /**
     * This method checks ids of inner locations and mobile.
     */
    public boolean containsLocationId(String id) {
        return (mobileLocation != null && mobileLocation.getId().equals(id)) || containsStationaryLocationId(id);
    }

    /**
     * Compares the given location with the mobile and stored locations using equals().
     */
    public boolean contains(Location location) {
        // With && binding tighter than ||, this reads as (mobile matches) or (a stored value
        // matches).
        return mobileLocation != null && mobileLocation.equals(location) || locations.containsValue(location);
    }
}
