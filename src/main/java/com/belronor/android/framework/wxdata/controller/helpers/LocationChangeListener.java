package com.belronor.android.framework.wxdata.controller.helpers;

import com.belronor.android.framework.wxdata.locations.Location;

/**
 * Hears about changes of the current and home locations and about the GPS location.
 */
public interface LocationChangeListener {

    void onCurrentLocationChanged(Location location);

    void onHomeLocationChanged();

    /**
     * The flag tells whether the GPS location is the current one.
     */
    void onMobileLocationPreGet(boolean isMobileCurrent);

    void onMobileLocationObtained(boolean isMobileCurrent);

    void onMobileLocationFailedObtain(boolean isMobileCurrent);
}
