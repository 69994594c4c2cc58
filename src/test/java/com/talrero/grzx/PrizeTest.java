/*
 * Tests the prize list MyRewordActivity and the delivery address form RewordAddrActivity. The
 * first test uses the seeded user with two prizes and opens the address form from the list. It
 * checks that submitting without a region is refused, then feeds back a picker result and submits
 * the full form. The second test seeds an address row first and checks that changing only the
 * receiver's name keeps the stored region. Both check the saved values in the goodsAddresses rows.
 */
package com.talrero.grzx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.obnemex.saoma.R;
import com.talrero.StandIn;
import com.talrero.citypick.CityPickActivity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import stubserver.Store;

/** 我的奖品与收货地址（种子用户 zhongjiang 有两条中奖记录） */
@RunWith(RobolectricTestRunner.class)
public class PrizeTest {

	@Test
	public void prizesAndAddress() throws InterruptedException {
		Object id = StandIn.signIn("zhongjiang").get("id");
		MyRewordActivity list = Robolectric.buildActivity(MyRewordActivity.class).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.listView1);
		// The list fills after the request answers; the wait ends on the first row and the exact
		// count is checked afterwards.
		StandIn.until(() -> lv.getAdapter().getCount() > 0);
		assertEquals(2, lv.getAdapter().getCount());
		list.openAddr(null);

		RewordAddrActivity a = Robolectric.buildActivity(RewordAddrActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		TextView city = (TextView) a.findViewById(R.id.cityET);
		// The region field gets text after loading in both tests, whether or not an address
		// exists, so waiting for text works either way.
		StandIn.until(() -> city.getText().length() > 0);
		// 没选省市区时不提交
		assertEquals("\u7701/\u5e02/\u533a", city.getText().toString());
		a.findViewById(R.id.btn_query).performClick();
		// While the placeholder compared above is still shown, submit raises an alert instead of
		// sending.
		assertEquals("\u8bf7\u9009\u62e9\u7701/\u5e02/\u533a", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		a.openCity(null);
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CityPickActivity.class.getName(), pick.intent.getComponent().getClassName());
		// Result code 0 with these three extras is what CityPickActivity returns on submit, so the
		// picker screen itself is skipped.
		shadowOf(a).receiveResult(pick.intent, 0, new Intent().putExtra("mCurrentProviceName", "浙江省")
				.putExtra("mCurrentCityName", "杭州市").putExtra("mCurrentDistrictName", "西湖区"));
		((EditText) a.findViewById(R.id.nameET)).setText("张三");
		((EditText) a.findViewById(R.id.telET)).setText("13900001111");
		((EditText) a.findViewById(R.id.addrET)).setText("文三路1号");
		a.findViewById(R.id.btn_query).performClick();
		StandIn.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("\u4fee\u6539\u6210\u529f", ShadowToast.getTextOfLatestToast());
		// The row is looked up by the user id as a string, the form the saved row holds.
		Map<String, Object> addr = StandIn.SERVER.store.find("goodsAddresses", "userId", String.valueOf(id));
		assertEquals("张三", addr.get("goodsPerSon"));
		assertEquals("杭州市", addr.get("goodsCity"));
		assertEquals("文三路1号", addr.get("goodsAddress"));

	}

	/** 只改收货人：已存的省市区照旧 */
	@Test
	public void editNameKeepsRegion() throws InterruptedException {
		Object id = StandIn.signIn("shouhuo").get("id");
		Map<String, Object> addr;
		// The row is inserted before the form opens so that the form loads it; the returned map
		// addr is read after saving to see what changed.
		synchronized (StandIn.SERVER.store) {
			addr = StandIn.SERVER.store.insert("goodsAddresses", Store.row("userId", String.valueOf(id), "goodsPerSon", "李四",
					"goodsTelPhone", "13900002222", "goodsZipCode", "100020", "goodsProvince", "北京", "goodsCity", "北京市",
					"goodsDistrict", "朝阳区", "goodsAddress", "建国路1号"));
		}
		RewordAddrActivity a = Robolectric.buildActivity(RewordAddrActivity.class).setup().get();
		TextView city = (TextView) a.findViewById(R.id.cityET);
		StandIn.until(() -> city.getText().length() > 0);
		// The region text joins province, city and district with no separator.
		assertEquals("北京北京市朝阳区", city.getText().toString());
		((EditText) a.findViewById(R.id.nameET)).setText("王五");
		a.findViewById(R.id.btn_query).performClick();
		StandIn.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("\u4fee\u6539\u6210\u529f", ShadowToast.getTextOfLatestToast());
		// Only the name changed; the region fields keep their seeded values because the form sends
		// back what it loaded.
		assertEquals("王五 北京 北京市 朝阳区", addr.get("goodsPerSon") + " " + addr.get("goodsProvince") + " " + addr.get("goodsCity") + " "
				+ addr.get("goodsDistrict"));
	}
}
