/*
 * Shows one feedback letter and lets the user reply to its sender. onCreate reads feedBackId,
 * targetUserId and position from the launching intent and starts loadRunnable on a worker thread.
 * That thread stores the sender's names, head image and letter text in fields, then posts message
 * 1 so the handler fills the views on the main thread. The submit button copies the typed text
 * into subContent, shows a LoadingDialog and starts submitRunnable, whose outcome arrives as
 * message 2 or 3. Leaving by back(), the back key or a successful reply always returns position
 * with result code 0.
 */
package com.talrero.circle;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.express.LoadingDialog;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

public class PrivateLetterShowActivity extends Activity{
	
	TextView contentTV;
	ImageView headImage;
	String feedBackId;
	String targetUserId;
	SharedPreferences sp;
	Button subBtn;
	EditText submitET;
	String subContent;
	
	TextView userNameTV;
	
	String userName;
	String userAlias;
	String userReName;
	String userHeadImage;
	String content;
	String position;
	
	/**
	 * Runs off the main thread, so it only writes fields. Message 1 is posted after all five
	 * fields are set, which lets the handler read them safely through the message queue. Any
	 * network or parse failure only prints the stack trace and posts nothing, so the views are
	 * left untouched.
	 */
	Runnable loadRunnable=new Runnable(){
		@Override
		public void run() {
			Map<String, String> map=new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			map.put("feedBackId", feedBackId);
			try {
				String result=CommantUtil.uploadSubmit(RequestPath.fireLetterPath, map, new ArrayList<String>());
				Log.i("TTT", "result:"+result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject2=(JSONObject) commentsParser.nextValue();
				JSONObject res=jsonObject2.getJSONObject("data");
			
				userName=res.getString("userName");
				userAlias=res.getString("userAlias");
				userReName=res.getString("userReName");
				userHeadImage=res.getString("userHeadImage");
				content=res.getString("content");
				
				if(!"null".equals(res)){
					Message msg=new Message();
					msg.arg1=1;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Sends the reply typed into submitET to targetUserId. Only a "success" of "true" posts
	 * message 2. Any other answer or failure posts message 3 and leaves the screen open.
	 */
	Runnable submitRunnable=new Runnable(){
		@Override
		public void run() {
			Map<String, String> map=new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			map.put("targetUserId", targetUserId);
			map.put("content", subContent);
			map.put("parentId", "0");
			try {
				String result=CommantUtil.uploadSubmit(RequestPath.leaveNotePath, map, new ArrayList<String>());
				Log.i("TTT", "result:"+result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject jsonObject=(JSONObject) commentsParser.nextValue();
				jsonObject.getString("data");
				String success=jsonObject.getString("success");
				if("true".equals(success)){
					Message msg=new Message();
					msg.arg1=2;
					handler.sendMessage(msg);
				}else{
					Message msg=new Message();
					msg.arg1=3;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Message msg=new Message();
				msg.arg1=3;
				handler.sendMessage(msg);
			}
		}
	};
	
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Message 1 reveals the content and head image and fills them from the fields written
			// by loadRunnable.
			if(msg.arg1==1)
			{
				contentTV.setVisibility(View.VISIBLE);
				headImage.setVisibility(View.VISIBLE);
				contentTV.setText(content);
				// The name shown is the first of userReName, userAlias and userName that is not
				// empty after NullFomat.nullSafeString2. For example, userReName "" and userAlias
				// "Amy" shows "Amy"; if both are empty, userName is shown unchecked.
				if(!"".equals(NullFomat.nullSafeString2(userReName))){
					userNameTV.setText(userReName);
				}else if(!"".equals(NullFomat.nullSafeString2(userAlias))){
					userNameTV.setText(userAlias);
				}else{
					userNameTV.setText(userName);
				}
				ImageLoader.getInstance().displayImage(userHeadImage, headImage);
			}else if(msg.arg1==2)
			{
				// Message 2 is a sent reply: the dialog is dismissed and position goes back with
				// code 0 before the screen closes.
				Toast.makeText(PrivateLetterShowActivity.this, "回复成功", Toast.LENGTH_SHORT).show();
				dismissLoadingDialog();
				Intent intent=new Intent();
				intent.putExtra("position", position);
				setResult(0, intent);
				finish();
			}
			else if(msg.arg1==3)
			{
				// The reply was not sent: the dialog ends and the typed text stays.
				dismissLoadingDialog();
				Toast.makeText(PrivateLetterShowActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_circle_privateletter_fire);
		
		headImage=(ImageView) findViewById(R.id.profile_image);
		contentTV=(TextView) findViewById(R.id.content);
		
		userNameTV=(TextView) findViewById(R.id.userNameTV);
		
		submitET=(EditText) findViewById(R.id.editText1);
		
		subBtn=(Button) findViewById(R.id.submit);
		
		// Show LetterFireDialog only on the first launch
		sp=this.getSharedPreferences("isfirstshow", MODE_PRIVATE);
		Boolean isfirst=sp.getBoolean("isfirst", true);
		if(isfirst){
			Intent intent=new Intent(this,LetterFireDialog.class);
			startActivity(intent);
			Editor dEditor=sp.edit();
			dEditor.putBoolean("isfirst",false);
			dEditor.commit();
		}
		
		Intent intent=this.getIntent();
		feedBackId=intent.getStringExtra("feedBackId");
		targetUserId=intent.getStringExtra("targetUserId");
		position=intent.getStringExtra("position");
		
		// Started only after the extras are read, because loadRunnable sends feedBackId.
		new Thread(loadRunnable).start();
		
		subBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The text is copied on the main thread, so the worker sends a fixed string and
				// never touches the EditText. Each click starts another thread and another dialog,
				// because the button stays enabled.
				subContent=submitET.getText().toString();
				showLoadingDialog("正在加载...");
				new Thread(submitRunnable).start();
			}
		});
	}
	
	/**
	 * Gives the caller the same result as the back key: code 0 with the position it was launched
	 * with.
	 */
	public void back(View view){
		Intent intent=new Intent();
		intent.putExtra("position", position);
		setResult(0, intent);
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent=new Intent();
			intent.putExtra("position", position);
			setResult(0, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Holds only the most recent dialog. Each show replaces the reference, so dismissLoadingDialog
	 * closes just the last one shown.
	 */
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
