/*
 * Drives the product screens through Robolectric against StandIn.SERVER, checking both what the
 * screens show and the rows the server's store records. Each test signs in or becomes a guest
 * through StandIn, opens a result screen with ScanTest.typed, and follows each started activity
 * with ScanTest.next. Work the app does in the background is awaited with StandIn.until, either as
 * a toast or as a change in the store. The store is static and shared by all tests, so rows are
 * looked up by the signed-in user's id rather than by assuming a table is empty.
 */
package com.talrero.sao;

import static com.talrero.sao.ScanTest.next;
import static com.talrero.sao.ScanTest.typed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.obnemex.saoma.R;
import com.talrero.StandIn;
import com.talrero.user.LoginActivity;
import com.talrero.utils.RequestPath;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import stubserver.AppServer;
import stubserver.Store;

/** Shops and prices of a product, favourites, shop reports and comments, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShopCommentTest {

	/**
	 * The server the app's requests reach; its store holds the same rows those requests read and
	 * change, so tests can check effects directly.
	 */
	static final AppServer S = StandIn.SERVER;

	@Before
	public void setUp() {
		// Every test starts with external storage reported as mounted, so app code that checks the
		// storage state before using files sees it as available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Reads the current text of a view; the cast throws ClassCastException if the id does not
	 * belong to a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void shopsOfAProductOpenAndFavourite() throws Exception {
		Map<String, Object> u = StandIn.signIn("shopFan");
		// The result screen for code 6901234567892; tapping its storePrice entry opens the shop
		// list for that product.
		CaptureResultAllActivity r = typed("1", "6901234567892", CaptureResultAllActivity.class);
		r.head.findViewById(R.id.storePrice).performClick();
		WebOrMenActivity shops = next(r, WebOrMenActivity.class);
		ListView list = (ListView) shops.findViewById(R.id.listView1);
		// The store holds two shops for this product, and each adapter item is a map keyed by
		// shopName and shopProductPrice.
		assertEquals(2, list.getAdapter().getCount());
		@SuppressWarnings("unchecked")
		Map<String, String> first = (Map<String, String>) list.getAdapter().getItem(0);
		assertEquals("城东烟酒行", first.get("shopName"));
		assertEquals("118.00", first.get("shopProductPrice"));
		// A null view at position 0 is enough to fire the list's item listener, which opens the
		// first shop; loading it shows the "操作成功" toast.
		list.performItemClick(null, 0, 0);
		AgentActivity shop = next(shops, AgentActivity.class);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertEquals("城东烟酒行", text(shop, R.id.agentName));
		assertEquals("实体店地址：", text(shop, R.id.group03TV));

		// Counting toasts before saving lets the later wait tell a new toast from the one already
		// shown when the shop opened.
		int toasts = ShadowToast.shownToastCount();
		// save toggles the favourite: this first call adds a collects row for the user, and the
		// second call below removes it again.
		shop.save(null);
		StandIn.until(() -> !S.store.where("collects", "userId", u.get("id")).isEmpty());
		Map<String, Object> c = S.store.where("collects", "userId", u.get("id")).get(0);
		// Store.same compares the values whatever numeric or string type they came back as, so 1
		// and 2 match however the row stored them.
		assertTrue(Store.same(c.get("collectId"), 1) && Store.same(c.get("target"), 2));
		StandIn.until(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		shop.save(null);
		// The second save must leave no collects row for this user, so the wait ends only once the
		// row is gone.
		StandIn.until(() -> S.store.where("collects", "userId", u.get("id")).isEmpty());
		assertTrue(S.store.where("collects", "userId", u.get("id")).isEmpty());

		// the product's general agent
		r.agent(null);
		// The same AgentActivity, opened from the product's agent entry, shows the "代理商地址：" label
		// instead of the shop address label.
		AgentActivity agent = next(r, AgentActivity.class);
		assertEquals("华北酒业总代理", text(agent, R.id.agentName));
		assertEquals("代理商地址：", text(agent, R.id.group03TV));
	}

	@Test
	public void addOrCorrectAShop() throws Exception {
		Map<String, Object> u = StandIn.signIn("shopKeeper");
		// Opens AgentActivity directly with the extras a physical shop entry carries, with kind
		// "menShop".
		Intent i = new Intent(RuntimeEnvironment.getApplication(), AgentActivity.class).putExtra("kind", "menShop")
				.putExtra("agentName", "城东烟酒行").putExtra("address", "北京市朝阳区东大街1号").putExtra("productId", "1");
		AgentActivity shop = Robolectric.buildActivity(AgentActivity.class, i).setup().get();
		shop.addShop(null);
		// addShop opens AddShopActivity with its fields filled from those extras, so only the
		// address has to change.
		AddShopActivity fix = next(shop, AddShopActivity.class);
		assertEquals("城东烟酒行", ((EditText) fix.findViewById(R.id.shopName)).getText().toString());
		((EditText) fix.findViewById(R.id.address)).setText("北京市朝阳区东大街3号");
		fix.submitMessage(null);
		// On a successful upload submitMessage finishes the activity, so isFinishing marks the end
		// of the request.
		StandIn.until(fix::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// Rows are matched by the user's id; get(0) takes this user's first shop row, which is the
		// corrected one.
		List<Map<String, Object>> mine = S.store.where("shops", "userId", u.get("id"));
		assertEquals("北京市朝阳区东大街3号", mine.get(0).get("contactAddress"));
		assertEquals("menShop", mine.get(0).get("kind"));

		// a new web shop from the web shop list; the shop's name is required
		WebOrMenActivity web = Robolectric.buildActivity(WebOrMenActivity.class,
				new Intent().putExtra("kind", "1").putExtra("productId", "1")).setup().get();
		// Kind "1" gives the web-shop labels on both the list and the add screen.
		assertEquals("网店价格", text(web, R.id.textView1));
		web.addShop(null);
		AddShopActivity add = next(web, AddShopActivity.class);
		assertEquals("网店名称", text(add, R.id.name03));
		add.submitMessage(null);
		// Without a shop name the upload fails with "上传失败" and the screen stays open, so the wait
		// is on the toast text rather than on finishing.
		StandIn.until(() -> "上传失败".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) add.findViewById(R.id.shopName)).setText("酒香网店");
		add.submitMessage(null);
		StandIn.until(add::isFinishing);
		// A shop added from the kind "1" list is stored with kind "webShop".
		assertEquals("webShop", S.store.find("shops", "shopName", "酒香网店").get("kind"));
	}

	@Test
	public void commentWithStarsAndPhotoGivesPoints() throws Exception {
		// As a guest, submitting a comment does not post anything; it sends the user to
		// LoginActivity instead.
		StandIn.guest();
		CaptureResultAllActivity r = typed("1", "6945678901232", CaptureResultAllActivity.class);
		r.comment(null);
		SubmitCommentActivity guest = next(r, SubmitCommentActivity.class);
		guest.submit(null);
		next(guest, LoginActivity.class);

		// After signing in, the same result screen is reused, and comment opens a fresh
		// SubmitCommentActivity.
		Map<String, Object> u = StandIn.signIn("commenter");
		r.comment(null);
		SubmitCommentActivity c = next(r, SubmitCommentActivity.class);
		((RatingBar) c.findViewById(R.id.ratingBar1)).setRating(4);
		((EditText) c.findViewById(R.id.commentET)).setText("入口绵柔");
		// a photo: the camera writes the file it was given, then answers
		c.findViewById(R.id.updateImage01).performClick();
		// The photo choice appears as a popup window; its take-photo button starts the camera
		// intent that the test then answers itself.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_take_photo).performClick();
		// The test plays the camera here: it writes a 64 by 64 red JPEG at quality 90 to the file
		// path the app passed in EXTRA_OUTPUT.
		Intent camera = shadowOf(c).getNextStartedActivity();
		Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// RESULT_OK comes with null data, so the app has to read the photo from the output file it
		// chose.
		shadowOf(c).receiveResult(camera, Activity.RESULT_OK, null);
		c.submit(null);
		// A successful comment opens SaoJiFenActivity, which shows the "+10 积分" award.
		SaoJiFenActivity points = next(c, SaoJiFenActivity.class);
		assertEquals("+10 积分", text(points, R.id.jifenTV));
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		assertTrue(c.isFinishing());
		Map<String, Object> kept = S.store.where("productComments", "userId", u.get("id")).get(0);
		// A rating of 4 stars is stored as the Long 4.
		assertEquals(4L, kept.get("score"));
		assertEquals(1, ((List<?>) kept.get("images")).size());
		// The row's productId is 4, the product behind the result screen opened with code
		// 6945678901232.
		assertTrue(Store.same(kept.get("productId"), 4));
	}

	/** 发表 that does not go through (no server, or a product the server does not know): the dialog closes, 发表失败, the screen stays. */
	@Test
	public void commentNotSentSaysSo() throws Exception {
		StandIn.signIn("commentDown");
		// Two ways to fail: product "1" sent to an address nobody answers, and product "999",
		// which the server does not know.
		for (String product : new String[] { "1", "999" }) {
			SubmitCommentActivity c = Robolectric.buildActivity(SubmitCommentActivity.class,
					new Intent().putExtra("productId", product)).setup().get();
			((EditText) c.findViewById(R.id.commentET)).setText("好喝");
			String old = RequestPath.productSubPath;
			if ("1".equals(product)) {
				// Only for product "1", the static request path points at port 1 on loopback, so
				// the connection fails.
				RequestPath.productSubPath = "http://127.0.0.1:1/x";
			}
			try {
				c.submit(null);
				// A failed send closes the progress dialog, which is the signal that the request
				// has ended.
				StandIn.until(() -> !c.dialog.isShowing());
			} finally {
				// The static path is restored in finally, even when the wait throws, so later
				// tests reach the server again.
				RequestPath.productSubPath = old;
			}
			assertFalse(c.dialog.isShowing());
			assertEquals("发表失败", ShadowToast.getTextOfLatestToast());
			// Unlike a successful comment, a failure keeps the screen open so the user can try
			// again.
			assertFalse(c.isFinishing());
		}
	}
}
