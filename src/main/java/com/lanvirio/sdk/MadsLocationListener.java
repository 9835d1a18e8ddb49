package com.lanvirio.sdk;

import android.location.Location;
import android.location.LocationListener;

/**
 * Hands each new location of the location provider to its {@link LocationDetector}.
 */
public class MadsLocationListener implements LocationListener {

	private final LocationDetector detector;

	public MadsLocationListener(LocationDetector detector) {
		this.detector = detector;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Each update is passed on as it comes, unfiltered; no other callback is overridden.
		detector.onUpdatedLocation(location);
	}
}
