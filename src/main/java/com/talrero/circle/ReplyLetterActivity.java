/*
 * Sends a reply to targetUserId under parentId and reports back to the screen that launched it.
 * onCreate reads targetUserId, parentId and position from the intent. The submit button copies the
 * typed text into content, shows a LoadingDialog and starts submitRunnable, which keeps the
 * response's "data" and "success" in fields and posts message 1 or 2. A sent reply returns the
 * text and position with result code 2. Back and the back key return the same code with empty
 * content, so the caller can tell a cancel from a reply only by the content extra.
 */
package com.talrero.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talrero.activity.JzjActivity;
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

public class ReplyLetterActivity extends Activity{
	
	private EditText inputET;
	private Button subBtn;
	
	String targetUserId;
	String parentId;
	String content;
	String position;
	String res;
	String success;
	Message msg;
	
	/**
	 * Never filled here; it is passed as-is as the third argument of uploadSubmit.
	 */
	List<String> list=new ArrayList<String>();
	
	/**
	 * Runs on a worker thread and stores "data" and "success" in fields for the handler. A failure,
	 * or a "success" other than "true", posts message 2.
	 */
	Runnable submitRunnable=new Runnable(){
		@Override
		public void run() {
			Map<String, String> map=new HashMap<String, String>();
			map.put("userId", JzjActivity.userid);
			map.put("targetUserId", targetUserId);
			map.put("content", content);
			map.put("parentId", parentId);
			try {
				String result=CommantUtil.uploadSubmit(RequestPath.leaveNotePath, map, list);
				Log.i("TTT", "result:"+result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject=(JSONObject) commentsParser.nextValue();
				res=jsonObject.getString("data");
				success=jsonObject.getString("success");
				if("true".equals(success)){
					msg=new Message();
					msg.arg1=1;
					handler.sendMessage(msg);
				}else{
					msg=new Message();
					msg.arg1=2;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				msg=new Message();
				msg.arg1=2;
				handler.sendMessage(msg);
			}
		}
	};
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Message 1 means "success" was "true"; res then holds the "data" string, read here on
			// the main thread after the worker set it.
			if(msg.arg1==1){
				int resCount=Integer.parseInt(res);
				// Only a count above zero closes the screen. For example, data "1" shows the
				// toast, returns the text with code 2 and finishes. Data "0" changes nothing, and
				// the loading dialog stays up.
				if(resCount>0){
					Toast.makeText(ReplyLetterActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
					
					Intent intent=new Intent();
					intent.putExtra("content", content);
					intent.putExtra("position", position);
					setResult(2, intent);
					finish();
					// This still runs after finish(), because finish only schedules the close and
					// does not end this call.
					dismissLoadingDialog();
				}
			}else if(msg.arg1==2){
				// The reply was not sent: the dialog ends and the typed text stays.
				dismissLoadingDialog();
				Toast.makeText(ReplyLetterActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_leavenote);
		
		Intent intent=getIntent();
		targetUserId=intent.getStringExtra("targetUserId");
		parentId=intent.getStringExtra("parentId");
		position=intent.getStringExtra("position");
		
		inputET=(EditText) findViewById(R.id.inputET);
		
		subBtn=(Button) findViewById(R.id.subBtn);
		subBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The text is read on the main thread before the worker starts, because the worker
				// reads only the content field.
				content=inputET.getText().toString();
				showLoadingDialog("正在加载...");
				new Thread(submitRunnable).start();
			}
		});
	}
	
	/**
	 * Empty content tells the caller that nothing was sent, while position still identifies the
	 * item.
	 */
	public void back(View view){
		Intent intent=new Intent();
		intent.putExtra("content", "");
		intent.putExtra("position", position);
		setResult(2, intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the same cancel result as back() before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent();
			intent.putExtra("content", "");
			intent.putExtra("position", position);
			setResult(2, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public LoadingDialog dialog = null;
	public void showLoadingDialog(String dialogStr) {
		dialog = new LoadingDialog(this, dialogStr);
		dialog.show();
	}

	public void dismissLoadingDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
