/*
 * Holds a place's id, names, coordinates and postal code, plus a user alias and a default flag.
 * Only the alias and the default flag can change after construction. getShortDescription builds
 * the display text and also serves as toString. equals and hashCode look only at the id, so two
 * instances with the same id match in lists and hash maps even when their other fields differ.
 */
package com.belronor.android.framework.wxdata.locations;

/**
 * A place that weather is shown for. Locations are equal when their ids are, whatever their class, so a stored
 * location matches the mobile location of the same place.
 */
public class Location {

    private String id;
    private String city;
    private double latitude;
    private double longitude;
    private String stateName;
    private String stateAbbreviation;
    private String countryName;
    private String zipCode;
    private String alias;
    private boolean defaultLocation;

    /**
     * Makes a location with no alias that is not the default.
     */
    public Location(String id, String city, double latitude, double longitude, String stateName, String stateAbbreviation, String countryName,
            String zipCode) {
        this(id, city, latitude, longitude, stateName, stateAbbreviation, countryName, zipCode, null, false);
    }

    public Location(String id, String city, double latitude, double longitude, String stateName, String stateAbbreviation, String countryName,
            String zipCode, String alias, boolean defaultLocation) {
        this.id = id;
        this.city = city;
        this.latitude = latitude;
        this.longitude = longitude;
        this.stateName = stateName;
        this.stateAbbreviation = stateAbbreviation;
        this.countryName = countryName;
        this.zipCode = zipCode;
        this.alias = alias;
        this.defaultLocation = defaultLocation;
    }

    public String getId() {
        return id;
    }

    public String getCity() {
        return city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getStateName() {
        return stateName;
    }

    public String getStateAbbreviation() {
        return stateAbbreviation;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public boolean isDefaultLocation() {
        return defaultLocation;
    }

    public void setDefaultLocation(boolean defaultLocation) {
        this.defaultLocation = defaultLocation;
    }

    /**
     * @return the alias when one is set, else "City, ST" (or "City, Country" without a state)
     */
    public String getShortDescription() {
        // An empty alias counts as none.
        if (alias != null && alias.length() > 0) {
            return alias;
        }
        // The state abbreviation wins over the country. Springfield with IL gives "Springfield,
        // IL"; with no state and country Canada it gives "Springfield, Canada"; with neither it
        // gives "Springfield". A null city is joined as the text null.
        String region = (stateAbbreviation != null && stateAbbreviation.length() > 0) ? stateAbbreviation : countryName;
        return (region == null || region.length() == 0) ? city : city + ", " + region;
    }

    @Override
    public String toString() {
        return getShortDescription();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Location)) {
            return false;
        }
        // instanceof lets a subclass equal a plain Location with the same id; two null ids are
        // equal.
        return id == null ? ((Location) o).id == null : id.equals(((Location) o).id);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: both use only the id, and a null id hashes to 0.
        return id == null ? 0 : id.hashCode();
    }
}
