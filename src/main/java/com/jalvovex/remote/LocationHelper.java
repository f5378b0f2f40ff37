/*
 * Reports whether the GPS or the network location provider is on. It is false only when both are
 * off.
 */
package com.jalvovex.remote;

import android.content.Context;
import android.location.LocationManager;

class LocationHelper {
	/**
	 * Bluetooth discovery finds nothing while location is off.
	 */
	boolean isLocationEnabled(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
