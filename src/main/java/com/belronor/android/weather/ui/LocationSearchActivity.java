/*
 * Lets the user type a place name, looks it up on a background AsyncTask and lists the matching
 * locations; tapping one passes it to the data layer and closes the screen. onCreate wires the
 * back button, the search button, the list and the search box, then restores any list and last
 * query kept across a rotation through onRetainNonConfigurationInstance. The search button, the
 * Enter key and onSearchRequested all end in searchLocations, which skips text equal to
 * lastRequestString; LocationSearchTask then fills the list, or empties it and resets that string.
 * The isVirtualKeyboardOn flag decides how list touches, Back and the search key behave.
 */
package com.belronor.android.weather.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belronor.android.framework.ui.controlls.LocationSearchEditText;
import com.belronor.android.framework.wxdata.exceptions.ConnectionException;
import com.belronor.android.framework.wxdata.exceptions.WrongResourceTypeException;
import com.belronor.android.framework.wxdata.exceptions.XmlParseException;
import com.belronor.android.framework.wxdata.locations.Location;
import com.belronor.android.framework.wxdata.locations.LocationSearchProvider;
import com.talvivan.android.weather.R;

import java.util.List;

public class LocationSearchActivity extends Activity {    
    
    /**
     * Milliseconds handed to postDelayed before RaiseVirtualKeyboard runs, used only when the
     * screen opens with an empty list.
     */
    static final int VIRTUAL_KEYBOARD_SHOW_DELAY = 300; 
    
    private LocationSearchEditText searchBox;
    private ImageButton searchButton;
    
    private Toast noLocationFoundToast;
    private ProgressDialog progressDialog;
    
    private ListView locationListView;
    
    private InputMethodManager inputManager;
   
    /**
     * The screen's own record of whether the soft keyboard is up; showVirtualKeyboard and a search
     * box click set it, hideVirtualKeyboard clears it, and the input method is never asked.
     */
    private boolean isVirtualKeyboardOn;
    /**
     * Text of the last search started; searchLocations won't repeat it. It is set to null after a
     * search with no results, and it comes back from retained state as "" when the search was
     * still running, so in both cases the same text can be searched again.
     */
    private String lastRequestString;   
    
    /**
     * Most recent search, kept so a new search or onDestroy can cancel it and a rotation can tell
     * whether it finished.
     */
    private LocationSearchTask locationSearchTask;
    /**
     * Created on first use and shared by the initial list and every search with no results, so
     * isListAdapterEmpty is true in both cases.
     */
    private ListAdapter emptyLocationListAdapter;
    
    private WeatherApp weatherApp;   
    
