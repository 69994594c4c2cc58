package com.talrero.grzx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnemex.saoma.R;
import com.talrero.StandIn;
import com.talrero.activity.GrzxActivity;
import com.talrero.sao.CaptureResultAllActivity;
import com.talrero.sao.CaptureResultNoProductActivity;
import com.talrero.sao.CaptureResultNoTrueActivity;
import com.talrero.sao.CaptureResultTrueAllActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import stubserver.Store;

/** 扫描记录（价格、真假）、我的收藏、我的评论 */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	static final String CODE = "6901234567892";
	Map<String, Object> me;
	Object id;

	@Before
	public void signIn() {
		me = StandIn.signIn("jilu");
		id = me.get("id");
		GrzxActivity.userid = String.valueOf(id);
	}

	/** The list's own rows (PullToRefresh wraps the adapter with its loading views). */
	static ListAdapter rows(Activity a, int listId) {
		ListView lv = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		ListAdapter ad = lv.getAdapter();
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	static View row(Activity a, int i) {
		return rows(a, R.id.commentlist).getView(i, null, ((PullToRefreshListView) a.findViewById(R.id.commentlist)).getRefreshableView());
	}

	static Intent open(Activity a) throws InterruptedException {
		row(a, 0).findViewById(R.id.imageView2).performClick();
		Intent[] next = new Intent[1];
		StandIn.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void scanRecords() throws InterruptedException {
		synchronized (StandIn.SERVER.store) {
			StandIn.SERVER.store.insert("scans", Store.row("userId", id, "type", "0", "barCode", CODE, "addTime", 1717200000000L));
			StandIn.SERVER.store.insert("scans", Store.row("userId", id, "type", "1", "barCode", CODE, "addTime", 1717300000000L));
		}
		CaptureREMainActivity host = Robolectric.buildActivity(CaptureREMainActivity.class).setup().get();
		Activity price = StandIn.currentTab(host);
		StandIn.until(() -> rows(price, R.id.commentlist) != null);
		assertEquals(1, rows(price, R.id.commentlist).getCount());
		assertEquals(CODE, ((TextView) row(price, 0).findViewById(R.id.barCode)).getText().toString());
		Intent all = open(price);
		assertEquals(CaptureResultAllActivity.class.getName(), all.getComponent().getClassName());
		assertEquals("128.00", all.getStringExtra("price"));

		host.findViewById(R.id.saoTrue).performClick();
		Activity bottle = StandIn.currentTab(host);
		StandIn.until(() -> rows(bottle, R.id.commentlist) != null);
		assertEquals(1, rows(bottle, R.id.commentlist).getCount());
		Intent trueAll = open(bottle);
		assertEquals(CaptureResultTrueAllActivity.class.getName(), trueAll.getComponent().getClassName());
		assertEquals(2, trueAll.getIntExtra("count", 0));
		assertEquals(CODE, trueAll.getStringExtra("barCode"));
	}

	/** A record of an unknown product opens the report form with its barcode, from either tab. */
	@Test
	public void unknownRecordsPassTheirBarcode() throws InterruptedException {
		id = StandIn.signIn("jilu-weizhi").get("id");
		GrzxActivity.userid = String.valueOf(id);
		String unknown = "6900000000017";
		synchronized (StandIn.SERVER.store) {
			StandIn.SERVER.store.insert("scans", Store.row("userId", id, "type", "0", "barCode", unknown, "addTime", 1717200000000L));
			StandIn.SERVER.store.insert("scans", Store.row("userId", id, "type", "1", "barCode", unknown, "addTime", 1717200000000L));
		}
		CaptureREMainActivity host = Robolectric.buildActivity(CaptureREMainActivity.class).setup().get();
		Activity price = StandIn.currentTab(host);
		StandIn.until(() -> rows(price, R.id.commentlist) != null);
		Intent form = open(price);
		assertEquals(CaptureResultNoProductActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(unknown, form.getStringExtra("barCode"));

		host.findViewById(R.id.saoTrue).performClick();
		Activity bottle = StandIn.currentTab(host);
		StandIn.until(() -> rows(bottle, R.id.commentlist) != null);
		form = open(bottle);
		assertEquals(CaptureResultNoTrueActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(unknown, form.getStringExtra("barCode"));
	}

	/** 25 records: pull up, leave and come Back, pull up again gives records #15…#6 after #25…#16. */
	@Test
	public void recordsPageAfterBack() throws Exception {
		id = StandIn.signIn("jilu-fanye").get("id");
		GrzxActivity.userid = String.valueOf(id);
		synchronized (StandIn.SERVER.store) {
			for (int i = 1; i <= 25; i++) {
				StandIn.SERVER.store.insert("scans", Store.row("userId", id, "type", "0", "barCode", "p" + i, "addTime", 1717200000000L + i));
				StandIn.SERVER.store.insert("scans", Store.row("userId", id, "type", "1", "barCode", "t" + i, "addTime", 1717200000000L + i));
			}
		}
		pageAfterBack(Robolectric.buildActivity(CaptureREPriceActivity.class).setup(), "p");
		pageAfterBack(Robolectric.buildActivity(CaptureRETrueActivity.class).setup(), "t");
	}

	static void pageAfterBack(ActivityController<? extends Activity> c, String code) throws Exception {
		Activity a = c.get();
		PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.commentlist);
		StandIn.until(() -> rows(a, R.id.commentlist) != null);
		StandIn.pullUp(list);
		StandIn.until(() -> rows(a, R.id.commentlist).getCount() == 20);
		c.pause().stop().restart().start().resume();
		StandIn.until(() -> rows(a, R.id.commentlist).getCount() == 10);
		StandIn.pullUp(list);
		StandIn.until(() -> rows(a, R.id.commentlist).getCount() > 10);
		assertEquals(20, rows(a, R.id.commentlist).getCount());
		assertEquals(code + 15, ((TextView) row(a, 10).findViewById(R.id.barCode)).getText().toString());
	}

	/** Saved times show their minutes, on the first page and the pulled-up one; the product opens with its barcode. */
	@Test
	public void favourites() throws Exception {
		long saved = new GregorianCalendar(2024, Calendar.JUNE, 3, 20, 47, 15).getTimeInMillis();
		synchronized (StandIn.SERVER.store) {
			for (int i = 0; i < 11; i++) {
				StandIn.SERVER.store.insert("collects", Store.row("userId", id, "collectId", 1L, "target", "1", "collectTime", saved));
			}
		}
		SaveREProductActivity a = Robolectric.buildActivity(SaveREProductActivity.class).setup().get();
		StandIn.until(() -> rows(a, R.id.commentlist) != null);
		assertEquals(10, rows(a, R.id.commentlist).getCount());
		assertEquals(CODE, ((TextView) row(a, 0).findViewById(R.id.barCode)).getText().toString());
		assertEquals("2024-06-03 20:47:15", ((TextView) row(a, 0).findViewById(R.id.time)).getText().toString());
		StandIn.pullUp((PullToRefreshListView) a.findViewById(R.id.commentlist));
		StandIn.until(() -> rows(a, R.id.commentlist).getCount() > 10);
		assertEquals("2024-06-03 20:47:15", ((TextView) row(a, 10).findViewById(R.id.time)).getText().toString());
		Intent all = open(a);
		assertEquals("读取成功", ShadowToast.getTextOfLatestToast());
		assertEquals(CaptureResultAllActivity.class.getName(), all.getComponent().getClassName());
		assertEquals("清香型白酒 500ml", all.getStringExtra("productName"));
		assertEquals(CODE, all.getStringExtra("barCode"));
	}

	@Test
	public void myComments() throws InterruptedException {
		synchronized (StandIn.SERVER.store) {
			StandIn.SERVER.store.insert("productComments", Store.row("productId", 1L, "userId", id, "content", "好喝", "score", 5L,
					"addTime", 1717200000000L));
		}
		MySayActivity a = Robolectric.buildActivity(MySayActivity.class).setup().get();
		StandIn.until(() -> rows(a, R.id.commentlist).getCount() > 0);
		assertEquals("好喝", ((TextView) row(a, 0).findViewById(R.id.commentTV)).getText().toString());
	}
}
