/*
 * Screen for posting text together with the pictures in Bimp.drr. Submitting shows a loading
 * dialog and runs uploadRunnable on a new thread, which scales each picture down, saves it as a
 * temporary JPEG and posts the text and files. uploadHandler then reports the outcome on the main
 * thread. Both leaving the screen and a successful post clear the temporary files and the shared
 * selection.
 */
package com.talrero.circle.pic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.circle.CircleActivity;
import com.talrero.express.LoadingDialog;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

/**
 * 发表图文：文字加Bimp.drr里选中的图片
 */
public class PublishedActivity extends Activity {
	private EditText inputET;
	private Button subBtn;
	TestPicActivity.PicAdapter adapter;
	public LoadingDialog dialog = null;
	List<String> list = new ArrayList<String>();
	String content;
	String res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_circle_published);
		inputET = (EditText) findViewById(R.id.inputET);
		subBtn = (Button) findViewById(R.id.subBtn);
		// The adapter reads Bimp.drr directly, so pictures added through TestPicActivity appear
		// once onResume refreshes it.
		adapter = new TestPicActivity.PicAdapter(this, Bimp.drr, null);
		((GridView) findViewById(R.id.gridView)).setAdapter(adapter);
		subBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read on the main thread and kept in a field for the upload thread.
				content = inputET.getText().toString();
				dialog = new LoadingDialog(PublishedActivity.this, "正在发送...");
				dialog.show();
				new Thread(uploadRunnable).start();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
	}

	/** 继续添加图片 */
	public void addPic(View v) {
		startActivity(new Intent(this, TestPicActivity.class));
	}

	public void back(View v) {
		FileUtils.deleteDir();
		Bimp.drr.clear();
		finish();
	}

	@Override
	public void onBackPressed() {
		// The back key goes through the same cleanup as the back button.
		back(null);
	}

	Runnable uploadRunnable = new Runnable() {
		@Override
		public void run() {
			// arg1 stays 0 unless every step succeeds, and the handler reads 0 as failure.
			Message msg = new Message();
			try {
				// 压缩后的图片存为临时文件再上传
				list.clear();
				for (int i = 0; i < Bimp.drr.size(); i++) {
					Bitmap bm = Bimp.revitionImageSize(Bimp.drr.get(i));
					// The index keeps names distinct when several pictures are saved within the
					// same millisecond.
					String name = System.currentTimeMillis() + "_" + i;
					FileUtils.saveBitmap(bm, name);
					// This path must match the name FileUtils.saveBitmap builds: SDPATH plus name
					// plus ".jpeg".
					list.add(FileUtils.SDPATH + name + ".jpeg");
				}
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", MainActivity.userid);
				map.put("content", content);
				String result = CommantUtil.uploadSubmit(RequestPath.picAndTextPath, map, list);
				Log.i("TTT", "result:" + result);
				JSONObject jsonObject = (JSONObject) new JSONTokener(result).nextValue();
				res = jsonObject.getString("data");
				msg.arg1 = 1;
			} catch (Exception e) {
				e.printStackTrace();
			}
			uploadHandler.sendMessage(msg);
		}
	};

	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and may
	 * touch views.
	 */
	private Handler uploadHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// Success needs the upload to finish and the "data" value to parse to a number above
			// 0, for example "12".
			if (msg.arg1 == 1 && Integer.parseInt(res) > 0) {
				Toast.makeText(PublishedActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
				FileUtils.deleteDir();
				Bimp.drr.clear();
				startActivity(new Intent(PublishedActivity.this, CircleActivity.class));
				finish();
			} else {
				Toast.makeText(PublishedActivity.this, "发表失败", Toast.LENGTH_SHORT).show();
			}
		};
	};
}
