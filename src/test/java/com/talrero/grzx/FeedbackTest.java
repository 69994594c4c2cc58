/*
 * Tests YiJianActivity's feedback form. The first test attaches a picture through the image slot's
 * popup, serving a small PNG from the shadow content resolver for the returned URI. It then fills
 * the rating, phone and text, submits, and checks the stored suggestion row. The second test
 * checks that each missing required field raises an alert and that the form stays open.
 */
package com.talrero.grzx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.obnemex.saoma.R;
import com.talrero.StandIn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.RatingBar;

/** 意见反馈：带图片发表；电话和内容必填 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
	Map<String, Object> me;

	@Before
	public void signIn() {
		me = StandIn.signIn("yijian");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void feedbackWithPhoto() throws InterruptedException {
		YiJianActivity a = Robolectric.buildActivity(YiJianActivity.class).setup().get();
		a.findViewById(R.id.updateImage01).performClick();
		// The chooser is a popup window, not a dialog, so it is reached through the application
		// shadow's latest popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		Uri uri = Uri.parse("content://media/external/images/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real PNG is encoded, so reading the picked URI yields a 40 by 30 image rather than an
		// empty stream.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(a.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		// Once a picture is set, the slot is no longer clickable.
		assertEquals(false, a.findViewById(R.id.updateImage01).isClickable());

		((RatingBar) a.findViewById(R.id.ratingBar1)).setRating(4);
		((EditText) a.findViewById(R.id.telET)).setText("13911112222");
		((EditText) a.findViewById(R.id.contentET)).setText("扫码很快");
		a.findViewById(R.id.btn_query).performClick();
		StandIn.until(a::isFinishing);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> s = StandIn.SERVER.store.find("suggestions", "content", "扫码很快");
		// userId is stored as a string, hence String.valueOf on the id; the rating 4 is stored as
		// "4".
		assertEquals(String.valueOf(me.get("id")), s.get("userId"));
		assertEquals("4", s.get("score"));
		assertEquals("13911112222", s.get("telPhone"));
		// One picked picture gives exactly one entry in images.
		assertEquals(1, ((List<?>) s.get("images")).size());
	}

	/** 电话先于内容检查 */
	@Test
	public void phoneAndTextAreRequired() {
		YiJianActivity a = Robolectric.buildActivity(YiJianActivity.class).setup().get();
		((EditText) a.findViewById(R.id.contentET)).setText("内容");
		a.findViewById(R.id.btn_query).performClick();
		// Only the phone is empty here, so the alert names the phone.
		assertEquals("请输入电话号码，方便我们与您联系", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		((EditText) a.findViewById(R.id.telET)).setText("139");
		((EditText) a.findViewById(R.id.contentET)).setText("");
		a.findViewById(R.id.btn_query).performClick();
		// A short phone value still passes the phone check, so the content check fires next.
		assertEquals("请输入您的意见", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(false, a.isFinishing());
	}
}
