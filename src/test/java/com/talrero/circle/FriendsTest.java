/*
 * Robolectric tests drive the friend screens against the StandIn server. Users are created with
 * StandIn.signIn and rows are put straight into its Store, then activities are built and clicked,
 * and StandIn.until polls until asynchronous loads reach the views. The static helpers read texts,
 * list rows and started intents the same way in every test, and LettersTest reuses them. Some
 * tests overwrite static fields such as RequestPath URLs, JccActivity coordinates and
 * Contacts.rows; the URL fields are put back in finally blocks because later tests read them too.
 */
package com.talrero.circle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnemex.saoma.R;
import com.talrero.StandIn;
import com.talrero.activity.JccActivity;
import com.talrero.grzx.SimpleMessageActivity;
import com.talrero.user.AddFriendActivity;
import com.talrero.user.AddrActivity;
import com.talrero.utils.RequestPath;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import stubserver.Request;
import stubserver.Store;

/** Friends: search, my friends and requests, the phone book, nearby people and their ranking, shake. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	/**
	 * One store shared by every test here and by LettersTest; each test signs in under its own
	 * names, which keeps its lookups by user id apart from the others'.
	 */
	static final Store STORE = StandIn.SERVER.store;

	/**
	 * Takes an Activity, searched from its decor view, or any View such as a list row, so one call
	 * reads both screen and row fields; the cast fails if the id is not a TextView.
	 */
	static String text(Object v, int id) {
		View root = v instanceof Activity ? ((Activity) v).getWindow().getDecorView() : (View) v;
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Pull-to-refresh lists wrap the real ListView, and adapters, rows and item clicks all go
	 * through getRefreshableView().
	 */
	static ListView ptr(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** Row i of the list's data, after its header rows; n(list) counts them. */
	static View row(ListView list, int i) {
		// The adapter of a ListView with headers counts them in its positions, so with one header,
		// data row 0 is asked for at position 1.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	static int n(ListView list) {
		// Data rows only: an adapter that reports 4 with one header and no footer gives 3.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static String next(Activity a, String extra) {
		// getNextStartedActivity removes the intent it returns, so consecutive calls see
		// consecutive starts, and this throws if nothing was started.
		return shadowOf(a).getNextStartedActivity().getStringExtra(extra);
	}

	@Test
	public void searchByPhoneOrNameOpensCard() throws Exception {
		Map<String, Object> lin = StandIn.signIn("fLin");
		// fLin is created only as the target; fMe signs in last and is the user who searches.
		StandIn.signIn("fMe");
		AddFriSouActivity a = Robolectric.buildActivity(AddFriSouActivity.class).setup().get();
		View card = a.findViewById(R.id.showLayout);
		EditText query = (EditText) a.findViewById(R.id.input_search_query);
		// A lower-case query must still find the name fLin, so the search has to match names
		// regardless of case.
		query.setText("flin");
		a.startSearch(null);
		StandIn.until(() -> card.getVisibility() == View.VISIBLE);
		assertEquals("fLin", text(a, R.id.userName));
		// Hiding the card first makes the next wait see the second search's result, not the card
		// still visible from the first search.
		card.setVisibility(View.GONE);
		// The phone number has spaces around it, so it only matches if the search trims them.
		query.setText(" " + lin.get("telPhone") + " ");
		a.startSearch(null);
		StandIn.until(() -> card.getVisibility() == View.VISIBLE);
		card.performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(String.valueOf(lin.get("id")), open.getStringExtra("targetUserId"));
		// Building the profile screen from the very intent the card started checks that the passed
		// targetUserId loads fLin's name.
		SimpleMessageActivity s = Robolectric.buildActivity(SimpleMessageActivity.class, open).setup().get();
		StandIn.until(() -> "fLin".equals(text(s, R.id.userName)));
		assertEquals("fLin", text(s, R.id.userName));

		query.setText("nobody-here");
		a.startSearch(null);
		// An unknown query shows an alert dialog instead of the card.
		StandIn.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("该用户不存在", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void myFriendsAndAcceptRequest() throws Exception {
		// fHost is signed in last, so its friends and requests are the ones that load.
		Map<String, Object> old = StandIn.signIn("fOld"), asker = StandIn.signIn("fAsker"), me = StandIn.signIn("fHost");
		// One friends row from fHost to fOld with a remark name; the list shows the remark 老朋友
		// rather than fOld's own name.
		STORE.insert("friends", Store.row("userId", me.get("id"), "friendId", old.get("id"), "reName", "老朋友"));
		// A pending request (state "0") from fAsker to fHost, which appears as one child of the
		// requests layout.
		STORE.insert("friendApplies", Store.row("userId", asker.get("id"), "targetUserId", me.get("id"), "state", "0"));
		AddrActivity a = Robolectric.buildActivity(AddrActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView1);
		LinearLayout requests = (LinearLayout) a.findViewById(R.id.linearLayout);
		StandIn.until(() -> requests.getChildCount() == 1);
		assertEquals(1, n(list));
		assertEquals("老朋友", text(row(list, 0), R.id.userName));
		assertEquals("fAsker", text(requests.getChildAt(0), R.id.userName));

		// btn_query on a request row accepts it: the row leaves the requests layout and fAsker
		// joins the list, which is why the list then has 2 rows.
		requests.getChildAt(0).findViewById(R.id.btn_query).performClick();
		StandIn.until(() -> requests.getChildCount() == 0 && n(list) == 2);
		assertEquals("已添加为好友", ShadowToast.getTextOfLatestToast());
		// Accepting also stores the reverse friends row, from fAsker to fHost.
		assertEquals(1, STORE.where("friends", "userId", asker.get("id")).size());
		list.performItemClick(null, 1, 0);
		assertEquals(String.valueOf(old.get("id")), next(a, "targetUserId"));
	}

	/** A finds B by phone number, asks from B's card; B accepts; the button is not on one's own card. */
	@Test
	public void askFromCardAndAccept() throws Exception {
		// kAsker signs in last and does the search; b is the user it finds.
		Map<String, Object> b = StandIn.signIn("kAsked"), a = StandIn.signIn("kAsker");
		AddFriSouActivity sou = Robolectric.buildActivity(AddFriSouActivity.class).setup().get();
		View found = sou.findViewById(R.id.showLayout);
		((EditText) sou.findViewById(R.id.input_search_query)).setText("" + b.get("telPhone"));
		sou.startSearch(null);
		StandIn.until(() -> found.getVisibility() == View.VISIBLE);
		found.performClick();
		SimpleMessageActivity card = Robolectric.buildActivity(SimpleMessageActivity.class, shadowOf(sou).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, card.findViewById(R.id.addFriBtn).getVisibility());
		card.findViewById(R.id.addFriBtn).performClick();
		StandIn.until(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("已发送好友请求", ShadowToast.getTextOfLatestToast());

		// Signing in again with an existing name switches to that user for the screens built after
		// it.
		StandIn.signIn("kAsked");
		AddrActivity theirs = Robolectric.buildActivity(AddrActivity.class).setup().get();
		LinearLayout requests = (LinearLayout) theirs.findViewById(R.id.linearLayout);
		StandIn.until(() -> requests.getChildCount() == 1);
		assertEquals("kAsker", text(requests.getChildAt(0), R.id.userName));
		requests.getChildAt(0).findViewById(R.id.btn_query).performClick();
		ListView list = (ListView) theirs.findViewById(R.id.listView1);
		StandIn.until(() -> n(list) == 1);
		assertEquals("kAsker", text(row(list, 0), R.id.userName));

		StandIn.signIn("kAsker");
		// kAsker's own list now holds kAsked, so accepting linked the two users both ways.
		ListView mine = (ListView) Robolectric.buildActivity(AddrActivity.class).setup().get().findViewById(R.id.listView1);
		StandIn.until(() -> n(mine) == 1);
		assertEquals("kAsked", text(row(mine, 0), R.id.userName));
		String me = String.valueOf(a.get("id"));
		// A card whose userId and targetUserId are both the viewer's own id must hide addFriBtn.
		SimpleMessageActivity own = Robolectric.buildActivity(SimpleMessageActivity.class,
				new Intent().putExtra("userId", me).putExtra("targetUserId", me)).setup().get();
		assertEquals(View.GONE, own.findViewById(R.id.addFriBtn).getVisibility());
	}

	/** The phone's contacts, as Android's contacts provider gives them. */
	public static class Contacts extends ContentProvider {
		/**
		 * Static so the test can set it before Robolectric builds the provider; each inner array
		 * is one contact in projection order, and MatrixCursor.addRow throws if its length differs
		 * from the projection's column count.
		 */
		static String[][] rows = {};

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The uri, selection, args and sort order are ignored, and every query returns all
			// rows.
			MatrixCursor c = new MatrixCursor(projection);
			for (String[] r : rows) {
				c.addRow(r);
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void addFriendsFromPhoneBook() throws Exception {
		Map<String, Object> wang = StandIn.signIn("fWang"), zhao = StandIn.signIn("fZhao"), me = StandIn.signIn("fBook");
		// fZhao is already fBook's friend, so its row must show 已添加 with a disabled button.
		STORE.insert("friends", Store.row("userId", me.get("id"), "friendId", zhao.get("id"), "reName", ""));
		// fWang's number with a "+86 " prefix, fZhao's plain number, and a number that belongs to
		// no user.
		Contacts.rows = new String[][] { { "王哥", "+86 " + wang.get("telPhone") }, { "老赵", "" + zhao.get("telPhone") }, { "客服", "10086" } };
		// Registers the provider under the contacts authority, so the screen's ContactsContract
		// queries reach Contacts.
		Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
		AddFriendActivity a = Robolectric.buildActivity(AddFriendActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listView1);
		// Only the two contacts whose numbers belong to users are listed; the prefixed form still
		// has to match fWang.
		StandIn.until(() -> list.getAdapter().getCount() == 2);
		// Row order is not asserted, so w finds fWang's row and fZhao's is the other one.
		int w = text(row(list, 0), R.id.name).equals("王哥") ? 0 : 1;
		View zhaoRow = row(list, 1 - w), wangRow = row(list, w);
		assertEquals("已添加", text(zhaoRow, R.id.btn_query));
		assertFalse(zhaoRow.findViewById(R.id.btn_query).isEnabled());
		assertEquals("fWang", text(wangRow, R.id.userName));
		assertEquals("添加", text(wangRow, R.id.btn_query));
		wangRow.findViewById(R.id.btn_query).performClick();
		StandIn.until(() -> "已发送好友请求".equals(ShadowToast.getTextOfLatestToast()));
		// The row is read again after the request, so it shows the label the button now has.
		assertEquals("等待验证", text(row(list, w), R.id.btn_query));
		// The request is stored from fBook to fWang.
		assertEquals(wang.get("id"), STORE.find("friendApplies", "userId", me.get("id")).get("targetUserId"));
	}

	static Map<String, Object> at(String name, double lat, long points) {
		// Signs in under name and puts longitude 116.4, the given latitude and the given points on
		// the returned user map.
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
		// Everyone is at longitude 116.4 and the viewer is at latitude 39.9. At about 111.2 km per
		// degree of latitude, 0.0045 degrees is about 500 m and 0.027 degrees about 3002 m, which
		// gives the distance labels asserted below.
		JccActivity.longitude = 116.4;
		JccActivity.latitude = 39.9;
		AroundActivity a = Robolectric.buildActivity(AroundActivity.class).setup().get();
		ListView list = ptr(a, R.id.commentlist);
		StandIn.until(() -> list.getAdapter() != null);
		int iNear = -1, iFar = -1;
		// Other users may appear in any order, so the rows are found by name; the nearer user must
		// come first.
		for (int i = 0; i < n(list); i++) {
			String name = text(row(list, i), R.id.userName);
			iNear = name.equals("nNear") ? i : iNear;
			iFar = name.equals("nFar") ? i : iFar;
		}
		assertTrue(iNear >= 0 && iNear < iFar);
		assertEquals("500米以内", text(row(list, iNear), R.id.distance));
		assertEquals("3002米以内", text(row(list, iFar), R.id.distance));
		// Item positions count header rows; with two ahead of the data, row iNear is clicked at
		// iNear + 2.
		list.performItemClick(null, iNear + 2, 0);
		assertEquals(String.valueOf(near.get("id")), next(a, "targetUserId"));

		// the header's first image opens the ranking: most points first, medals on the first three
		a.findViewById(R.id.imageView1).performClick();
		AroundBangActivity b = Robolectric.buildActivity(AroundBangActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		ListView bang = ptr(b, R.id.commentlist);
		StandIn.until(() -> bang.getAdapter() != null);
		// The ranking orders by points, so nFar (50) comes before nNear (10) even though it is
		// farther, and it still shows its distance.
		assertEquals("nFar", text(row(bang, 0), R.id.userName));
		assertEquals("3002米以内", text(row(bang, 0), R.id.distance));
		assertEquals(View.VISIBLE, row(bang, 0).findViewById(R.id.bangLayout).getVisibility());
		assertEquals("nNear", text(row(bang, 1), R.id.userName));
		// The ranking list has one header row, so position 1 is its first data row, nFar.
		bang.performItemClick(null, 1, 0);
		assertEquals(String.valueOf(far.get("id")), next(b, "targetUserId"));
	}

	@Test
	public void headerAvatarsOpenTheirOwnUser() throws Exception {
		// the three most active users, none with an avatar
		Map<String, Object> a1 = StandIn.signIn("hOne"), a2 = StandIn.signIn("hTwo"), a3 = StandIn.signIn("hThree");
		// 3000000000 and 2000000000 are above Integer.MAX_VALUE (2147483647), so the header must
		// keep its order for points that do not fit in an int.
		a1.put("points", 3000000000L);
		a2.put("points", 2000000000L);
		a3.put("points", 1000000000L);
		AroundActivity a = Robolectric.buildActivity(AroundActivity.class).setup().get();
		StandIn.until(() -> ptr(a, R.id.commentlist).getAdapter() != null);
		// imageView2 to imageView4 are the header avatars for ranks one to three; imageView1 opens
		// the ranking, as the previous test shows.
		a.findViewById(R.id.imageView2).performClick();
		assertEquals(String.valueOf(a1.get("id")), next(a, "targetUserId"));
		a.findViewById(R.id.imageView3).performClick();
		assertEquals(String.valueOf(a2.get("id")), next(a, "targetUserId"));
		a.findViewById(R.id.imageView4).performClick();
		assertEquals(String.valueOf(a3.get("id")), next(a, "targetUserId"));
	}

	/** Shakes the phone on the shake screen and opens the screen it starts. */
	static ShakeShowActivity shake(String name) {
		StandIn.signIn(name);
		// Gives every media source a 500 ms duration with no preparation delay, so a sound played
		// on shake can prepare and finish under the shadow player.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager ssm = shadowOf(sm);
		// shake runs more than once in a test, so the accelerometer is added only when none is
		// registered, which keeps one default sensor.
		if (sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
			ssm.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
		AShakeActivity a = Robolectric.buildActivity(AShakeActivity.class).setup().get();
		Sensor acc = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Gravity alone, 9.8 on z, must not count as a shake, which the assertion checks: nothing
		// has been started.
		ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 0, 0, 9.8f }).build());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		// 19 on x on top of gravity is a shake and starts the screen that the returned
		// ShakeShowActivity is built from.
		ssm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[] { 19f, 0, 9.8f }).build());
		return Robolectric.buildActivity(ShakeShowActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	@Test
	public void shakeAndSeeWhoShook() throws Exception {
		// nobody else shook: the secretary gives points, once a day
		ShakeShowActivity first = shake("sFirst");
		StandIn.until(() -> first.findViewById(R.id.jccLayout).getVisibility() == View.VISIBLE);
		assertEquals("摇一摇获5积分", text(first, R.id.titleTV));
		// The same user shaking again on the same day gets 0 points and the message below.
		ShakeShowActivity again = shake("sFirst");
		StandIn.until(() -> text(again, R.id.titleTV).length() > 0);
		assertEquals("摇一摇获0积分", text(again, R.id.titleTV));
		assertEquals("不要太贪心哦，试试看摇到其他小伙伴", text(again, R.id.messageTV));

		// the next one to shake sees who shook
		ShakeShowActivity second = shake("sSecond");
		ListView list = (ListView) second.findViewById(R.id.listView1);
		StandIn.until(() -> list.getAdapter() != null);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Only sFirst had shaken, so the list holds exactly that one user.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("sFirst", text(row(list, 0), R.id.userName));
		list.performItemClick(null, 0, 0);
		assertEquals(SimpleMessageActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Port 1 on the loopback address; tests point RequestPath fields here to make requests fail.
	 */
	static final String DEAD = "http://127.0.0.1:1/x";

	/** One nearby person, named 第p页, on each page p after the first. */
	static List<Object> pageRow(Request r) {
		// page defaults to 1 when it is absent. Page 1 is empty, and page p gives userId 900 + p,
		// so page 2 yields user 902 named 第2页, which tells a test which page was fetched.
		int p = r.intParam("page", 1);
		return p == 1 ? List.of() : List.of(Store.row("userId", 900 + p, "userName", "第" + p + "页", "alias", "", "headImg", "",
				"distance", "0.5", "sex", "0", "signature", ""));
	}

	@Test
	public void nearbyFewActiveUsersAndFailedLoads() throws Exception {
		// Two active users with ids 7 and 8 fill the header, and the near list comes from pageRow.
		StandIn.SERVER.on("/test/near", r -> Store.row("data", Store.row("activityNearUserResultList",
				List.of(Store.row("headImg", "", "userId", 7), Store.row("headImg", "", "userId", 8)), "nearUserResultList", pageRow(r))));
		StandIn.SERVER.on("/test/bang", r -> Store.row("data", pageRow(r)));
		// Saved so the finally block can put back the static URLs that later tests use.
		String near = RequestPath.aroundPathNew, bang = RequestPath.bangPath;
		try {
			// two active users: two header avatars, and the third slot opens nothing
			RequestPath.aroundPathNew = StandIn.SERVER.url() + "/test/near";
			AroundActivity two = Robolectric.buildActivity(AroundActivity.class).setup().get();
			StandIn.until(() -> ptr(two, R.id.commentlist).getAdapter() != null);
			two.findViewById(R.id.imageView3).performClick();
			// The second avatar slot opens the second active user, id 8.
			assertEquals("8", next(two, "targetUserId"));
			two.findViewById(R.id.imageView4).performClick();
			assertNull(shadowOf(two).getNextStartedActivity());

			// a failed first load ends the dialog; a failed pull asks for page 2 again, whose rows start the list
			RequestPath.aroundPathNew = DEAD;
			AroundActivity a = Robolectric.buildActivity(AroundActivity.class).setup().get();
			// The load fails against DEAD, and its failure path must dismiss the dialog.
			StandIn.until(() -> !a.dialog.isShowing());
			assertFalse(a.dialog.isShowing());
			assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
			PullToRefreshListView p = (PullToRefreshListView) a.findViewById(R.id.commentlist);
			StandIn.pullUp(p);
			StandIn.until(() -> "没有更多内容了".equals(ShadowToast.getTextOfLatestToast()));
			RequestPath.aroundPathNew = StandIn.SERVER.url() + "/test/near";
			// If the failed pull had moved the page on, this pull would fetch page 3 and the first
			// row would read 第3页.
			StandIn.pullUp(p);
			ListView list = p.getRefreshableView();
			StandIn.until(() -> list.getAdapter() != null);
			assertEquals("第2页", text(row(list, 0), R.id.userName));
			// Two header rows come before the data, so position 2 opens the first row, user 902.
			list.performItemClick(null, 2, 0);
			assertEquals("902", next(a, "targetUserId"));

			// the ranking the same: a failed pull ends its spinner
			RequestPath.bangPath = StandIn.SERVER.url() + "/test/bang";
			// The position goes to the ranking screen as string extras.
			Intent at = new Intent().putExtra("lng", "116.4").putExtra("lat", "39.9");
			AroundBangActivity b = Robolectric.buildActivity(AroundBangActivity.class, at).setup().get();
			// Lets the first ranking load finish before the URL is switched to DEAD.
			StandIn.settle(300);
			RequestPath.bangPath = DEAD;
			PullToRefreshListView q = (PullToRefreshListView) b.findViewById(R.id.commentlist);
			// Clears any spinner left from the first load, so the wait below ends on the failed
			// pull.
			q.setRefreshing(false);
			StandIn.pullUp(q);
			StandIn.until(() -> !q.isRefreshing());
			assertFalse(q.isRefreshing());
			assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
			RequestPath.bangPath = StandIn.SERVER.url() + "/test/bang";
			StandIn.pullUp(q);
			ListView bl = q.getRefreshableView();
			StandIn.until(() -> bl.getAdapter() != null);
			assertEquals("第2页", text(row(bl, 0), R.id.userName));
			// The ranking has one header row, so position 1 is user 902.
			bl.performItemClick(null, 1, 0);
			assertEquals("902", next(b, "targetUserId"));
		} finally {
			// Restored even when an assertion fails, because RequestPath is static and shared by
			// later tests.
			RequestPath.aroundPathNew = near;
			RequestPath.bangPath = bang;
		}
	}
}
