/*
 * Horizontal bar that shows the current location's short description, with previous and next
 * arrows. The arrows, and a fling on the label, ask the LocationManager from the hosting
 * ComponentsProvider context to change location. The bar listens for current-location changes only
 * while attached to a window, and it also refreshes whenever its window becomes visible. In edit
 * mode only the layout is inflated: the manager and the child fields stay null.
 */
package com.belronor.android.framework.ui.controlls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belronor.android.framework.ui.utils.ComponentsProvider;
import com.belronor.android.framework.wxdata.controller.LocationManager;
import com.belronor.android.framework.wxdata.controller.helpers.LocationChangeListener;
import com.belronor.android.framework.wxdata.locations.Location;
import com.talvivan.android.weather.R;

/**
 * Location bar, which is used to display locations and switch between them
 * 
 */
public class LocationBar extends LinearLayout implements LocationChangeListener {
	
	protected static final String TAG = LocationBar.class.getSimpleName();
	
	private LocationManager locationManager;
	
	private View prevLocationButton;
	
	private View nextLocationButton;
	
	private TextView currentLocationLabel;
	
	public LocationBar(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	public LocationBar(final Context context) {
		super(context);
		
		init();
	}
	
	private void init() {
		// The layout is inflated into this view in both edit mode and runtime, so the layout
		// preview still shows the bar's children.
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.location_bar, this);
		
		if (!isInEditMode()) {
			// Outside edit mode the hosting context must implement ComponentsProvider, or this
			// cast fails while the view is being built.
			this.locationManager = ((ComponentsProvider) getContext()).getLocationManager();
			
			this.prevLocationButton = findViewById(R.id.prev_location);
			this.prevLocationButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					locationManager.moveToPreviousLocation();
				}
			});
			 
			this.nextLocationButton = findViewById(R.id.next_location);
			this.nextLocationButton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					locationManager.moveToNextLocation();
				}
			});
			
			this.currentLocationLabel = (TextView) findViewById(R.id.current_location);
			
			// A fling with velocityX of zero or more moves to the next location, and a negative
			// one to the previous. onFling returns true, so the gesture counts as handled.
			final GestureDetector navbarGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
				
				@Override
				public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
					if (velocityX >= 0) { 
						LocationBar.this.locationManager.moveToNextLocation();
					} else {
						LocationBar.this.locationManager.moveToPreviousLocation();
					}
					return true;
				}
			});
			
			// Long-press detection is switched off; only flings on the label are acted on.
			navbarGestureDetector.setIsLongpressEnabled(false);
			
			this.currentLocationLabel.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return navbarGestureDetector.onTouchEvent(event);
				}
				
			});
			
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		if (!isInEditMode()){
			// Registration is tied to attachment and matched by removal on detach, so the manager
			// calls update only while the bar is in a window.
			this.locationManager.registerCurrentLocationChangeListener(this);
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		
		if (!isInEditMode()){
			this.locationManager.unregisterCurrentLocationChangeListener(this);
		}
	}
	
	@Override
	protected void onWindowVisibilityChanged(final int visibility) {
		super.onWindowVisibilityChanged(visibility);
		
		if (!isInEditMode() && visibility == View.VISIBLE) {
			// Changes that happen while the bar is detached or hidden are not delivered, so the
			// label and arrows are re-read from the manager each time the window becomes visible.
			update(this.locationManager.getCurrentLocation());
		}
	}
	
	@Override
	public void setOnClickListener(final OnClickListener l) {
		// Click listeners go to the location label, not to the whole bar, so taps on the arrows
		// keep their own behaviour.
		this.currentLocationLabel.setOnClickListener(l);
	}
	
	@Deprecated
	public void updateNavBar() {
		
	}
	
	/**
	 * Does nothing until the manager is initialized. With zero or one location both arrows become
	 * INVISIBLE, which keeps their space in the layout. A null location shows the searching
	 * string.
	 */
	private void update(final Location currentLocation) {
		if (this.locationManager.isInitialized()) {
			if (this.locationManager.getLocationHolder().getLocationsAsList().size() <= 1) {
				this.prevLocationButton.setVisibility(View.INVISIBLE);
				this.nextLocationButton.setVisibility(View.INVISIBLE);
			} else {
				this.prevLocationButton.setVisibility(View.VISIBLE);
				this.nextLocationButton.setVisibility(View.VISIBLE);
			}

			if (currentLocation == null) {
				this.currentLocationLabel.setText(R.string.searching);
			} else {
				this.currentLocationLabel.setText(currentLocation.getShortDescription());
			}			
		}
	}
	
	@Deprecated
	public void updateNavBarLocation(final Location location) {
	}

	/**
	 * The bar reacts only to current-location changes; the other listener callbacks are left
	 * empty.
	 */
	@Override
	public void onHomeLocationChanged() {
	}

	@Override
	public void onCurrentLocationChanged(final Location loc) {
		update(loc);
	}

	@Override
	public void onMobileLocationObtained(final boolean needToInformUser) {
	}

	@Override
	public void onMobileLocationPreGet(final boolean needToInformUser) {
	}

	@Override
	public void onMobileLocationFailedObtain(final boolean needToInformUser) {
	}

}
