package com.talrero.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import com.obnemex.saoma.R;
import com.talrero.StandIn;
import com.talrero.activity.JccActivity;
import com.talrero.grzx.SimpleMessageActivity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/** Nearby people, the nearby ranking, and shake. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Row i of the list's data, after its header rows. */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	static Map<String, Object> at(String name, double lat, long points) {
		Map<String, Object> u = StandIn.signIn(name);
		u.put("lng", 116.4);
		u.put("lat", lat);
		u.put("points", points);
		return u;
	}

	@Test
	public void nearbyPeopleWithDistancesAndRanking() throws Exception {
		Map<String, Object> far = at("nFar", 39.927, 50), near = at("nNear", 39.9045, 10);
		at("nHere", 39.9, 0);
		JccActivity.longitude = 116.4;
		JccActivity.latitude = 39.9;
		AroundActivity a = Robolectric.buildActivity(AroundActivity.class).setup().get();
		ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) a.findViewById(R.id.commentlist)).getRefreshableView();
		StandIn.until(() -> list.getAdapter() != null);
		ListAdapter rows = list.getAdapter();
		int n = rows.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(), iNear = -1, iFar = -1;
		for (int i = 0; i < n; i++) {
			String name = text(row(list, i), R.id.userName);
			iNear = name.equals("nNear") ? i : iNear;
			iFar = name.equals("nFar") ? i : iFar;
		}
		assertTrue(iNear >= 0 && iNear < iFar);
		assertEquals("500米以内", text(row(list, iNear), R.id.distance));
		assertEquals("3002米以内", text(row(list, iFar), R.id.distance));
		list.performItemClick(null, iNear + 2, 0);
		Intent card = shadowOf(a).getNextStartedActivity();
		assertEquals(SimpleMessageActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(String.valueOf(near.get("id")), card.getStringExtra("targetUserId"));

		// the header's first image opens the ranking: most points first, medals on the first three
		a.findViewById(R.id.imageView1).performClick();
		Intent bangIntent = shadowOf(a).getNextStartedActivity();
		assertEquals(AroundBangActivity.class.getName(), bangIntent.getComponent().getClassName());
		AroundBangActivity b = Robolectric.buildActivity(AroundBangActivity.class, bangIntent).setup().get();
		ListView bang = ((com.handmark.pulltorefresh.library.PullToRefreshListView) b.findViewById(R.id.commentlist)).getRefreshableView();
		StandIn.until(() -> bang.getAdapter() != null);
		View first = row(bang, 0);
		assertEquals("nFar", text(first, R.id.userName));
		assertEquals("3002米以内", text(first, R.id.distance));
		assertEquals(View.VISIBLE, first.findViewById(R.id.bangLayout).getVisibility());
		assertEquals("nNear", text(row(bang, 1), R.id.userName));
		bang.performItemClick(null, 1, 0);
		assertEquals(String.valueOf(far.get("id")), shadowOf(b).getNextStartedActivity().getStringExtra("targetUserId"));
	}

	/** Shakes the phone on the shake screen and opens the screen it starts. */
	static ShakeShowActivity shake(String name) {
		StandIn.signIn(name);
		// the match sound: Robolectric's media player plays any source
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		SensorManager sm = (SensorManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager ssm = shadowOf(sm);
		if (sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
			ssm.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
		AShakeActivity a = Robolectric.buildActivity(AShakeActivity.class).setup().get();
		Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 0, 0, 9.8f }).build());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 19f, 0, 9.8f }).build());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ShakeShowActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ShakeShowActivity.class, next).setup().get();
	}

	@Test
	public void shakeAndSeeWhoShook() throws Exception {
		// nobody else shook: the secretary gives points, once a day
		ShakeShowActivity first = shake("sFirst");
		StandIn.until(() -> first.findViewById(R.id.jccLayout).getVisibility() == View.VISIBLE);
		assertEquals("摇一摇获5积分", text(first.getWindow().getDecorView(), R.id.titleTV));
		ShakeShowActivity again = shake("sFirst");
		StandIn.until(() -> first.findViewById(R.id.jccLayout).getVisibility() == View.VISIBLE);
		StandIn.until(() -> "不要太贪心哦，试试看摇到其他小伙伴".equals(text(again.getWindow().getDecorView(), R.id.messageTV)));
		assertEquals("摇一摇获0积分", text(again.getWindow().getDecorView(), R.id.titleTV));

		// the next one to shake sees who shook
		ShakeShowActivity second = shake("sSecond");
		ListView list = (ListView) second.findViewById(R.id.listView1);
		StandIn.until(() -> list.getAdapter() != null);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("sFirst", text(list.getAdapter().getView(0, null, list), R.id.userName));
		list.performItemClick(null, 0, 0);
		assertEquals(SimpleMessageActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}
}
