package com.welvatia.chepaudits.dataaccess;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.welvatia.chepaudits.database.Logger;

/**
 * 
 * Subscribes to location information, checks it and passes to the callback
 * 
 */
public class THLocationManager {
	private LocationManager lm;
	private THLocation currentLocation;
	private int badReadings;
	private ILocationCallback iLocationCallback;
	private LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			locationUpdated(location);
		}

		public void onProviderDisabled(String provider) {
			// Called when the provider is disabled by the user.
		}

		public void onProviderEnabled(String provider) {
			// Called when the provider is enabled by the user.
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
			// called when the availability of a location provider changes.
		}

	};

	/**
	 *  Called when a new location is fixed by location provider
	 */
	protected void locationUpdated(Location location) {
		// skip less accurate readings, up to 20 in a row
		if (currentLocation != null
				&& location.getAccuracy() > currentLocation.getAccuracy()) {
			if (badReadings < 20) {
				badReadings++;
				return;
			}
		}
		badReadings = 0;
		currentLocation = new THLocation(location);
		iLocationCallback.locationChanged(currentLocation);
	}

	/**
	 * Request updates at startup
	 */
	public void startLocationUpdates(Activity parent, int minTime,
			int minDistance) {
		try {
			getLm(parent).requestLocationUpdates(LocationManager.GPS_PROVIDER,
					minTime, minDistance, locationListener, Looper.getMainLooper());
		} catch (Exception e) {
			Logger.errorLog("Exception Caught", e); //$NON-NLS-1$
		}
		try {
			getLm(parent).requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, minTime, minDistance,
					locationListener, Looper.getMainLooper());
		} catch (Exception e) {
			Logger.errorLog("Exception Caught", e); //$NON-NLS-1$
		}
	}
	public void stopLocationUpdates() {
		lm.removeUpdates(locationListener);
	}
	private LocationManager getLm(Activity parent) {
		if (lm == null) {
			lm = (LocationManager) parent
					.getSystemService(Context.LOCATION_SERVICE);
		}
		return lm;
	}
	public THLocation getCurrentLocation() {
		return currentLocation;
	}

	public void setCallback(ILocationCallback piLocationCallback) {
		this.iLocationCallback = piLocationCallback;
	}
}
