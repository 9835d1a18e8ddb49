package com.belronor.android.framework.settings.skins;

/**
 * The skin's default location, given by its zip code.
 */
public class Location {

    /**
     * Set once. The zip code is kept as given, with no check of its form.
     */
    private final String zipcode;

    public Location(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getZipcode() {
        return zipcode;
    }
}
