/*
 * Tests the QR-code maker and the personal QR code by decoding the bitmaps they draw. make picks
 * one of the maker's eight tabs, fills its fields, presses the draw button and builds DrawQRCode
 * from the intent the form sent; drawn and decode read the code back with zxing. Native graphics
 * mode supplies real pixels, which both the decoding and the background-colour check need.
 */
package com.talrero.jcctool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obnemex.saoma.R;
import com.talrero.StandIn;
import com.talrero.activity.GrzxActivity;
import com.talrero.activity.MainActivity;
import com.talrero.grzx.MyCodeActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

/** The QR-code maker (its eight forms, background, saving) and "my QR code". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest {

	/** Reads the QR code drawn in a bitmap. */
	static String decode(Bitmap b) throws Exception {
		// Copies the bitmap's ARGB pixels row by row into one array for RGBLuminanceSource.
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
		// The texts hold Chinese, so the reader is told to decode as UTF-8 rather than guess the
		// charset.
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))), hints).getText();
	}

	static String drawn(Activity a) throws Exception {
		return decode(((BitmapDrawable) ((ImageView) a.findViewById(R.id.qrImage)).getDrawable()).getBitmap());
	}

	/** Picks a tab of the maker, fills its form (id, text pairs), presses 生成二维码: the DrawQRCode screen. */
	static Activity make(MakeBarCodeMainActivity maker, int tab, Object... fields) {
		maker.findViewById(tab).performClick();
		Activity form = StandIn.currentTab(maker);
		// fields alternates view id and text, so i steps by 2. An odd count would read past the
		// end of the array.
		for (int i = 0; i < fields.length; i += 2) {
			((EditText) form.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
		}
		// Only the WIFI form has this control; clicking it sets the encryption that appears as
		// WPA/WPA2 in the drawn text.
		if (form.findViewById(R.id.wpa) != null) {
			form.findViewById(R.id.wpa).performClick();
		}
		// The forms differ in their submit button id, so whichever one exists is clicked.
		form.findViewById(form.findViewById(R.id.drawqr) != null ? R.id.drawqr : R.id.serach_btn).performClick();
		// The intent the form started builds the drawing screen, so that screen gets the same
		// extras.
		Intent next = shadowOf(form).getNextStartedActivity();
		return Robolectric.buildActivity(DrawQRCode.class, next).setup().get();
	}

	@Test
	public void eachKindDrawsItsForm() throws Exception {
		MakeBarCodeMainActivity maker = Robolectric.buildActivity(MakeBarCodeMainActivity.class).setup().get();
		// Each expected string is the heading for the form's kind, followed by one labelled line
		// per field in form order.
		assertEquals("您的文本信息如下：\n内容：今晚八点老地方见", drawn(make(maker, R.id.txtLayout, R.id.text, "今晚八点老地方见")));
		assertEquals("您的网址信息如下：\n网址http://example.com/a?b=1",
				drawn(make(maker, R.id.webLayout, R.id.url, "http://example.com/a?b=1")));
		assertEquals("您的通讯录信息如下：\n名字：张三\n电话号码：13800138000",
				drawn(make(maker, R.id.addressLayout, R.id.name, "张三", R.id.tel, "13800138000")));
		assertEquals("您的名片信息如下：\n姓名：李四\n职业：品酒师\n电话号码：13900001111\n邮箱：li@example.com\n传真：010-1234"
				+ "\n公司名称：好酒公司\n公司地址：北京东路1号\n备注：无",
				drawn(make(maker, R.id.cardLayout, R.id.name, "李四", R.id.occupation, "品酒师", R.id.phone, "13900001111",
						R.id.email, "li@example.com", R.id.faxes, "010-1234", R.id.companyName, "好酒公司",
						R.id.companyAddress, "北京东路1号", R.id.remark, "无")));
		assertEquals("您的WIFI信息如下：\nWIFI名称：home\nWIFI密码：pa55word\n加密方式：WPA/WPA2",
				drawn(make(maker, R.id.wifiLayout, R.id.wifiName, "home", R.id.wifiPass, "pa55word")));
		assertEquals("您的电话信息如下：\n电话号码：02088886666", drawn(make(maker, R.id.telLayout, R.id.tel, "02088886666")));
		assertEquals("您的短信信息如下：\n收件人:10086\n内容:查话费",
				drawn(make(maker, R.id.messageLayout, R.id.phonenumber, "10086", R.id.text, "查话费")));
		assertEquals("您的Email信息如下：\n收件人:wang@example.com\n邮件主题：聚会\n邮件内容：周六晚上",
				drawn(make(maker, R.id.emailLayout, R.id.email, "wang@example.com", R.id.theme, "聚会", R.id.text, "周六晚上")));
	}

	@Test
	public void changeBackgroundAndSave() throws Exception {
		MakeBarCodeMainActivity maker = Robolectric.buildActivity(MakeBarCodeMainActivity.class).setup().get();
		Activity draw = make(maker, R.id.txtLayout, R.id.text, "存图");
		// Opens the background menu; code_03 then picks the third background.
		draw.findViewById(R.id.paintCode).performClick();
		assertEquals(View.VISIBLE, draw.findViewById(R.id.hsv_menu).getVisibility());
		draw.findViewById(R.id.code_03).performClick();
		// The background picture's corner pixel. It is compared below with a pixel near the saved
		// image's corner, where the background shows through.
		int bg = ((BitmapDrawable) draw.getResources().getDrawable(R.drawable.code_bg_03)).getBitmap().getPixel(0, 0);

		draw.findViewById(R.id.saveCode).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// Saved pictures go into a folder on external storage, and exactly one file must be there.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "obnemex").listFiles();
		assertEquals(1, saved.length);
		// The file name is picture_ followed by 14 digits and .jpg.
		assertTrue(saved[0].getName().matches("picture_\\d{14}\\.jpg"));
		byte[] png = Files.readAllBytes(saved[0].toPath());
		Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
		assertEquals(bg, image.getPixel(2, 2));
		// The saved picture must still decode to the same text with the background behind it.
		assertEquals("您的文本信息如下：\n内容：存图", decode(image));
	}

	@Test
	public void myCodeHoldsTheAddFriendAddress() throws Exception {
		StandIn.signIn("qrowner");
		GrzxActivity.alias = "qrowner";
		GrzxActivity.username = "qrowner";
		GrzxActivity.headimg = "";
		// Extras passed to the card screen alongside the static GrzxActivity fields set above.
		Intent in = new Intent().putExtra("address", "上海").putExtra("sex", "1");
		MyCodeActivity my = Robolectric.buildActivity(MyCodeActivity.class, in).setup().get();
		String url = decode(((BitmapDrawable) ((ImageView) my.findViewById(R.id.CodeImage)).getDrawable()).getBitmap());
		String id = MainActivity.userid;
		String letters = MyCodeActivity.randomInt2String(id);
		// The id is padded out to six characters. For an id of length 2, count is 4, so the link
		// must hold 4 letters from a to j, then randomInt2String of the id, then
		// targetUserIdAddCount=4.
		int count = 6 - id.length();
		assertTrue(url, url.matches("http://m\\.scanapp\\.example/jzj/scanAddFriend\\?targetUserId=[a-j]{" + count + "}"
				+ letters + "&targetUserIdAddCount=" + count));
	}
}
