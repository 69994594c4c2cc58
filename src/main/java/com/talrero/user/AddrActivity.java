/*
 * Contacts screen that lists the user's friends, with pending friend requests and accept buttons
 * in a header. LoadTask fetches both lists in the background. On success it refills the friend
 * list in place for FriendAdapter and rebuilds the header rows. Accepting a request runs
 * AcceptTask, which reloads both lists when it succeeds. The static post and users helpers are
 * shared with AddFriendActivity: post always adds the current userId, and users turns a server
 * reply into display maps.
 */
package com.talrero.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.grzx.SimpleMessageActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

/**
 * 通讯录：我的好友，以及等待我通过的好友请求
 */
public class AddrActivity extends Activity {
	ListView listView;
	LinearLayout newLayout;
	/**
	 * Shared with FriendAdapter; it is only cleared and refilled, so the adapter keeps the same
	 * reference.
	 */
	List<Map<String, String>> friends = new ArrayList<Map<String, String>>();
	FriendAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_addr);
		listView = (ListView) findViewById(R.id.listView1);
		View head = LayoutInflater.from(this).inflate(R.layout.activity_addr_head, null);
		newLayout = (LinearLayout) head.findViewById(R.id.linearLayout);
		// The header cannot be selected, and its count shifts list positions, hence the
		// subtraction in the click handler.
		listView.addHeaderView(head, null, false);
		adapter = new FriendAdapter(this, friends);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions include the header, so the header count is subtracted; with one
				// header, position 1 is friends[0].
				openUser(friends.get(position - listView.getHeaderViewsCount()).get("userId"));
			}
		});
		new LoadTask().execute();
	}

	void openUser(String targetUserId) {
		Intent intent = new Intent(this, SimpleMessageActivity.class);
		intent.putExtra("userId", MainActivity.userid);
		intent.putExtra("targetUserId", targetUserId);
		startActivity(intent);
	}

	/**
	 * Builds form fields from alternating key/value arguments, so post(url, "targetUserId", "42")
	 * sends userId and targetUserId. An odd trailing key is ignored, and a "userId" key in kv
	 * would replace the current one.
	 */
	static String post(String url, String... kv) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", MainActivity.userid);
		for (int i = 0; i + 1 < kv.length; i += 2) {
			map.put(kv[i], kv[i + 1]);
		}
		return CommantUtil.uploadSubmit(url, map, new ArrayList<String>());
	}

	/** 解析用户列表：显示名按 备注 > 昵称 > 用户名 */
	static List<Map<String, String>> users(String res) {
		List<Map<String, String>> out = new ArrayList<Map<String, String>>();
		// Expects a JSON object whose data field is an array; any other reply throws, and the
		// calling tasks treat that as a failed request.
		JSONArray arr = ((JSONObject) new JSONTokener(res).nextValue()).getJSONArray("data");
		for (int i = 0; i < arr.length(); i++) {
			// Each element is reparsed from its string form to get a JSONObject.
			JSONObject o = (JSONObject) new JSONTokener(arr.get(i).toString()).nextValue();
			Map<String, String> m = new HashMap<String, String>();
			// The display name falls back from reName to alias to userName. With reName "" and
			// alias "Bob", the name is "Bob".
			String name = NullFomat.nullSafeString2(o.optString("reName", ""));
			if ("".equals(name)) {
				name = NullFomat.nullSafeString2(o.optString("alias", ""));
			}
			if ("".equals(name)) {
				name = o.getString("userName");
			}
			m.put("name", name);
			m.put("userId", o.getString("userId"));
			// Accepts either the headimg or the headImg key, preferring headimg.
			m.put("image", o.has("headimg") ? o.getString("headimg") : o.optString("headImg", ""));
			m.put("telPhone", o.optString("telPhone", ""));
			// Fields a reply lacks default to "" rather than throwing; only userName and userId
			// are required.
			m.put("isFriend", o.optString("isFriend", ""));
			out.add(m);
		}
		return out;
	}

	class LoadTask extends AsyncTask<Void, Void, Boolean> {
		List<Map<String, String>> friendList, requestList;

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Both requests must succeed; if the second fails, neither list is updated.
				friendList = users(post(RequestPath.showAddrPath));
				requestList = users(post(RequestPath.newAddrPath));
				return true;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			// On failure the screen keeps whatever it showed before.
			if (!ok) {
				return;
			}
			friends.clear();
			friends.addAll(friendList);
			adapter.notifyDataSetChanged();
			// 新的朋友：每条请求一个"接受"按钮
			newLayout.removeAllViews();
			for (final Map<String, String> m : requestList) {
				View row = LayoutInflater.from(AddrActivity.this).inflate(R.layout.jzj_addr_new_item, newLayout, false);
				((TextView) row.findViewById(R.id.userName)).setText(m.get("name"));
				ImageLoader.getInstance().displayImage(m.get("image"), (ImageView) row.findViewById(R.id.profile_image));
				row.findViewById(R.id.btn_query).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// m is final per iteration, so each button accepts its own requester.
						new AcceptTask().execute(m.get("userId"));
					}
				});
				newLayout.addView(row);
			}
		}
	}

	class AcceptTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			try {
				JSONObject o = (JSONObject) new JSONTokener(post(RequestPath.gAddrPath, "targetUserId", params[0])).nextValue();
				return o.getString("success");
			} catch (Exception e) {
				e.printStackTrace();
				return "false";
			}
		}

		@Override
		protected void onPostExecute(String success) {
			if ("true".equals(success)) {
				Toast.makeText(AddrActivity.this, "已添加为好友", Toast.LENGTH_SHORT).show();
				// Reloads both lists, so the screen shows the server's state after accepting.
				new LoadTask().execute();
			}
		}
	}

	class FriendAdapter extends BaseAdapter {
		Context mContext;
		/**
		 * The same list object as friends, so changes there appear after notifyDataSetChanged.
		 */
		List<Map<String, String>> mList;

		FriendAdapter(Context context, List<Map<String, String>> list) {
			mContext = context;
			mList = list;
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflates a new row only when no recycled view is offered.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_addr_item, parent, false);
			}
			Map<String, String> m = mList.get(position);
			((TextView) convertView.findViewById(R.id.userName)).setText(m.get("name"));
			ImageLoader.getInstance().displayImage(m.get("image"), (ImageView) convertView.findViewById(R.id.profile_image));
			return convertView;
		}
	}

	public void back(View v) {
		finish();
	}
}
