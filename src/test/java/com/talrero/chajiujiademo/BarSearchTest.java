/*
 * Checks the nearby-bar search from a located position. The test grants location permission,
 * enables GPS, lets JccActivity receive a simulated fix, then opens BarSearchActivity from the
 * intent that JzjActivity.aroundBar starts and waits for its list. JccActivity.longitude is a
 * static that the screens share, so it is reset to 0 first, and the wait ends only when this fix
 * has written 120.15 into it. MainActivityTest.CityGeocoder shadows the geocoder for the whole
 * class.
 */
package com.talrero.chajiujiademo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.obnemex.saoma.R;
import com.talrero.StandIn;
import com.talrero.activity.JccActivity;
import com.talrero.activity.JzjActivity;
import com.talrero.activity.MainActivityTest;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

/** Nearby bars (酒知己): the place search around the position the home tab located, nearest first. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.CityGeocoder.class)
public class BarSearchTest {

	@Test
	public void barsWithinTheRadiusNearestFirst() throws Exception {
		StandIn.guest();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Reset so that a longitude left over from an earlier test cannot satisfy the wait below
		// before this fix is handled.
		JccActivity.longitude = 0;
		Robolectric.buildActivity(JccActivity.class).setup();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.27);
		fix.setLongitude(120.15);
		fix.setTime(System.currentTimeMillis());
		// The simulated fix reaches the listener JccActivity registered while it was set up, so
		// the activity must be built before the location is delivered.
		shadowOf(lm).simulateLocation(fix);
		StandIn.until(() -> JccActivity.longitude == 120.15);

		JzjActivity jzj = Robolectric.buildActivity(JzjActivity.class).setup().get();
		jzj.aroundBar(null);
		// The bar screen is built from the intent aroundBar started, so whatever extras it carries
		// reach the search unchanged.
		BarSearchActivity a = Robolectric.buildActivity(BarSearchActivity.class, shadowOf(jzj).getNextStartedActivity()).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView1);
		// Waits for the first rows, since the search answers asynchronously. The count is then
		// checked exactly.
		StandIn.until(() -> list.getAdapter().getCount() > 0);
		// 城北精酿酒吧 is 7.8 km away, the café is no bar
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("老码头酒吧", ((Map<?, ?>) list.getAdapter().getItem(0)).get("name"));
		// The addr value is the address followed by two spaces and the distance. As the two rows
		// show, it is 385米 for metres and 1.5公里 for kilometres, and the nearer bar comes first.
		assertEquals("杭州市上城区东坡路6号  385米", ((Map<?, ?>) list.getAdapter().getItem(0)).get("addr"));
		assertEquals("星空酒吧", ((Map<?, ?>) list.getAdapter().getItem(1)).get("name"));
		assertEquals("杭州市上城区湖滨路18号  1.5公里", ((Map<?, ?>) list.getAdapter().getItem(1)).get("addr"));
	}
}
