package com.belronor.android.framework.ui.utils;

import android.os.Bundle;

/**
 * Switches the screens (destinations) of a host activity. Destinations are the config's tab ids and the fixed ids of
 * the detail screens.
 */
public interface Navigator {

    interface OnNavigationListener {
        void onNavigation(int destination);
    }

    void navigateTo(int destination, Bundle params);

    boolean popBackStack();

    boolean isDestinationActive(int destination);

    void registerNavigationListener(OnNavigationListener listener);
}
