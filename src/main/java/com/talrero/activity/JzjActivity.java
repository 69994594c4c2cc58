package com.talrero.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrero.chajiujiademo.BarSearchActivity;
import com.talrero.circle.AShakeActivity;
import com.talrero.circle.AddFriMainActivity;
import com.talrero.circle.AroundActivity;
import com.talrero.circle.CircleActivity;
import com.talrero.circle.DatingShowActivity;
import com.talrero.user.AddrActivity;
import com.talrero.user.LoginActivity;
import com.obnemex.saoma.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 发现界面
 */
public class JzjActivity extends Activity {

	/**
	 * Login fields are static so other screens can read them. onResume reloads them, and an empty
	 * userid means not logged in.
	 */
	public static String username = null;
	public static String userid = null;
	public static String headimg = null;
	public static String alias = null;

	private SharedPreferences sp = null;
	  /**
	   * Badge views are static so they can be reached without this instance. Every onCreate
	   * assigns them again.
	   */
	  public static TextView tui01,tui02,tui03;
	  public static String backImageId = null;
	  public static String uploadBackImage = null;
	  
	  public static ImageView tuiDian01,tuiDian02;
	  public static boolean isCircle = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Data data = new Data();
		// Registers this activity in the shared Data.activitys list.
		data.activitys.add(this);
		this.setContentView(R.layout.activity_jzj);
		tui01 = (TextView) findViewById(R.id.tui01);
		tui02 = (TextView) findViewById(R.id.tui02);
		tui03 = (TextView) findViewById(R.id.tui03);
		tuiDian01 = (ImageView) findViewById(R.id.tuiDian01);
		tuiDian02 = (ImageView) findViewById(R.id.tuiDian02);
	}

	/**
	 * 显示登录dialog的监听器
	 */
	DialogInterface.OnClickListener showlogin = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			// 显示登录Activity
			Intent intent = new Intent(JzjActivity.this, LoginActivity.class);
			startActivity(intent);
		}
	};
	
	/**
	 * 每次回到该界面时刷新登录信息和消息提示
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume so a login finished in LoginActivity takes effect once the user
		// returns. Missing keys become "".
		sp = getSharedPreferences("isLogin", MODE_PRIVATE);
		username = sp.getString("username", "");
		userid = sp.getString("userid", "");
		headimg = sp.getString("headimg", "");
		alias = sp.getString("alias", "");
		backImageId = sp.getString("backImageId", "");
		uploadBackImage = sp.getString("uploadBackImage", "");
		// MainActivity.type picks one badge: "2_1"/"2_2" show the comment count, "4_1" the dating
		// count, "1_1" the friend count, and "2_0"/"4_0" show a dot only. Those first four
		// branches leave the other badges as they were.
		if ("2_1".equals(MainActivity.type)) {
			tui01.setVisibility(View.VISIBLE);
			tui01.setText(MainActivity.commentCount+"");
		}else if ("2_2".equals(MainActivity.type)) {
			tui01.setVisibility(View.VISIBLE);
			tui01.setText(MainActivity.commentCount+"");
		}else if ("4_1".equals(MainActivity.type)) {
			tui02.setVisibility(View.VISIBLE);
			tui02.setText(MainActivity.datingCount+"");
		}else if ("1_1".equals(MainActivity.type)) {
			tui03.setVisibility(View.VISIBLE);
			tui03.setText((MainActivity.friCount)+"");
		}else if ("2_0".equals(MainActivity.type)) {
			tui01.setVisibility(View.GONE);
			tui02.setVisibility(View.GONE);
			tui03.setVisibility(View.GONE);
			tuiDian01.setVisibility(View.VISIBLE);
		}else if ("4_0".equals(MainActivity.type)) {
			tui01.setVisibility(View.GONE);
			tui02.setVisibility(View.GONE);
			tui03.setVisibility(View.GONE);
			tuiDian02.setVisibility(View.VISIBLE);
		}else {
			tui01.setVisibility(View.GONE);
			tui02.setVisibility(View.GONE);
			tui03.setVisibility(View.GONE);
			tuiDian01.setVisibility(View.GONE);
			tuiDian02.setVisibility(View.GONE);
		}
		// Paired with MobclickAgent.onPause to measure time on this screen.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);// 统计时长
	}

	/**
	 * 打开周边活动
	 * 
	 * @param view
	 */
	public void openAround(View view) {
		// Same login gate as the other circle features. Only the bar search and driver pages open
		// without login.
		if ("".equals(userid)) {
			showDialog(0);
		} else {
			Intent intent = new Intent(this, AroundActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 打开约酒
	 * 
	 * @param view
	 */
	public void openDating(View view) {
		if ("".equals(userid)) {
			showDialog(0);
		} else {
			Intent intent = new Intent(this, DatingShowActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 摇一摇找人
	 * 
	 * @param view
	 */
	public void shake(View view) {
		if ("".equals(userid)) {
			showDialog(0);
		} else {
			Intent intent = new Intent(this, AShakeActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 打开附近酒吧
	 * 
	 * @param view
	 */
	public void aroundBar(View view) {
		Intent intent = new Intent(this, BarSearchActivity.class);
		startActivity(intent);
	}

	/**
	 * 打开找代驾页面
	 * 
	 * @param view
	 */
	public void openFind(View view) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("title", "找代驾");
		intent.putExtra("url", "http://h5.edaijia.cn/app/index.html");
		startActivity(intent);
	}

	/**
	 * 打开酒圈
	 * 
	 * @param view
	 */
	public void openCircle(View view) {
		if ("".equals(userid)) {
			showDialog(0);
		} else {
			Intent intent = new Intent(this, CircleActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 添加好友
	 * 
	 * @param view
	 */
	public void addFriend(View view) {
		if ("".equals(userid)) {
			showDialog(0);
		} else {
			Intent intent = new Intent(this, AddFriMainActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = getLayoutInflater().inflate(R.layout.dialog_cjj, null);
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView message = (TextView) view.findViewById(R.id.message);
		title.setText("酒知己");
		message.setText("此功能需要先登录");
		builder.setView(view).setPositiveButton("确定", showlogin)
				.setNegativeButton("取消", null).setCancelable(false);
		AlertDialog dialog = builder.create();
		dialog.show();
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 打开联系人页面
	 * @param view
	 */
	public void openAddr(View view){
		if ("".equals(userid)) {
			showDialog(0);
		} else {
			Intent intent = new Intent(this, AddrActivity.class);
			startActivity(intent);
		}
	}

}
