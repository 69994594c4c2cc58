/*
 * Drives the daily sign-in screen through one day. The first QianSub call adds 10 points and shows
 * a success toast; a second call on the same day is refused and leaves the points alone. A freshly
 * built screen then lights only today's cell of the week and shows the signed-in picture, and
 * openJiFen leads to the points record with one entry. The map from StandIn.signIn is read after
 * each call, so the stored points are checked alongside the label text.
 */
package com.talrero.grzx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.obnemex.saoma.R;
import com.talrero.StandIn;
import com.talrero.activity.QianDaoActivity;
import com.talrero.activity.QianDaoJiFenActivity;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

/** 每日签到：一天一次，10积分；本周签到情况与积分记录 */
@RunWith(RobolectricTestRunner.class)
public class QianDaoTest {

	@Test
	public void signInOncePerDayAndSeeTheWeek() throws InterruptedException {
		Map<String, Object> me = StandIn.signIn("qiandao");
		QianDaoActivity a = Robolectric.buildActivity(QianDaoActivity.class).setup().get();
		TextView points = (TextView) a.findViewById(R.id.textView2);
		// The points label fills in only after the screen has read the user, so the test waits for
		// any text before comparing it.
		StandIn.until(() -> points.getText().length() > 0);
		assertEquals("0积分", points.getText().toString());
		// The click handler is called directly with a null view instead of clicking a widget.
		a.QianSub(null);
		StandIn.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		assertEquals("10积分", points.getText().toString());
		assertEquals(10L, me.get("points"));
		a.QianSub(null);
		// Waiting for a second toast, not just a non-null one, keeps the first toast's text from
		// satisfying the check.
		StandIn.until(() -> ShadowToast.shownToastCount() == 2);
		assertEquals("今天已经签到过了", ShadowToast.getTextOfLatestToast());
		assertEquals(10L, me.get("points"));

		// 本周：今天的格子亮起
		QianDaoActivity week = Robolectric.buildActivity(QianDaoActivity.class).setup().get();
		StandIn.until(() -> "10积分".equals(((TextView) week.findViewById(R.id.textView2)).getText().toString()));
		// Maps Calendar's Sunday-first numbering to a Monday-first cell index. Monday is 2, so (2
		// + 5) % 7 = 0, the first cell; Sunday is 1, so (1 + 5) % 7 = 6, the last cell.
		int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
		int[] slots = { R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06, R.id.image07 };
		int[] red = { R.drawable.red_01, R.drawable.red_02, R.drawable.red_03, R.drawable.red_04, R.drawable.red_05,
				R.drawable.red_06, R.drawable.red_07 };
		for (int i = 0; i < 7; i++) {
			ImageView v = (ImageView) week.findViewById(slots[i]);
			// Only today's cell may show its red picture; every other cell must show none or a
			// different one.
			assertEquals(i == today, v.getDrawable() != null && shadowOf(v.getDrawable()).getCreatedFromResId() == red[i]);
		}
		assertEquals(R.drawable.qian_qiandao, shadowOf(((ImageView) week.findViewById(R.id.imageView3)).getDrawable()).getCreatedFromResId());

		week.openJiFen(null);
		// The intent that openJiFen started is replayed to build the record screen, so that screen
		// sees the same extras.
		QianDaoJiFenActivity record = Robolectric.buildActivity(QianDaoJiFenActivity.class, shadowOf(week).getNextStartedActivity()).setup().get();
		StandIn.until(() -> ((ListView) record.findViewById(R.id.listView1)).getAdapter() != null);
		assertEquals("总积分：10", ((TextView) record.findViewById(R.id.textView2)).getText().toString());
		assertEquals(1, ((ListView) record.findViewById(R.id.listView1)).getAdapter().getCount());
	}
}
