/*
 * Exercises login, registration and password reset through LoginActivity, RegistActivity and
 * ForgetActivity against StandIn.SERVER. Each test checks the messages users see and the rows,
 * preferences and chat login that follow. Every test starts as a guest with no WEIXIN profile,
 * builds its screens with Robolectric, and types with fill or leave. Feedback is read through
 * shows, which waits for either a new toast or a new alert dialog. Users are inserted straight
 * into the shared store by user(), and verification codes are read back from its verifyCodes table
 * by code(), so each test uses its own names and phone numbers.
 */
package com.talrero.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.easemob.chat.EMChatManager;
import com.obnemex.saoma.R;
import com.talrero.StandIn;
import com.talrero.activity.MainActivity;
import com.talrero.chat.LocationApplication;
import com.talrero.chat.User;
import com.talrero.chat.UserDao;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import stubserver.AppServer;
import stubserver.Store;

/** Accounts: register, log in by name or phone, reset a password, third-party log in. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	/**
	 * The server's store is read and seeded directly by the tests and helpers below.
	 */
	static final AppServer S = StandIn.SERVER;

	@Before
	public void nobody() {
		// Each test begins logged out; clearing the WEIXIN profile makes a WEIXIN authorization
		// fail until a test sets one.
		StandIn.guest();
		UMSocialService.setProfile(SHARE_MEDIA.WEIXIN, null, null);
	}

	@Test
	public void registerLogsInAndOpensMain() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.textView3).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		// Robolectric only records the started intent, so the test builds RegistActivity from it
		// itself.
		RegistActivity reg = Robolectric.buildActivity(RegistActivity.class, next).setup().get();

		// Leaving the username field runs its availability check, and leaving the phone field runs
		// the phone check.
		assertEquals("用户名可用", shows(() -> leave(reg, R.id.usernameET, "acnewbie1", R.id.telNumET)));
		assertEquals("电话号码可用", shows(() -> leave(reg, R.id.telNumET, "13811112222", R.id.maET)));
		assertEquals("发送成功，请注意查看手机", shows(() -> reg.getMa(null)));
		assertEquals(View.INVISIBLE, reg.findViewById(R.id.imageView2).getVisibility());
		// The registration code is the verifyCodes row of kind "1" for this phone; a password
		// reset uses kind "2".
		fill(reg, R.id.maET, code("13811112222", "1"));
		fill(reg, R.id.passwordET, "pw123");
		fill(reg, R.id.passwordET2, "pw123");
		reg.reqist(null);
		// reqist registers and then logs in, finishing the screen once both have succeeded.
		StandIn.until(reg::isFinishing);

		assertTrue(ShadowToast.showedToast("注册成功") && ShadowToast.showedToast("登陆成功"));
		assertEquals(MainActivity.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		Map<String, Object> u = S.store.find("users", "userName", "acnewbie1");
		assertEquals("13811112222", u.get("telPhone"));
		assertEquals("pw123", u.get("passWord"));
		// The isLogin preferences hold the new user's id as a string under "userid".
		assertEquals(String.valueOf(u.get("id")), prefs("isLogin").getString("userid", ""));
		assertEquals("acnewbie1", EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void registerChecks() throws Exception {
		// A user who already exists makes both the username check and the phone check report a
		// taken value.
		user("actaken", "13822220000", "x");
		RegistActivity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
		assertEquals("用户名已存在", shows(() -> leave(reg, R.id.usernameET, "actaken", R.id.telNumET)));
		// A name that is not letters plus digits is rejected by the same field check.
		assertEquals("用户名为字母加数字", shows(() -> leave(reg, R.id.usernameET, "张三", R.id.telNumET)));
		assertEquals("电话号码已存在", shows(() -> leave(reg, R.id.telNumET, "13822220000", R.id.maET)));
		// Sending a code fails both for a phone already in use and for an empty phone field.
		assertEquals("发送失败，请确认手机号码是否正确", shows(() -> reg.getMa(null)));
		fill(reg, R.id.telNumET, "");
		assertEquals("发送失败，请确认手机号码是否正确", shows(() -> reg.getMa(null)));

		fill(reg, R.id.usernameET, "acfresh");
		fill(reg, R.id.telNumET, "13822221111");
		// With name and phone filled in but no password, reqist stops at the password check.
		assertEquals("请输入密码", shows(() -> reg.reqist(null)));
		fill(reg, R.id.passwordET, "a1");
		assertEquals("两次输入的密码不一致", shows(() -> leave(reg, R.id.passwordET2, "a2", R.id.yaoqingET)));
		assertEquals("两次输入的密码不一致", shows(() -> reg.reqist(null)));
		fill(reg, R.id.passwordET2, "a1");
		// A code is sent so that a verifyCodes row exists; the "x" prefix then makes the typed
		// code wrong.
		shows(() -> reg.getMa(null));
		fill(reg, R.id.maET, "x" + code("13822221111", "1"));
		assertEquals("验证码错误", shows(() -> reg.reqist(null)));
		// None of the failed checks creates a user row.
		assertEquals(null, S.store.find("users", "userName", "acfresh"));
	}

	@Test
	public void loginByNameOrPhoneStoresFriends() throws Exception {
		Map<String, Object> me = user("acalice", "13833330000", "secret");
		Map<String, Object> bob = user("AcBob", "13833331111", "x");
		// A friends row whose reName becomes the alias the contact list shows.
		S.store.insert("friends", Store.row("userId", me.get("id"), "friendId", bob.get("id"), "reName", "老鲍"));

		LoginActivity login = logIn("acalice", "secret");
		// Contacts are keyed by the lowercased user name, so "AcBob" shows up as "acbob" once the
		// friends load ends.
		StandIn.until(() -> friends().containsKey("acbob"));
		assertTrue(login.isFinishing());
		assertEquals("acalice", prefs("isLogin").getString("username", ""));
		assertEquals("13833330000", prefs("loginMessage").getString("mobilePhone", ""));
		assertEquals("acalice", EMChatManager.getInstance().getCurrentUser());
		assertEquals("老鲍", friends().get("acbob").getAlias());
		assertEquals("老鲍", new UserDao(login).getContactList().get("acbob").getAlias());
		// Alongside real friends, the contact list also holds an "item_new_friends" entry.
		assertTrue(friends().containsKey("item_new_friends"));

		// the next visit fills the phone in; it logs in too
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The phone saved under mobilePhone in loginMessage at the last login fills the name field
		// on the next visit.
		assertEquals("13833330000", ((EditText) again.findViewById(R.id.usernameET)).getText().toString());
		// isLogin is cleared first, so the username check below proves that this login wrote it
		// again.
		prefs("isLogin").edit().clear().commit();
		again.login(null);
		StandIn.until(again::isFinishing);
		assertEquals("acalice", prefs("isLogin").getString("username", ""));
	}

	@Test
	public void wrongPasswordOrEmptyFieldShowsServerMessage() throws Exception {
		user("accarol", "13844440000", "right");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		fill(login, R.id.usernameET, "accarol");
		fill(login, R.id.passwordET, "wrong");
		assertEquals("用户名或密码错误", shows(() -> login.login(null)));
		fill(login, R.id.passwordET, "");
		// An empty password gets the same server message as a wrong one, and no login is stored.
		assertEquals("用户名或密码错误", shows(() -> login.login(null)));
		assertTrue(!login.isFinishing());
		assertEquals("", prefs("isLogin").getString("username", ""));
	}

	@Test
	public void resetPasswordThenLogIn() throws Exception {
		user("acdave", "13855550000", "old");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.textView2).performClick();
		ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		fill(forget, R.id.telNumET, "13855550000");
		assertEquals("发送成功，请注意查看手机", shows(() -> forget.getMa(null)));
		fill(forget, R.id.passwordET, "new1");
		fill(forget, R.id.passwordET2, "new1");
		fill(forget, R.id.maET, "x");
		assertEquals("验证码错误", shows(() -> forget.login(null)));
		// The reset code is the row of kind "2"; the earlier "x" got "验证码错误" and changed nothing.
		fill(forget, R.id.maET, code("13855550000", "2"));
		assertEquals("重置成功", shows(() -> forget.login(null)));
		assertTrue(forget.isFinishing());

		// The first LoginActivity is still open, because opening the reset screen did not finish
		// it.
		fill(login, R.id.usernameET, "13855550000");
		fill(login, R.id.passwordET, "new1");
		login.login(null);
		StandIn.until(login::isFinishing);
		assertEquals("acdave", prefs("isLogin").getString("username", ""));
	}

	@Test
	public void resetChecks() throws Exception {
		ForgetActivity forget = Robolectric.buildActivity(ForgetActivity.class).setup().get();
		fill(forget, R.id.telNumET, "13866660000");
		// A phone with no account gets no code, and a reset attempt then reports the number as not
		// registered.
		assertEquals("发送失败，请确认手机号码是否正确", shows(() -> forget.getMa(null)));
		assertEquals("该手机号未注册", shows(() -> forget.login(null)));
		fill(forget, R.id.passwordET, "p1");
		assertEquals("两次输入的密码不一致", shows(() -> leave(forget, R.id.passwordET2, "p2", R.id.telNumET)));
	}

	@Test
	public void thirdPartyLogin() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Without a WEIXIN profile the authorization fails with "授权失败", and no user is created.
		assertEquals("授权失败", shows(() -> login.findViewById(R.id.weixin).performClick()));
		assertEquals(null, S.store.find("users", "aiteId", "wx-open-1"));

		Bundle auth = new Bundle();
		auth.putString("uid", "wx-uid-1");
		auth.putString("access_token", "tok");
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("nickname", "微信用户");
		info.put("openid", "wx-open-1");
		info.put("headimgurl", "http://img.example/h.png");
		// With a uid, a token and user info in place, the click logs in and creates a user whose
		// aiteId is the openid.
		UMSocialService.setProfile(SHARE_MEDIA.WEIXIN, auth, info);
		assertEquals("登陆成功", shows(() -> login.findViewById(R.id.weixin).performClick()));
		StandIn.until(login::isFinishing);

		Map<String, Object> u = S.store.find("users", "aiteId", "wx-open-1");
		assertNotNull(u);
		assertEquals("微信用户", u.get("alias"));
		assertEquals(u.get("userName"), prefs("isLogin").getString("username", ""));
		assertEquals(u.get("userName"), EMChatManager.getInstance().getCurrentUser());
	}

	@Test
	public void qqAndWeiboKeepOneAccountAcrossTokens() throws Exception {
		// Each entry holds the platform, its login button id and the uid it reports.
		Object[][] ways = { { SHARE_MEDIA.QQ, R.id.qq, "qq-uid-1" }, { SHARE_MEDIA.SINA, R.id.weibo, "wb-uid-1" } };
		for (Object[] way : ways) {
			Map<String, Object> info = new HashMap<String, Object>();
			info.put("screen_name", "酒友" + way[2]);
			info.put("profile_image_url", "");
			String first = null;
			// Logging in twice with the same uid but different tokens must land in one account:
			// first keeps the userid of the first login and the second must match it.
			for (String token : new String[] { "tok-a", "tok-b" }) {
				Bundle auth = new Bundle();
				auth.putString("uid", (String) way[2]);
				auth.putString("access_token", token);
				UMSocialService.setProfile((SHARE_MEDIA) way[0], auth, info);
				LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
				login.findViewById((Integer) way[1]).performClick();
				StandIn.until(login::isFinishing);
				first = first == null ? prefs("isLogin").getString("userid", "") : first;
				assertEquals(first, prefs("isLogin").getString("userid", ""));
			}
			// The single account for the platform is stored with the uid as its aiteId.
			assertEquals(first, String.valueOf(S.store.find("users", "aiteId", way[2]).get("id")));
		}
	}

	// ---- helpers

	private static Map<String, Object> user(String name, String tel, String pass) {
		// Inserts a full user row; the returned map carries the id the store assigned.
		return S.store.insert("users", Store.row("userName", name, "passWord", pass, "telPhone", tel, "headimg", "",
				"alias", "", "sex", "0", "backImageId", "1", "uploadBackImage", ""));
	}

	private static LoginActivity logIn(String name, String pass) throws InterruptedException {
		// Fills name and password and waits until the login finishes the screen, so callers get an
		// activity that is already logged in.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		fill(login, R.id.usernameET, name);
		fill(login, R.id.passwordET, pass);
		login.login(null);
		StandIn.until(login::isFinishing);
		return login;
	}

	/** The code the stand-in "sent" to the phone, as the user reads it in the SMS. */
	private static String code(String tel, String kind) {
		// Returns the code of the first verifyCodes row of the given kind for this phone, or ""
		// when no code was sent.
		for (Map<String, Object> c : S.store.where("verifyCodes", "telPhone", tel)) {
			if (kind.equals(c.get("kind"))) {
				return (String) c.get("code");
			}
		}
		return "";
	}

	private static Map<String, User> friends() {
		Map<String, User> m = LocationApplication.getInstance().getContactList();
		// The contact list can be null before any login has loaded it; an empty map lets
		// containsKey be used during the wait.
		return m == null ? new HashMap<String, User>() : m;
	}

	private static SharedPreferences prefs(String name) {
		// Mode 0 is Context.MODE_PRIVATE; these are the same preference files the app writes.
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
	}

	private static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Types into a field, then moves to the next one, as the user does. */
	private static void leave(Activity a, int id, String text, int nextId) {
		fill(a, id, text);
		// Focusing the field and then the next one fires the focus-change listeners that run the
		// field checks.
		a.findViewById(id).requestFocus();
		a.findViewById(nextId).requestFocus();
	}

	/** Runs the action and gives the text of the toast or alert that follows. */
	private static String shows(Runnable action) throws InterruptedException {
		// A snapshot of the toast count and the latest alert, taken before the action, marks what
		// counts as new.
		int toasts = ShadowToast.shownToastCount();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		action.run();
		// The wait ends when either a toast or a different alert appears; if both appear, the
		// toast text is returned.
		StandIn.until(() -> ShadowToast.shownToastCount() > toasts || ShadowAlertDialog.getLatestAlertDialog() != alert);
		return ShadowToast.shownToastCount() > toasts ? ShadowToast.getTextOfLatestToast()
				: String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
