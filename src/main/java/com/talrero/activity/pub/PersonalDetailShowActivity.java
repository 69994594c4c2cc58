/*
 * Shows one public account's profile and lets a logged-in user follow or unfollow it. Every resume
 * rereads userid and reloads the profile, so a login made meanwhile is picked up. post sends accId
 * and userid on a new thread and passes the parsed reply to handler with a what code: 1 for the
 * profile, 2 for follow and 3 for unfollow.
 */
package com.talrero.activity.pub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.user.LoginActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

/**
 * 公众号主页：资料、关注或取消关注、历史消息
 */
public class PersonalDetailShowActivity extends Activity {

	String accId;
	String isFinish; // "true"：从历史消息进来，查看历史消息时直接返回
	String userid;
	/**
	 * The follow state shown on btn. It is set from the profile and after each confirmed follow or
	 * unfollow.
	 */
	boolean isGuanZhu;

	ImageView image;
	TextView pubName, desc, introduce, count;
	Button btn;
	List<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_public_persona_detail);
		accId = getIntent().getStringExtra("accId");
		isFinish = getIntent().getStringExtra("isFinish");
		image = (ImageView) findViewById(R.id.profile_image);
		pubName = (TextView) findViewById(R.id.pubName);
		desc = (TextView) findViewById(R.id.desc);
		introduce = (TextView) findViewById(R.id.content);
		count = (TextView) findViewById(R.id.textView1);
		// No request is made here; the profile loads in onResume, which runs after onCreate.
		btn = (Button) findViewById(R.id.btn_query);
	}

	@Override
	protected void onResume() {
		super.onResume();
		userid = getSharedPreferences("isLogin", MODE_PRIVATE).getString("userid", "");
		post(1, RequestPath.personDetailShowPath);
	}

	/**
	 * accId and userid are read when the thread runs. Failures are only printed, so the screen
	 * keeps its last state.
	 */
	private void post(final int what, final String path) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("accId", accId);
				map.put("userId", userid);
				try {
					String result = CommantUtil.uploadSubmit(path, map, list);
					Message msg = new Message();
					msg.what = what;
					msg.obj = new JSONTokener(result).nextValue();
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The reply must be a JSON object; anything else throws into the catch and is ignored.
			JSONObject json = (JSONObject) msg.obj;
			try {
				if (msg.what == 1) {
					String data = json.getString("data");
					// An empty data string leaves the views as they were.
					if ("".equals(NullFomat.nullSafeString2(data))) {
						return;
					}
					JSONObject d = (JSONObject) new JSONTokener(data).nextValue();
					ImageLoader.getInstance().displayImage(d.getString("headImage"), image);
					pubName.setText(d.getString("accName"));
					desc.setText(d.getString("signature"));
					introduce.setText(d.getString("introduce"));
					// Example: infoCount 12 and fansCount 300 give "12篇文章  300人关注".
					count.setText(d.getString("infoCount") + "篇文章  " + d.getString("fansCount") + "人关注");
					isGuanZhu = "true".equals(d.getString("isGuanZhu"));
					showGuanZhu();
				} else if ("true".equals(json.getString("success"))) {
					// what 2 means followed and 3 means not followed. A reply without success
					// "true" changes nothing.
					isGuanZhu = msg.what == 2;
					showGuanZhu();
					Toast.makeText(PersonalDetailShowActivity.this, isGuanZhu ? "关注成功" : "已取消关注", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private void showGuanZhu() {
		btn.setText(isGuanZhu ? "取消关注" : "关注");
		// When followed, the gray cancel button is shown; otherwise the normal follow button
		// appears.
		btn.setBackgroundResource(isGuanZhu ? R.drawable.csy_btn_gray : R.drawable.csy_btn);
	}

	/** 关注或取消关注，未登录先登录 */
	public void guanZhu(View v) {
		// userid comes from the last onResume; an empty value means not logged in.
		if ("".equals(userid)) {
			new AlertDialog.Builder(this).setMessage("请先登录").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					startActivity(new Intent(PersonalDetailShowActivity.this, LoginActivity.class));
				}
			}).setNegativeButton("取消", null).show();
		} else if (isGuanZhu) {
			post(3, RequestPath.deleteLookPath);
		} else {
			post(2, RequestPath.addLookPath);
		}
	}

	/** 查看历史消息 */
	public void showHistory(View v) {
		// When opened from the history list, closing goes back there instead of stacking another
		// history screen.
		if ("true".equals(isFinish)) {
			finish();
			return;
		}
		Intent intent = new Intent(this, PublicPersonalActivity.class);
		intent.putExtra("accId", accId);
		startActivity(intent);
	}

	public void back(View v) {
		finish();
	}
}
