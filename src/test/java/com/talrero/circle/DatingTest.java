/*
 * Robolectric tests for the drinking-date screens: publishing, validating and failing a form,
 * listing dates, opening and applying to one, and the user's own published and joined dates. Each
 * test drives the activities directly and checks both the views and the rows in STORE. The helpers
 * date, publish and shoot set up rows, submit the form and take photos. Static fields such as
 * RequestPath paths are swapped inside try blocks and restored in finally, so later tests see the
 * original URLs.
 */
package com.talrero.circle;

import static com.talrero.circle.FriendsTest.STORE;
import static com.talrero.circle.FriendsTest.DEAD;
import static com.talrero.circle.FriendsTest.n;
import static com.talrero.circle.FriendsTest.next;
import static com.talrero.circle.FriendsTest.ptr;
import static com.talrero.circle.FriendsTest.row;
import static com.talrero.circle.FriendsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
import com.talrero.utils.RequestPath;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import stubserver.Store;

/** Drinking dates: publish, list, detail and applying, my published and joined dates. */
@RunWith(RobolectricTestRunner.class)
public class DatingTest {

	/** A date as publishing leaves it in the store. */
	static Map<String, Object> date(Map<String, Object> host, String theme, int limit) throws Exception {
		// Writes the row straight into "datings", as a finished publish would. userId and
		// limitCount are stored as strings, and datingTime is epoch millis parsed in the default
		// time zone. The returned row carries the "id" that later tests use.
		return STORE.insert("datings", Store.row("userId", "" + host.get("id"), "theme", theme, "datingTime",
				new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2030-05-01 19:30").getTime(), "address", "三里屯", "limitCount",
				"" + limit, "content", "", "payType", "0", "province", "北京", "city", "北京", "district", "朝阳区", "mobilePhone", "1",
				"imageAddress", ""));
	}

