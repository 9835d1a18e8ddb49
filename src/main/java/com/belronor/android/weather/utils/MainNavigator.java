/*
 * Maps the main screen's destination numbers to TabFragment subclasses for the chooseNext hook of
 * AbstractNavigator. A call first sets the inherited parent. It then looks in the given
 * FragmentManager for a fragment tagged with the destination, and only when none is found builds
 * one through createFragment and adds it to the caller's transaction. This class adds to the
 * transaction but never commits it.
 */
package com.belronor.android.weather.utils;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;

import com.belronor.android.framework.settings.helpers.ConfigInfo;
import com.belronor.android.weather.ui.fragment.AlertDetailsFragment;
import com.belronor.android.weather.ui.fragment.AlertsListFragment;
import com.belronor.android.weather.ui.fragment.GeoCalloutFragment;
import com.belronor.android.weather.ui.fragment.MapFragment;
import com.belronor.android.weather.ui.fragment.HourlyForecastFragment;
import com.belronor.android.weather.ui.fragment.RssDeatailsFragment;
import com.belronor.android.weather.ui.fragment.RssListFragment;
import com.belronor.android.weather.ui.fragment.TabFragment;
import com.belronor.android.weather.ui.fragment.TenDayDetailsFragment;
import com.belronor.android.weather.ui.fragment.TenDayForecastFragment;
import com.belronor.android.weather.ui.fragment.VideosListFragment;
import com.talvivan.android.weather.R;

/**
 * The navigator of the main screen. Destinations below 1000 are the config's tabs, which have no parent; the detail
 * destinations from 1000 on lead back to the screen they were opened from. Each fragment is created once, added to
 * the content holder under a tag of its destination and reused.
 */
public class MainNavigator extends AbstractNavigator {

    /**
     * Split point for the parent rule: destination 999 gets no parent, while 1000 gets the current
     * destination.
     */
    private static final int FIRST_DETAIL_DESTINATION = 1000;

    private static final String TAG_PREFIX = "destination_";

    public MainNavigator(final FragmentActivity context) {
        super(context);
    }

    @Override
    protected TabFragment chooseNext(final int destination, final FragmentManager fragmentManager,
            final FragmentTransaction fragmentTransaction) {
        // parent takes currentDestination as it stands at this call. For example, with
        // currentDestination 10, choosing 1002 gives parent 10, while choosing tab 3 gives
        // NO_DESTINATION.
        parent = destination < FIRST_DETAIL_DESTINATION ? NO_DESTINATION : currentDestination;
        // Destination 1003 always gets the tag "destination_1003", so a later call finds the
        // fragment added earlier instead of creating a second one.
        final String tag = TAG_PREFIX + destination;
        TabFragment fragment = (TabFragment) fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = createFragment(destination);
            // An unknown destination yields null, so nothing is added and null goes back to the
            // caller.
            if (fragment != null) {
                fragmentTransaction.add(R.id.fragment_content_holder, fragment, tag);
            }
        }
        return fragment;
    }

    private TabFragment createFragment(final int destination) {
        switch (destination) {
        case 1:
            return new MapFragment();
        case 2:
            return new HourlyForecastFragment();
        case 3:
            return new TenDayForecastFragment();
        case 4:
            return new AlertsListFragment();
        case 5:
            return new VideosListFragment();
        case 10:
            return new RssListFragment();
        case 1002:
            return new RssDeatailsFragment();
        case 1000:
            return new TenDayDetailsFragment();
        case 1001:
            return new AlertDetailsFragment();
        case 1003:
            return new GeoCalloutFragment();
        // Destinations without a case, such as 6 or 1004, end here; the warning is logged only
        // when ConfigInfo.DEBUG is set.
        default:
            if (ConfigInfo.DEBUG) {
                Log.w(TAG, "navigateTo: unknown destination " + destination);
            }
            return null;
        }
    }
}
