/*
 * Displays another user's profile card and offers remark, message, album and friend-request
 * actions. onCreate reads the viewer and target ids from the intent. It then shows or hides
 * buttons depending on whether this is the viewer's own card and whether the target is in the
 * cached contact list. Every onResume starts ShowTask, which fetches the profile and fills the
 * views, so edits made on the remark screen appear on return. Actions that need an account check
 * needLogin first. AddTask sends the friend request and shows the server's reply as a toast.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnemex.saoma.R;
import com.talrero.chat.LocationApplication;
import com.talrero.chat.User;
import com.talrero.circle.PersonalActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

/**
 * 用户名片：头像、名字、备注、地区、签名；可设置备注、留言、查看相册、加为好友
 */
public class SimpleMessageActivity extends Activity {
	/**
	 * userId goes through NullFomat.nullSafeString2 so that needLogin and the equals check can use
	 * it. targetUserId is kept exactly as passed.
	 */
	String userId, targetUserId;
	/** 从该用户的相册进入时，看相册即返回 */
	boolean isCircle;
	ImageView headImage, sexImage;
	TextView nameTV, reNameTV, addressTV, signTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_simple_message);
		Intent intent = getIntent();
		userId = NullFomat.nullSafeString2(intent.getStringExtra("userId"));
		targetUserId = intent.getStringExtra("targetUserId");
		isCircle = intent.getBooleanExtra("isCircle", false);
		headImage = (ImageView) findViewById(R.id.headImage);
		sexImage = (ImageView) findViewById(R.id.sex);
		nameTV = (TextView) findViewById(R.id.userName);
		reNameTV = (TextView) findViewById(R.id.reName);
		addressTV = (TextView) findViewById(R.id.addressTV);
		signTV = (TextView) findViewById(R.id.signature);
		// On the viewer's own card the beizhuBtn and subBtn buttons are hidden. A null
		// targetUserId makes equals false and falls through to the friend check.
		if (userId.equals(targetUserId)) {
			findViewById(R.id.beizhuBtn).setVisibility(View.GONE);
			findViewById(R.id.subBtn).setVisibility(View.GONE);
		} else if (!isFriend()) {
			findViewById(R.id.addFriBtn).setVisibility(View.VISIBLE);
		}
	}

	/** 缓存的好友列表里是否有此人 */
	private boolean isFriend() {
		// Scans the cached contacts one by one and skips null ids so equals cannot throw. This is
		// called only from onCreate, so it reflects the cache at that moment.
		for (User u : LocationApplication.getInstance().getContactList().values()) {
			if (u.getUserId() != null && u.getUserId().equals(targetUserId)) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 备注修改后回到这里时重新加载
		new ShowTask().execute();
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Returns true and shows a dialog when userId is empty; callers go ahead only when it returns
	 * false.
	 */
	private boolean needLogin() {
		if ("".equals(userId)) {
			new AlertDialog.Builder(this).setTitle("提示").setMessage("此功能需要先登录")
					.setPositiveButton("确定", null).show();
			return true;
		}
		return false;
	}

	/** 设置备注 */
	public void beizhu(View view) {
		if (!needLogin()) {
			Intent intent = new Intent(this, BeiZhuActivity.class);
			intent.putExtra("targetUserId", targetUserId);
			startActivity(intent);
		}
	}

	/** 给他留言 */
	public void leaveNote(View view) {
		if (!needLogin()) {
			Intent intent = new Intent(this, LeaveNoteActivity.class);
			intent.putExtra("targetUserId", targetUserId);
			startActivity(intent);
		}
	}

	/** 加为好友：发送好友请求 */
	public void addFriend(View view) {
		if (!needLogin()) {
			new AddTask().execute();
		}
	}

	/** 个人相册 */
	public void openAlbum(View view) {
		// When the card was opened from this user's album, finishing returns to that album instead
		// of opening a second copy.
		if (isCircle) {
			finish();
			return;
		}
		Intent intent = new Intent(this, PersonalActivity.class);
		intent.putExtra("targetUserId", targetUserId);
		startActivity(intent);
	}

	class AddTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userId);
			map.put("targetUserId", targetUserId);
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.addFriPath, map, new ArrayList<String>());
				// The server's message field is toasted as it is. Any network or parse exception
				// is replaced by the fixed failure text.
				return ((JSONObject) new JSONTokener(result).nextValue()).getString("message");
			} catch (Exception e) {
				e.printStackTrace();
				return "发送失败";
			}
		}

		@Override
		protected void onPostExecute(String message) {
			Toast.makeText(SimpleMessageActivity.this, message, Toast.LENGTH_SHORT).show();
		}
	}

	class ShowTask extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", userId);
			map.put("targetUserId", targetUserId);
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.simpleMessagePath, map, new ArrayList<String>());
				// data is a JSON string nested inside the response and gets parsed a second time.
				// An empty value is treated the same as a missing user.
				String data = ((JSONObject) new JSONTokener(result).nextValue()).getString("data");
				if ("".equals(NullFomat.nullSafeString2(data))) {
					return null;
				}
				return (JSONObject) new JSONTokener(data).nextValue();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// null covers both errors and a missing user, so both show the same toast and leave
			// the views unchanged.
			if (json == null) {
				Toast.makeText(SimpleMessageActivity.this, "该用户不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			String alias = NullFomat.nullSafeString2(json.getString("alias"));
			String reName = NullFomat.nullSafeString2(json.getString("reName"));
			// An empty alias falls back to userName. For example, alias "" and userName "abc"
			// shows "abc".
			nameTV.setText("".equals(alias) ? json.getString("userName") : alias);
			// The remark label is left out completely when there is no remark.
			reNameTV.setText("".equals(reName) ? "" : "备注：" + reName);
			addressTV.setText("地区：" + json.getString("province") + " " + json.getString("city"));
			signTV.setText("个性签名：" + json.getString("signature"));
			// A sex value of "0" picks the man icon; any other value picks around_sex_faman.
			sexImage.setImageResource("0".equals(json.getString("sex")) ? R.drawable.around_sex_man : R.drawable.around_sex_faman);
			ImageLoader.getInstance().displayImage(json.getString("headImg"), headImage);
		}
	}
}
