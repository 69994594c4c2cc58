/*
 * Exercises the flight search from the form to the result screen. query fills departure, arrival
 * and date on FlyMainActivity, presses the query button, waits until an activity start has been
 * recorded, then builds FlyResult from that intent. Each test therefore only inspects the result
 * screen. The answers come from the server held in S, which lists three flights for one route and
 * none for the other.
 */
package com.talrero.fly;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.obnemex.saoma.R;
import com.talrero.StandIn;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/** Flight query: the form asks the flight service, FlyResult lists the flights or shows its reason. */
@RunWith(RobolectricTestRunner.class)
public class FlyTest {
	static final stubserver.AppServer S = StandIn.SERVER;

	static FlyResult query(String start, String end) throws Exception {
		FlyMainActivity a = Robolectric.buildActivity(FlyMainActivity.class).setup().get();
		((EditText) a.findViewById(R.id.startET)).setText(start);
		((EditText) a.findViewById(R.id.endET)).setText(end);
		((EditText) a.findViewById(R.id.dateET)).setText("2015-02-10");
		a.findViewById(R.id.toolsQuery).performClick();
		// peekNextStartedActivity leaves the recorded intent in place, so the condition can be
		// checked repeatedly and the intent is still there for getNextStartedActivity.
		StandIn.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		return Robolectric.buildActivity(FlyResult.class, next).setup().get();
	}

	@Test
	public void flightsListed() throws Exception {
		FlyResult r = query("北京", "上海");
		assertEquals("2015-02-10", ((TextView) r.findViewById(R.id.datetime)).getText().toString());
		assertEquals("北京", ((TextView) r.findViewById(R.id.startTV)).getText().toString());
		assertEquals("上海", ((TextView) r.findViewById(R.id.endTv)).getText().toString());
		ListView list = (ListView) r.findViewById(R.id.listView1);
		assertEquals(3, list.getAdapter().getCount());
		// Rows are built straight from the adapter with no convertView, so no layout pass on the
		// ListView is needed to read them.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("CA1501", text(first, R.id.fileNum));
		assertEquals("07:30", text(first, R.id.startTime));
		assertEquals("09:40", text(first, R.id.endTime));
		// The row text carries the label prefix and the percent sign, not just the number.
		assertEquals("准确率：92%", text(first, R.id.onTime));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void unknownRouteShowsTheReason() throws Exception {
		// FlyResult is still started when there are no flights; it shows the reason as a toast and
		// leaves the list empty.
		FlyResult r = query("北京", "拉萨");
		assertEquals("没有查询到北京到拉萨的航班", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) r.findViewById(R.id.listView1)).getAdapter().getCount());
	}
}
