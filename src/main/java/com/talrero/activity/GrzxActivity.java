/*
 * Shows the personal-center screen, and on every resume reloads the saved login profile from the
 * isLogin preferences into public static fields. It then switches the header between a logged-out
 * login prompt and the user's name, sex icon, avatar and cover image. Each resume also starts a
 * worker thread that fetches dating counts and points, stores them in instance fields and posts a
 * message to mHandler, which writes them into the views on the main thread. Most menu methods
 * share one gate: an empty userid shows a login-required alert, otherwise the matching screen
 * opens.
 */
package com.talrero.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrero.grzx.BgImageMainActivity;
import com.talrero.grzx.CaptureREMainActivity;
import com.talrero.grzx.MyDatingActivity;
import com.talrero.grzx.MyJoinActivity;
import com.talrero.grzx.MyRewordActivity;
import com.talrero.grzx.MySayActivity;
import com.talrero.grzx.PersonalMessageActivity;
import com.talrero.grzx.SaveREProductActivity;
import com.talrero.grzx.SettingsActivity;
import com.talrero.grzx.YiJianActivity;
import com.talrero.user.LoginActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.ImageChick;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

public class GrzxActivity extends Activity{
	
	/**
	 * These static profile fields are rewritten from preferences on each onResume, so they hold
	 * the values read at the last resume.
	 */
	public  static String username = null;
	public  static String userid = null;
	public  static String headimg = null;
	public  static String alias = null;
	public  static String backImageId = null;
	public  static String uploadBackImage = null;
	public  static String sex = null;
	/**
	 * This is a one-based index into ImageChick.imags parsed from backImageId, and it stays 0
	 * until a cover id has been parsed.
	 */
	public  static int backImage = 0;

