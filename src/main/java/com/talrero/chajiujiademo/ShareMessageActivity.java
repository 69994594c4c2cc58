/*
 * Shows the image and description of the item being shared, taken from the launching Intent, and
 * uploads them with the user's typed comment. onCreate decodes the image resource into a bitmap,
 * writes it out as a file and adds that file's path to list. The submit button packs the share
 * fields into the json string and starts uploadRunnable on a new thread. Only a call that returns
 * without throwing makes the thread post arg1 = 1 to handler. The handler then shows a toast on
 * the main thread, clears the saved files, recycles the bitmap and closes the screen.
 */
package com.talrero.chajiujiademo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talrero.activity.MainActivity;
import com.talrero.circle.pic.FileUtils;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 说说分享界面
 */
public class ShareMessageActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_share_message);
		inputET = (EditText) findViewById(R.id.inputET);
		subBtn = (Button) findViewById(R.id.subBtn);
		shareImage = (ImageView) findViewById(R.id.shareImage);
		shareDes = (TextView) findViewById(R.id.shareDes);
		
		Intent intent = getIntent();
		image = intent.getIntExtra("image", 0);
		shareUrl = intent.getStringExtra("shareUrl");
		shareDesc = intent.getStringExtra("shareDes");
		typeId = intent.getStringExtra("typeId");
		
		// The path added to list is built from the same name passed to saveBitmap, so the upload
		// sends the file just written.
		bitmap = BitmapFactory.decodeResource(getResources(), image);
		FileUtils.saveBitmap(bitmap,"abcdefg");
		list.add(FileUtils.SDPATH+"abcdefg.jpeg");
		
		shareImage.setImageBitmap(bitmap);
		shareDes.setText(shareDesc);
		
		subBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read at click time, so a later edit and resubmit sends the newer
				// comment.
				content = inputET.getText().toString();
				
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", MainActivity.userid);
				map.put("shareUrl", shareUrl);
				map.put("content", content);
				map.put("shareDesc", shareDesc);
				map.put("typeId", typeId);
				Gson gson = new Gson();
				// json is kept in a field because uploadRunnable reads it from its own thread and
				// wraps it again under the single key "value".
				json = gson.toJson(map);
				
				// The upload is started on a new thread rather than the main thread, and each
				// click starts another one.
				new Thread(uploadRunnable).start();
			}
		});
	}
	
	public void back(View v) {
		finish();
	}
	
	ImageView shareImage;
	EditText inputET;
	int image;
	Button subBtn;
	TextView shareDes;
	
	Bitmap bitmap;
	String shareUrl;
	String shareDesc;
	String content;
	String typeId;
	
	String json;
	
	/**
	 * Holds the local file paths passed to uploadSubmit as the request's files.
	 */
	List<String> list = new ArrayList<String>();
	
	Runnable uploadRunnable = new Runnable() {
	    @Override
	    public void run() {
	        Map<String, String> map = new HashMap<String, String>();
	        map.put("value", json);
	        try {
	            // The returned result is only logged, so any server reply counts as success once
	            // the call returns.
	            String result = CommantUtil.uploadSubmit(RequestPath.shareMessagePath, map, list);
	            Log.i("TTT","result:"+result);
	            Message msg = new Message();
	            msg.arg1=1;
	            handler.sendMessage(msg);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }
	};
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// arg1 == 1 is the only value sent and the only one acted on.
			if(msg.arg1 == 1) {
				Toast.makeText(ShareMessageActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
				FileUtils.deleteDir();
				bitmap.recycle();
				finish();
			}
		};
		
	};
}
