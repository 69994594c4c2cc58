/*
 * Collects a feedback form with a star rating, phone number, text and up to four pictures, and
 * posts it to the server on a background thread. Each of the four picture slots opens the same
 * popup for choosing a picture source. A camera shot or gallery image is saved to a file, its
 * Bitmap is appended to bitImages and its path to list, and onActivityResult redraws the slots
 * from bitImages. The submit button checks the fields, builds a JSON string in jsonParams and
 * starts uploadRunnable, which sends it with the paths in list. A successful reply reaches
 * uploadHandler on the main thread, which clears the picture state and closes the screen.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talrero.activity.MainActivity;
import com.talrero.circle.pic.Bimp;
import com.talrero.circle.pic.FileUtils;
import com.talrero.sao.SelectPicPopupWindow;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

public class YiJianActivity extends Activity {
	private ImageView updateImage01;
	private ImageView updateImage02;
	private ImageView updateImage03;
	private ImageView updateImage04;
	/**
	 * Path of the file the camera is asked to write into; set before the capture starts and read
	 * back when request code 2 returns.
	 */
	String mPhotoPath;
	/**
	 * A new popup is created on each slot tap, and itemsOnClick dismisses whichever one was
	 * created last.
	 */
	SelectPicPopupWindow menuWindow;
	/**
	 * Thumbnails in the order they were added; its size decides which slots onActivityResult
	 * fills.
	 */
	List<Bitmap> bitImages = new ArrayList<Bitmap>();
	/**
	 * Saved file paths, in the same order as bitImages, sent as the attachments of the upload.
	 */
	List<String> list = new ArrayList<String>();
	private EditText contentET, telET;
	/**
	 * jsonParams is written on the UI thread just before uploadRunnable is started, and the worker
	 * thread reads it.
	 */
	String userId, jsonParams;
	private Button btn_query;
	SharedPreferences sp = null;
	private RatingBar xing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_yijian);
		xing = (RatingBar) findViewById(R.id.ratingBar1);
		telET = (EditText) findViewById(R.id.telET);
		contentET = (EditText) findViewById(R.id.contentET);
		updateImage01 = (ImageView) findViewById(R.id.updateImage01);
		updateImage02 = (ImageView) findViewById(R.id.updateImage02);
		updateImage03 = (ImageView) findViewById(R.id.updateImage03);
		updateImage04 = (ImageView) findViewById(R.id.updateImage04);
		btn_query = (Button) findViewById(R.id.btn_query);
		sp = getSharedPreferences("random", Context.MODE_PRIVATE);
		// Fallback user id from the "random" preferences, or an empty string when the key has
		// never been written.
		userId = sp.getString("9random", "");

		updateImage01.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// All four slots open the same popup and do not record which slot was tapped, so
				// pictures always fill the slots in order.
				menuWindow = new SelectPicPopupWindow(YiJianActivity.this,
						itemsOnClick);
				menuWindow.showAtLocation(
						findViewById(R.id.noproduct),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}

		});
		updateImage02.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				menuWindow = new SelectPicPopupWindow(YiJianActivity.this,
						itemsOnClick);
				menuWindow.showAtLocation(
						findViewById(R.id.noproduct),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}

		});
		updateImage03.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				menuWindow = new SelectPicPopupWindow(YiJianActivity.this,
						itemsOnClick);
				menuWindow.showAtLocation(
						findViewById(R.id.noproduct),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}

		});
		updateImage04.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				menuWindow = new SelectPicPopupWindow(YiJianActivity.this,
						itemsOnClick);
				menuWindow.showAtLocation(
						findViewById(R.id.noproduct),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

			}

		});

		btn_query.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String tel = telET.getText().toString();
				String content = contentET.getText().toString();
				// The rating is truncated, so 3.5 stars is sent as "3".
				String score = String.valueOf((int) xing.getRating());

				// The phone number is checked before the content, so at most one dialog appears
				// per tap; text made only of spaces passes both checks.
				if ("".equals(tel)) {
					new AlertDialog.Builder(YiJianActivity.this)
							.setMessage("请输入电话号码，方便我们与您联系")
							.setPositiveButton("确定", null).show();
				} else if ("".equals(content)) {
					new AlertDialog.Builder(YiJianActivity.this)
							.setMessage("请输入您的意见").setPositiveButton("确定", null)
							.show();
				} else {
					Map<String, String> map = new HashMap<String, String>();
					// MainActivity.userid wins unless it is exactly the empty string, in which
					// case the stored fallback id is sent.
					if ("".equals(MainActivity.userid)) {
						map.put("userId", userId);
					} else {
						map.put("userId", MainActivity.userid);
					}

					map.put("score", score);
					map.put("telPhone", tel);
					map.put("content", content);
					// A rating of 4, phone "123" and content "ok" produce a JSON object with the
					// keys userId, score "4", telPhone "123" and content "ok"; HashMap does not
					// fix the key order.
					Gson gson = new Gson();
					jsonParams = gson.toJson(map);
					// The network call runs off the main thread, and every valid tap starts
					// another upload thread.
					Thread thread = new Thread(uploadRunnable);
					thread.start();
				}

			}
		});
	}

	/**
	 * Wraps jsonParams under the form key "value" and uploads it with the file paths in list. Only
	 * a reply whose "success" string equals "true" notifies the handler; any network or parse
	 * exception is only printed, and the user sees nothing.
	 */
	Runnable uploadRunnable = new Runnable() {

		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("value", jsonParams);
			try {
				String result = CommantUtil.uploadSubmit(
						RequestPath.yijianPath, map, list);
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser
						.nextValue();
				// The value is discarded, but net.sf.json getString throws when the key is absent,
				// so a reply without "data" ends in the catch and counts as no success.
				jsonObject.getString("data");
				String success = jsonObject.getString("success");
				if ("true".equals(success)) {
					Message msg = new Message();
					// arg1 == 1 is the only signal the handler acts on.
					msg.arg1 = 1;
					uploadHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * UI thread and can show a Toast and call finish.
	 */
	private Handler uploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				Toast.makeText(YiJianActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
				// On success it calls FileUtils.deleteDir and empties the static Bimp.drr list
				// before leaving the screen.
				FileUtils.deleteDir();
				Bimp.drr.clear();
				finish();
			}
		}
	};

	boolean image01 = true;
	boolean image02 = true;
	boolean image03 = true;
	boolean image04 = true;

	// 为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener() {

		// Dismisses the popup first, then launches the camera with request code 2 or the gallery
		// with request code 1; any other view id only closes the popup.
		public void onClick(View v) {
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The capture file goes under /obnemex/ on external storage and is named after the
				// current time in milliseconds.
				File dir = new File(Environment.getExternalStorageDirectory()
						+ "/obnemex/");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File f = new File(dir,
						String.valueOf(System.currentTimeMillis()) + ".jpg");
				mPhotoPath = f.getPath();
				Uri u = Uri.fromFile(f);
				openCameraIntent.putExtra("orientation", 0);
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				// Request code 2 routes the result to the camera branch of onActivityResult.
				startActivityForResult(openCameraIntent, 2);

				break;

			case R.id.btn_pick_photo:
				Intent intent2 = new Intent();
				intent2.setType("image/*");
				intent2.setAction(Intent.ACTION_GET_CONTENT);
				// Request code 1 routes the result to the gallery branch.
				startActivityForResult(intent2, 1);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled gallery pick falls through to the thumbnail refresh with
		// no new image.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// If external storage is not mounted, the method returns before the slot refresh.
			String state = Environment.getExternalStorageState();
			if (!state.equals(Environment.MEDIA_MOUNTED)) {
				Log.v("TestFile",
						"SD card is not avaiable/writeable right now.");
				return;
			}
			Random r = new Random();
			// Random file name in the range 0 to 99999, saved as FileUtils.SDPATH plus the number
			// plus ".jpeg".
			int result = r.nextInt(100000);
			Uri uri = data.getData();
			ContentResolver cr = this.getContentResolver();
			try {
				Bitmap bm = MediaStore.Images.Media.getBitmap(cr, uri);
				FileUtils.saveBitmap(bm, result + "");
				String headPath = FileUtils.SDPATH + result + ".jpeg";
				// The kept bitmap is read back from the saved file through Bimp.revitionImageSize,
				// not taken straight from the content resolver.
				bm = Bimp.revitionImageSize(headPath);
				bitImages.add(bm);
				list.add(FileUtils.SDPATH + result + ".jpeg");
			} catch (FileNotFoundException e) {
				Log.e("Exception", e.getMessage(), e);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("Lostinai", e.toString());
			}
		} else if (requestCode == 2) {

			String state = Environment.getExternalStorageState();
			if (!state.equals(Environment.MEDIA_MOUNTED)) {
				Log.v("TestFile",
						"SD card is not avaiable/writeable right now.");
				return;
			}
			Random r = new Random();
			int result = r.nextInt(100000);
			try {
				// Reads the capture from mPhotoPath and adds it to bitImages before saving a
				// second copy under a random name.
				Bitmap bm = Bimp.revitionImageSize(mPhotoPath);
				bitImages.add(bm);
				FileUtils.saveBitmap(bm, result + "");
				list.add(FileUtils.SDPATH + result + ".jpeg");
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		// Slots 1 to n are filled from bitImages and only slot n is made unclickable. For example,
		// a second picture fills slots 1 and 2 and disables slot 2. A size of 0 or more than four
		// changes nothing.
		if (bitImages.size() == 1) {
			updateImage01.setImageBitmap(bitImages.get(0));
			updateImage01.setClickable(false);
		} else if (bitImages.size() == 2) {
			updateImage01.setImageBitmap(bitImages.get(0));
			updateImage02.setImageBitmap(bitImages.get(1));
			updateImage02.setClickable(false);
		} else if (bitImages.size() == 3) {
			updateImage01.setImageBitmap(bitImages.get(0));
			updateImage02.setImageBitmap(bitImages.get(1));
			updateImage03.setImageBitmap(bitImages.get(2));
			updateImage03.setClickable(false);

		} else if (bitImages.size() == 4) {
			updateImage01.setImageBitmap(bitImages.get(0));
			updateImage02.setImageBitmap(bitImages.get(1));
			updateImage03.setImageBitmap(bitImages.get(2));
			updateImage04.setImageBitmap(bitImages.get(3));
			updateImage04.setClickable(false);

		}

	}

	/**
	 * Closes the screen without submitting; it takes a View so that it can serve as a click
	 * handler.
	 */
	public void back(View view) {
		finish();
	}
}
