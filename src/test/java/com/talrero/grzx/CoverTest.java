/*
 * Tests BgImageMainActivity's cover changes. The flows are picking a built-in image in
 * BgImageChangeActivity, getting a camera photo into the crop after the activity is recreated, and
 * uploading a picked and cropped image. signIn marks external storage as mounted before the image
 * flows run and keeps the user's map, so the saved cover fields can be compared with it. The photo
 * and upload flows reuse ProfileTest's static helpers.
 */
package com.talrero.grzx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.obnemex.saoma.R;
import com.talrero.StandIn;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.GridView;

/** 更换封面：系统自带的封面，或上传的图片 */
@RunWith(RobolectricTestRunner.class)
public class CoverTest {
	Map<String, Object> me;

	@Before
	public void signIn() {
		me = StandIn.signIn("fengmian");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void builtInCover() throws InterruptedException {
		BgImageMainActivity main = Robolectric.buildActivity(BgImageMainActivity.class).setup().get();
		main.gridImage(null);
		Intent next = shadowOf(main).getNextStartedActivity();
		BgImageChangeActivity a = Robolectric.buildActivity(BgImageChangeActivity.class, next).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.gridView);
		assertEquals(18, grid.getAdapter().getCount());
		// Position 4 saves backImageId "5", so the stored id is the zero-based position plus one;
		// the grid holds 18 images.
		grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
		StandIn.until(a::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("5", me.get("backImageId"));
		// The same id is also written to the isLogin preferences under backImageId.
		assertEquals("5", a.getSharedPreferences("isLogin", 0).getString("backImageId", ""));
	}

	/** 拍照时本界面被回收：拍好的照片照样去裁剪 */
	@Test
	public void photoAfterRecreate() {
		ActivityController<BgImageMainActivity> c = Robolectric.buildActivity(BgImageMainActivity.class).setup();
		// takePhoto starts the camera request that photoAfterRecreate then picks up.
		c.get().takePhoto(null);
		ProfileTest.photoAfterRecreate(c);
	}

	@Test
	public void uploadedCover() throws InterruptedException {
		BgImageMainActivity a = Robolectric.buildActivity(BgImageMainActivity.class).setup().get();
		a.pickImage(null);
		ProfileTest.pickAndCrop(a);
		SharedPreferences sp = a.getSharedPreferences("isLogin", 0);
		// uploadBackImage stays empty in the preferences until the upload has answered, so the
		// wait ends once it is set; the value must equal the user's field.
		StandIn.until(() -> !"".equals(sp.getString("uploadBackImage", "")));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(sp.getString("uploadBackImage", ""), me.get("uploadBackImage"));
	}
}
