/*
 * Checks that the buttons on the Jcc, Jzj and Found screens each start the right outside page. A
 * button is pressed, then page or screen takes the activity that press started off the queue,
 * builds it from that same intent and reads what it shows. Web pages are compared by their title
 * and loaded address joined with one space. Other screens are compared by a title found anywhere
 * in their view tree. The signed-in user's id is part of both lottery addresses.
 */
package com.talrero.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.obnemex.saoma.R;
import com.talrero.StandIn;
import com.talrero.car.CarQueryActivity;
import com.talrero.chajiujiademo.BarSearchActivity;
import com.talrero.chajiujiademo.MapLocationActivity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

/** The outside pages the Jcc, Jzj and Found buttons open: web pages with title and address, and the service screens. */
@RunWith(RobolectricTestRunner.class)
public class OutsidePagesTest {

	/** The web page the button just opened: its title and the address it loaded. */
	static String page(Activity from) {
		// getNextStartedActivity takes the intent off the activity's queue, so each call sees only
		// what the latest press started. A press that started nothing leaves next null and fails
		// on getComponent.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
		// Building WebViewActivity from the captured intent lets it read the extras the button put
		// there, so the title and address reflect the button's choice.
		WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, next).setup().get();
		return ((TextView) w.findViewById(R.id.title)).getText() + " " + shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl();
	}

	/** The screen the button just opened shows this title. */
	static void screen(Activity from, Class<? extends Activity> c, String title) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), next.getComponent().getClassName());
		// The title is looked for in the whole decor view, so the test does not depend on which
		// view holds it; the title also serves as the failure message.
		assertTrue(title, has(Robolectric.buildActivity(c, next).setup().get().getWindow().getDecorView(), title));
	}

	/**
	 * Walks the view tree depth first and stops at the first TextView whose whole text equals the
	 * given one; a partial match does not count.
	 */
	static boolean has(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		// The instanceof check sits in the loop condition, so for a view that is not a ViewGroup
		// the loop never runs and the result is false.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (has(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void eachButtonOpensItsPage() throws Exception {
		// The id is read from the sign-in result because the expected lottery addresses end with
		// it.
		Map<String, Object> u = StandIn.signIn("outsider");
		String id = String.valueOf(u.get("id"));
		JccActivity jcc = Robolectric.buildActivity(JccActivity.class).setup().get();
		// The handlers are called with a null View, so these checks hold only while the handlers
		// don't read their argument.
		jcc.openHongBao(null);
		assertEquals("一元众酒 http://y.scanapp.example/index.php/mobile/user/appLogin/outsider/123456", page(jcc));
		jcc.openJCCShop(null);
		assertEquals("一元众酒 http://y.scanapp.example/index.php/mobile/user/appLogin/outsider/123456", page(jcc));
		jcc.openJifen(null);
		assertEquals("积分兑换 http://www.scanapp.example/mobile/user.php?act=act_login_app", page(jcc));
		jcc.openKuai(null);
		assertEquals("快的打车 http://api.kuaidadi.com:9898/taxi/h5/index.htm?source=h5weixin&key=YOUR_KUAIDADI_KEY", page(jcc));
		jcc.openExpose(null);
		assertEquals("抽奖 http://m.scanapp.example/lottery?userId=" + id, page(jcc));
		jcc.openCarQuery(null);
		screen(jcc, CarQueryActivity.class, "车务查询");

		JzjActivity jzj = Robolectric.buildActivity(JzjActivity.class).setup().get();
		jzj.openFind(null);
		assertEquals("找代驾 http://h5.edaijia.cn/app/index.html", page(jzj));
		jzj.aroundBar(null);
		screen(jzj, BarSearchActivity.class, "附近酒吧");

		FoundActivity found = Robolectric.buildActivity(FoundActivity.class).setup().get();
		// The Found screen is driven through real clicks on its layout rows instead of direct
		// handler calls.
		found.findViewById(R.id.lay01).performClick();
		assertEquals("抽奖 http://m.apphost.example/lottery?userId=" + id, page(found));
		found.findViewById(R.id.lay05).performClick();
		assertEquals("购酒 http://ok.jd.com/m/index-127240.htm", page(found));
		found.findViewById(R.id.lay04).performClick();
		screen(found, MapLocationActivity.class, "地图");
	}
}
