/*
 * Stand-in for the AMap SDK's MapView: a plain View (no map tiles) that holds its AMap.
 * As in the SDK, onDestroy releases the map: a destroyed MapView starts no location again.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final AMap map = new AMap();
	private boolean destroyed;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AMap getMap() {
		return map;
	}

	/** The stand-in keeps no map state, so there is nothing to restore. */
	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
		if (!destroyed) {
			map.resume();
		}
	}

	public void onPause() {
		map.pause();
	}

	public void onDestroy() {
		destroyed = true;
		map.pause();
	}

	/**
	 * Saves nothing, where the SDK's MapView stores the map's state in outState.
	 */
	public void onSaveInstanceState(Bundle outState) {
	}
}
