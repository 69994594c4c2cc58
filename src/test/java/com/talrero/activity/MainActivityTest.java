/*
 * Robolectric tests of the home screen and its tabs, run against the AppServer from StandIn. They
 * cover guest and signed-in feeds and paging in JccActivity, bottom-bar switching, the login
 * prompt, push badges, location to city, the personal-centre header, failed loads, and friend
 * invitations. CityGeocoder makes every reverse geocode answer 杭州市, 浙江省, so the location tests get
 * a fixed city. The tests share the server's store and the activities' statics, so each one first
 * calls StandIn.guest or StandIn.signIn with its own user name.
 */
package com.talrero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.amap.api.location.AMapLocation;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.obnemex.saoma.R;
import com.talrero.StandIn;
import com.talrero.chat.LocationApplication;
import com.talrero.chat.User;
import com.talrero.model.PublicPerson;
import com.talrero.user.LoginActivity;
import com.talrero.utils.RequestPath;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import cn.jpush.android.api.JPushInterface;
import stubserver.Store;

/**
 * The Config installs CityGeocoder for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainActivityTest.CityGeocoder.class)
public class MainActivityTest {

	/** The device's geocoder: every fix is in 杭州市, 浙江省. */
	@Implements(Geocoder.class)
	public static class CityGeocoder {
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address a = new Address(Locale.CHINA);
			a.setLocality("杭州市");
			a.setAdminArea("浙江省");
			return Collections.singletonList(a);
		}
	}

	private static int feedRows(Activity jcc) {
		ListView list = ((PullToRefreshListView) jcc.findViewById(R.id.commentlist)).getRefreshableView();
		// Counts data rows only, since the adapter's count includes list headers and footers. For
		// example, 5 rows with 1 header and 1 footer give 7, minus 2 = 5.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void guestStartShowsAccountOnesFeedAndPagesIt() throws Exception {
		StandIn.guest();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("A_TAB", main.getTabHost().getCurrentTabTag());
		Activity jcc = StandIn.currentTab(main);
		// 5 is the guest's first page; 7 after one pull up means the next page added 2 rows.
		StandIn.until(() -> feedRows(jcc) == 5);
		assertEquals(5, feedRows(jcc));
		StandIn.pullUp((PullToRefreshListView) jcc.findViewById(R.id.commentlist));
		StandIn.until(() -> feedRows(jcc) > 5);
		assertEquals(7, feedRows(jcc));
	}

	@Test
	public void signedInFeedHoldsTheFollowedAccountsArticles() throws Exception {
		Map<String, Object> u = StandIn.signIn("feedreader");
		// The follow of account 2 is stored before JccActivity is built, so the first load already
		// sees it.
		StandIn.SERVER.store.insert("pubFollows", Store.row("userId", u.get("id"), "accId", 2L));
		Activity jcc = Robolectric.buildActivity(JccActivity.class).setup().get();
		StandIn.until(() -> feedRows(jcc) > 0);
		// Every shown article's pubInfos row must carry accId 2.
		for (PublicPerson p : ((JccActivity) jcc).parentList) {
			assertEquals(2L, StandIn.SERVER.store.find("pubInfos", "id", p.getInfoId()).get("accId"));
		}
	}

	@Test
	public void bottomBarSwitchesTabsAndHighlightsTheChosenOne() {
		StandIn.guest();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int[] layouts = { R.id.JzjLayout, R.id.chatLayout, R.id.CjjLayout, R.id.GrzxLayout, R.id.jccLayout };
		String[] tags = { "B_TAB", "C_TAB", "D_TAB", "E_TAB", "A_TAB" };
		// Clicking layouts[i] must switch the host to tags[i].
		for (int i = 0; i < layouts.length; i++) {
			main.findViewById(layouts[i]).performClick();
			assertEquals(tags[i], main.getTabHost().getCurrentTabTag());
		}
		// a change of tab from elsewhere highlights through the tab listener alone
		main.getTabHost().setCurrentTabByTag("E_TAB");
		// After setCurrentTabByTag and without any click, GrzxTV must take the first colour value
		// and jccTV the second.
		assertEquals(0xff35c36f, ((TextView) main.findViewById(R.id.GrzxTV)).getCurrentTextColor());
		assertEquals(0xff666666, ((TextView) main.findViewById(R.id.jccTV)).getCurrentTextColor());
	}

	@Test
	public void guestIsAskedToLogInFirst() {
		StandIn.guest();
		JzjActivity jzj = Robolectric.buildActivity(JzjActivity.class).setup().get();
		// A guest opening the circle starts no activity; dialog 0 is then built directly.
		jzj.openCircle(null);
		assertNull(shadowOf(jzj).getNextStartedActivity());
		// Robolectric's showDialog asks only onCreateDialog(int): the dialog the screen builds
		android.app.AlertDialog d = (android.app.AlertDialog) jzj.onCreateDialog(0, null);
		assertEquals("此功能需要先登录", ((TextView) d.findViewById(R.id.message)).getText().toString());
		// The positive button's click is posted, so the looper is idled before LoginActivity is
		// checked.
		d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(jzj).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pushMessagesOfEachTypeShowOnTheBadges() {
		Map<String, Object> u = StandIn.signIn("pushed");
		// Counters and login statics are reset so the badge values and the statics restored from
		// preferences come from this test only.
		MainActivity.commentCount = MainActivity.noteCount = MainActivity.datingCount = MainActivity.friCount = 0;
		MainActivity.userid = MainActivity.username = null;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the login statics come back from the "isLogin" prefs
		assertEquals(String.valueOf(u.get("id")), MainActivity.userid);
		assertEquals("pushed", MainActivity.username);
		TextView tui = main.findViewById(R.id.tui);
		TextView chatTui = main.findViewById(R.id.chatTui);
		// As asserted here, 2_1, 4_1 and 1_1 each add one to tui (1, then 3), 3_1 goes to chatTui,
		// and 2_0 shows the tuiDian dot.
		push("2_1");
		assertEquals("1", tui.getText().toString());
		push("4_1");
		push("1_1");
		assertEquals("3", tui.getText().toString());
		push("3_1");
		assertEquals(View.VISIBLE, chatTui.getVisibility());
		assertEquals("1", chatTui.getText().toString());
		push("2_0");
		assertEquals(View.VISIBLE, main.findViewById(R.id.tuiDian).getVisibility());
	}

	private static void push(String type) {
		// Builds the broadcast with the same action, category and extras a pushed message arrives
		// with, and idles the looper so the receiver runs before the asserts.
		Intent push = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		push.addCategory("com.obnemex.saoma");
		push.putExtra(JPushInterface.EXTRA_MESSAGE, "");
		push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"" + type + "\"}");
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void locationFixShowsTheCityAndSendsThePosition() throws Exception {
		Map<String, Object> u = StandIn.signIn("located");
		// The location permissions are granted and GPS is enabled before the screen is built, so
		// it can register for GPS updates.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Activity jcc = Robolectric.buildActivity(JccActivity.class).setup().get();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.27);
		fix.setLongitude(120.15);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		TextView title = jcc.findViewById(R.id.titlePosition);
		// Waits for both the title and the upload: lng appears on the very user row map the server
		// holds, which shows the position was sent.
		StandIn.until(() -> "杭州市".equals(title.getText().toString()) && u.get("lng") != null);
		assertEquals("杭州市", title.getText().toString());
		// prince is read only when position is non-empty, and its first two characters must be 浙江.
		assertEquals("浙江", JccActivity.position.isEmpty() ? "" : JccActivity.prince.substring(0, 2));
		assertEquals(120.15, Double.parseDouble(String.valueOf(u.get("lng"))), 1e-6);
	}

	@Test
	public void personalCentreHeaderShowsTheUserAndPoints() throws Exception {
		Map<String, Object> u = StandIn.signIn("header");
		// Points are put straight into the stored user row, so the header must read 积分：35分.
		u.put("points", 35);
		GrzxActivity grzx = Robolectric.buildActivity(GrzxActivity.class).setup().get();
		TextView points = grzx.findViewById(R.id.textView1);
		StandIn.until(() -> points.getText().toString().startsWith("积分"));
		assertEquals("积分：35分", points.getText().toString());
		assertEquals("header", ((TextView) grzx.findViewById(R.id.username)).getText().toString());
		// The same screen for a guest must show loginLayout and open LoginActivity when it is
		// clicked.
		StandIn.guest();
		GrzxActivity guest = Robolectric.buildActivity(GrzxActivity.class).setup().get();
		assertEquals(View.VISIBLE, guest.findViewById(R.id.loginLayout).getVisibility());
		guest.findViewById(R.id.loginLayout).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failedFeedLoadsEndTheSpinnerAndKeepTheNextPage() throws Exception {
		StandIn.guest();
		Activity jcc = Robolectric.buildActivity(JccActivity.class).setup().get();
		StandIn.until(() -> feedRows(jcc) == 5);
		PullToRefreshListView ptr = jcc.findViewById(R.id.commentlist);
		String old = RequestPath.publicPersonalPath;
		// Loopback port 1 refuses connections, so each feed request fails quickly; the path is
		// restored in finally so later tests reach the server.
		RequestPath.publicPersonalPath = "http://127.0.0.1:1/x";
		try {
			// a pull down, then a pull up, while the server can't be reached
			for (int pull = 0; pull < 2; pull++) {
				ShadowToast.reset();
				// setRefreshing(false) puts the list into the refreshing state without scrolling,
				// as a real pull would, so the wait below sees the failed load end it.
				ptr.setRefreshing(false);
				if (pull == 0) {
					StandIn.pullDown(ptr);
				} else {
					StandIn.pullUp(ptr);
				}
				StandIn.until(() -> !ptr.isRefreshing());
				assertFalse(ptr.isRefreshing());
				assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
				// The old rows stay after each failure.
				assertEquals(5, feedRows(jcc));
			}
		} finally {
			RequestPath.publicPersonalPath = old;
		}
		// the page that failed is asked for again
		StandIn.pullUp(ptr);
		StandIn.until(() -> feedRows(jcc) > 5);
		assertEquals(7, feedRows(jcc));
	}

	@Test
	public void locatingGoesOnAfterTheUserLeavesAndReturns() throws Exception {
		StandIn.guest();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ActivityController<JccActivity> c = Robolectric.buildActivity(JccActivity.class).setup();
		TextView title = c.get().findViewById(R.id.titlePosition);
		// a failed fix carries no city: it changes nothing
		c.get().onLocationChanged(new AMapLocation(new Location(LocationManager.GPS_PROVIDER), "", null));
		assertEquals("选择城市", title.getText().toString());
		// A full leave-and-return cycle; the fix that follows must still reach the screen.
		c.pause().stop().restart().start().resume();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.27);
		fix.setLongitude(120.15);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(fix);
		StandIn.until(() -> "杭州市".equals(title.getText().toString()));
		assertEquals("杭州市", title.getText().toString());
		c.pause().stop().destroy();
	}

	@Test
	public void invitationsAfterTheFriendListLoadedAreCountedAndAClosedHomeCountsNoPush() throws Exception {
		// Three users are made, but only mainva and mainvb are friends on the server; mainvc is
		// not.
		StandIn.signIn("mainvb");
		StandIn.signIn("mainvc");
		Map<String, Object> b = StandIn.SERVER.store.find("users", "userName", "mainvb");
		StandIn.SERVER.store.insert("friends", Store.row("userId", StandIn.signIn("mainva").get("id"), "friendId", b.get("id"), "reName", ""));
		chatLogin("mainva");
		// as LoginActivity leaves it: the "申请与通知" entry heads the friend list
		Map<String, User> contacts = new java.util.HashMap<String, User>();
		contacts.put("item_new_friends", new User());
		LocationApplication.getInstance().setContactList(contacts);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// the home screen loads the friend list from the server; the entry stays
		StandIn.until(() -> LocationApplication.getInstance().getContactList().containsKey("mainvb"));
		assertTrue(LocationApplication.getInstance().getContactList().containsKey("item_new_friends"));
		// Each of mainvb and mainvc logs into chat and sends mainva a request, then mainva logs
		// back in, so both invitations arrive after the list has loaded.
		for (String from : new String[] { "mainvb", "mainvc" }) {
			chatLogin(from);
			EMContactManager.getInstance().addContact("mainva", "加你好友");
			chatLogin("mainva");
		}
		// Both invitations count, including the one from mainvc, who is not a friend.
		assertEquals(2, c.get().getUnreadAddressCountTotal());
		// Once the home screen is destroyed, a comment push must leave commentCount at 0.
		c.pause().stop().destroy();
		MainActivity.commentCount = 0;
		push("2_1");
		assertEquals(0, MainActivity.commentCount);
	}

	private static void chatLogin(String name) {
		EMChatManager.getInstance().login(name, "CHAT_PASSWORD_PLACEHOLDER", new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
				// Any login error fails the test from inside the callback.
				throw new AssertionError(message);
			}

			public void onProgress(int progress, String status) {
			}
		});
	}
}
