/*
 * Static fields hold the latest latitude and longitude text; saveLocation sets them and writes
 * them to the config preferences, and isGpsEnabled asks LocationManager whether the GPS provider
 * is on.
 */
package com.caltarel.meishi.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;

import com.caltarel.meishi.UILApplication;

/**
 * The last location fix, as text, and where it is kept between starts.
 */
public class LocationInfo {

	/**
	 * Public and not final, so other code may set them; in this class only saveLocation writes
	 * them.
	 */
	public static String latitude;
	public static String longitude;

	public static boolean isGpsEnabled() {
		LocationManager manager = (LocationManager) UILApplication.getInstance()
				.getSystemService(Context.LOCATION_SERVICE);
		// A missing location service counts as GPS off.
		return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/** Keeps the fix in memory and in the "config" preferences that UILApplication writes too. */
	public static void saveLocation(String lat, String lon) {
		latitude = lat;
		longitude = lon;
		SharedPreferences.Editor editor = UILApplication.getInstance()
				.getSharedPreferences("config", Context.MODE_PRIVATE).edit();
		editor.putString("lat", lat);
		editor.putString("lon", lon);
		// commit writes synchronously before saveLocation returns.
		editor.commit();
	}
}
