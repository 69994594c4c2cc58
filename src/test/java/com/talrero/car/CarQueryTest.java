/*
 * Drives the car violation query screen from start to finish. query picks an entry from the dialog
 * that the short-name button opens, types the plate and engine number, and taps query. It then
 * waits until the tip text no longer starts with 正在, which marks that the request has answered.
 * The tests read the tip and the result list, and also check that an empty form only shows a toast
 * and leaves the tip blank.
 */
package com.talrero.car;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.obnemex.saoma.R;
import com.talrero.StandIn;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/** Car query: plate and engine number list the car's violations, or show the service's message; no numbers, no query. */
@RunWith(RobolectricTestRunner.class)
public class CarQueryTest {
	static final stubserver.AppServer S = StandIn.SERVER;

	static CarQueryActivity query(int shortName, String hphm, String engineno) throws Exception {
		CarQueryActivity a = Robolectric.buildActivity(CarQueryActivity.class).setup().get();
		// The short-name button opens an AlertDialog list. Clicking item shortName, passed as both
		// position and id, selects that entry.
		a.findViewById(R.id.shortNameBtn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, shortName, shortName);
		((EditText) a.findViewById(R.id.hphmET)).setText(hphm);
		((EditText) a.findViewById(R.id.enginenoET)).setText(engineno);
		a.findViewById(R.id.carQuery).performClick();
		TextView tip = (TextView) a.findViewById(R.id.carTip);
		// The query answers asynchronously, so the helper waits on the tip text. Any tip not
		// starting with 正在 counts as done, including the service's refusal messages.
		StandIn.until(() -> !tip.getText().toString().startsWith("正在"));
		return a;
	}

	static String tip(CarQueryActivity a) {
		return ((TextView) a.findViewById(R.id.carTip)).getText().toString();
	}

	@Test
	public void violationsListed() throws Exception {
		CarQueryActivity a = query(2, "b67890", "D987654");
		assertEquals("共1条违章记录", tip(a));
		ListView list = (ListView) a.findViewById(R.id.carList);
		assertEquals(1, list.getAdapter().getCount());
		// Result rows are maps, read here by the keys area and money.
		Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(0);
		assertEquals("上海市浦东新区世纪大道", row.get("area"));
		assertEquals("罚款200元，扣3分", row.get("money"));
	}

	@Test
	public void noQueryWithoutNumbersRefusedOrNone() throws Exception {
		CarQueryActivity a = Robolectric.buildActivity(CarQueryActivity.class).setup().get();
		a.findViewById(R.id.carQuery).performClick();
		assertEquals("请输入车牌号", ShadowToast.getTextOfLatestToast());
		// The tip is still empty, which shows that no query was made without a plate.
		assertEquals("", tip(a));
		// Same query path with a mismatched engine number: the tip carries the service's message
		// instead of a count.
		assertEquals("发动机号与车牌号不符", tip(query(0, "A12345", "E000000")));
		assertEquals("没有违章记录", tip(query(0, "A99999", "E000000")));
	}
}
