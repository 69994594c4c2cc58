/*
 * Lets the user replace a background image from the gallery or the camera. pickImage (request 1)
 * and takePhoto (request 2) both lead through onActivityResult to startPhotoZoom, which asks the
 * system crop activity for a 480x340 bitmap (request 4). setPicToView saves that bitmap, queues
 * its path in list and starts uploadRunnable. Its reply reaches uploadHandler, which stores the
 * returned image value under "uploadBackImage" in the "isLogin" prefs and clears the saved files.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.circle.pic.FileUtils;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

public class BgImageMainActivity extends Activity {
	Intent intent;
	String mPhotoPath;
	/**
	 * Paths of the files to upload; setPicToView appends to it, and uploadRunnable sends its whole
	 * contents.
	 */
	List<String> list = new ArrayList<String>();
	SharedPreferences sp;
	/**
	 * Set by uploadRunnable from the reply's data field, then written to prefs by uploadHandler.
	 */
	String gaiImage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_chageimage_main);
		// Recreated while the camera was in front: the photo's path comes back from the saved state.
		if (savedInstanceState != null) {
			mPhotoPath = savedInstanceState.getString("mPhotoPath");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("mPhotoPath", mPhotoPath);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// sp is assigned only here, so uploadHandler relies on onResume having run before an
		// upload result arrives.
		sp=getSharedPreferences("isLogin", Context.MODE_PRIVATE);
	}

	public void back(View view){
		finish();
	}
	
	public void gridImage(View view){
		Intent mintent = new Intent(this, BgImageChangeActivity.class);
		startActivity(mintent);
	}
	
	public void pickImage(View view){
		Intent intent = new Intent();
		  intent.setType("image/*");
		  intent.setAction(Intent.ACTION_GET_CONTENT);
		  // Request code 1 marks a gallery pick in onActivityResult.
		  startActivityForResult(intent, 1);
	}
	
	public void takePhoto(View view){
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);      
		// The camera writes to the EXTRA_OUTPUT file and returns no image data. The path is kept
		// in mPhotoPath (and in the saved state) so the result for code 2 can find it.
		File file = new File(
					Environment.getExternalStorageDirectory()
							+ "/obnemex/");
			if (!file.exists()) {
				file.mkdirs();
			}
		// The current time in milliseconds names the file, so each photo gets its own file name.
		File f = new File(file, String.valueOf(System.currentTimeMillis())
					+ ".jpg");
		mPhotoPath = f.getPath();
		Uri u = Uri.fromFile(f);
		openCameraIntent.putExtra("orientation",0);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, u);
		startActivityForResult(openCameraIntent, 2);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A gallery result needs RESULT_OK and takes the content Uri from the returned Intent,
		// while the camera branch below reads the file at mPhotoPath.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {//相册
			//检测sd card是否可用
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Log.v("TestFile",
						"SD card is not avaiable/writeable right now.");
			} else {
				Uri uri = data.getData();
				
				startPhotoZoom(uri);
			}
		}else if (requestCode == 2) {//拍照
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Log.v("TestFile",
						"SD card is not avaiable/writeable right now.");
			} else {
				File file = new File(mPhotoPath);
				
				startPhotoZoom(Uri.fromFile(file));
			}
		}
		// 裁剪结果
		else if (requestCode == 4) {
			if (data != null)
				setPicToView(data);
		}
	}
	
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent();
		intent.setAction("com.android.camera.action.CROP");

		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");// 才能出剪辑的小方框，不然没有剪辑功能，只能选取图片
		// The 64:45 ratio sits close to the 480x340 output: 480 / 64 * 45 = 337.5.
		intent.putExtra("aspectX", 64); // 放大缩小比例的X
		intent.putExtra("aspectY", 45);// 放大缩小比例的Y
		intent.putExtra("outputX", 480); // 这个是限制输出图片大小
		intent.putExtra("outputY", 340);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 4);
	}
	
	private void setPicToView(Intent picdata) {
		// The "data" extra holds the cropped Bitmap because return-data was set to true.
		Bitmap photo = picdata.getParcelableExtra("data");

		FileUtils.saveBitmap(photo, MainActivity.userid);
		// The path is built from FileUtils.SDPATH, the user id and a .jpeg suffix. Paths from
		// earlier crops stay in list, so each upload sends every path added so far.
		list.add(FileUtils.SDPATH + MainActivity.userid + ".jpeg");
		new Thread(uploadRunnable).start();
	}
	
	/**
	 * Runs on a worker thread because the upload is network I/O. The result goes back through
	 * uploadHandler so the toast and prefs write happen on the main thread.
	 */
	Runnable uploadRunnable = new Runnable() {
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			try {
				String result = "";
				result = CommantUtil.uploadSubmit(
						RequestPath.uploadPath, map,
						list);
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject=(JSONObject) commentsParser.nextValue();
				gaiImage = jsonObject.getString("data");
				
				Message msg = new Message();
				// arg1 equal to 1 is the only value uploadHandler acts on; after an exception no
				// message is sent, so no toast appears.
				msg.arg1 = 1;
				uploadHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private Handler uploadHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				Toast.makeText(BgImageMainActivity.this, "修改成功", Toast.LENGTH_SHORT)
						.show();
				Editor dEditor = sp.edit();
				dEditor.putString("uploadBackImage", gaiImage);
				dEditor.commit();
				// Runs after the prefs commit, once the upload reply has been parsed.
				FileUtils.deleteDir();
			}
		};
	};
	
}
