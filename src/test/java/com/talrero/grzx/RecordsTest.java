package com.talrero.grzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.function.Supplier;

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
import com.talrero.utils.RequestPath;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import stubserver.Store;

/** 扫描记录（价格、真假）、我的收藏、我的评论、我的约会 */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	/**
	 * Barcode seeded into scans and favourites; the assertions expect the server to know its
	 * product and open the full result screens for it.
	 */
	static final String CODE = "6901234567892";
	Map<String, Object> me;
	Object id;

	@Before
	public void signIn() {
		me = StandIn.signIn("jilu");
		id = me.get("id");
		// Set before any list screen is built, because it is a static that outlives each screen;
		// tests that sign in someone else set it again.
		GrzxActivity.userid = String.valueOf(id);
	}

	/** The list's own rows (PullToRefresh wraps the adapter with its loading views). */
	static ListAdapter rows(Activity a, int listId) {
		// PullToRefreshListView is a wrapper, and the rows live in its inner ListView.
		ListView lv = ((PullToRefreshListView) a.findViewById(listId)).getRefreshableView();
		ListAdapter ad = lv.getAdapter();
		// Returns null until the screen has set an adapter, which the waits in the tests rely on.
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	static View row(Activity a, int i) {
		// A null convert view makes the adapter build a fresh row view for position i, whatever is
		// on screen.
		return rows(a, R.id.commentlist).getView(i, null, ((PullToRefreshListView) a.findViewById(R.id.commentlist)).getRefreshableView());
	}

	static Intent open(Activity a) throws InterruptedException {
		// Clicks the picture in the first row rather than the row itself; that click starts the
		// lookup.
		row(a, 0).findViewById(R.id.imageView2).performClick();
		// A one-slot array lets the lambda keep the intent it found, because a lambda cannot
		// assign a local variable.
		Intent[] next = new Intent[1];
		StandIn.until(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	@Test
	public void scanRecords() throws InterruptedException {
		// Seeds under the store's lock so these inserts do not interleave with other access that
		// takes the same lock.
		synchronized (StandIn.SERVER.store) {
			// Type 0 rows feed the price history and type 1 rows feed the authenticity history, as
			// the per-tab counts of 1 below show.
			StandIn.SERVER.store.insert("scans", Store.row("userId", id, "type", "0", "barCode", CODE, "addTime", 1717200000000L));
			StandIn.SERVER.store.insert("scans", Store.row("userId", id, "type", "1", "barCode", CODE, "addTime", 1717300000000L));
		}
		CaptureREMainActivity host = Robolectric.buildActivity(CaptureREMainActivity.class).setup().get();
		// The host is a tabbed screen, and currentTab gives the activity behind the selected tab.
		Activity price = StandIn.currentTab(host);
		StandIn.until(() -> rows(price, R.id.commentlist) != null);
		assertEquals(1, rows(price, R.id.commentlist).getCount());
		assertEquals(CODE, ((TextView) row(price, 0).findViewById(R.id.barCode)).getText().toString());
		Intent all = open(price);
		assertEquals(CaptureResultAllActivity.class.getName(), all.getComponent().getClassName());
		assertEquals("128.00", all.getStringExtra("price"));

		// Switches to the authenticity tab, whose list loads on its own.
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
		// A barcode the server has no product for, so a record from either tab leads to a report
		// form.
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
				// addTime grows with i, so #25 is the newest. Each type gets 25 rows, with a p or
				// t prefix on the barcode.
				StandIn.SERVER.store.insert("scans", Store.row("userId", id, "type", "0", "barCode", "p" + i, "addTime", 1717200000000L + i));
				StandIn.SERVER.store.insert("scans", Store.row("userId", id, "type", "1", "barCode", "t" + i, "addTime", 1717200000000L + i));
			}
		}
		// The same check runs on the price list and then the authenticity list, each with its own
		// controller.
		pageAfterBack(Robolectric.buildActivity(CaptureREPriceActivity.class).setup(), "p");
		pageAfterBack(Robolectric.buildActivity(CaptureRETrueActivity.class).setup(), "t");
	}

	static void pageAfterBack(ActivityController<? extends Activity> c, String code) throws Exception {
		Activity a = c.get();
		PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.commentlist);
		StandIn.until(() -> rows(a, R.id.commentlist) != null);
		// The pull-up brings page 2, so the list grows from 10 rows to 20.
		StandIn.pullUp(list);
		StandIn.until(() -> rows(a, R.id.commentlist).getCount() == 20);
		// Leaves and comes back through stop and restart. On return the list drops to page 1 (10
		// rows), and the next pull-up must ask for page 2 again, not page 3.
		c.pause().stop().restart().start().resume();
		StandIn.until(() -> rows(a, R.id.commentlist).getCount() == 10);
		StandIn.pullUp(list);
		StandIn.until(() -> rows(a, R.id.commentlist).getCount() > 10);
		assertEquals(20, rows(a, R.id.commentlist).getCount());
		// Rows 0 to 9 are #25 to #16 and row 10 is #15, so with prefix p the expected text is p15
		// (string plus int). A page 3 would have added only 5 rows.
		assertEquals(code + 15, ((TextView) row(a, 10).findViewById(R.id.barCode)).getText().toString());
	}

	/** Saved times show their minutes, on the first page and the pulled-up one; the product opens with its barcode. */
	@Test
	public void favourites() throws Exception {
		// Built in the default time zone, so the list's local-time text matches wherever the test
		// runs; the seconds are non-zero to show they are kept.
		long saved = new GregorianCalendar(2024, Calendar.JUNE, 3, 20, 47, 15).getTimeInMillis();
		synchronized (StandIn.SERVER.store) {
			for (int i = 0; i < 11; i++) {
				// Eleven favourites of product 1 give a full first page of 10 rows and one row on
				// the pulled-up page.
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
		// A successful lookup shows 读取成功 before it starts the product screen.
		Intent all = open(a);
		assertEquals("读取成功", ShadowToast.getTextOfLatestToast());
		assertEquals(CaptureResultAllActivity.class.getName(), all.getComponent().getClassName());
		assertEquals("清香型白酒 500ml", all.getStringExtra("productName"));
		assertEquals(CODE, all.getStringExtra("barCode"));
	}

	/** A lookup that gets no answer ends its 正在加载 dialog with 加载失败, on both record lists and the favourites. */
	@Test
	public void failedLookupEndsTheDialog() throws Exception {
		id = StandIn.signIn("jilu-shibai").get("id");
		GrzxActivity.userid = String.valueOf(id);
		synchronized (StandIn.SERVER.store) {
			StandIn.SERVER.store.insert("scans", Store.row("userId", id, "type", "0", "barCode", CODE, "addTime", 1717200000000L));
			StandIn.SERVER.store.insert("scans", Store.row("userId", id, "type", "1", "barCode", CODE, "addTime", 1717200000000L));
			StandIn.SERVER.store.insert("collects", Store.row("userId", id, "collectId", 1L, "target", "1", "collectTime", 1717200000000L));
		}
		// The screens load their lists before the paths are swapped, so only the lookups fail.
		CaptureREPriceActivity price = Robolectric.buildActivity(CaptureREPriceActivity.class).setup().get();
		CaptureRETrueActivity bottle = Robolectric.buildActivity(CaptureRETrueActivity.class).setup().get();
		SaveREProductActivity saved = Robolectric.buildActivity(SaveREProductActivity.class).setup().get();
		String p = RequestPath.pricepath, t = RequestPath.truepath;
		// Both lookup paths now lead nowhere. The finally block restores them so later tests reach
		// the server.
		RequestPath.pricepath = RequestPath.truepath = "http://127.0.0.1:1/x";
		try {
			// The dialog is read through a Supplier each time, because the field is read after the
			// click that starts the lookup.
			lookupFails(price, () -> price.dialog);
			lookupFails(bottle, () -> bottle.dialog);
			lookupFails(saved, () -> saved.dialog);
		} finally {
			RequestPath.pricepath = p;
			RequestPath.truepath = t;
		}
	}

	static void lookupFails(Activity a, Supplier<Dialog> dialog) throws InterruptedException {
		StandIn.until(() -> rows(a, R.id.commentlist) != null);
		// Clears earlier toasts, so the latest one seen comes from this lookup.
		ShadowToast.reset();
		row(a, 0).findViewById(R.id.imageView2).performClick();
		StandIn.until(() -> !dialog.get().isShowing());
		assertFalse(dialog.get().isShowing());
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
	}

	/** Back on a record list: the list lays itself out while page 1 is read again, then shows it. */
	@Test
	public void resumeTellsTheList() throws Exception {
		id = StandIn.signIn("jilu-huilai").get("id");
		GrzxActivity.userid = String.valueOf(id);
		synchronized (StandIn.SERVER.store) {
			for (int i = 1; i <= 10; i++) {
				StandIn.SERVER.store.insert("scans", Store.row("userId", id, "type", "0", "barCode", "p" + i, "addTime", 1717200000000L + i));
				StandIn.SERVER.store.insert("scans", Store.row("userId", id, "type", "1", "barCode", "t" + i, "addTime", 1717200000000L + i));
			}
		}
		resumeWhileServerBusy(Robolectric.buildActivity(CaptureREPriceActivity.class).setup());
		resumeWhileServerBusy(Robolectric.buildActivity(CaptureRETrueActivity.class).setup());
	}

	static void resumeWhileServerBusy(ActivityController<? extends Activity> c) throws Exception {
		Activity a = c.get();
		StandIn.until(() -> rows(a, R.id.commentlist) != null);
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.commentlist)).getRefreshableView();
		// Holding the store's lock during resume and measure keeps the page-1 read from finishing
		// while the list measures, as long as the server reaches the store under that lock.
		synchronized (StandIn.SERVER.store) {
			c.pause().resume();
			// the list measures itself while page 1 is on its way
			lv.forceLayout();
			// Measures the list at exactly its current size, as a layout pass would.
			lv.measure(MeasureSpec.makeMeasureSpec(lv.getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(lv.getHeight(), MeasureSpec.EXACTLY));
		}
		// page 1 is read (its result waits for the main thread); then the list lays itself out
		for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			// Sleeps in 50 ms steps, at most 100 times (5 s), while the main looper is idle. The
			// loop stops as soon as page 1's result has been posted to it.
			Thread.sleep(50);
		}
		// Lays the list out at its current bounds before the posted result has run.
		lv.layout(lv.getLeft(), lv.getTop(), lv.getRight(), lv.getBottom());
		StandIn.until(() -> rows(a, R.id.commentlist).getCount() == 10);
		assertEquals(10, rows(a, R.id.commentlist).getCount());
	}

	/** A saved product no longer known to the server opens the report form with its barcode. */
	@Test
	public void withdrawnFavouritePassesItsBarcode() throws Exception {
		id = StandIn.signIn("jilu-xiajia").get("id");
		String code = "6900000000024";
		Map<String, Object> p;
		synchronized (StandIn.SERVER.store) {
			// The product the favourite points at; its generated id links the collect row to it.
			p = StandIn.SERVER.store.insert("products", Store.row("barCode", code, "productName", "下架酒", "productImage", ""));
			StandIn.SERVER.store.insert("collects", Store.row("userId", id, "collectId", p.get("id"), "target", "1", "collectTime", 1717200000000L));
		}
		SaveREProductActivity a = Robolectric.buildActivity(SaveREProductActivity.class).setup().get();
		StandIn.until(() -> rows(a, R.id.commentlist) != null);
		synchronized (StandIn.SERVER.store) {
			// Removed after the list has loaded, so the row still shows but the lookup on it finds
			// no product.
			StandIn.SERVER.store.table("products").remove(p);
		}
		Intent form = open(a);
		assertEquals(CaptureResultNoProductActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(code, form.getStringExtra("barCode"));
	}

	/** Page 1 of a record list does not come (no server); a pull-up then shows page 2 (#1 of 11). */
	@Test
	public void recordsPullAfterAFailedFirstPage() throws Exception {
		id = StandIn.signIn("jilu-diyiye").get("id");
		GrzxActivity.userid = String.valueOf(id);
		synchronized (StandIn.SERVER.store) {
			for (int i = 1; i <= 11; i++) {
				StandIn.SERVER.store.insert("scans", Store.row("userId", id, "type", "0", "barCode", "p" + i, "addTime", 1717200000000L + i));
				StandIn.SERVER.store.insert("scans", Store.row("userId", id, "type", "1", "barCode", "t" + i, "addTime", 1717200000000L + i));
				StandIn.SERVER.store.insert("collects", Store.row("userId", id, "collectId", 1L, "target", "1", "collectTime", 1717200000000L + i));
			}
		}
		// Each screen's first page goes through the RequestPath field named here, which is swapped
		// by name through reflection.
		pullAfterFailedFirstPage(CaptureREPriceActivity.class, "rePricePath", R.id.barCode, "p1");
		pullAfterFailedFirstPage(CaptureRETrueActivity.class, "rePricePath", R.id.barCode, "t1");
		pullAfterFailedFirstPage(SaveREProductActivity.class, "saveProdectPath", R.id.barCode, CODE);
	}

	/** 我的约会, 参与的约会: page 1 does not come (no server); a pull-up then shows page 2 (局1 of 11). */
	@Test
	public void datesPullAfterAFailedFirstPage() throws Exception {
		Map<String, Object> me = StandIn.signIn("yuehui-diyiye");
		GrzxActivity.userid = String.valueOf(me.get("id"));
		synchronized (StandIn.SERVER.store) {
			for (int i = 1; i <= 11; i++) {
				// userId is stored as the string held in GrzxActivity.userid.
				Map<String, Object> d = StandIn.SERVER.store.insert("datings", Store.row("userId", GrzxActivity.userid, "theme", "局" + i,
						"datingTime", 1900000000000L, "address", "三里屯", "imageAddress", ""));
				// The same user also applies to each dating, so the datings show under 参与的约会 as
				// well as 我的约会.
				StandIn.SERVER.store.insert("datingApplies", Store.row("datId", d.get("id"), "userId", me.get("id")));
			}
		}
		pullAfterFailedFirstPage(MyDatingActivity.class, "myDatingPath", R.id.theme, "局1");
		pullAfterFailedFirstPage(MyJoinActivity.class, "myJoinDatingPath", R.id.theme, "局1");
	}

	static void pullAfterFailedFirstPage(Class<? extends Activity> c, String path, int textId, String first) throws Exception {
		// Looks up the public static field by name; get and set take null as the target object
		// because the field is static.
		java.lang.reflect.Field f = RequestPath.class.getField(path);
		String old = (String) f.get(null);
		f.set(null, "http://127.0.0.1:1/x");
		Activity a;
		try {
			a = Robolectric.buildActivity(c).setup().get();
			// Gives the failed first request time to end before the field is restored.
			StandIn.settle(500);
		} finally {
			// Restored before the pull-up, so the next request reaches the server.
			f.set(null, old);
		}
		// No adapter is set when page 1 fails.
		assertEquals(null, rows(a, R.id.commentlist));
		StandIn.pullUp((PullToRefreshListView) a.findViewById(R.id.commentlist));
		StandIn.until(() -> rows(a, R.id.commentlist) != null);
		// With 11 rows and pages of 10, page 2 holds only the oldest record, #1, so exactly one
		// row shows.
		assertEquals(1, rows(a, R.id.commentlist).getCount());
		assertEquals(first, ((TextView) row(a, 0).findViewById(textId)).getText().toString());
	}

	@Test
	public void myComments() throws InterruptedException {
		synchronized (StandIn.SERVER.store) {
			StandIn.SERVER.store.insert("productComments", Store.row("productId", 1L, "userId", id, "content", "好喝", "score", 5L,
					"addTime", 1717200000000L));
		}
		// Uses the user signed in by @Before, whose id the comment row carries.
		MySayActivity a = Robolectric.buildActivity(MySayActivity.class).setup().get();
		StandIn.until(() -> rows(a, R.id.commentlist).getCount() > 0);
		assertEquals("好喝", ((TextView) row(a, 0).findViewById(R.id.commentTV)).getText().toString());
	}
}
