/*
 * Lists public accounts for the logged-in user and opens an account's profile on tap. A subclass
 * changes the list by setting layout and path before onCreate. Each resume fetches rows on a new
 * thread into a fresh list held in loaded. A main-thread handler then copies them into mList,
 * which backs PublicAdapter, so mList changes only on the main thread.
 */
package com.talrero.activity.pub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrero.utils.CommantUtil;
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
 * 我关注的公众号，点击进入公众号主页
 */
public class PublicMianActivity extends Activity {

	/**
	 * These are defaults. onCreate inflates layout and onResume posts to path, so a subclass must
	 * set both before super.onCreate.
	 */
	int layout = R.layout.activity_public_main;
	String path = RequestPath.publicPath;

	List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	/**
	 * Written by the worker thread and read once by handler.
	 */
	List<Map<String, String>> loaded = new ArrayList<Map<String, String>>();
	PublicAdapter adapter;
	List<String> list = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		ListView listView = (ListView) findViewById(R.id.listView1);
		// The text view stands in for the list while mList is empty.
		listView.setEmptyView(findViewById(R.id.text));
		adapter = new PublicAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PublicMianActivity.this, PersonalDetailShowActivity.class);
				// position indexes mList directly, since the list has no header.
				intent.putExtra("accId", mList.get(position).get("accId"));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 关注有变化时回来重新加载
		final String userid = getSharedPreferences("isLogin", MODE_PRIVATE).getString("userid", "");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> map = new HashMap<String, String>();
				map.put("userId", userid);
				// A failed request or parse only prints the error. No message is sent and the old
				// rows stay.
				try {
					String result = CommantUtil.uploadSubmit(path, map, list);
					JSONObject json = (JSONObject) new JSONTokener(result).nextValue();
					JSONArray res = json.getJSONArray("data");
					List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
					for (int i = 0; i < res.length(); i++) {
						JSONObject a = (JSONObject) new JSONTokener(res.get(i).toString()).nextValue();
						Map<String, String> m = new HashMap<String, String>();
						m.put("accId", a.getString("accId"));
						m.put("accName", a.getString("accName"));
						m.put("headImage", a.getString("headImage"));
						// 最新一篇文章（只有 getMyGuanZhuPublicAccount2 给出）
						m.put("title", a.optString("title", a.getString("signature")));
						// A missing addTime shows as empty text.
						m.put("addTime", a.optString("addTime", ""));
						rows.add(m);
					}
					// The whole new list is swapped in, so handler never sees a half-built one.
					loaded = rows;
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Replaces all rows. For example, unfollowing two of five accounts elsewhere shows
			// three on return.
			mList.clear();
			mList.addAll(loaded);
			adapter.notifyDataSetChanged();
		}
	};

	class PublicAdapter extends BaseAdapter {
		private Context mContext;

		public PublicAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// Recycled rows are reused, and every field is set again below, so no old content
			// remains.
			if (view == null) {
				view = LayoutInflater.from(mContext).inflate(R.layout.activity_public_main_item, parent, false);
			}
			Map<String, String> map = mList.get(position);
			((TextView) view.findViewById(R.id.pubName)).setText(map.get("accName"));
			((TextView) view.findViewById(R.id.desc)).setText(map.get("title"));
			((TextView) view.findViewById(R.id.time)).setText(map.get("addTime"));
			ImageLoader.getInstance().displayImage(map.get("headImage"), (ImageView) view.findViewById(R.id.profile_image));
			return view;
		}
	}

	public void back(View v) {
		finish();
	}
}
