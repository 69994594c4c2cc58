/*
 * Lists new replies to the current user's private letters and opens a reply screen for the tapped
 * one. LoadTask posts the user id, turns each entry of the "data" array into a LetterRecieve on
 * the background thread and appends the results to mList in onPostExecute. ReplyAdapter draws
 * mList, and the click handler passes the chosen entry's ids to ReplyLetterActivity.
 */
package com.talrero.circle;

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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.model.LetterRecieve;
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
 * 新回复：对方对我的私信的新回复，点击可再回复
 */
public class NewReplyActivity extends Activity {
	ListView listView;
	/**
	 * Shared by LoadTask, the adapter and the click handler; positions in this list match the rows
	 * on screen.
	 */
	List<LetterRecieve> mList = new ArrayList<LetterRecieve>();
	ReplyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_circle_privateletter_reply);
		listView = (ListView) findViewById(R.id.listView1);
		adapter = new ReplyAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LetterRecieve l = mList.get(position);
				Intent intent = new Intent(NewReplyActivity.this, ReplyLetterActivity.class);
				// The person who replied becomes the target of the new reply, and the id of the
				// original letter is passed as its parent.
				intent.putExtra("targetUserId", l.getTargetUserId());
				intent.putExtra("parentId", l.getFeedBackId());
				// The position is sent as a string, and request code 1 ties the returned result to
				// this screen.
				intent.putExtra("position", position + "");
				startActivityForResult(intent, 1);
			}
		});
		new LoadTask().execute();
	}

	class LoadTask extends AsyncTask<Void, Void, List<LetterRecieve>> {
		@Override
		protected List<LetterRecieve> doInBackground(Void... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.newReplyPath, map, new ArrayList<String>());
				// Any network or JSON error goes to the catch below and yields null.
				JSONArray res = ((JSONObject) new JSONTokener(result).nextValue()).getJSONArray("data");
				List<LetterRecieve> out = new ArrayList<LetterRecieve>();
				for (int i = 0; i < res.length(); i++) {
					JSONObject o = (JSONObject) new JSONTokener(res.get(i).toString()).nextValue();
					LetterRecieve l = new LetterRecieve();
					// 显示名：备注 > 昵称 > 用户名
					String name = NullFomat.nullSafeString2(o.getString("userReName"));
					if ("".equals(name)) {
						name = NullFomat.nullSafeString2(o.getString("userAlias"));
					}
					l.setUserName("".equals(name) ? o.getString("userName") : name);
					l.setContent(o.getString("content"));
					l.setTargetUserId(o.getString("userId"));
					l.setHeadImage(o.getString("userHeadImage"));
					// parentId is stored in the feedBackId field, which the click handler later
					// sends back as "parentId".
					l.setFeedBackId(o.getString("parentId"));
					out.add(l);
				}
				return out;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<LetterRecieve> result) {
			// After an error nothing is added and no message is shown, so the list just stays
			// empty.
			if (result == null) {
				return;
			}
			// Appends rather than replaces; LoadTask runs only once per onCreate, so entries are
			// not duplicated.
			mList.addAll(result);
			adapter.notifyDataSetChanged();
			// Checked after adding, so the toast appears only when the server returned an empty
			// array.
			if (mList.isEmpty()) {
				Toast.makeText(NewReplyActivity.this, "没有新回复", Toast.LENGTH_SHORT).show();
			}
		}
	}

	class ReplyAdapter extends BaseAdapter {
		Context mContext;

		ReplyAdapter(Context context) {
			mContext = context;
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
			// Reuses row views; every field is set again so a recycled row shows the current
			// entry.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.jzj_circle_privateletter_recieve_item, parent, false);
			}
			LetterRecieve l = mList.get(position);
			((TextView) convertView.findViewById(R.id.userName)).setText(l.getUserName());
			((TextView) convertView.findViewById(R.id.contentTV)).setText(l.getContent());
			ImageLoader.getInstance().displayImage(l.getHeadImage(), (ImageView) convertView.findViewById(R.id.profile_image));
			return convertView;
		}
	}

	public void back(View v) {
		finish();
	}
}