	/** Publishes and returns the message the form answers with. */
	static String publish(AddDatingActivity a) {
		// A null view is passed because addDating does not use it here. The message is read from
		// the latest alert dialog, so it only reflects this call when validation opens a new
		// dialog.
		a.addDating(null);
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void publishChecksRequiredFields() throws Exception {
		Map<String, Object> me = StandIn.signIn("dPub");
		AddDatingActivity a = Robolectric.buildActivity(AddDatingActivity.class).setup().get();
		// Each entry holds the expected message, optionally followed by a view id and the text to
		// type first. Example: the second entry types a theme into themeET, and then the next
		// missing item, the date time, is reported. So every step fills the field that the
		// previous message asked for.
		String[][] fields = { { "请填写主题" }, { "请选择一个约会时间", "" + R.id.themeET, "周五撸串" }, { "请填写约会地址" },
				{ "请填写您的电话", "" + R.id.addrET, "簋街" }, { "请填写约会人数", "" + R.id.phoneET, "13811112222" },
				{ "请拍摄一张照片", "" + R.id.countET, "4" } };
		for (String[] f : fields) {
			if (f.length > 1) {
				((EditText) a.findViewById(Integer.parseInt(f[1]))).setText(f[2]);
			}
			assertEquals(f[0], publish(a));
			// The time comes from a picker dialog rather than typing. The test waits until timeET
			// is filled so that later publishes get past the time check.
			if (f[0].equals("请选择一个约会时间")) {
				a.chickDate(null);
				ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				StandIn.until(() -> text(a, R.id.timeET).length() > 0);
			}
		}
		// a photo from the gallery
		a.picChoose(null);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		Uri photo = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 40x30 PNG is served for the gallery URI, so the form can read real image bytes when
		// the result arrives.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(a.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Returns the gallery pick to the form as if the chooser had finished with the photo URI.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		assertEquals("请选择省市县", publish(a));
		a.chooseAddr(null);
		Intent cityIntent = shadowOf(a).getNextStartedActivity();
		// The city picker is built from the form's own intent and submitted with its defaults. Its
		// result code and intent are then passed back unchanged.
		CityPickActivity city = Robolectric.buildActivity(CityPickActivity.class, cityIntent).setup().get();
		city.submit(null);
		shadowOf(a).receiveResult(cityIntent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals("请选择付款方式", publish(a));

		// Choosing pay03 is what later shows up as payType "2" in the stored row.
		a.payType(a.findViewById(R.id.pay03));
		a.addDating(null);
		// A successful publish finishes the form, so the test waits for that before it checks the
		// toast and the next screen.
		StandIn.until(() -> a.isFinishing());
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		assertEquals(DatingShowActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		Map<String, Object> d = STORE.find("datings", "userId", me.get("id"));
		assertEquals("周五撸串 2 4", d.get("theme") + " " + d.get("payType") + " " + d.get("limitCount"));
		assertFalse(String.valueOf(d.get("province")).isEmpty());
		// The time set by the picker's positive button must lie within two minutes (120000 ms) of
		// now.
		assertTrue(Math.abs((Long) d.get("datingTime") - System.currentTimeMillis()) < 120000);
		// The stored image address must point under "/files/", not at the picked content URI.
		assertTrue(String.valueOf(d.get("imageAddress")).contains("/files/"));
	}

	/** Takes a w x h photo with the form's camera and returns to the form. */
	static void shoot(ActivityController<AddDatingActivity> c, int w, int h) throws Exception {
		AddDatingActivity a = c.get();
		a.picChoose(null);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
		Intent cam = shadowOf(a).getNextStartedActivity();
		// The camera intent's EXTRA_OUTPUT URI names the file the form expects. The test writes
		// the w x h PNG there before returning.
		FileOutputStream out = new FileOutputStream(((Uri) cam.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// Pausing and resuming around the result mimics leaving for the camera app and coming
		// back.
		c.pause();
		shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
		c.resume();
		// the next shot gets a new file name
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void retakenPhotoAndTypedPhoneKept() throws Exception {
		StandIn.signIn("dPhone");
		// The phone saved in the "isLogin" preferences pre-fills phoneET, as the next assertion
		// shows.
		RuntimeEnvironment.getApplication().getSharedPreferences("isLogin", Context.MODE_PRIVATE).edit().putString("mobilePhone", "13900001111").commit();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ActivityController<AddDatingActivity> c = Robolectric.buildActivity(AddDatingActivity.class).setup();
		AddDatingActivity a = c.get();
		assertEquals("13900001111", text(a, R.id.phoneET));
		((EditText) a.findViewById(R.id.phoneET)).setText("13811112222");
		shoot(c, 40, 30);
		shoot(c, 20, 50);
		// The 20-wide second shot is the one displayed, so a retake replaces the first photo.
		assertEquals(20, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.picChoose)).getDrawable()).getBitmap().getWidth());
		a.chooseAddr(null);
		Intent cityIntent = shadowOf(a).getNextStartedActivity();
		CityPickActivity city = Robolectric.buildActivity(CityPickActivity.class, cityIntent).setup().get();
		city.submit(null);
		// The city result also arrives across a pause and resume. The typed number must survive
		// this and not be reset to the stored one.
		c.pause();
		shadowOf(a).receiveResult(cityIntent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		c.resume();
		assertEquals("13811112222", text(a, R.id.phoneET));
	}

	@Test
	public void listDatesOpenOneAndApply() throws Exception {
		Map<String, Object> host = StandIn.signIn("dHost");
		// With a limit of 1, the first applicant fills the date.
		date(host, "啤酒节", 1);
		StandIn.signIn("dGuest");
		// Fresh views are put into these static fields before the list screen is built.
		JzjActivity.tuiDian02 = new ImageView(RuntimeEnvironment.getApplication());
		MainActivity.tuiDian = new ImageView(RuntimeEnvironment.getApplication());
		DatingShowActivity show = Robolectric.buildActivity(DatingShowActivity.class).setup().get();
		ListView list = ptr(show, R.id.commentlist);
		StandIn.until(() -> list.getAdapter() != null);
		assertEquals("啤酒节", text(row(list, 0), R.id.theme));
		// Province, city, district and address are joined with no separators.
		assertEquals("北京北京朝阳区三里屯", text(row(list, 0), R.id.addressTV));
		// The stored 2030-05-01 19:30 is shown with a two-digit year, "30", and seconds added.
		assertEquals("30年05月01日 19:30:00", text(row(list, 0), R.id.timeTV));
		row(list, 0).findViewById(R.id.dain).performClick();
		// This intent is reused to open the detail screen for three different signed-in users.
		Intent open = shadowOf(show).getNextStartedActivity();

		DatingDetailActivity detail = Robolectric.buildActivity(DatingDetailActivity.class, open).setup().get();
		TextView join = (TextView) detail.findViewById(R.id.btn_query);
		// The join button only becomes visible once the detail has loaded.
		StandIn.until(() -> join.getVisibility() == View.VISIBLE);
		assertEquals("啤酒节 dHost 申请参加", text(detail, R.id.theme) + " " + text(detail, R.id.userName) + " " + join.getText());
		join.performClick();
		StandIn.until(() -> "已申请".contentEquals(join.getText()));
		assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
		assertFalse(join.isEnabled());
		// The applicant list now holds exactly the one new applicant.
		assertEquals(1, ((ListView) detail.findViewById(R.id.listView1)).getAdapter().getCount());

		// the date is full for the next one; the host cannot apply to his own
		StandIn.signIn("dLate");
		// A second applicant on the same date hits the limit of 1 and gets a toast instead.
		DatingDetailActivity late = Robolectric.buildActivity(DatingDetailActivity.class, open).setup().get();
		StandIn.until(() -> late.findViewById(R.id.btn_query).getVisibility() == View.VISIBLE);
		late.findViewById(R.id.btn_query).performClick();
		StandIn.until(() -> "人数已满".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("人数已满", ShadowToast.getTextOfLatestToast());
		StandIn.signIn("dHost");
		DatingDetailActivity own = Robolectric.buildActivity(DatingDetailActivity.class, open).setup().get();
		// For the host, the test waits on the theme because the button never becomes visible.
		StandIn.until(() -> "啤酒节".equals(text(own, R.id.theme)));
		assertEquals(View.GONE, own.findViewById(R.id.btn_query).getVisibility());
	}

	@Test
	public void myPublishedAndJoinedDates() throws Exception {
		// The last sign-in decides the current user, so dMine is the one browsing.
		Map<String, Object> other = StandIn.signIn("dOther"), me = StandIn.signIn("dMine");
		Map<String, Object> mine = date(me, "我的局", 3), joined = date(other, "别人的局", 3);
		// An apply row links dMine to the other user's date, which is what puts it in the joined
		// tab.
		STORE.insert("datingApplies", Store.row("datId", joined.get("id"), "userId", me.get("id")));
		GrzxActivity.userid = "" + me.get("id");
		MyDatingMainActivity main = Robolectric.buildActivity(MyDatingMainActivity.class).setup().get();
		// The first tab shown lists dates the user published.
		Activity tab = StandIn.currentTab(main);
		StandIn.until(() -> ptr(tab, R.id.commentlist).getAdapter() != null);
		ListView l = ptr(tab, R.id.commentlist);
		// Only the user's own date appears, not the one they joined.
		assertEquals(1, n(l));
		assertEquals("我的局", text(row(l, 0), R.id.theme));
		row(l, 0).findViewById(R.id.dain).performClick();
		Intent open = shadowOf(tab).getNextStartedActivity();
		assertEquals(MyDatingDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("" + mine.get("id"), open.getStringExtra("datId"));

		// Tapping saoTrue switches to the joined tab, which is a separate activity with its own
		// list.
		main.findViewById(R.id.saoTrue).performClick();
		Activity tab2 = StandIn.currentTab(main);
		StandIn.until(() -> ptr(tab2, R.id.commentlist).getAdapter() != null);
		ListView j = ptr(tab2, R.id.commentlist);
		assertEquals(1, n(j));
		assertEquals("别人的局", text(row(j, 0), R.id.theme));
	}

	/** Publishing that the server refuses or never gets ends the dialog, says so and keeps the form. */
	@Test
	public void failedPublishKeepsForm() throws Exception {
		StandIn.signIn("dRefused");
		// This route answers with success "false", so the server is reached but refuses the date.
		StandIn.SERVER.on("/test/refuse", r -> Store.row("data", 0, "success", "false"));
		AddDatingActivity a = Robolectric.buildActivity(AddDatingActivity.class).setup().get();
		// Every text field is given "1", a photo path is added and the province is set directly,
		// so validation passes without the pickers.
		for (int id : new int[] { R.id.themeET, R.id.timeET, R.id.addrET, R.id.phoneET, R.id.countET }) {
			((TextView) a.findViewById(id)).setText("1");
		}
		a.list.add(java.io.File.createTempFile("date", ".jpeg").getPath());
		a.province = "北京";
		a.payType(a.findViewById(R.id.pay01));
		String old = RequestPath.addDatingPath;
		try {
			// DEAD is never answered, while the refuse route answers with a failure. In both cases
			// the dialog must close, the form stays open and a failure toast is shown.
			for (String url : new String[] { DEAD, StandIn.SERVER.url() + "/test/refuse" }) {
				RequestPath.addDatingPath = url;
				// Clearing old toasts makes sure the assertion reads this round's message.
				ShadowToast.reset();
				a.addDating(null);
				StandIn.until(() -> !a.dialog.isShowing());
				assertFalse(a.dialog.isShowing() || a.isFinishing());
				assertEquals("发表失败", ShadowToast.getTextOfLatestToast());
			}
		} finally {
			RequestPath.addDatingPath = old;
		}
	}

	@Test
	public void datesAfterFailedLoads() throws Exception {
		StandIn.signIn("dFail");
		// Every page except 2 comes back empty, and page 2 holds one row with datId 902. A missing
		// page parameter counts as 1.
		StandIn.SERVER.on("/test/dates", r -> Store.row("data", r.intParam("page", 1) != 2 ? List.of()
				: List.of(Store.row("datId", 902, "imageAddress", "", "theme", "第2页", "address", "", "province", "", "city", "",
						"district", "", "datingTime", 0))));
		JzjActivity.tuiDian02 = new ImageView(RuntimeEnvironment.getApplication());
		MainActivity.tuiDian = new ImageView(RuntimeEnvironment.getApplication());
		String old = RequestPath.datingPath;
		try {
			// the first page fails, then a pull fails: page 2 is asked for again and starts the list
			RequestPath.datingPath = DEAD;
			DatingShowActivity show = Robolectric.buildActivity(DatingShowActivity.class).setup().get();
			PullToRefreshListView p = (PullToRefreshListView) show.findViewById(R.id.commentlist);
			// The failed first load settles before the first pull, which also fails and shows the
			// no-more-content toast.
			StandIn.settle(300);
			StandIn.pullUp(p);
			StandIn.until(() -> "没有更多内容了".equals(ShadowToast.getTextOfLatestToast()));
			RequestPath.datingPath = StandIn.SERVER.url() + "/test/dates";
			// Once the path points at the server, the next pull asks for page 2 again. Its single
			// row then starts the list.
			StandIn.pullUp(p);
			ListView list = p.getRefreshableView();
			StandIn.until(() -> list.getAdapter() != null);
			assertEquals("第2页", text(row(list, 0), R.id.theme));
			// a tap on the row opens its date
			list.performItemClick(null, 1, 0);
			assertEquals("902", next(show, "datId"));
		} finally {
			RequestPath.datingPath = old;
		}
	}
}
