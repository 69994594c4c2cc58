/*
 * Walks the settings screen. The about page and back swap the layout recorded in page without
 * finishing the screen. Logout asks for confirmation; once it is accepted, the screen opens login,
 * clears the stored userid and finishes.
 */
package com.talrero.grzx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import com.obnemex.saoma.R;
import com.talrero.StandIn;
import com.talrero.user.LoginActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

/** 设置：关于我们，退出登录 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void aboutAndLogout() {
		StandIn.signIn("shezhi");
		SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		a.openAbout(null);
		assertEquals(R.layout.grzx_settings_aboutus, a.page);
		a.back(null);
		assertEquals(R.layout.grzx_settings, a.page);
		assertEquals(false, a.isFinishing());

		a.logout(null);
		// The confirmation is the latest alert dialog, and its positive button confirms.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the confirm click posted to the main looper before its effects are
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", a.getSharedPreferences("isLogin", 0).getString("userid", ""));
		assertEquals(true, a.isFinishing());
	}
}
