package com.belronor.android.weather.ui.fragment;

import com.talvivan.android.weather.R;

/**
 * The map page of the settings screen: weather layer, geo overlays, compass and units.
 */
public class MapSettingsFragment extends TabFragment {

    @Override
    protected int getLayout() {
        return R.layout.fragment_map_settings;
    }
}
