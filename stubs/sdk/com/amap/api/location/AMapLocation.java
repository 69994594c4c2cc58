/* Stand-in for the AMap location SDK's AMapLocation: an Android fix with its city and province. */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private final String city;
	private final String province;

	public AMapLocation(Location fix, String city, String province) {
		super(fix);
		this.city = city;
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}
}