	private SharedPreferences sp = null;
	private ImageView headImage,sexImage,title_bg;
	private TextView usernameTV,jifenTV,myPushDating,myJoinDating;
	LinearLayout loginLayout;
	/**
	 * The loadInfo thread writes these fields, and mHandler reads them on the main thread after
	 * its message arrives.
	 */
	String myPushDatingCount,myJoinDatingCount,totalPoint;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_grzx);

		Data.activitys.add(this);

		headImage = (ImageView) findViewById(R.id.profile_image);
		sexImage = (ImageView) findViewById(R.id.imageView7);
		title_bg = (ImageView) findViewById(R.id.title_bg);
		usernameTV = (TextView) findViewById(R.id.username);
		jifenTV = (TextView) findViewById(R.id.textView1);
		myJoinDating = (TextView) findViewById(R.id.myJoinDating);
		myPushDating = (TextView) findViewById(R.id.myPushDating);

		loginLayout = (LinearLayout) findViewById(R.id.loginLayout);

		// This layout is visible only while logged out, as onResume sets it, so a tap here always
		// starts login.
		loginLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(GrzxActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});
		
		headImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This uses the same login gate as the menu methods below: an empty id shows an
				// alert whose button only dismisses it, otherwise the profile screen opens for
				// this id.
				if("".equals(userid)){
					new AlertDialog.Builder(GrzxActivity.this)  
			        .setTitle("提示")  
			        .setMessage("此功能需要先登录")  
			        .setPositiveButton("确定", null)
			        .show();
				}else{
					Intent intent = new Intent(GrzxActivity.this, PersonalMessageActivity.class);
					intent.putExtra("userid", userid);
					startActivity(intent);
				}
			}
		});

	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// The fetch starts before the preferences are reread, and its request is keyed on
		// MainActivity.userid rather than this class's userid.
		new Thread(loadInfo).start();


		// Missing keys read back as empty strings, so a user who never logged in ends up with
		// userid equal to the empty string and gets the logged-out layout below.
		sp = getSharedPreferences("isLogin", MODE_PRIVATE);
		username = sp.getString("username", "");
		userid = sp.getString("userid", "");
		headimg = sp.getString("headimg", "");
		alias = sp.getString("alias", "");
		backImageId = sp.getString("backImageId", "");
		sex = sp.getString("sex", "");
		uploadBackImage = sp.getString("uploadBackImage", "");
		backImageId = NullFomat.nullSafeString2(backImageId);
		
		// An uploaded cover URL takes precedence over a built-in cover, and if neither is set the
		// header keeps its current image.
		if(!"".equals(NullFomat.nullSafeString2(uploadBackImage))){
			ImageLoader.getInstance().displayImage(uploadBackImage, title_bg);
		}else{
			if(!"".equals(backImageId)){
				// Ids are one-based, so backImageId "3" parses to 3 and shows imags[2]. A
				// non-numeric id makes parseInt throw NumberFormatException.
				backImage = Integer.parseInt(backImageId);
				title_bg.setImageResource(ImageChick.imags[backImage-1]);
			}
		}

		if("".equals(userid)){
			sexImage.setVisibility(View.GONE);
			usernameTV.setVisibility(View.GONE);
			jifenTV.setVisibility(View.GONE);
			loginLayout.setVisibility(View.VISIBLE);

		}else{
			sexImage.setVisibility(View.VISIBLE);
			// Only the string "0" selects the male icon, and any other value, including empty,
			// shows the other icon.
			if("0".equals(sex)){
				sexImage.setImageResource(R.drawable.around_sex_man);
			}else{
				sexImage.setImageResource(R.drawable.around_sex_faman);
			}

			jifenTV.setVisibility(View.VISIBLE);
			// A non-empty alias is shown in place of the login name.
			if(!"".equals(alias)){
				usernameTV.setVisibility(View.VISIBLE);
				usernameTV.setText(alias);
			}else{
				usernameTV.setText(username);
				usernameTV.setVisibility(View.VISIBLE);
			}
			loginLayout.setVisibility(View.GONE);
			// Without a stored avatar URL the image view keeps whatever it showed before.
			if(!"".equals(headimg)){
				ImageLoader.getInstance().displayImage(headimg, headImage);
			}
		}
		
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

	Runnable loadInfo = new Runnable() {

		public void run() {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userId", MainActivity.userid);
		
	        JSONTokener commentsParser;
			try {
				// The call returns the reply text directly, which is why it runs on this worker
				// thread and not on the main thread.
				String result = CommantUtil.uploadSubmit(RequestPath.grzxMessagePath, params, new ArrayList<>());
				Log.i("TTT", "result:"+result);
				commentsParser = new JSONTokener(result);
			    // The reply must be a JSON object whose data field is read as text and then parsed
			    // a second time below as its own JSON object.
			    JSONObject jsonObj = (JSONObject) commentsParser.nextValue();
				String res = jsonObj.getString("data");
				// Empty data ends the thread without posting, leaving the counters already on
				// screen unchanged.
				if("".equals(NullFomat.nullSafeString2(res))){
					return;
				}
				commentsParser = new JSONTokener(res);
			    JSONObject json = (JSONObject) commentsParser.nextValue();
			    myPushDatingCount = json.getString("myPushDatingCount");
			    myJoinDatingCount = json.getString("myJoinDatingCount");
			    totalPoint = json.getString("totalPoints");
			    
			    // arg1 set to 1 is the only code that mHandler acts on.
			    Message msg = new Message();
			    msg.arg1 = 1;
			    mHandler.sendMessage(msg);
			    
			} catch (Exception e) {
				// Any network or parse failure is only logged, no message is sent and the views
				// keep their previous values.
				e.printStackTrace();
			}
			
		}
	};
	
	
	/**
	 * The handler is created during construction on the main thread and bound to its looper, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			if(msg.arg1 == 1){
				// Points pass through nullSafeString before display, while the two counts are set
				// exactly as received.
				jifenTV.setText("积分："+NullFomat.nullSafeString(totalPoint)+"分");
				myPushDating.setText(myPushDatingCount);
				myJoinDating.setText(myJoinDatingCount);
			}
			
		}
		
	};
	


	/**
	 * 点击扫码  进入扫描界面
	 * @param view
	 */
	public void openRecode(View view){
		// The scanner opens without a login check.
		Intent intent = new Intent(this, CaptureREMainActivity.class);
        startActivity(intent);
	}
	
	/**
	 * 点击收藏  进入收藏商品界面
	 * @param view
	 */
	public void openSave(View view){
		// If the user is logged out, the alert's only button just closes it and nothing else
		// happens.
		if("".equals(userid)){
			new AlertDialog.Builder(GrzxActivity.this)  
	        .setTitle("提示")  
	        .setMessage("此功能需要先登录")  
	        .setPositiveButton("确定", null)
	        .show();
		}else{
			Intent intent = new Intent(this, SaveREProductActivity.class);
	        startActivity(intent);
		}
	}
	
	/**
	 * 点击我的说说  进入我的说说界面
	 * @param view
	 */
	public void openComment(View view){
		if("".equals(userid)){
			new AlertDialog.Builder(GrzxActivity.this)  
	        .setTitle("提示")  
	        .setMessage("此功能需要先登录")  
	        .setPositiveButton("确定", null)
	        .show();
		}else{
			Intent intent = new Intent(this, MySayActivity.class);
	        startActivity(intent);
		}
	}

	/**
	 * 点击设置  进入设置界面
	 * @param view
	 */
	public void openSettings(View view){
		if("".equals(userid)){
			new AlertDialog.Builder(GrzxActivity.this)  
	        .setTitle("提示")  
	        .setMessage("此功能需要先登录")  
	        .setPositiveButton("确定", null)
	        .show();
		}else{
			Intent intent = new Intent(this, SettingsActivity.class);
	        startActivity(intent);
		}
	}
	
	/**
	 * 点击我发出的聚会  进入我发出的聚会界面
	 * @param view
	 */
	public void mySendDating(View view){
		if("".equals(userid)){
			new AlertDialog.Builder(GrzxActivity.this)  
	        .setTitle("提示")  
	        .setMessage("此功能需要先登录")  
	        .setPositiveButton("确定", null)
	        .show();
		}else{
			Intent intent = new Intent(this, MyDatingActivity.class);
	        startActivity(intent);
		}
	}
	
	/**
	 * 点击我参加的聚会  进入我参加的聚会界面
	 * @param view
	 */
	public void myJoinDating(View view){
		if("".equals(userid)){
			new AlertDialog.Builder(GrzxActivity.this)  
	        .setTitle("提示")  
	        .setMessage("此功能需要先登录")  
	        .setPositiveButton("确定", null)
	        .show();
		}else{
			Intent intent = new Intent(this, MyJoinActivity.class);
	        startActivity(intent);
		}
	}
	
	/**
	 * 点击签到显示  进入签到界面
	 * @param view
	 */
	public void QianDao(View view){
		if("".equals(userid)){
			new AlertDialog.Builder(GrzxActivity.this)  
	        .setTitle("提示")  
	        .setMessage("此功能需要先登录")  
	        .setPositiveButton("确定", null)
	        .show();
		}else{
			Intent intent = new Intent(this, QianDaoDialogActivity.class);
	        startActivity(intent);
		}
	}
	
	/**
	 * 点击意见反馈  进入意见反馈界面
	 * @param view
	 */
	public void openYijian(View view){
		// Feedback is one of the few entries here that opens without a login check.
		Intent intent = new Intent(this, YiJianActivity.class);
        startActivity(intent);
	}
	
	/**
	 * 点击我的红包  进入我的红包界面
	 * @param view
	 */
	public void openReword(View view){
		if("".equals(userid)){
			new AlertDialog.Builder(GrzxActivity.this)  
	        .setTitle("提示")  
	        .setMessage("此功能需要先登录")  
	        .setPositiveButton("确定", null)
	        .show();
		}else{
			Intent intent = new Intent(this, MyRewordActivity.class);
	        startActivity(intent);
		}
	}
	
	/**
	 * After the login check, a second dialog asks for confirmation before listener opens the cover
	 * picker.
	 */
	public void change(View view){
		if("".equals(userid)){
			new AlertDialog.Builder(GrzxActivity.this)  
	        .setTitle("提示")  
	        .setMessage("此功能需要先登录")  
	        .setPositiveButton("确定", null)
	        .show();
		}else{
			new AlertDialog.Builder(GrzxActivity.this)  
	        .setMessage("更换相册封面")  
	        .setPositiveButton("确定", listener)
	        .setNegativeButton("取消", null)
	        .show();
		}
	}
	
	/**
	 * Any cover the picker saves to preferences shows on return, because onResume rereads
	 * backImageId and uploadBackImage.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			Intent intent = new Intent(GrzxActivity.this, BgImageMainActivity.class);
			startActivity(intent);
		}
	};


}
