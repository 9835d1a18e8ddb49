package com.belronor.android.framework.settings.helpers;

/**
 * The ad provider of a tab, as the config's &lt;Ad&gt;&lt;Type&gt; names it.
 */
public enum AdvertisingType {
    MADS, MEDIALETS, MILLENNIAL, SPONSOR, NONE;

    /**
     * @return the type whose name matches, in any case; NONE for an unknown or missing name
     */
    public static AdvertisingType getTypeFromString(String name) {
        // A null name also gives NONE, because equalsIgnoreCase(null) is false.
        return EnumNames.find(values(), name, NONE);
    }
}
