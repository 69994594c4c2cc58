/*
 * Builds a text summary from intent extras chosen by the "sort1" character, encodes it into a QR
 * bitmap with EncodingHandler using size 350, and shows it in qrImage. One button saves what
 * qrImage currently draws, the code plus its chosen background, as an image file. Another shows
 * the strip of backgrounds that changeBg applies, and the back icon closes the screen. The
 * SurfaceHolder callbacks only log, and onDestroy recycles the QR bitmap.
 */
package com.talrero.jcctool;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.talrero.sao.zxing.decoding.EncodingHandler;
import com.obnemex.saoma.R;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DrawQRCode extends Activity implements Callback {

	private String TAG = "HIPPO";
	/**
	 * Stays null when sort1 matches no case.
	 */
	String resultStr;
	ImageView qrImage;
	Bitmap qrCodeBitmap;
	HorizontalScrollView horiScroll;

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.qrcode_drawqrcode);
		qrImage = (ImageView) findViewById(R.id.qrImage);// 二维码图片
		horiScroll = (HorizontalScrollView) findViewById(R.id.hsv_menu);
		qrImage.setDrawingCacheEnabled(true);

		/** 生成二维码的主要内容 */
		Bundle bundle = this.getIntent().getExtras();
		// getChar returns 0 when the key is absent, which falls through to default and leaves
		// resultStr null.
		char sort1 = bundle.getChar("sort1");
		switch (sort1) {
		case 'A':
			String sort = bundle.getString("sort");
			String name = bundle.getString("name");
			String tel = bundle.getString("tel");
			// With sort "X", name "N" and tel "1" this gives "您的X信息如下：\n名字：N\n电话号码：1"; a missing
			// extra is concatenated as the text "null".
			resultStr = "您的" + sort + "信息如下：" + "\n名字：" + name + "\n电话号码：" + tel;
			break;
		case 'C':
			String sort0 = bundle.getString("sort");
			String name0 = bundle.getString("name");
			String occupation = bundle.getString("occupation");
			String phone = bundle.getString("phone");
			String email = bundle.getString("email");
			String faxes = bundle.getString("faxes");
			String companyName = bundle.getString("companyName");
			String companyAddress = bundle.getString("companyAddress");
			String remark = bundle.getString("remark");
			resultStr = "您的" + sort0 + "信息如下：" + "\n姓名：" + name0 + "\n职业："
					+ occupation + "\n电话号码：" + phone + "\n邮箱：" + email + "\n传真："
					+ faxes + "\n公司名称：" + companyName + "\n公司地址：" + companyAddress
					+ "\n备注：" + remark;
			break;
		case 'E':
			String sort2 = bundle.getString("sort");
			String email2 = bundle.getString("email");
			String theme2 = bundle.getString("theme");
			String text2 = bundle.getString("text");
			resultStr = "您的" + sort2 + "信息如下：" + "\n收件人:" + email2 + "\n邮件主题："
					+ theme2 + "\n邮件内容：" + text2;
			break;
		case 'I':
			String sort3 = bundle.getString("sort");
			String url3 = bundle.getString("url");
			resultStr = "您的" + sort3 + "信息如下：" + "\n网址" + url3;
			break;
		case 'M':
			String sort4 = bundle.getString("sort");
			String phonenumber4 = bundle.getString("phonenumber");
			String text4 = bundle.getString("text");
			resultStr = "您的" + sort4 + "信息如下：" + "\n收件人:" + phonenumber4
					+ "\n内容:" + text4;
			break;
		case 'P':
			String sort5 = bundle.getString("sort");
			String tel5 = bundle.getString("tel");
			resultStr = "您的" + sort5 + "信息如下：" + "\n电话号码：" + tel5;
			break;
		case 'T':
			String sort6 = bundle.getString("sort");
			String text6 = bundle.getString("text");
			resultStr = "您的" + sort6 + "信息如下：" + "\n内容：" + text6;
			break;
		case 'W':
			String sort7 = bundle.getString("sort");
			String wifiName = bundle.getString("wifiName");
			String wifiPass = bundle.getString("wifiPass");
			String jiami = bundle.getString("jiami");
			resultStr = "您的" + sort7 + "信息如下：" + "\nWIFI名称：" + wifiName
					+ "\nWIFI密码：" + wifiPass + "\n加密方式：" + jiami;
			break;
		default:
			break;
		}

		try {
			// If encoding throws, the exception is only printed, qrImage stays blank and
			// qrCodeBitmap remains null.
			qrCodeBitmap = EncodingHandler.createQRCode(resultStr, 350);
			qrImage.setImageBitmap(qrCodeBitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}

		Button savedraw = (Button) findViewById(R.id.saveCode);
		Button paintCode = (Button) findViewById(R.id.paintCode);
		savedraw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				saveImgaes();
			}
		});
		paintCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only reveals the background strip; nothing in this class hides it again.
				horiScroll.setVisibility(View.VISIBLE);
			}
		});
		ImageView backIcon = (ImageView) findViewById(R.id.imageView1);
		backIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	/**
	 * Writes the view's current drawing into external /obnemex/ as picture_ followed by the time
	 * as yyyyMMddHHmmss and ".jpg", compressed as PNG at quality 100. A Toast reports success or
	 * failure.
	 */
	public void saveImgaes() {

		String SavePath = Environment.getExternalStorageDirectory()
				+ "/obnemex/";
		File f = new File(SavePath);
		if (!f.exists()) {
			f.mkdirs();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = new Date(System.currentTimeMillis());
		String dateText = format.format(date);
		String fileName = "picture_" + dateText + ".jpg";
		File file = new File(f, fileName);
		// the cache is turned off after each save, so turn it back on for this one
		qrImage.setDrawingCacheEnabled(true);
		// The drawing cache includes the background set by changeBg, so the saved image shows code
		// and background together; it is read before the cache is switched off on the next line.
		Bitmap tempBmp = Bitmap.createBitmap(qrImage.getDrawingCache());
		qrImage.setDrawingCacheEnabled(false);
		try {
			FileOutputStream outputStream = new FileOutputStream(file);
			tempBmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			outputStream.close();
			Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
			// Asks the media scanner to scan the external storage root so the new file appears in
			// galleries.
			this.sendBroadcast(new Intent(
					"android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri
							.parse("file://" + Environment.getExternalStorageDirectory())));
			// The temporary bitmap is recycled only on the success path.
			tempBmp.recycle();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The three SurfaceHolder callbacks only write to the log.
	 */
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int w, int h) {
		Log.i(TAG, "Surface Changed");
	}

	public void surfaceCreated(SurfaceHolder surfaceholder) {
		Log.i(TAG, "Surface Changed");
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		Log.i(TAG, "Surface Destroyed");
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// The null and isRecycled checks stop a second recycle when encoding failed or the bitmap
		// was already freed.
		if (qrCodeBitmap != null && !qrCodeBitmap.isRecycled()) {
			qrCodeBitmap.recycle();
			qrCodeBitmap = null;
		}
		System.gc();
	}

	/** 点击图片换背景 */
	public void changeBg(View view) {
		// Each code_0N view sets background code_bg_0N on qrImage, for code_01 to code_08; any
		// other id leaves the background unchanged.
		switch (view.getId()) {
		case R.id.code_01:
			qrImage.setBackgroundResource(R.drawable.code_bg_01);
			break;
		case R.id.code_02:
			qrImage.setBackgroundResource(R.drawable.code_bg_02);
			break;
		case R.id.code_03:
			qrImage.setBackgroundResource(R.drawable.code_bg_03);
			break;
		case R.id.code_04:
			qrImage.setBackgroundResource(R.drawable.code_bg_04);
			break;
		case R.id.code_05:
			qrImage.setBackgroundResource(R.drawable.code_bg_05);
			break;
		case R.id.code_06:
			qrImage.setBackgroundResource(R.drawable.code_bg_06);
			break;
		case R.id.code_07:
			qrImage.setBackgroundResource(R.drawable.code_bg_07);
			break;
		case R.id.code_08:
			qrImage.setBackgroundResource(R.drawable.code_bg_08);
			break;

		default:
			break;
		}

	}
}
