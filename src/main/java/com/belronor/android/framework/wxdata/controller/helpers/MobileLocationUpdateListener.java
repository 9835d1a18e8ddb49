package com.belronor.android.framework.wxdata.controller.helpers;

import com.belronor.android.framework.wxdata.locations.MobileLocation;

/**
 * Receives the resolved GPS location, or null when it could not be obtained.
 */
public interface MobileLocationUpdateListener {

    /**
     * Null when no provider was on, no fix came in time or no place was found.
     */
    void onMobileLocationUpdated(MobileLocation location);
}
