/*
 * Shows the scanned text from the "result" extra as a QR code image, with an underlined copy of
 * the text that opens it in a web view. The user can save the image or change its background.
 * onCreate draws the code and starts a worker thread that asks the server whether the scan earned
 * points. That thread stores the reply's "data" in a field and posts a message to resultHandler,
 * which runs on the main thread and opens the points screen. saveImgaes and changeBg both act on
 * the same ImageView, so a saved picture includes whichever background is set at that moment.
 */
package com.talrero.sao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.talrero.activity.MainActivity;
import com.talrero.activity.WebViewActivity;
import com.talrero.sao.zxing.decoding.EncodingHandler;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

/**
 * Activity作用:二维码原码图以及支持换背景
 */
public class DbarCodeActivity extends Activity {

	/**
	 * The scanned text from the intent: it is encoded into the QR code, shown as the underlined
	 * text, and sent as the url by IntentUrl.
	 */
	String result;
	private ImageView image;
	Button fuzhuCode;
	Button paintCode;
	HorizontalScrollView horiScroll;
	/**
	 * The QR bitmap made in onCreate; it stays null if encoding fails and is recycled in
	 * onDestroy.
	 */
	Bitmap bitmap;
	/**
	 * Written by the worker thread from the reply's "data" field and read by resultHandler only
	 * after the thread's message arrives, so it holds the point count as text.
	 */
	String data;
	private TextView webside;

	// 背景变量
	int[] images = new int[] { R.drawable.code_bg_01, R.drawable.code_bg_02,
			R.drawable.code_bg_03, R.drawable.code_bg_04 };

	// 返回
	public void back(View paramView) {
		finish();
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dbarcode);
		webside = (TextView) findViewById(R.id.webSide);
		image = (ImageView) findViewById(R.id.dbarCodeImage);

		// 获得控件的缓存
		image.setDrawingCacheEnabled(true);
		fuzhuCode = (Button) findViewById(R.id.fuzhuCode);
		paintCode = (Button) findViewById(R.id.paintCode);
		horiScroll = (HorizontalScrollView) findViewById(R.id.hsv_menu);

		// Intent获得意图里的值，并且生成二维码
		result = getIntent().getStringExtra("result");
		try {
			// Asks EncodingHandler for a 450 pixel code; on WriterException the image stays empty
			// and bitmap stays null, but the rest of the screen still sets up.
			bitmap = EncodingHandler.createQRCode(result, 450);
			image.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}

		// 设置串连
		webside.setText(result);
		// Adds the underline flag to the text's paint so it reads as a link; tapping it goes to
		// IntentUrl.
		webside.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		// 保存图片
		fuzhuCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveImgaes();
			}
		});

		// 换背景,显示横向layout
		paintCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only makes the strip of background buttons visible; the buttons themselves call
				// changeBg.
				horiScroll.setVisibility(View.VISIBLE);
			}
		});

		// The request is network I/O, so it runs off the main thread; views can't be touched from
		// here, so its only way back to the UI is a message to resultHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Map<String, String> params = new HashMap<String, String>();
				params.put("userId", MainActivity.userid);
				try {
					String result = CommantUtil.uploadSubmit(
							RequestPath.saoErCodePath, params,
							new ArrayList<>());

					Log.i("TTT", "result:" + result);

					// 解析数据
					JSONTokener commentsParser = new JSONTokener(result);
					JSONObject commentsObject = (JSONObject) commentsParser
							.nextValue();
					String success = commentsObject.getString("success");
					// Stored before the success check, so data is set even when success is not
					// "true", but no message is sent in that case.
					data = commentsObject.getString("data");

					if ("true".equals(success)) {
						// 返回数据
						Message msg = new Message();
						msg.arg1 = 1;
						resultHandler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Created while the activity is constructed on the main thread, so it handles messages on that
	 * thread and may start activities; an arg1 of 1 marks a successful reply.
	 */
	private Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				if (!"".equals(NullFomat.nullSafeString2(data))) {
					// For example, data "5" becomes 5 and opens SaoJiFenActivity with
					// presentPoints "5", while "0" opens nothing.
					int d = Integer.parseInt(data);
					if (d > 0) {
						Intent intent = new Intent(DbarCodeActivity.this,
								SaoJiFenActivity.class);
						intent.putExtra("presentPoints", data);
						startActivity(intent);
					}
				}
			}
		};
	};

	// 跳转到网页地址
	public void IntentUrl(View view) {
		// Called from the layout by the underlined text, and passes the raw scanned text as the
		// url.
		Intent intent = new Intent(DbarCodeActivity.this, WebViewActivity.class);
		intent.putExtra("title", "查看结果");
		intent.putExtra("url", result);
		startActivity(intent);
	}

	// 保存到相册
	public void saveImgaes() {
		// Images go into an obnemex folder at the external storage root, created together with any
		// missing parents on the first save.
		String SavePath = Environment.getExternalStorageDirectory()
				+ "/obnemex/";
		File f = new File(SavePath);
		if (!f.exists()) {
			f.mkdirs();
		}

		// 时间格式，用来取时间作为文件名
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date();
		// The timestamp has one-second resolution, so two saves in the same second share a name
		// and the second write replaces the first file.
		String str = dateFormat.format(date);
		// 设置图片名称
		String fileName = "picture_" + str + ".jpg";

		f = new File(f, fileName);
		// the cache is turned off after each save, so turn it back on for this one; the copy has to
		// be made before the cache is disabled, because disabling it discards the cached bitmap.
		image.setDrawingCacheEnabled(true);
		Bitmap mBitmap = Bitmap.createBitmap(image.getDrawingCache());
		// 关闭控件的缓存
		image.setDrawingCacheEnabled(false);
		try {
			FileOutputStream fOut;
			fOut = new FileOutputStream(f);
			// Writes PNG data even though the name ends in .jpg; PNG is lossless, so the quality
			// value of 100 is ignored.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.close();
			Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
			// Asks the media scanner to pick up new files so they appear in the gallery; the URI
			// names the storage root rather than the saved file.
			sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.parse("file://" + Environment.getExternalStorageDirectory())));
			// Only the copy is recycled; the ImageView still shows bitmap.
			mBitmap.recycle();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}

	// 换背景色，点击切换
	public void changeBg(View v) {
		// Called from the layout by the background buttons; each id maps to one drawable drawn
		// behind the QR code, and any other id does nothing.
		switch (v.getId()) {
		case R.id.code_01:
			image.setBackgroundResource(R.drawable.code_bg_01);
			break;
		case R.id.code_02:
			image.setBackgroundResource(R.drawable.code_bg_02);
			break;
		case R.id.code_03:
			image.setBackgroundResource(R.drawable.code_bg_03);
			break;
		case R.id.code_04:
			image.setBackgroundResource(R.drawable.code_bg_04);
			break;
		case R.id.code_05:
			image.setBackgroundResource(R.drawable.code_bg_05);
			break;
		case R.id.code_06:
			image.setBackgroundResource(R.drawable.code_bg_06);
			break;
		case R.id.code_07:
			image.setBackgroundResource(R.drawable.code_bg_07);
			break;
		case R.id.code_08:
			image.setBackgroundResource(R.drawable.code_bg_08);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// 回收图片
		// There is none when the text could not be drawn as a QR code.
		if (bitmap != null) {
			bitmap.recycle();
		}

	}

}
