/*
 * Lets the user leave a note for another user. onCreate takes the target's id from the launching
 * intent. The submit button shows a loading dialog, copies the typed text into content and starts
 * a new thread running submitRunnable. That runnable posts the note through
 * CommantUtil.uploadSubmit, parses the JSON reply into the res and success fields, and sends a
 * message to submitHandler. The handler runs on the thread that created it, closes the dialog, and
 * either finishes the screen or shows a failure toast.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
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
 * 留言界面
 */
public class LeaveNoteActivity extends Activity {
	
	String targetUserId;  //被留言用户的Id
	private EditText inputET;   //输入框
	private Button subBtn;    //提交按钮
	String content;    //输入信息
	/**
	 * Written by the worker thread before it sends its message, then read by submitHandler to
	 * decide the outcome.
	 */
	String res;    //返回信息
	List<String> list = new ArrayList<String>();
	Message msg;
	String success;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_leavenote);
		
		//获取别的界面传值
		Intent intent = getIntent();
		// Null when the launching intent carries no targetUserId extra; it is sent on as is.
		targetUserId = intent.getStringExtra("targetUserId");
		inputET = (EditText) findViewById(R.id.inputET);
		subBtn = (Button) findViewById(R.id.subBtn);
		subBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingDialog("努力加载中...");
				//获得文本输入信息
				content = inputET.getText().toString();
				//开启线程提交信息
				new Thread(submitRunnable).start();
			}
		});
	}
	
	//提交留言
	Runnable submitRunnable = new Runnable() {
		public void run() {
			Map<String,String> map = new HashMap<String, String>();
			map.put("userId",MainActivity.userid);
			map.put("targetUserId", targetUserId);
			map.put("content", content);
			// Every note sent from this screen carries parentId "0".
			map.put("parentId", "0");
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.leaveNotePath,map,list);
				Log.i("TTT", "result:"+result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject = (JSONObject) commentsParser.nextValue();
				res = jsonObject.getString("data");
				success = jsonObject.getString("success");
				// A "true" success value posts arg1 1; any other reply or an exception posts the
				// failure message, which ends the loading dialog.
				if ("true".equals(success)) {
					msg = new Message();
					msg.arg1 = 1;
					submitHandler.sendMessage(msg);
				} else {
					submitHandler.sendEmptyMessage(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
				submitHandler.sendEmptyMessage(0);
			}
		}
	};


	private Handler submitHandler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.arg1==1) {
				// res must hold an integer string here; for example a reply data of "1" counts as
				// saved, while "0" or less falls through to the failure toast below.
				int ress = Integer.parseInt(res);
				if (ress>0) {
					Toast.makeText(LeaveNoteActivity.this, "留言成功", Toast.LENGTH_SHORT).show();
					finish();
					dismissLoadingDialog();
					return;
				}
			}
			// 发送失败：界面留着，可以再发
			dismissLoadingDialog();
			Toast.makeText(LeaveNoteActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
		};
	};
	
	//返回 按钮
	public void back(View view){
		finish();
	}
	
	public LoadingDialog dialog = null;
	/**
	 * 等待中
	 * */
	public void showLoadingDialog(String dialogStr) {
		// Each call makes a new dialog and replaces the reference, so dismissLoadingDialog closes
		// only the latest one.
		dialog = new LoadingDialog(this, dialogStr);
		dialog.show();
	}

	/**
	 * 关闭等待框
	 * */
	public void dismissLoadingDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
