/*
 * Shows the saved locations and lets the user pick the current one, mark a home location, rename
 * entries and delete them. onCreate wires the buttons and the row click. onStart builds a fresh
 * LocationAdapter from the location holder each time the screen becomes visible. Each row's star,
 * edit or popup listener calls the shared locationManager and then redraws or rebuilds the list.
 * Edits only mark the manager as changed; onStop is where they are saved. A null list item stands
 * for the device's current location.
 */
package com.belronor.android.weather.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belronor.android.framework.ui.utils.UnitsConvertor;
import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.utils.LocationUtilities;
import com.talvivan.android.weather.R;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LocationActivity extends Activity {

    /**
     * Computed once when the class loads, in pixels from -25 dip; the negative value pulls the
     * actions popup up so it overlaps its anchor.
     */
    private static final int LOCATION_POPUP_Y_OFFSET = UnitsConvertor.convertDipToPx(-25);

    protected LayoutInflater inflater;

    protected ListView  locationsListView;

    protected LocationManager locationManager;

    private WeatherApp weatherApp;

    /**
     * Package-private; onResume reports this name to analytics each time the screen is shown.
     */
    String getScreenName() {
        return "Locations";
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // With this key mode, typing starts a local search, which reaches the overridden
        // onSearchRequested or startSearch and so opens LocationSearchActivity.
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
        setContentView(R.layout.locations_list_view);

        inflater = LayoutInflater.from(this);

        weatherApp = (WeatherApp) getApplication();

        // The add and done views are wired only if the inflated layout has them; the list view
        // below has no such check.
        ImageView locationAdd = (ImageView) findViewById(R.id.locations_add);
        if(locationAdd != null){
            locationAdd.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onSearchRequested();
                }
            });
        }

        View done = findViewById(R.id.locations_done);
        if(done != null){
            done.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    finish();
                }
            });
        }

        // Must be set here, before onStart runs, because the row click, setListAdapter and onStop
        // all use it.
        locationManager = weatherApp.getDataLayerAccessor().getLocationManager();

        locationsListView = (ListView) findViewById(R.id.locations_list);

        locationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> av, View view, int position, long id) {
                // A null item at position 0 is the current-location row and selects the mobile
                // location. Any other item, even a null one at another position, is passed to
                // setStationaryLocationAsCurrent.
                Location location = (Location) locationsListView.getItemAtPosition(position);
                if (location == null && position == 0) {
                    locationManager.setMobileLocationAsCurrent();
                }
                else {
                    locationManager.setStationaryLocationAsCurrent(location);
                }

                // Sends the launching intent back with RESULT_OK so the caller knows a location
                // was chosen.
                setResult(RESULT_OK, LocationActivity.this.getIntent());

                LocationActivity.this.finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Opens an analytics session here; onStop closes it, so the two calls stay paired.
        weatherApp.getAnalyticsProvider().onStartSession(this);

        // The adapter is rebuilt on every start, so locations added in LocationSearchActivity and
        // changes in location provider state show up on return.
        setListAdapter();
    }

    @Override
    protected void onStop() {
        super.onStop();

        weatherApp.getAnalyticsProvider().onEndSession(this);
        // Renames, deletions and home changes are only flagged with setChanged; they are saved
        // here, when the screen stops.
        locationManager.saveLocationsIfChanged();
    }

    protected void onResume() {
        super.onResume();

        weatherApp.getAnalyticsProvider().onPageOpen(getScreenName());
    }


    /**
     * Returns false after opening LocationSearchActivity itself instead of the framework's search
     * UI.
     */
    public boolean onSearchRequested() {
        startActivity(new Intent(this, LocationSearchActivity.class));
        return false;
    }

    @Override
    public void startSearch(String initialQuery, boolean selectInitialQuery,
            Bundle appSearchData, boolean globalSearch) {
        startActivity(new Intent(this, LocationSearchActivity.class));
    }

    private void setListAdapter() {
        // Provider state decides whether the holder includes a current-location entry. It also
        // changes how many items deletion needs.
        boolean isCurLocationEnabled = LocationUtilities.isAnyLocationProviderEnabled(LocationActivity.this);
        List<Location> locations = locationManager.getLocationHolder().getLocationsForManagement(isCurLocationEnabled);

        locationsListView.setAdapter(new LocationAdapter(LocationActivity.this, locations,
                isCurLocationEnabled));
    }

    private class LocationAdapter extends ArrayAdapter<Location> {

        /**
         * Named false constant used for the current-location row, which can never be deleted.
         */
        private static final boolean DEL_ACTION_DISABLED = false;

        /**
         * Named false constant for a saved location that matches the mobile location while the
         * mobile location is home.
         */
        private static final boolean NON_HOME_LOCATION = false;

        private boolean incluideDelAction;

        /**
         * Example: with current location enabled, two items (current plus one saved) gives 2 > 2
         * false, so there is no delete; three items allows it. With it disabled, one saved
         * location cannot be deleted.
         */
        public LocationAdapter(Context context, List<Location> locations, boolean isCurrentLocationEnabled) {
            // Resource id 0 is passed because getView inflates every row itself and never uses
            // ArrayAdapter's default view creation.
            super(context, 0, locations);

            // if current location is enabled, position 0 is reserved for it,
            // so one more item is needed before deletion is allowed
            incluideDelAction = locations.size() > (isCurrentLocationEnabled ? 2 : 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // convertView is not reused, a fresh item view is inflated for every position
            View view = inflater.inflate(R.layout.locations_list_item, null);

            Location location = getItem(position);

            String text;
            boolean isDelActionEnabled;
            boolean isHomeLocation;

            // A non-null item is a saved location, labelled by its short description; deletion
            // follows the adapter-wide flag.
            if (location != null) {
                text = location.getShortDescription();
                isDelActionEnabled = incluideDelAction;
                // If the mobile location is home and this saved location matches it, the star is
                // shown off, so only the current-location row carries it. Otherwise the holder
                // decides.
                isHomeLocation = locationManager.getLocationHolder().isMobileLocationHome()
                        && locationManager.doesLocationMatchMobile(location) ? NON_HOME_LOCATION
                        : locationManager.getLocationHolder().isHomeLocation(location);
            } else {
                // The null item is the current-location row: it has a fixed label, is never
                // deletable, and is home when the mobile location is home.
                text = getString(R.string.locations_current_location_item);
                isDelActionEnabled = DEL_ACTION_DISABLED;
                isHomeLocation = locationManager.getLocationHolder().isMobileLocationHome();
            }

            // *** Setup home location indicator ***
            ImageView homeLocationIndicatorView = (ImageView)view.findViewById(R.id.home_location_icon);
            // The location may be null here; the star listener then passes null to setHomeLocation
            // for the current-location row.
            setupHomeLocationIndicator(isHomeLocation, location, homeLocationIndicatorView);

            // *** Setup location description ***
            TextView itemText= (TextView)view.findViewById(R.id.location_description);
            itemText.setText(text);

            // *** Setup edit/delete actions ***
            ImageView actionMore= (ImageView)view.findViewById(R.id.location_more_actions);
            setupLocationActions(isDelActionEnabled, location, actionMore);

            return view;
        }

        private void setupHomeLocationIndicator(boolean isHomeLocation, final Location location, ImageView homeLocationIndicatorView) {

            homeLocationIndicatorView.setImageResource(isHomeLocation ? R.drawable.btn_star_big_on
                    : R.drawable.btn_star_big_off);

            homeLocationIndicatorView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only on success is the manager marked changed and every row redrawn, so the
                    // old home's star turns off too.
                    if (locationManager.setHomeLocation(location)) {
                        locationManager.setChanged();

                        // Update list
                        locationsListView.invalidateViews();
                    }
                }
            });
        }

        /**
         * Three cases: a saved location that cannot be deleted gets a direct rename dialog; a
         * deletable one gets a popup with rename and delete; the current-location row, which is
         * never deletable, gets a disabled button.
         */
        private void setupLocationActions(boolean isDelActionEnabled, final Location location,
                ImageView actionMore) {
            // *** Setup edit/delete actions ***
            if (location != null && !isDelActionEnabled) {
                // only for edit action do not use common popup,
                // since it's done as a dialog
                actionMore.setEnabled(true);
                actionMore.setImageResource(android.R.drawable.ic_menu_edit);
                actionMore.setOnClickListener(new LocationRenameClickListener(location));
            } else if(isDelActionEnabled) {

                actionMore.setEnabled(true);

                // A new popup and window are built each time getView creates a row, and each
                // belongs to that row's listeners.
                final ViewGroup popup = (ViewGroup)inflater.inflate(R.layout.location_actions_popup, null);

                final PopupWindow pw = new PopupWindow(getContext(), null, R.attr.locationPopupWindowStyle);
                pw.setContentView(popup);
                pw.setWindowLayoutMode(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                pw.setHeight(100);
                pw.setWidth(200);

                // The popup takes focus and asks for no soft keyboard, since it holds only the two
                // action views.
                pw.setFocusable(true);
                pw.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
                pw.setAnimationStyle(0);

                View v = popup.findViewById(R.id.location_popup_rename);
                v.setOnClickListener(new PopupLocationRenameClickListener(location, pw));

                v = popup.findViewById(R.id.location_popup_delete);
                v.setOnClickListener(new LocationDeleteClickListener(location, pw));

                actionMore.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v) {
                        popup.startLayoutAnimation();
                        // Drops the popup below the tapped button, shifted by the negative Y
                        // offset.
                        pw.showAsDropDown(v, 0, LOCATION_POPUP_Y_OFFSET);
                    }
                });
            } else {
                actionMore.setEnabled(false);
            }
        }
    }

    protected final class LocationDeleteClickListener implements View.OnClickListener {

        private final Location location;
        private final PopupWindow pw;

        protected LocationDeleteClickListener(Location location, PopupWindow pw) {
            this.location = location;
            this.pw = pw;
        }

        public void onClick(View v) {
            // The popup is dismissed before the confirmation dialog appears.
            pw.dismiss();
            AlertDialog.Builder builder = new AlertDialog.Builder(LocationActivity.this);
            builder.setMessage(String.format(getString(R.string.delete_location_confirmation_pattern_mes), location.getShortDescription()));
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    // The current location is read before deleting so the check below can tell
                    // whether the deleted entry was the current one.
                    Location curLocation = locationManager.getCurrentLocation();
                    if (locationManager.deleteLocation(location)) {
                        locationManager.setChanged();

                        // The adapter is rebuilt instead of redrawn because the item count changed
                        // and the delete threshold must be recomputed.
                        setListAdapter();

                        if (location.equals(curLocation)) {
                            // Deleting the current location clears the stationary current location
                            // and reports RESULT_OK, here with no data intent.
                            locationManager.setStationaryLocationAsCurrent(null);
                            setResult(RESULT_OK);
                        }
                    }
                }
            });

            builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });

            builder.show();
        }
    }

    protected class PopupLocationRenameClickListener extends LocationRenameClickListener {
        private PopupWindow pw;

        protected PopupLocationRenameClickListener(Location location, PopupWindow pw) {
            super(location);
            this.pw = pw;
        }

        /**
         * The popup closes first; the rename dialog itself is shared with the direct edit button.
         */
        public void onClick(View v) {
            pw.dismiss();
            super.onClick(v);
        }
    }

    protected class LocationRenameClickListener implements View.OnClickListener {
        private final Location location;

        protected LocationRenameClickListener(Location location) {
            this.location = location;
        }

        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LocationActivity.this);
            builder.setTitle(R.string.location_enter_alias_for_location);
            builder.setCancelable(true);
            View locationAliasLayout = inflater.inflate(R.layout.location_aliasing_dialog_content, null);
            final EditText locationAlias = (EditText) locationAliasLayout.findViewById(R.id.location_alias);
            // The field starts with the existing alias, so leaving it unchanged makes OK a no-op.
            locationAlias.setText(location.getAlias());

            builder.setView(locationAliasLayout);
            builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String newAlias = locationAlias.getText().toString();
                    // An unchanged alias skips the manager call and the redraw.
                    if (!newAlias.equals(location.getAlias())) {
                        locationManager.setLocationAlias(location, newAlias);
                        // Update list
                        locationsListView.invalidateViews();
                    }
                    dialog.dismiss();
                }
            });

            // The positive button is fetched from the result of show(), because AlertDialog
            // creates its buttons only when shown.
            final Button renameButton = builder.show().getButton(AlertDialog.BUTTON_POSITIVE);

            // One matcher is reused and reset on each edit to test whether the whole text is only
            // whitespace.
            final Matcher matcher = Pattern.compile("^\\s*$").matcher("");

            /**
             * Watches for any changes on new location alias, validates new location alias
             * and enables/disables Rename button
             * An alias description can be empty
             * An alias shouldn't be a sequence of space symbols
             */
            locationAlias.addTextChangedListener(new TextWatcher() {

                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                public void afterTextChanged(Editable s) {

                    // Empty text is checked first because the whitespace pattern also matches "",
                    // which would wrongly disable OK. Example: "" enables, "   " disables, " a"
                    // enables.
                    if (s.length() == 0) {
                        renameButton.setEnabled(true);
                    } else {
                        matcher.reset(s);
                        renameButton.setEnabled(!(matcher.matches()));
                    }

                }
            });
        }
    }
}
