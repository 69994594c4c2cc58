package com.talrero.sao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.obnemex.saoma.R;
import com.talrero.StandIn;
import com.talrero.grzx.MyCodeActivity;
import com.talrero.grzx.SimpleMessageActivity;
import com.talrero.sao.zxing.read.BitmapLuminanceSource;
import com.talrero.utils.RequestPath;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import stubserver.AppServer;
import stubserver.Store;

/** Scanning through the scanner, the typed barcode and the gallery picture, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanTest {

	static final AppServer S = StandIn.SERVER;

	@Before
	public void setUp() {
		// the beep: Robolectric's MediaPlayer plays only a registered data source
		DataSource.setFileDescriptorTransform((fd, offset) -> "beep");
		// Every file descriptor given to MediaPlayer is mapped to one key, and that key is
		// registered here, so preparing the beep succeeds.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("beep"), new ShadowMediaPlayer.MediaInfo());
		// Mounted storage lets the screens save pictures to the external directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The scanner with its surface up: the camera (Robolectric's shadow) opens and decoding starts. */
	static MipcaActivityCapture scanner(String kind) {
		// kind picks the flow: in these tests 1 leads to the price screens and 2 to the
		// authenticity screens.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), MipcaActivityCapture.class).putExtra("kind", kind)
				.putExtra("prince", "北京").putExtra("city", "北京");
		MipcaActivityCapture a = Robolectric.buildActivity(MipcaActivityCapture.class, i).setup().get();
		// Robolectric does not create the preview surface, so the callback is called by hand; once
		// it has run, the decode handler must exist.
		a.surfaceCreated(((SurfaceView) a.findViewById(R.id.preview_view)).getHolder());
		assertNotNull(a.getHandler());
		return a;
	}

	/** What the decode thread sends when a frame holds a code. */
	static void decoded(MipcaActivityCapture a, String text, BarcodeFormat format) {
		// Sends decode_succeeded with a zxing Result to the scanner's handler, as its decode
		// thread would, and the handler runs it on the main looper.
		Message.obtain(a.getHandler(), R.id.decode_succeeded, new Result(text, null, null, format)).sendToTarget();
	}

	/** Waits for the screen to start the next one, checks which, and builds it. */
	static <T extends Activity> T next(Activity from, Class<T> c) throws InterruptedException {
		// Peeks first so the intent stays queued until the wait sees it, then takes it.
		StandIn.until(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	static String text(CaptureResultBase a, int id) {
		// Result screens put their fields in the head view, so lookups go through head rather than
		// the activity.
		return ((TextView) a.head.findViewById(id)).getText().toString();
	}

	static <T extends Activity> T typed(String kind, String code, Class<T> result) throws InterruptedException {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), InputBarCodeActivity.class).putExtra("kind", kind)
				.putExtra("prince", "北京").putExtra("city", "北京");
		InputBarCodeActivity in = Robolectric.buildActivity(InputBarCodeActivity.class, i).setup().get();
		((EditText) in.findViewById(R.id.editText1)).setText(code);
		// The button handler is called directly with a null view.
		in.submit(null);
		T a = next(in, result);
		// A successful lookup toasts 读取成功 and closes the typing screen.
		assertEquals("读取成功", ShadowToast.getTextOfLatestToast());
		assertTrue(in.isFinishing());
		return a;
	}

	@Test
	public void scanForPriceShowsProductWithPricesAndPoints() throws Exception {
		StandIn.signIn("scanPrice");
		MipcaActivityCapture scan = scanner("1");
		// Kind 1 titles the scanner 扫一扫查价格.
		assertEquals("扫一扫查价格", ((TextView) scan.findViewById(R.id.include1).findViewById(R.id.textView1)).getText().toString());
		decoded(scan, "6901234567892", BarcodeFormat.EAN_13);
		CaptureResultAllActivity r = next(scan, CaptureResultAllActivity.class);
		// The scanner finishes once it has handed off a result.
		assertTrue(scan.isFinishing());
		assertEquals("清香型白酒 500ml", text(r, R.id.productName));
		assertEquals("实体店最低价：￥118.00", text(r, R.id.storePrice));
		assertEquals("网店最低价：￥109.00", text(r, R.id.shopPrice));
		assertEquals("评论（1）", text(r, R.id.commentCount));
		// The result screen goes on to the points screen, which shows the 5 points this scan
		// earned.
		SaoJiFenActivity points = next(r, SaoJiFenActivity.class);
		assertEquals("+5 积分", ((TextView) points.findViewById(R.id.jifenTV)).getText().toString());
	}

	@Test
	public void typedBarcodeWithoutPriceOrProduct() throws Exception {
		StandIn.guest();
		// A known product with a store price but no web price opens the no-price screen, with
		// three entries in tuiLayout.
		CaptureResultNoPriceActivity r = typed("1", "6923456789012", CaptureResultNoPriceActivity.class);
		assertEquals("网店价格：暂无", text(r, R.id.shopPrice));
		assertEquals("实体店最低价：￥85.00", text(r, R.id.storePrice));
		assertEquals(3, ((android.view.ViewGroup) r.head.findViewById(R.id.tuiLayout)).getChildCount());
		// An unknown barcode opens the report form with the barcode already filled in.
		CaptureResultNoProductActivity none = typed("1", "6999999999997", CaptureResultNoProductActivity.class);
		assertEquals("6999999999997", ((EditText) none.findViewById(R.id.barCodeET)).getText().toString());
	}

	@Test
	public void authenticityByScanAndByTyping() throws Exception {
		StandIn.signIn("scanTrue");
		MipcaActivityCapture scan = scanner("2");
		decoded(scan, "6901234567892", BarcodeFormat.EAN_13);
		CaptureResultTrueAllActivity all = next(scan, CaptureResultTrueAllActivity.class);
		// Two authenticity methods are expected for this product, so two children show.
		assertEquals(2, ((android.view.ViewGroup) all.head.findViewById(R.id.methodLayout)).getChildCount());
		assertEquals("防伪电话：400-000-0001", text(all, R.id.antiFakePhone));
		next(all, SaoJiFenActivity.class);
		// A product with no method still shows its name, plus three entries in tuiLayout.
		CaptureResultTrueNoMethodActivity none = typed("2", "6934567890122", CaptureResultTrueNoMethodActivity.class);
		assertEquals("干红葡萄酒 750ml", text(none, R.id.productName));
		assertEquals(3, ((android.view.ViewGroup) none.head.findViewById(R.id.tuiLayout)).getChildCount());
		// An unknown code under kind 2 opens the authenticity report form.
		typed("2", "6900000000007", CaptureResultNoTrueActivity.class);
	}

	@Test
	public void falseReportCountsOncePerUser() throws Exception {
		Map<String, Object> u = StandIn.signIn("scanFalse");
		CaptureResultTrueAllActivity r = typed("2", "6901234567892", CaptureResultTrueAllActivity.class);
		// The label before voting; after a successful vote it must read differently.
		String before = text(r, R.id.falseUseful);
		r.head.findViewById(R.id.falseUseful).performClick();
		StandIn.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(before.equals(text(r, R.id.falseUseful)));
		// The other button is refused because this user has already voted, and only one vote row
		// exists for the user.
		r.head.findViewById(R.id.falseUnUseful).performClick();
		StandIn.until(() -> "您已经评价过了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, S.store.where("falseVotes", "userId", String.valueOf(u.get("id"))).size());
	}

	@Test
	public void reportedProductIsFoundByTheNextScan() throws Exception {
		StandIn.signIn("scanReport");
		CaptureResultNoProductActivity r = typed("1", "6911111111117", CaptureResultNoProductActivity.class);
		((EditText) r.findViewById(R.id.productNameET)).setText("酱香型白酒 500ml");
		((EditText) r.findViewById(R.id.storeET)).setText("299");
		((EditText) r.findViewById(R.id.webET)).setText("279");
		// Submitting the report finishes the form once the upload succeeds.
		r.submitMessage(null);
		StandIn.until(r::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		CaptureResultAllActivity found = typed("1", "6911111111117", CaptureResultAllActivity.class);
		assertEquals("酱香型白酒 500ml", text(found, R.id.productName));
		// The web price shows exactly as typed, without decimals.
		assertEquals("网店最低价：￥279", text(found, R.id.shopPrice));

		// the authenticity side: the way to spot fakes comes with it
		CaptureResultNoTrueActivity t = typed("2", "6922222222227", CaptureResultNoTrueActivity.class);
		((EditText) t.findViewById(R.id.productNameET)).setText("老窖 500ml");
		((EditText) t.findViewById(R.id.methodET)).setText("看瓶底编号");
		t.submitMessage(null);
		StandIn.until(t::isFinishing);
		CaptureResultTrueAllActivity m = typed("2", "6922222222227", CaptureResultTrueAllActivity.class);
		// The typed way to spot fakes becomes the product's one method.
		assertEquals(1, ((android.view.ViewGroup) m.head.findViewById(R.id.methodLayout)).getChildCount());
	}

	@Test
	public void emptyBarcodeAndRequiredFieldsShowTheirMessages() throws Exception {
		StandIn.guest();
		// An empty code still reaches the report form, so its required-field checks can be walked
		// one by one.
		CaptureResultNoProductActivity r = typed("1", "", CaptureResultNoProductActivity.class);
		String[] fill = { "", "6933333333337", "无名酒" };
		int[] ids = { 0, R.id.barCodeET, R.id.productNameET };
		String[] msgs = { "条形码不能为空", "商品名称不能为空", "请填写门店价格/网上价格" };
		// fill[0] and ids[0] are placeholders. Round 0 submits the empty form, round 1 adds the
		// barcode and round 2 the product name, and each round's alert names the next missing
		// field.
		for (int k = 0; k < msgs.length; k++) {
			if (k > 0) {
				((EditText) r.findViewById(ids[k])).setText(fill[k]);
			}
			r.submitMessage(null);
			assertEquals(msgs[k], shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		}
		CaptureResultNoTrueActivity t = typed("2", "6933333333337", CaptureResultNoTrueActivity.class);
		t.submitMessage(null);
		assertEquals("商品名称不能为空", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// None of the refused submits stored the product.
		assertTrue(S.store.find("products", "barCode", "6933333333337") == null);
	}

	@Test
	public void qrCodeNotOursIsShown() throws Exception {
		StandIn.signIn("scanQr");
		MipcaActivityCapture scan = scanner("1");
		// A QR code that is not an add-friend link opens DbarCodeActivity with its text and a
		// redrawn image.
		decoded(scan, "http://example.com/wine?id=7", BarcodeFormat.QR_CODE);
		DbarCodeActivity d = next(scan, DbarCodeActivity.class);
		assertEquals("http://example.com/wine?id=7", ((TextView) d.findViewById(R.id.webSide)).getText().toString());
		assertNotNull(((ImageView) d.findViewById(R.id.dbarCodeImage)).getDrawable());
		// A QR scan earns +2 points, against +5 for the price scan above.
		assertEquals("+2 积分", ((TextView) next(d, SaoJiFenActivity.class).findViewById(R.id.jifenTV)).getText().toString());
		d.findViewById(R.id.webSide).performClick();
		// Tapping the text starts a screen that carries the link as its url extra.
		assertEquals("http://example.com/wine?id=7", shadowOf(d).getNextStartedActivity().getStringExtra("url"));
	}

	/** 保存 twice on the scanned-QR screen: each save writes the picture. */
	@Test
	public void savingTheQrTwice() throws Exception {
		StandIn.guest();
		DbarCodeActivity d = Robolectric.buildActivity(DbarCodeActivity.class,
				new Intent().putExtra("result", "周五晚上七点，老地方")).setup().get();
		// The folder the save writes into.
		File dir = new File(Environment.getExternalStorageDirectory(), "obnemex");
		d.findViewById(R.id.fuzhuCode).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// Emptying the folder means the second save has to write a file again, not lean on the
		// first one.
		for (File f : dir.listFiles()) {
			f.delete();
		}
		d.findViewById(R.id.fuzhuCode).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, dir.list().length);
	}

	@Test
	public void friendsQrOpensTheirCard() throws Exception {
		String friend = String.valueOf(StandIn.signIn("scanFriendB").get("id"));
		// The card is built while B is signed in, so its QR names B; A signs in only afterwards to
		// scan it.
		MyCodeActivity card = Robolectric.buildActivity(MyCodeActivity.class).setup().get();
		Bitmap qr = ((BitmapDrawable) ((ImageView) card.findViewById(R.id.CodeImage)).getDrawable()).getBitmap();
		// Decodes the card through BitmapLuminanceSource and keeps the format, so the replayed
		// scan matches a real one.
		Result code = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(qr))));
		String me = String.valueOf(StandIn.signIn("scanFriendA").get("id"));
		MipcaActivityCapture scan = scanner("1");
		decoded(scan, code.getText(), code.getBarcodeFormat());
		SimpleMessageActivity chat = next(scan, SimpleMessageActivity.class);
		assertEquals(friend, chat.getIntent().getStringExtra("targetUserId"));
		assertEquals(me, chat.getIntent().getStringExtra("userId"));
		// The scan also recorded B among A's friends.
		assertTrue(S.store.where("friends", "userId", me).stream().anyMatch(f -> Store.same(f.get("friendId"), friend)));
	}

	/** 拍照 from the screen's photo popup: the camera writes the file it was given (unless cancelled), then answers. */
	static void camera(Activity a, int resultCode) throws Exception {
		// The photo popup is the application's latest popup window, and its take-photo button
		// starts the camera.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(a).getNextStartedActivity();
		if (resultCode == Activity.RESULT_OK) {
			// Acts as the camera by writing a 64×64 JPEG to the file named in EXTRA_OUTPUT; a
			// cancelled camera writes nothing.
			try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
				Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		// Delivers the camera's answer with no data intent, so the screen must rely on the file it
		// handed out.
		shadowOf(a).receiveResult(camera, resultCode, null);
	}

	/** 添加店铺 with a photo: the stored shop has its image. */
	@Test
	public void addedShopKeepsItsPhoto() throws Exception {
		StandIn.signIn("shopPhoto");
		// The webShop kind opens the form for an online shop.
		AddShopActivity add = Robolectric.buildActivity(AddShopActivity.class, new Intent().putExtra("kind", "webShop")).setup().get();
		add.chooseImage(null);
		camera(add, Activity.RESULT_OK);
		// The photo is uploaded as soon as it arrives, before the form itself is sent.
		StandIn.until(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) add.findViewById(R.id.shopName)).setText("有图网店");
		add.submitMessage(null);
		StandIn.until(add::isFinishing);
		// The stored shop's image address must point at an uploaded file, whose path holds
		// /files/.
		assertTrue(String.valueOf(S.store.find("shops", "shopName", "有图网店").get("imageAddress")).contains("/files/"));
	}

	/** 闪光灯: each scanner's first tap turns the torch on, whatever the last scanner left. */
	@Test
	public void torchStartsOffInEachScanner() throws Exception {
		StandIn.guest();
		// Two scanners in a row: the second must not inherit the torch state the first left
		// behind.
		for (int k = 0; k < 2; k++) {
			View light = scanner("1").findViewById(R.id.include2).findViewById(R.id.lightLayout);
			light.performClick();
			assertEquals("闪光灯开", ((TextView) light.findViewById(R.id.textView2)).getText().toString());
		}
	}

	/** 报料: after a cancelled camera the next photo is shown and sent with the form. */
	@Test
	public void reportPhotoAfterACancelledCamera() throws Exception {
		StandIn.signIn("scanReportPhoto");
		CaptureResultNoProductActivity r = typed("1", "6944444444447", CaptureResultNoProductActivity.class);
		// The first camera is cancelled; the second photo must still be shown, uploaded and sent
		// with the form.
		r.uploadImage(null);
		camera(r, Activity.RESULT_CANCELED);
		r.uploadImage(null);
		camera(r, Activity.RESULT_OK);
		StandIn.until(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) r.findViewById(R.id.productNameET)).setText("有图白酒 500ml");
		((EditText) r.findViewById(R.id.storeET)).setText("99");
		((EditText) r.findViewById(R.id.webET)).setText("89");
		r.submitMessage(null);
		StandIn.until(r::isFinishing);
		assertTrue(String.valueOf(S.store.find("products", "barCode", "6944444444447").get("productImage")).contains("/files/"));
	}

	/** The gallery's media provider: one picture, its file in the _data column. */
	public static class Gallery extends ContentProvider {
		/**
		 * Static, so pick can set the file before the provider is queried; every instance shares
		 * it.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One row in the single _data column, whatever the query asks for.
			MatrixCursor c = new MatrixCursor(new String[] { "_data" });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// Writes are ignored: insert returns no Uri, and delete and update report no rows
			// changed.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A code drawn by zxing, saved as a PNG file. */
	static String image(String text, BarcodeFormat format, int w, int h) throws Exception {
		// zxing returns a bit matrix at least w by h; each set module becomes a black pixel and
		// the rest white.
		BitMatrix m = new MultiFormatWriter().encode(text, format, w, h);
		Bitmap b = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				b.setPixel(x, y, m.get(x, y) ? 0xff000000 : 0xffffffff);
			}
		}
		// Written as lossless PNG to a temp file, so the modules decode exactly.
		File f = File.createTempFile("code", ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f.getPath();
	}

	/** Picks the picture in the scanner's gallery path and returns what it opened. */
	static Intent pick(String kind, String path) throws InterruptedException {
		// Set before the scanner exists, so the provider's answer is ready when the pick is
		// answered.
		Gallery.path = path;
		MipcaActivityCapture scan = scanner(kind);
		scan.findViewById(R.id.imageBarCode).performClick();
		Intent get = shadowOf(scan).getNextStartedActivity();
		// The picture button asks for content with ACTION_GET_CONTENT.
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		// Answers with a Uri under the authority Gallery is registered with, so the scanner's
		// query reaches that provider.
		shadowOf(scan).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media.scantest/images/1")));
		StandIn.until(() -> shadowOf(scan).peekNextStartedActivity() != null);
		return shadowOf(scan).getNextStartedActivity();
	}

	@Test
	public void pictureDecodeOfQrAndBarcode() throws Exception {
		StandIn.guest();
		// Registers Gallery under the authority that pick's Uri uses.
		Robolectric.buildContentProvider(Gallery.class).create("media.scantest");
		// A QR picture opens DbarCodeActivity with its text; an EAN-13 of a known product opens
		// the full result screen with its name.
		Intent qr = pick("1", image("http://example.com/gallery", BarcodeFormat.QR_CODE, 300, 300));
		assertEquals(DbarCodeActivity.class.getName(), qr.getComponent().getClassName());
		assertEquals("http://example.com/gallery", qr.getStringExtra("result"));
		Intent bar = pick("1", image("6945678901232", BarcodeFormat.EAN_13, 400, 160));
		assertEquals(CaptureResultAllActivity.class.getName(), bar.getComponent().getClassName());
		assertEquals("米香型白酒 500ml", bar.getStringExtra("productName"));
	}

	/** No server: each lookup's dialog closes with its message, the screen stays (scanner, typed code, add-friend QR). */
	@Test
	public void failedLookupsCloseTheDialog() throws Exception {
		StandIn.signIn("scanDown");
		String price = RequestPath.pricepath, truth = RequestPath.truepath, friend = RequestPath.saoAddFriPath;
		// All three lookup paths now lead nowhere. The finally block restores them.
		RequestPath.pricepath = RequestPath.truepath = RequestPath.saoAddFriPath = "http://127.0.0.1:1/x";
		try {
			// Both kinds are tried, first with a scan and then with a typed code.
			for (String kind : new String[] { "1", "2" }) {
				MipcaActivityCapture scan = scanner(kind);
				decoded(scan, "6901234567892", BarcodeFormat.EAN_13);
				// The scanner's dialog must close and show 扫描失败，请重试 rather than stay up.
				StandIn.until(() -> !scan.dialog.isShowing());
				assertFalse(scan.dialog.isShowing());
				assertEquals("扫描失败，请重试", ShadowToast.getTextOfLatestToast());
				Intent i = new Intent(RuntimeEnvironment.getApplication(), InputBarCodeActivity.class).putExtra("kind", kind)
						.putExtra("prince", "北京").putExtra("city", "北京");
				InputBarCodeActivity in = Robolectric.buildActivity(InputBarCodeActivity.class, i).setup().get();
				((EditText) in.findViewById(R.id.editText1)).setText("6901234567892");
				in.submit(null);
				StandIn.until(() -> !in.dialog.isShowing());
				assertFalse(in.dialog.isShowing());
				assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
				// The typing screen stays open after a failure, so the code can be sent again.
				assertFalse(in.isFinishing());
			}
			MipcaActivityCapture scan = scanner("1");
			// An add-friend link fails through saoAddFriPath in the same way.
			decoded(scan, "http://m.scanapp.example/jzj/scanAddFriend?targetUserId=aaaaab&targetUserIdAddCount=5", BarcodeFormat.QR_CODE);
			StandIn.until(() -> !scan.dialog.isShowing());
			assertFalse(scan.dialog.isShowing());
			assertEquals("扫描失败，请重试", ShadowToast.getTextOfLatestToast());
		} finally {
			RequestPath.pricepath = price;
			RequestPath.truepath = truth;
			RequestPath.saoAddFriPath = friend;
		}
	}

	/** 拍照 from the screen's photo popup; the screen is re-created (rotation, low memory) before the camera answers. */
	static void cameraAcrossRecreate(ActivityController<? extends Activity> c) throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_take_photo).performClick();
		Intent camera = shadowOf(c.get()).getNextStartedActivity();
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Re-creates the activity between starting the camera and its answer; from here the
		// controller's get returns the new instance.
		c.recreate();
		// Clears toasts so the wait after this call sees only this upload's toast.
		ShadowToast.reset();
		// The result goes to the new instance, which must still know the file it asked the camera
		// to fill.
		shadowOf(c.get()).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** The photo taken while the screen was re-created still arrives: add-shop, both report forms, comment. */
	@Test
	public void photoAfterTheScreenIsRecreated() throws Exception {
		StandIn.signIn("scanTurn");
		// One intent serves all four screens, and each reads the extras it needs.
		Intent in = new Intent().putExtra("kind", "webShop").putExtra("barCode", "6955555555557").putExtra("productId", "1");
		ActivityController<AddShopActivity> add = Robolectric.buildActivity(AddShopActivity.class, in).setup();
		add.get().chooseImage(null);
		cameraAcrossRecreate(add);
		StandIn.until(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
		ActivityController<CaptureResultNoProductActivity> r = Robolectric.buildActivity(CaptureResultNoProductActivity.class, in).setup();
		r.get().uploadImage(null);
		cameraAcrossRecreate(r);
		StandIn.until(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
		ActivityController<CaptureResultNoTrueActivity> t = Robolectric.buildActivity(CaptureResultNoTrueActivity.class, in).setup();
		t.get().uploadImage(null);
		cameraAcrossRecreate(t);
		StandIn.until(() -> "图片上传成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("图片上传成功", ShadowToast.getTextOfLatestToast());
		// For the comment screen the check is that its list holds the one photo after re-creation.
		ActivityController<SubmitCommentActivity> c = Robolectric.buildActivity(SubmitCommentActivity.class, in).setup();
		c.get().findViewById(R.id.updateImage01).performClick();
		cameraAcrossRecreate(c);
		assertEquals(1, c.get().list.size());
	}

	/** 报料 with the alcohol typed as "52%": both forms ask for a number and send nothing. */
	@Test
	public void alcoholThatIsNotANumberIsAskedAgain() throws Exception {
		StandIn.guest();
		Intent in = new Intent().putExtra("barCode", "6966666666667");
		CaptureResultNoProductActivity r = Robolectric.buildActivity(CaptureResultNoProductActivity.class, in).setup().get();
		CaptureResultNoTrueActivity t = Robolectric.buildActivity(CaptureResultNoTrueActivity.class, in).setup().get();
		// Both forms get the same name and an alcohol of 52%, which is not a number.
		for (Activity a : new Activity[] { r, t }) {
			((EditText) a.findViewById(R.id.productNameET)).setText("五十二度白酒");
			((EditText) a.findViewById(R.id.alcoholDegreeET)).setText("52%");
		}
		((EditText) r.findViewById(R.id.storeET)).setText("99");
		((EditText) r.findViewById(R.id.webET)).setText("89");
		r.submitMessage(null);
		assertEquals("酒精度请填写数字", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Reset so the next assertion sees the second form's dialog, not the first's.
		org.robolectric.shadows.ShadowAlertDialog.reset();
		t.submitMessage(null);
		assertEquals("酒精度请填写数字", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Waits a little for any request that might still go out, then checks that none stored the
		// product.
		StandIn.settle(300);
		assertTrue(S.store.find("products", "barCode", "6966666666667") == null);
	}

	/** A scanned QR whose text is too long to draw again (1000 characters, longer in UTF-8): shown, then closed. */
	@Test
	public void undrawableQrClosesCleanly() throws Exception {
		StandIn.guest();
		// 1000 characters of 酒 take 3000 bytes in UTF-8.
		String text = "酒".repeat(1000);
		ActivityController<DbarCodeActivity> c = Robolectric.buildActivity(DbarCodeActivity.class, new Intent().putExtra("result", text)).setup();
		assertEquals(text, ((TextView) c.get().findViewById(R.id.webSide)).getText().toString());
		// Taking the screen down to destroy must not throw.
		c.pause().stop().destroy();
		assertTrue(c.get().isDestroyed());
	}
}
