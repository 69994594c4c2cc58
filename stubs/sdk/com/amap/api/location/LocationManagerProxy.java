/*
 * Stand-in for the AMap location SDK's LocationManagerProxy: hands on the fixes of Android's own
 * LocationManager, with the city and province that Android's Geocoder gives for them.
 * A fix for which the Geocoder gives no city is not handed on.
 */
package com.amap.api.location;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {

	private final Context context;
	private final LocationManager manager;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, LocationListener> listeners = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** "lbs" (network positioning) takes every enabled provider; the last known fix goes first. */
	public void requestLocationData(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		LocationListener fixes = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				handOn(location, listener);
			}
		};
		listeners.put(listener, fixes);
		try {
			List<String> providers = manager.getProviders(true);
			if (!"lbs".equals(provider)) {
				providers.retainAll(java.util.Collections.singleton(provider));
			}
			for (String p : providers) {
				Location last = manager.getLastKnownLocation(p);
				if (last != null) {
					handOn(last, listener);
				}
				manager.requestLocationUpdates(p, minTime, minDistance, fixes, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener fixes = listeners.remove(listener);
		if (fixes != null) {
			manager.removeUpdates(fixes);
		}
	}

	public void destroy() {
		for (LocationListener fixes : listeners.values()) {
			manager.removeUpdates(fixes);
		}
		listeners.clear();
	}

	// the Geocoder may block, so it runs off the main thread; the listener is called on it
	private void handOn(final Location fix, final AMapLocationListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
					if (found == null || found.isEmpty()) {
						return;
					}
					Address a = found.get(0);
					String city = a.getLocality() != null ? a.getLocality() : a.getAdminArea();
					if (city == null || city.isEmpty()) {
						return;
					}
					final AMapLocation location = new AMapLocation(fix, city, a.getAdminArea());
					main.post(new Runnable() {
						@Override
						public void run() {
							if (listeners.containsKey(listener)) {
								listener.onLocationChanged(location);
							}
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
