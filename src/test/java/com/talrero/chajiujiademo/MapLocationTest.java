/*
 * Tests the map of drunk-driver reports. mapAt grants location, enables GPS, delivers a simulated
 * fix, opens the map from FoundActivity's lay04 entry, and waits until the count label ends with
 * 处, which marks the city's reports as loaded. The Cities shadow replaces Geocoder so the city
 * depends only on latitude, letting two users share a city while a third position falls elsewhere.
 * Each tap on subBtn reports the signed-in user's position, and markers are read from the map's
 * on-screen marker list.
 */
package com.talrero.chajiujiademo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.obnemex.saoma.R;
import com.talrero.StandIn;
import com.talrero.activity.FoundActivity;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

/** The map (发现 lay04): drunk-driver reports of the user's city as markers, and reporting one's own position. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapLocationTest.Cities.class)
public class MapLocationTest {

	/** The device's geocoder: north of latitude 35 is 北京市, south of it 杭州市. */
	@Implements(Geocoder.class)
	public static class Cities {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address a = new Address(Locale.CHINA);
			// Latitude 30.27 gives 杭州市 and 39.9 gives 北京市. Exactly 35 falls in 杭州市, because the
			// comparison is strict.
			a.setLocality(latitude > 35 ? "北京市" : "杭州市");
			return Collections.singletonList(a);
		}
	}

	/** Located at lat, lng, the map as 发现 opens it, once it shows its city's reports. */
	static MapLocationActivity mapAt(double lat, double lng) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		// The fix is delivered before FoundActivity is built, so the map screen finds a known
		// position when it starts.
		shadowOf(lm).simulateLocation(fix);
		FoundActivity found = Robolectric.buildActivity(FoundActivity.class).setup().get();
		found.openRecode(found.findViewById(R.id.lay04));
		MapLocationActivity m = Robolectric.buildActivity(MapLocationActivity.class, shadowOf(found).getNextStartedActivity()).setup().get();
		// Waits for the label's final form, because the city's reports load after the screen is
		// built.
		StandIn.until(() -> count(m).endsWith("处"));
		return m;
	}

	static String count(MapLocationActivity m) {
		return ((TextView) m.findViewById(R.id.countTV)).getText().toString();
	}

	static List<Marker> markers(MapLocationActivity m) {
		return ((MapView) m.findViewById(R.id.map)).getMap().getMapScreenMarkers();
	}

	@Test
	public void reportsOfTheCityAreMarkers() throws Exception {
		StandIn.signIn("drunkA");
		MapLocationActivity a = mapAt(30.27, 120.15);
		a.findViewById(R.id.subBtn).performClick();
		// After drunkA reports, its one report shows as one marker.
		StandIn.until(() -> markers(a).size() == 1);

		StandIn.signIn("drunkB");
		MapLocationActivity b = mapAt(30.28, 120.16);
		b.findViewById(R.id.subBtn).performClick();
		StandIn.until(() -> markers(b).size() == 2);
		assertEquals("本地区上报的醉驾司机: 2处", count(b));
		// Markers follow report order: drunkA's report first, at latitude 30.27, then drunkB's, at
		// longitude 120.16.
		assertEquals(30.27, markers(b).get(0).getPosition().latitude, 1e-9);
		assertEquals(120.16, markers(b).get(1).getPosition().longitude, 1e-9);

		// Still signed in as drunkB, but now placed in 北京市. Neither 杭州市 report is shown, so what
		// the map shows depends on the city, not on the user.
		MapLocationActivity c = mapAt(39.9, 116.4);
		assertEquals("本地区上报的醉驾司机: 0处", count(c));
		assertEquals(0, markers(c).size());
	}
}
