/*
 * Tests PersonalMessageActivity, the profile editor, and provides two static helpers that
 * CoverTest also uses. signIn sets GrzxActivity.userid to the signed-in user's id. open() passes
 * that id as the userid extra and waits for the phone field to load. pickAndCrop answers a gallery
 * request and then the crop request that follows it with a 250 by 250 bitmap. photoAfterRecreate
 * answers the camera request only after recreation and checks that the crop starts on the camera's
 * output URI.
 */
package com.talrero.grzx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.obnemex.saoma.R;
import com.talrero.StandIn;
import com.talrero.activity.GrzxActivity;
import com.talrero.citypick.CityPickActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

/** 个人信息：编辑资料、换头像 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	Map<String, Object> me;

	@Before
	public void signIn() {
		me = StandIn.signIn("ziliao");
		// GrzxActivity.userid is static, so it is set for each test before any screen reads it.
		GrzxActivity.userid = String.valueOf(me.get("id"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	PersonalMessageActivity open() throws InterruptedException {
		PersonalMessageActivity a = Robolectric.buildActivity(PersonalMessageActivity.class,
				new Intent().putExtra("userid", GrzxActivity.userid)).setup().get();
		// The phone field is filled from the loaded profile, so its text marks that loading has
		// finished.
		StandIn.until(() -> ((TextView) a.findViewById(R.id.phoneET)).getText().length() > 0);
		return a;
	}

	/** Picks a gallery picture through the popup's "相册" button and returns the crop's bitmap (pick, then crop). */
	static void pickAndCrop(Activity a) {
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// The pick must be a GET_CONTENT request; its answer carries only a content URI, after
		// which the activity must ask for a crop.
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		// The crop answers with its bitmap in the data extra.
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(250, 250, Bitmap.Config.ARGB_8888)));
	}

	/** Takes the photo the screen asked the camera for, after the screen was recreated meanwhile: it goes to the crop. */
	static void photoAfterRecreate(ActivityController<? extends Activity> c) {
		IntentForResult camera = shadowOf(c.get()).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// recreate destroys and rebuilds the activity; the crop URI check below only passes if the
		// new instance still knows where the photo was written.
		c.recreate();
		// The camera result arrives with request code 2 and no data intent, so the new instance
		// can only find the photo through the output URI.
		shadowOf(c.get()).callOnActivityResult(2, Activity.RESULT_OK, null);
		IntentForResult crop = shadowOf(c.get()).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
	}

	/** 拍照时资料页被回收：拍好的照片照样去裁剪 */
	@Test
	public void photoAfterRecreate() {
		ActivityController<PersonalMessageActivity> c = Robolectric.buildActivity(PersonalMessageActivity.class,
				new Intent().putExtra("userid", GrzxActivity.userid)).setup();
		c.get().findViewById(R.id.imageLayout).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_take_photo).performClick();
		photoAfterRecreate(c);
	}

	/** 编辑资料后保存：未重选的地区照旧 */
	@Test
	public void editProfile() throws InterruptedException {
		// Region fields are set on the user before the screen opens; saving without picking a
		// region must send them back unchanged.
		me.put("province", "北京");
		me.put("city", "北京市");
		me.put("district", "朝阳区");
		PersonalMessageActivity a = open();
		assertEquals(me.get("telPhone"), ((TextView) a.findViewById(R.id.phoneET)).getText().toString());
		((EditText) a.findViewById(R.id.uernameET)).setText("小明");
		((TextView) a.findViewById(R.id.birthET)).setText("1990年01月02日");
		a.findViewById(R.id.radio1).performClick();
		a.save(null);
		// save finishes the screen at once, while the success toast comes later, so the toast is
		// awaited afterwards.
		assertTrue(a.isFinishing());
		StandIn.until(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("小明", me.get("alias"));
		assertEquals("1990年01月02日", me.get("birthday"));
		// Choosing radio1 stores sex as "1".
		assertEquals("1", me.get("sex"));
		assertEquals("北京 北京市 朝阳区", me.get("province") + " " + me.get("city") + " " + me.get("district"));
		assertEquals("小明", a.getSharedPreferences("isLogin", 0).getString("alias", ""));
	}

	@Test
	public void changeAvatar() throws InterruptedException {
		PersonalMessageActivity a = open();
		a.findViewById(R.id.imageLayout).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		pickAndCrop(a);
		// headimg in the isLogin preferences stays empty until the upload answers with the image
		// URL.
		StandIn.until(() -> !"".equals(a.getSharedPreferences("isLogin", 0).getString("headimg", "")));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		String url = a.getSharedPreferences("isLogin", 0).getString("headimg", "");
		assertEquals(url, me.get("headimg"));
		// The saved URL points into the server's files path.
		assertTrue(url.contains("/files/"));
	}

	/** 选地区后按返回：资料页仍开着，地区不变 */
	@Test
	public void backFromRegionPickerKeepsRegion() throws InterruptedException {
		// A province is set so that the region field holds text to compare after backing out.
		me.put("province", "浙江省");
		PersonalMessageActivity a = open();
		String region = ((TextView) a.findViewById(R.id.addressET)).getText().toString();
		a.openCity(null);
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		CityPickActivity city = Robolectric.buildActivity(CityPickActivity.class, pick.intent).setup().get();
		city.onBackPressed();
		// Back leaves CityPickActivity with whatever result code and intent it has, and that pair
		// is delivered unchanged.
		shadowOf(a).receiveResult(pick.intent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
		assertEquals(region, ((TextView) a.findViewById(R.id.addressET)).getText().toString());
		assertFalse(a.isFinishing());
	}

	/** 生日为空时不保存 */
	@Test
	public void emptyBirthdayIsRefused() throws InterruptedException {
		PersonalMessageActivity a = open();
		((TextView) a.findViewById(R.id.birthET)).setText("");
		a.save(null);
		// The alert replaces the save, so the screen is not finished.
		assertEquals("请填写生日信息", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNotEquals(true, a.isFinishing());
	}
}
