/*
 * Shows two settings pages in a ViewPager with a title indicator, plus a Done button that closes
 * the screen. Between onStart and onStop it listens to the default SharedPreferences and passes
 * each change to the app's SettingsAccessor, registering and unregistering in that pair so changes
 * are only received while the screen is started. As a ComponentsProvider for its fragments it
 * supplies the location manager and analytics from WeatherApp and null for every other component.
 * Each page selection is reported to analytics by tab name.
 */
package com.belronor.android.weather.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.TitlePageIndicator;
import com.viewpagerindicator.TitleProvider;
import com.belronor.android.framework.settings.ConfigurationManager;
import com.belronor.android.framework.ui.utils.ComponentsProvider;
import com.belronor.android.framework.ui.utils.Navigator;
import com.belronor.android.framework.ui.utils.ProgressIndicatorController;
import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.rss.RSSDataProvider;
import com.belronor.android.framework.wxdata.rss.mrss.MRSSDataProvider;
import com.belronor.android.framework.wxdata.utils.IAnalyticsProvider;
import com.belronor.android.weather.ui.fragment.MapSettingsFragment;
import com.belronor.android.weather.ui.fragment.OtherSettingsFragment;
import com.belronor.android.weather.utils.settings.SettingsAccessor;
import com.talvivan.android.weather.R;

public class SettingsScreen extends FragmentActivity implements ComponentsProvider,
        SharedPreferences.OnSharedPreferenceChangeListener {
    
    protected static final int NUM_OF_PAGES = 2;
    
    /**
     * Loaded from a resource array, and its length is the page count, so it must hold no more
     * entries than the two pages getItem can build, or paging past them throws.
     */
    protected String[] tabTitles;
    
    private WeatherApp weatherApp;    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_screen);
        weatherApp = (WeatherApp) getApplication();
        tabTitles = getResources().getStringArray(R.array.settings_tab_titles);
        // Both init steps look up views, so they must follow setContentView.
        initDoneButton();
        initTabs();
    }    
    
    private void initDoneButton() {
        View doneButton = findViewById(R.id.settings_done_button);
        doneButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    
    private void initTabs() { 
        ViewPager pager = (ViewPager) findViewById(R.id.settings_screen_pager);
        pager.setAdapter(new SettingsFragmentAdapter(getSupportFragmentManager()));
        
        TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.settings_screen_titles);
        indicator.setViewPager(pager);
        // Reports each selected page, for example "Settings Map Tab" for position 0 and "Settings
        // Other Tab" for 1; any other position is logged as "Unknown".
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                String tabName = "Unknown";
                switch(position) {
                case 0:
                    tabName = "Map";
                    break;
                case 1:
                    tabName = "Other";
                    break;
                }
                getAnalyticsProvider().onPageOpen("Settings " + tabName + " Tab");
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // no impl               
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // no impl  
            }
        });
    }
    
    /**
     * Builds a fragment for a position when FragmentPagerAdapter asks for one, and gives the
     * indicator its titles from tabTitles.
     */
    public class SettingsFragmentAdapter extends FragmentPagerAdapter implements TitleProvider  {

        public SettingsFragmentAdapter(FragmentManager fm) {
            super(fm);
        }
        
        /**
         * Position 0 is the map settings and 1 the other settings; any further position throws
         * IllegalArgumentException.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            switch(position) {
            case 0:
                    fragment = new MapSettingsFragment();
                break;
            case 1:
                    fragment = new OtherSettingsFragment();
                break;
            default:
                throw new IllegalArgumentException("unknown settings tab");
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }
        
        @Override
        public String getTitle(int position) {
            return tabTitles[position];
        }        
    }
    
    /**
     * Registering here pairs with unregistering in onStop, so the activity is never left
     * registered after it stops.
     */
    @Override
    protected void onStart() {
        super.onStart();
        weatherApp.getAnalyticsProvider().onStartSession(this);
        SharedPreferences prefeneces =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefeneces.registerOnSharedPreferenceChangeListener(this);             
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        SharedPreferences prefeneces =
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        prefeneces.unregisterOnSharedPreferenceChangeListener(this);
        weatherApp.getAnalyticsProvider().onEndSession(this);
    }
    
    /**
     * Every change to the default preferences, including those made on either settings page,
     * reaches SettingsAccessor along with its key.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        SettingsAccessor settingsAccessor = weatherApp.getSettingsAccessor();        
        settingsAccessor.onPreferencesChanged(sharedPreferences, key);       
    }

    /**
     * Of the ComponentsProvider members, only this one and getAnalyticsProvider return an object;
     * the rest return null.
     */
    @Override
    public LocationManager getLocationManager() {
        return weatherApp.getDataLayerAccessor().getLocationManager();
    }
    
    @Override
    public Navigator getNavigator() {
        // not provided by the settings screen
        return null;
    }
    
    @Override
    public MRSSDataProvider getMediaRSSDataProvider() {
        // not provided by the settings screen
        return null;
    }
    
    @Override
    public RSSDataProvider getRSSDataProvider() {
        // not provided by the settings screen
        return null;
    }
    
    @Override
    public IAnalyticsProvider getAnalyticsProvider() {
        return weatherApp.getAnalyticsProvider();
    }
    
    @Override
    public ProgressIndicatorController getProgressIndicatorController() {
        // not provided by the settings screen
        return null;
    }
    
    @Override
    public ConfigurationManager getConfigManager() {
        // not provided by the settings screen
        return null;
    }    
}
