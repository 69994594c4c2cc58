/*
 * Shared setup for the Robolectric tests. The static block starts one AppServer on a free port and
 * points the saoma.* system properties at it. signIn and guest write the login state into both the
 * isLogin preferences and the MainActivity and JzjActivity statics. currentTab builds a tab's
 * activity. until, settle, pullUp and pullDown drive the main looper and the pull-to-refresh
 * listeners.
 */
package com.talrero;

import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTabHost;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrero.activity.JzjActivity;
import com.talrero.activity.MainActivity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import stubserver.AppServer;
import stubserver.Store;

/** Starts the app-server stand-in once, on a free port, points the app at it, and sets up a user. */
public final class StandIn {

	public static final AppServer SERVER;

	static {
		try {
			// Port 0 lets the system choose a free port, so SERVER.url() is the only place the
			// real port appears. A failed start is rethrown unchecked because a static initialiser
			// cannot throw checked exceptions, and StandIn then fails to load.
			SERVER = AppServer.start(0);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
		// All three properties point at the same server.
		System.setProperty("saoma.server", SERVER.url());
		System.setProperty("saoma.fly", SERVER.url());
		System.setProperty("saoma.car", SERVER.url());
	}

	private StandIn() {
	}

	/** A user in the stand-in's store (made once by name), signed in as LoginActivity leaves it. */
	public static Map<String, Object> signIn(String userName) {
		Map<String, Object> u;
		// Holding the store's lock across find and insert keeps the check and the insert together
		// against other code that locks the store. A second call with the same name returns the
		// existing row.
		synchronized (SERVER.store) {
			u = SERVER.store.find("users", "userName", userName);
			if (u == null) {
				// The remainder is taken before Math.abs, so the digits after 139 are always below
				// 100000000 (at most eight), and the same name always yields the same number.
				u = SERVER.store.insert("users", Store.row("userName", userName, "passWord", "123456",
						"telPhone", "139" + Math.abs(userName.hashCode() % 100000000), "headimg", "", "alias", userName,
						"sex", "0", "backImageId", "1", "uploadBackImage", ""));
			}
		}
		String id = String.valueOf(u.get("id"));
		// commit() writes synchronously, so the preferences hold this user before the next
		// activity is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("isLogin", Context.MODE_PRIVATE).edit()
				.putString("username", userName).putString("userid", id).putString("headimg", "")
				.putString("alias", userName).putString("backImageId", "1").putString("uploadBackImage", "")
				.putString("sex", "0").putString("password", "123456").commit();
		// The statics are set along with the preferences because activities keep login state in
		// them; sex and password are set only on MainActivity here.
		MainActivity.username = JzjActivity.username = userName;
		MainActivity.userid = JzjActivity.userid = id;
		MainActivity.alias = JzjActivity.alias = userName;
		MainActivity.headimg = JzjActivity.headimg = "";
		MainActivity.backImageId = JzjActivity.backImageId = "1";
		MainActivity.uploadBackImage = JzjActivity.uploadBackImage = "";
		MainActivity.sex = "0";
		MainActivity.password = "123456";
		return u;
	}

	/** Nobody signed in. */
	public static void guest() {
		// All isLogin keys are cleared. The listed statics become empty strings, not null, while
		// backImageId, uploadBackImage, sex and password keep whatever they held.
		RuntimeEnvironment.getApplication().getSharedPreferences("isLogin", Context.MODE_PRIVATE).edit().clear().commit();
		MainActivity.username = MainActivity.userid = MainActivity.alias = MainActivity.headimg = "";
		JzjActivity.username = JzjActivity.userid = JzjActivity.alias = JzjActivity.headimg = "";
	}

	/** The current tab's screen, built from its tab spec's intent as the host would start it. */
	public static Activity currentTab(TabActivity host) {
		// Robolectric's ShadowTabSpec exposes the intent the current tag's spec was made with.
		ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(host.getTabHost()).getSpecByTag(host.getTabHost().getCurrentTabTag()));
		Intent intent = spec.getContentAsIntent();
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// The activity is built with that same intent, so its extras reach the screen as they
			// would from the host.
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper while background calls to the stand-in go on, until done (10 s at most). */
	public static void until(java.util.function.BooleanSupplier done) throws InterruptedException {
		// Capped at ten seconds. If done never turns true this just returns, so callers assert
		// afterwards to fail.
		long end = System.currentTimeMillis() + 10000;
		// One idle runs before the first check, so work already posted runs even when done is true
		// from the start.
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** What a PullToRefresh list does when the user pulls up at its end: it calls its OnRefreshListener2. */
	public static void pullUp(PullToRefreshListView list) throws Exception {
		listener(list).onPullUpToRefresh(list);
	}

	/** What a PullToRefresh list does when the user pulls down at its start: it calls its OnRefreshListener2. */
	public static void pullDown(PullToRefreshListView list) throws Exception {
		listener(list).onPullDownToRefresh(list);
	}

	@SuppressWarnings("unchecked")
	private static PullToRefreshBase.OnRefreshListener2<ListView> listener(PullToRefreshListView list) throws Exception {
		// Reads PullToRefreshBase's private mOnRefreshListener2 field by reflection, so this only
		// works for lists given an OnRefreshListener2.
		java.lang.reflect.Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
		f.setAccessible(true);
		return (PullToRefreshBase.OnRefreshListener2<ListView>) f.get(list);
	}

	/** Lets background calls to the stand-in finish and runs what they post back, for up to ms. */
	public static void settle(long ms) throws InterruptedException {
		// Unlike until, this always waits the full ms, idling every 50 ms, then idles once more so
		// anything posted during the last sleep runs.
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		} while (System.currentTimeMillis() < end);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
