/* Stand-in for the AMap SDK's UiSettings: keeps the flag. */
package com.amap.api.maps;

public class UiSettings {

	private boolean myLocationButtonEnabled;

	public void setMyLocationButtonEnabled(boolean enabled) {
		// Only stored; no button is shown.
		myLocationButtonEnabled = enabled;
	}
}
