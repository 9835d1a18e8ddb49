package com.belronor.android.framework.wxdata.utils;

import android.content.Context;
import android.location.LocationManager;

/**
 * Location helpers.
 */
public final class LocationUtilities {

    private LocationUtilities() {
    }

    /**
     * @return true if the GPS or the network location provider is on
     */
    public static boolean isAnyLocationProviderEnabled(Context context) {
        // Only GPS and network count. Passive or other providers never make this true.
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
