/*
 * Stand-in for the AMap SDK's AMap: keeps the settings and starts and stops the location source as the map does;
 * keeps the markers added to it (nothing is drawn).
 */
package com.amap.api.maps;

import java.util.ArrayList;
import java.util.List;

import android.location.Location;

import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

public class AMap {

	public static final int LOCATION_TYPE_MAP_FOLLOW = 2;

	private final UiSettings uiSettings = new UiSettings();
	private LocationSource source;
	private boolean myLocationEnabled;
	private boolean active;
	private int myLocationType;
	private final List<Marker> markers = new ArrayList<Marker>();

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setLocationSource(LocationSource source) {
		this.source = source;
	}

	/** Turning it on activates the location source (the map's resume and pause do it again). */
	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (enabled) {
			resume();
		} else {
			pause();
		}
	}

	public void setMyLocationType(int type) {
		// Only stored; the camera never follows the location here.
		myLocationType = type;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(options);
		markers.add(m);
		return m;
	}

	/** Takes every marker off the map. */
	public void clear() {
		markers.clear();
	}

	public List<Marker> getMapScreenMarkers() {
		// Every marker added since the last clear, in view or not; AMap returns only those on
		// screen.
		return new ArrayList<Marker>(markers);
	}

	void resume() {
		if (myLocationEnabled && source != null && !active) {
			active = true;
			source.activate(new LocationSource.OnLocationChangedListener() {
				@Override
				public void onLocationChanged(Location location) {
					// no map is drawn here
				}
			});
		}
	}

	void pause() {
		if (active && source != null) {
			active = false;
			source.deactivate();
		}
	}
}
