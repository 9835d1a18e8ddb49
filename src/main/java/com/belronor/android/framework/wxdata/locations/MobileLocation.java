/*
 * Extends Location with a mutable fix time, stored as a long next to the inherited fields. The
 * constructors chain down to the ten-argument one, which hands the eight location fields and
 * defaultLocation to Location and passes null as its ninth argument.
 */
package com.belronor.android.framework.wxdata.locations;

public class MobileLocation extends Location {

    private long fixTime;

    public MobileLocation(String id, String city, double latitude, double longitude, String stateName, String stateAbbreviation, String countryName,
            String zipCode, long fixTime) {
        // defaultLocation is false on this path.
        this(id, city, latitude, longitude, stateName, stateAbbreviation, countryName, zipCode, false, fixTime);
    }

    public MobileLocation(String id, String city, double latitude, double longitude, String stateName, String stateAbbreviation, String countryName,
            String zipCode, boolean defaultLocation, long fixTime) {
        super(id, city, latitude, longitude, stateName, stateAbbreviation, countryName, zipCode, null, defaultLocation);
        this.fixTime = fixTime;
    }

    /**
     * Copies the eight fields through the given location's getters, so a null argument fails with
     * NullPointerException at getId(), and the copy always gets defaultLocation false.
     */
    public MobileLocation(Location location, long fixTime) throws NullPointerException {
        this(location.getId(), location.getCity(), location.getLatitude(), location.getLongitude(), location.getStateName(), location.getStateAbbreviation(),
                location.getCountryName(), location.getZipCode(), fixTime);
    }

    public long getFixTime() {
        return fixTime;
    }

    public void setFixTime(long fixTime) {
        this.fixTime = fixTime;
    }
}