    String getScreenName() {
        return "Location Search";
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Typed keys that nothing handles start a local search, which reaches the startSearch
        // override below and only raises the keyboard.
        setDefaultKeyMode(Activity.DEFAULT_KEYS_SEARCH_LOCAL);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        
        setContentView(R.layout.location_search_view);
        
        weatherApp = (WeatherApp) getApplication();        
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        
        View back = findViewById(R.id.location_search_back);
        if(back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        
        searchButton = (ImageButton) findViewById(R.id.location_search_button);
        
        if(searchButton != null) {
            searchButton.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View view) {
                    searchLocations();
                }
            });
        }
        
        locationListView = (ListView) findViewById(R.id.new_location_list);
        /**
         * While the keyboard is shown, touches on the list are consumed and only hide it
         */        
        locationListView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean result = false;
                if(isVirtualKeyboardOn) {
                    // Only the finger lift hides the keyboard, so one gesture hides it once, while
                    // the whole gesture is still consumed and no item gets clicked.
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        hideVirtualKeyboard();
                    }
                    result = true;
                }
                return result;
            }
        });
        
        locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> av, View view, int position, long id) {
                // Rows exist only in an adapter built from search results, so a clicked row holds
                // a Location; the screen closes whether or not one was found.
                Location location = (Location) locationListView.getItemAtPosition(position);  
                if(location != null) {
                    weatherApp.getDataLayerAccessor().addNewLocation(location);
                }                
                finish();
            }
        });
        
        // Must run before setSearchBox, which reads whether the list is empty to decide between
        // raising and hiding the keyboard.
        initiallySetLocationSearchList();        
        setSearchBox(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }
    
    /**
     * The returned Pair is read back by initiallySetLocationSearchList; passing the adapter itself
     * keeps the shown results through a rotation, and "" instead of the query lets searchLocations
     * accept that same text again.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        // to save state on screen rotation; a search still running is cancelled with this instance, so its
        // query doesn't count as done
        return new Pair<String, ListAdapter>(locationSearchTask != null && !locationSearchTask.isFinished()
                ? "" : lastRequestString, locationListView.getAdapter());
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        weatherApp.getAnalyticsProvider().onStartSession(this);
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        weatherApp.getAnalyticsProvider().onEndSession(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        weatherApp.getAnalyticsProvider().onPageOpen(getScreenName());
    }

    /**
     * Uses retained state only when it is a Pair of a String and a ListAdapter; on first launch,
     * or with anything else, the list starts with the shared empty adapter.
     */
    private void initiallySetLocationSearchList() {
        Object lastStateObject = getLastNonConfigurationInstance();
        if(lastStateObject != null && lastStateObject instanceof Pair<?, ?>) {
            Pair<?, ?> pair = (Pair<?, ?>) lastStateObject;
            if(pair != null && pair.first instanceof String && pair.second instanceof ListAdapter) {
                lastRequestString = (String) pair.first;
                setListAdapter((ListAdapter) pair.second);
                return;
            }           
        }
        setListAdapter(getEmptyLocationListAdapter());      
    }
    
    ListAdapter getEmptyLocationListAdapter() {
        if(emptyLocationListAdapter == null) {
            emptyLocationListAdapter = new ArrayAdapter<String>(getApplicationContext(),
                    android.R.layout.simple_list_item_1);
        }
        return emptyLocationListAdapter;
    }

    /**
     * In landscape the separate hint label is hidden and its text is shown as the box's own hint
     * instead.
     */
    private void setSearchBox(boolean isInLandscapeMode) {
        searchBox = (LocationSearchEditText) findViewById(R.id.location_search_box);
        if(searchBox != null)  {
            if(isInLandscapeMode) {
                TextView searchHint = (TextView) findViewById(R.id.location_search_hint);
                if(searchHint != null) {
                    searchHint.setVisibility(View.GONE);
                }
                searchBox.setHint(R.string.location_search_label);
            }
            
            // Enter, on key-up only, goes through searchButton so it takes the same path as a tap;
            // without that button Enter is left unhandled.
            searchBox.setOnKeyListener(new View.OnKeyListener() {
                
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    boolean result = false;
                    if(keyCode == KeyEvent.KEYCODE_ENTER &&
                            event.getAction() == KeyEvent.ACTION_UP && searchButton != null) {
                        searchButton.performClick();
                        result = true;
                    }
                    return result;
                } 
            });  
            
            // Back on key-up leaves the screen at once when there are no results; with results it
            // first only hides a keyboard flagged as up, and otherwise returns false so the normal
            // Back handling runs.
            searchBox.setOnKeyPreImeListener(new View.OnKeyListener() {
                
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        if(locationListView.getAdapter().isEmpty()) {                            
                            onBackPressed();
                            return true;
                        } else if(isVirtualKeyboardOn) {
                            hideVirtualKeyboard();
                            return true;
                        }
                    }
                    return false;
                }
            });
            
            searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if(!hasFocus) {
                        hideVirtualKeyboard();
                    }
                }
            });
            /**
             * A click on the search box brings up the keyboard.
             */
            searchBox.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // Only the flag is set here; no showSoftInput call is made.
                    isVirtualKeyboardOn = true;
                }
            });
            
            // An empty list raises the keyboard after the delay so the user can type; a list
            // restored with results keeps the keyboard hidden so the results stay visible.
            if(isListAdapterEmpty()) {
                searchBox.postDelayed(new RaiseVirtualKeyboard(), VIRTUAL_KEYBOARD_SHOW_DELAY);
            } else {
                hideVirtualKeyboard();
            }
        }
    }
    
    class RaiseVirtualKeyboard implements Runnable {

        @Override
        public void run() {
            showVirtualKeyboard(); 
        }        
    }
    
    private synchronized void setListAdapter(ListAdapter listAdapter) {
        locationListView.setAdapter(listAdapter);
    }
    
    /**
     * Relies on an adapter always being set, which initiallySetLocationSearchList does before
     * setSearchBox first calls this.
     */
    private synchronized boolean isListAdapterEmpty() {
        return locationListView.getAdapter().isEmpty();
    }
    
    /**
     * Three cases. Empty text just raises the keyboard. Text equal to the last search starts no
     * request: the keyboard is shown if that search found nothing and hidden if it did. New text
     * is recorded before the task runs, so pressing search again with "Oslo" while "Oslo" is
     * loading is ignored; then the keyboard is hidden, the older task cancelled, the progress
     * dialog shown and a new task started.
     */
    private synchronized void searchLocations() {
        String searchString = null;
        if(searchBox != null) {
            searchString = searchBox.getText().toString();
        }
        if(searchString == null || "".equals(searchString)) {
            showVirtualKeyboard();
        } else if(searchString.equals(lastRequestString)) {
            if(isListAdapterEmpty()) {
                showVirtualKeyboard();
            } else {
                hideVirtualKeyboard();
            }
        } else {
            lastRequestString = searchString;
            hideVirtualKeyboard();
            // A cancelled AsyncTask never reaches onPostExecute, so an older query can't overwrite
            // this one's results; an open progress dialog is reused because showProgressIndicator
            // only creates one when none exists.
            cancelLocationSearchTaskIfRunning();
            showProgressIndicator();
            locationSearchTask = new LocationSearchTask();
            locationSearchTask.execute(searchString);
        }       
    }

    /**
     * A task counts as running until its onPostExecute sets isFinished; a cancelled task never
     * sets it, so it stays running by this test.
     */
    private void cancelLocationSearchTaskIfRunning() {
        if(locationSearchTask != null && !locationSearchTask.isFinished()) {
            locationSearchTask.cancel(true);
        }
    }
    
    /**
     * The first search-key press raises the keyboard and the next one runs the search; returning
     * false reports that no system search was started.
     */
    @Override
    public boolean onSearchRequested() {
        if(isVirtualKeyboardOn) {
            searchLocations();
        } else {
            showVirtualKeyboard();
        }          
        return false;
    }
    
    private void showVirtualKeyboard() {
        if(searchBox != null && inputManager != null) {
            searchBox.requestFocus();  
            inputManager.showSoftInput(searchBox, 0);
            isVirtualKeyboardOn = true;
        }
    }

    private void hideVirtualKeyboard() {
        if(searchBox != null && inputManager != null) {
            inputManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
            isVirtualKeyboardOn = false;
        }
    }    
    
    /**
     * A single indeterminate, cancelable dialog; hideProgressIndicator clears the field, so the
     * next search creates a new one.
     */
    private synchronized void showProgressIndicator() {
        if(progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.location_search_progress_mes), true, true);
        }
    }
    
    private synchronized void hideProgressIndicator() {
        if(progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
    
    @Override 
    public void onBackPressed() {
        if(isVirtualKeyboardOn) {
            hideVirtualKeyboard();
        }
        super.onBackPressed();
    }
    
    @Override
    public void startSearch(String initialQuery, boolean selectInitialQuery, Bundle appSearchData, boolean globalSearch) {
        showVirtualKeyboard();
    }      
    
    /**
     * Cancelling here keeps a late result from updating this destroyed screen, and dismissing the
     * dialog closes its window with the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelLocationSearchTaskIfRunning();
        hideProgressIndicator();
    }
    
    /**
     * Runs LocationSearchProvider.searchLocation off the UI thread with the first parameter as the
     * query, then applies the result on the UI thread.
     */
    class LocationSearchTask extends AsyncTask<String, Void, List<Location>> {
        
        /**
         * Set only at the end of onPostExecute.
         */
        private boolean isFinished;

        /**
         * Returns null when the task is dismissed before it starts, or when one of the three
         * caught exceptions is logged; onPostExecute treats null the same as an empty list.
         */
        @Override
        protected List<Location> doInBackground(String... params) {
            List<Location> list = null;
            if(isDismissed()) {
                return list;
            }
            
            try {
                list = LocationSearchProvider.searchLocation(params[0],
                        weatherApp.getSettingsAccessor());
            } catch (ConnectionException ce) {
                Log.e(LocationSearchActivity.class.getSimpleName(), ce.toString());
            } catch (XmlParseException xpe) {
                Log.e(LocationSearchActivity.class.getSimpleName(), xpe.toString());
            } catch (WrongResourceTypeException xpe) {
                Log.e(LocationSearchActivity.class.getSimpleName(), xpe.toString());
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<Location> result) {
            // A dismissed task leaves the list alone but still closes the dialog and marks itself
            // finished.
            if(!isDismissed()) {
                if(result != null && !result.isEmpty()) {
                    setListAdapter(new ArrayAdapter<Location>(getApplicationContext(), 
                            android.R.layout.simple_list_item_1, result));
                } else {
                    setListAdapter(getEmptyLocationListAdapter());
                    if(noLocationFoundToast == null) {
                        noLocationFoundToast = Toast.makeText(LocationSearchActivity.this, 
                                R.string.cannot_found_location_mes, Toast.LENGTH_SHORT);
                        noLocationFoundToast.setGravity(Gravity.CENTER, 0, 0);
                    }
                    noLocationFoundToast.show();
                    showVirtualKeyboard();
                    // Clearing the stored query lets the user search the same text again, for
                    // example after a connection failure.
                    lastRequestString = null;
                }
            }            
            hideProgressIndicator();
            isFinished = true;
        }
        
        /**
         * True after cancel(true) or when the current thread has been interrupted.
         */
        boolean isDismissed() {
            return isCancelled() || Thread.currentThread().isInterrupted();
        }
        
        public boolean isFinished() {
            return isFinished;
        }
    }    
}
