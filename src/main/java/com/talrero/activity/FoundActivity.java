/*
 * Shows a discovery screen whose tiles lead to other screens through openRecode, which takes the
 * tapped View and switches on its id. The lottery and sign-in tiles need a login. When
 * MainActivity.userid is the empty string they call showDialog(0), and the dialog built in
 * onCreateDialog opens LoginActivity through showlogin. The other tiles open without a login
 * check, and the scan tile passes the user id only when one exists. onResume and onPause report
 * the screen to the analytics agent.
 */
package com.talrero.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.talrero.chajiujiademo.MapLocationActivity;
import com.talrero.jcctool.ExposeActivity;
import com.talrero.sao.MipcaActivityCapture;
import com.talrero.user.LoginActivity;
import com.obnemex.saoma.R;
import com.umeng.analytics.MobclickAgent;

public class FoundActivity extends Activity{
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_find);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each resume report is matched by the pause report in onPause below.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	public void openRecode(View view){
		
		// Ids with no case fall through the switch and do nothing.
		switch (view.getId()) {
		case R.id.lay01:

			// Only the empty string counts as logged out here, and dialog id 0 leads to the login
			// prompt built in onCreateDialog.
			if("".equals(MainActivity.userid)){
				showDialog(0);
			}else{
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("title", "抽奖");
				intent.putExtra("url", "http://m.apphost.example/lottery?userId="+MainActivity.userid);
				// The kind extra tags this launch for WebViewActivity, while the shopping tile
				// below sends no kind.
				intent.putExtra("kind", "reword");
				startActivity(intent);
			}
			
			break;
		case R.id.lay02:
			
			if("".equals(MainActivity.userid)){
				showDialog(0);
			}else{
				Intent intent4 = new Intent(this, QianDaoActivity.class);
				startActivity(intent4);
			}
			
			break;
		case R.id.lay03:
            Intent intent1 = new Intent(this, ExposeActivity.class);
			startActivity(intent1);
			break;
		case R.id.lay04:
			Intent intent2 = new Intent(this, MapLocationActivity.class);
			startActivity(intent2);
			break;
		case R.id.lay05:
			Intent intent5 = new Intent(this, WebViewActivity.class);
			intent5.putExtra("title", "购酒");
			intent5.putExtra("url", "http://ok.jd.com/m/index-127240.htm");
			startActivity(intent5);
			break;
		case R.id.lay06:
			Intent intent3 = new Intent(this, MipcaActivityCapture.class);
			intent3.putExtra("kind", "1");
			// Province and city are read from static fields on JccActivity, so they carry whatever
			// values that class holds at the moment of the tap.
			intent3.putExtra("prince", JccActivity.prince);
			intent3.putExtra("city", JccActivity.position);
			// Logged-out users get no userid extra at all rather than an empty one.
			if(!"".equals(MainActivity.userid)){
				intent3.putExtra("userid", MainActivity.userid);
			}
	        startActivity(intent3);
			break;

		}
			
		
	}

	/**
	 * The id argument is never checked, so every showDialog id yields this login prompt. Because
	 * it is not cancelable, back cannot dismiss it and only the two buttons close it.
	 */
	protected Dialog onCreateDialog(int id, Bundle savedInstanceState) {  
	    
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = getLayoutInflater();  
	    View layout = inflater.inflate(R.layout.dialog_cjj,null);
		TextView title = (TextView) layout.findViewById(R.id.title);  
		TextView message = (TextView) layout.findViewById(R.id.message);  
		title.setText("发现");
		message.setText("此功能需要先登录");
	    builder.setView(layout)
	    .setPositiveButton("确定", showlogin)
	    .setNegativeButton("取消", null)
		.setCancelable(false);
		AlertDialog dialog = builder.create();  
		dialog.show();
	    return dialog;  
	}
	
	/**
	 * The confirm button opens the login screen without finishing this activity, so back returns
	 * here.
	 */
	DialogInterface.OnClickListener showlogin = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(FoundActivity.this, LoginActivity.class);
			startActivity(intent);
		}
	};

}
