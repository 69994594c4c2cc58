package com.talrero.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnemex.saoma.R;
import com.talrero.StandIn;
import com.talrero.activity.GrzxActivity;
import com.talrero.activity.JzjActivity;
import com.talrero.activity.MainActivity;
import com.talrero.citypick.CityPickActivity;
import com.talrero.grzx.MyDatingDetailActivity;
import com.talrero.grzx.MyDatingMainActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import stubserver.Store;

/** Drinking dates: list, publish, detail and applying, my published and joined dates. */
@RunWith(RobolectricTestRunner.class)
public class DatingTest {

	static final Store STORE = StandIn.SERVER.store;

	@Before
	public void badges() {
		// set by the host screens
		JzjActivity.tuiDian02 = new ImageView(RuntimeEnvironment.getApplication());
		MainActivity.tuiDian = new ImageView(RuntimeEnvironment.getApplication());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.commentlist)).getRefreshableView();
	}

	static void set(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** A date as publishing leaves it in the store. */
	static Map<String, Object> date(Map<String, Object> host, String theme, int limit) throws Exception {
		return STORE.insert("datings", Store.row("userId", String.valueOf(host.get("id")), "theme", theme,
				"datingTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2030-05-01 19:30").getTime(), "address", "三里屯",
				"limitCount", "" + limit, "limitSex", "0", "content", "不醉不归", "payType", "0", "province", "北京", "city", "北京",
				"district", "朝阳区", "mobilePhone", "13900000000", "imageAddress", ""));
	}

	static String alert(Activity a) {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void publishChecksRequiredFields() throws Exception {
		Map<String, Object> me = StandIn.signIn("dPub");
		AddDatingActivity a = Robolectric.buildActivity(AddDatingActivity.class).setup().get();
		a.addDating(null);
		assertEquals("请填写主题", alert(a));
		set(a, R.id.themeET, "周五撸串");
		a.addDating(null);
		assertEquals("请选择一个约会时间", alert(a));
		a.chickDate(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		StandIn.until(() -> text(a, R.id.timeET).length() > 0);
		a.addDating(null);
		assertEquals("请填写约会地址", alert(a));
		set(a, R.id.addrET, "簋街");
		a.addDating(null);
		assertEquals("请填写您的电话", alert(a));
		set(a, R.id.phoneET, "13811112222");
		a.addDating(null);
		assertEquals("请填写约会人数", alert(a));
		set(a, R.id.countET, "4");
		a.addDating(null);
		assertEquals("请拍摄一张照片", alert(a));

		// a photo from the gallery
		a.picChoose(null);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		Uri photo = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(a.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		a.addDating(null);
		assertEquals("请选择省市县", alert(a));

		a.chooseAddr(null);
		Intent cityIntent = shadowOf(a).getNextStartedActivity();
		CityPickActivity city = Robolectric.buildActivity(CityPickActivity.class, cityIntent).setup().get();
		city.submit(null);
		shadowOf(a).receiveResult(cityIntent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		a.addDating(null);
		assertEquals("请选择付款方式", alert(a));

		a.payType(a.findViewById(R.id.pay03));
		a.addDating(null);
		StandIn.until(() -> a.isFinishing());
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		assertEquals(DatingShowActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		Map<String, Object> d = STORE.where("datings", "userId", me.get("id")).get(0);
		assertEquals("周五撸串", d.get("theme"));
		assertEquals("2", d.get("payType"));
		assertEquals("4", d.get("limitCount"));
		assertFalse(String.valueOf(d.get("province")).isEmpty());
		assertTrue(Math.abs((Long) d.get("datingTime") - System.currentTimeMillis()) < 120000);
		assertTrue(String.valueOf(d.get("imageAddress")).contains("/files/"));
	}

	@Test
	public void listDatesOpenOneAndApply() throws Exception {
		Map<String, Object> host = StandIn.signIn("dHost");
		Map<String, Object> d = date(host, "啤酒节", 1);
		StandIn.signIn("dGuest");
		DatingShowActivity show = Robolectric.buildActivity(DatingShowActivity.class).setup().get();
		ListView list = list(show);
		StandIn.until(() -> list.getAdapter() != null);
		View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
		assertEquals("啤酒节", text(row, R.id.theme));
		assertEquals("北京北京朝阳区三里屯", text(row, R.id.addressTV));
		assertEquals("30年05月01日 19:30:00", text(row, R.id.timeTV));
		row.findViewById(R.id.dain).performClick();
		Intent open = shadowOf(show).getNextStartedActivity();
		assertEquals(String.valueOf(d.get("id")), open.getStringExtra("datId"));

		DatingDetailActivity detail = Robolectric.buildActivity(DatingDetailActivity.class, open).setup().get();
		TextView join = (TextView) detail.findViewById(R.id.btn_query);
		StandIn.until(() -> join.getVisibility() == View.VISIBLE);
		assertEquals("啤酒节", text(detail, R.id.theme));
		assertEquals("dHost", text(detail, R.id.userName));
		assertEquals("申请参加", join.getText().toString());
		join.performClick();
		StandIn.until(() -> "已申请".contentEquals(join.getText()));
		assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
		assertFalse(join.isEnabled());
		assertEquals(1, ((ListView) detail.findViewById(R.id.listView1)).getAdapter().getCount());

		// the date is full for the next one; the host cannot apply to his own
		StandIn.signIn("dLate");
		DatingDetailActivity late = Robolectric.buildActivity(DatingDetailActivity.class, open).setup().get();
		TextView lateJoin = (TextView) late.findViewById(R.id.btn_query);
		StandIn.until(() -> lateJoin.getVisibility() == View.VISIBLE);
		lateJoin.performClick();
		StandIn.until(() -> "人数已满".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("人数已满", ShadowToast.getTextOfLatestToast());
		StandIn.signIn("dHost");
		DatingDetailActivity own = Robolectric.buildActivity(DatingDetailActivity.class, open).setup().get();
		StandIn.until(() -> "啤酒节".equals(text(own, R.id.theme)));
		assertEquals(View.GONE, own.findViewById(R.id.btn_query).getVisibility());
	}

	@Test
	public void myPublishedAndJoinedDates() throws Exception {
		Map<String, Object> other = StandIn.signIn("dOther");
		Map<String, Object> me = StandIn.signIn("dMine");
		date(me, "我的局", 3);
		Map<String, Object> joined = date(other, "别人的局", 3);
		STORE.insert("datingApplies", Store.row("datId", joined.get("id"), "userId", me.get("id")));
		GrzxActivity.userid = String.valueOf(me.get("id"));
		MyDatingMainActivity main = Robolectric.buildActivity(MyDatingMainActivity.class).setup().get();
		Activity mine = StandIn.currentTab(main);
		StandIn.until(() -> list(mine).getAdapter() != null);
		ListView l = list(mine);
		assertEquals(1, l.getAdapter().getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount());
		View row = l.getAdapter().getView(l.getHeaderViewsCount(), null, l);
		assertEquals("我的局", text(row, R.id.theme));
		row.findViewById(R.id.dain).performClick();
		Intent open = shadowOf(mine).getNextStartedActivity();
		assertEquals(MyDatingDetailActivity.class.getName(), open.getComponent().getClassName());
		MyDatingDetailActivity detail = Robolectric.buildActivity(MyDatingDetailActivity.class, open).setup().get();
		StandIn.until(() -> "我的局".equals(text(detail, R.id.theme)));

		main.findViewById(R.id.saoTrue).performClick();
		Activity join = StandIn.currentTab(main);
		StandIn.until(() -> list(join).getAdapter() != null);
		ListView j = list(join);
		assertEquals(1, j.getAdapter().getCount() - j.getHeaderViewsCount() - j.getFooterViewsCount());
		assertEquals("别人的局", text(j.getAdapter().getView(j.getHeaderViewsCount(), null, j), R.id.theme));
	}
}
