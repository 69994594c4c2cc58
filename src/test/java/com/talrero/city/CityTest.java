/*
 * Drives two city pickers under Robolectric and checks what each hands back to its caller. The
 * first test builds JccActivity and follows the intent that chooseCity starts for a result into
 * CityListActivity. It then clicks a row and feeds the list screen's result code and intent back
 * into JccActivity, so the title can be checked. The second test works CityPickActivity's three
 * cascading spinners on their own and reads the submitted names from the result intent.
 */
package com.talrero.city;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import com.obnemex.saoma.R;
import com.talrero.StandIn;
import com.talrero.activity.JccActivity;
import com.talrero.citypick.CityPickActivity;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

/** City list from the Jcc title (result code 1 with city, shown in the title) and the province/city/district picker (result code 0). */
@RunWith(RobolectricTestRunner.class)
public class CityTest {

	@Test
	public void pickCityFromList() {
		StandIn.guest();
		// StandIn.guest() runs before the activity is built, so whatever it sets is already in
		// place when setup() runs the lifecycle.
		JccActivity jcc = Robolectric.buildActivity(JccActivity.class).setup().get();
		// currentCity is set before chooseCity so that it travels in the started intent; the list
		// screen must echo it after the "当前城市：" prefix.
		jcc.currentCity = "北京";
		jcc.chooseCity(null);
		ShadowActivity.IntentForResult asked = shadowOf(jcc).getNextStartedActivityForResult();
		CityListActivity a = Robolectric.buildActivity(CityListActivity.class, asked.intent).setup().get();
		assertEquals("当前城市：北京", ((TextView) a.findViewById(R.id.currentCity)).getText().toString());
		ListView list = (ListView) a.findViewById(R.id.listView1);
		// The row is found by indexing into the activity's citys list, not by a fixed position, so
		// reordering the data keeps the test valid; indexOf gives -1 for a missing name, which the
		// next assertion rejects.
		int wh = a.citys.indexOf("武汉");
		assertTrue(wh >= 0);
		list.performItemClick(null, wh, 0);
		ShadowActivity s = shadowOf(a);
		assertTrue(a.isFinishing());
		assertEquals(1, s.getResultCode());
		assertEquals("武汉", s.getResultIntent().getStringExtra("city"));
		// Robolectric does not deliver the result to the caller by itself, so it is handed back
		// here; the title then shows the picked name with 市 appended.
		shadowOf(jcc).receiveResult(asked.intent, s.getResultCode(), s.getResultIntent());
		assertEquals("武汉市", ((TextView) jcc.findViewById(R.id.titlePosition)).getText().toString());
	}

	@Test
	public void pickProvinceCityDistrict() {
		CityPickActivity a = Robolectric.buildActivity(CityPickActivity.class).setup().get();
		Spinner province = (Spinner) a.findViewById(R.id.provinceSpinner);
		Spinner city = (Spinner) a.findViewById(R.id.citySpinner);
		Spinner district = (Spinner) a.findViewById(R.id.districtSpinner);
		province.setSelection(position(province, "浙江省"));
		// Idling the main looper lets the province spinner's listener run and refill the city
		// adapter; without it the lookup below could search the previous list.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		city.setSelection(position(city, "宁波市"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		district.setSelection(position(district, "鄞州区"));
		a.findViewById(R.id.toolsSubmit).performClick();
		ShadowActivity s = shadowOf(a);
		// The picker answers with result code 0 and three extras, whose keys are spelled as they
		// stand, including mCurrentProviceName.
		assertEquals(0, s.getResultCode());
		assertEquals("浙江省", s.getResultIntent().getStringExtra("mCurrentProviceName"));
		assertEquals("宁波市", s.getResultIntent().getStringExtra("mCurrentCityName"));
		assertEquals("鄞州区", s.getResultIntent().getStringExtra("mCurrentDistrictName"));
	}

	@SuppressWarnings("unchecked")
	static int position(Spinner s, String name) {
		return ((ArrayAdapter<String>) s.getAdapter()).getPosition(name);
	}
}
