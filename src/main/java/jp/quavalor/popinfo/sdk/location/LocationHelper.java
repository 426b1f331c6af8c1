/*
 * Reads the last known location from GPS, falling back to the network provider. No fresh fix is
 * requested.
 */
package jp.quavalor.popinfo.sdk.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationHelper {

	/**
	 * The last known GPS location, else the network one; null without either or without the
	 * permission.
	 */
	public static Location getLastLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			return location != null ? location : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		} catch (SecurityException | IllegalArgumentException e) {
			return null;
		}
	}
}
