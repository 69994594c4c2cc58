/*
 * Shows one dating event, named by the "datId" extra, and lets the current user apply to join it.
 * ShowTask posts the user id and event id, then fills the detail views, the applicant list and the
 * join button from the "data" object. JoinTask posts an application and, if it succeeds, runs
 * ShowTask again so the button shows the applied state. Network calls run in doInBackground, and
 * all view and list changes happen in onPostExecute on the main thread.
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
import android.widget.Button;
import android.widget.ImageView;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

/**
 * 约会详情：约会信息、已报名的人，以及申请参加
 */
public class DatingDetailActivity extends Activity {
	/**
	 * Indexed by payType; ShowTask reduces the index modulo this length so it always stays in
	 * range.
	 */
	static final String[] PAY = { "AA制", "我请客", "你请客", "待定" };
	String datId;
	TextView theme, timeTV, addressTV, desc, userName;
	ImageView image, headImage;
	Button joinBtn;
	ListView listView;
	/**
	 * One map per applicant, with keys "userId", "name" and "image"; only ShowTask fills it, and
	 * ApplyAdapter and the item click handler read it.
	 */
	List<Map<String, String>> applys = new ArrayList<Map<String, String>>();
	ApplyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_circle_yue_detail);
		datId = getIntent().getStringExtra("datId");
		theme = (TextView) findViewById(R.id.theme);
		timeTV = (TextView) findViewById(R.id.timeTV);
		addressTV = (TextView) findViewById(R.id.addressTV);
		desc = (TextView) findViewById(R.id.desc);
		userName = (TextView) findViewById(R.id.userName);
		image = (ImageView) findViewById(R.id.imageView1);
		headImage = (ImageView) findViewById(R.id.profile_image);
		joinBtn = (Button) findViewById(R.id.btn_query);
		listView = (ListView) findViewById(R.id.listView1);
		adapter = new ApplyAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(DatingDetailActivity.this, SimpleMessageActivity.class);
				// Opens a message screen between the current user and the tapped applicant, taking
				// the applicant's id from the same position in applys.
				intent.putExtra("userId", MainActivity.userid);
				intent.putExtra("targetUserId", applys.get(position).get("userId"));
				startActivity(intent);
			}
		});
		// Hidden until ShowTask knows whether the event belongs to the current user.
		joinBtn.setVisibility(View.GONE);
		joinBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new JoinTask().execute();
			}
		});
		new ShowTask().execute();
	}

	/**
	 * Both requests send the same two form fields and no files, which is why the file list is
	 * empty.
	 */
	static String post(String url, String datId) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		map.put("userId", MainActivity.userid);
		map.put("datId", datId);
		return CommantUtil.uploadSubmit(url, map, new ArrayList<String>());
	}

	/**
	 * Uses the alias unless nullSafeString2 gives an empty string for it, in which case userName
	 * is shown.
	 */
	static String name(JSONObject o) {
		String alias = NullFomat.nullSafeString2(o.getString("alias"));
		return "".equals(alias) ? o.getString("userName") : alias;
	}

	class ShowTask extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				// Returns the "data" object; any network or parse error becomes null, which
				// onPostExecute reports as a missing event.
				return ((JSONObject) new JSONTokener(post(RequestPath.datingDetailPath, datId)).nextValue()).getJSONObject("data");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject d) {
			// isNullObject covers a response whose "data" is JSON null.
			if (d == null || d.isNullObject()) {
				Toast.makeText(DatingDetailActivity.this, "约会不存在", Toast.LENGTH_SHORT).show();
				return;
			}
			theme.setText(d.getString("theme"));
			// datingTime is read as epoch milliseconds and shown in local time.
			timeTV.setText(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date(Long.parseLong(d.getString("datingTime")))));
			addressTV.setText(d.getString("province") + d.getString("city") + d.getString("district") + d.getString("address"));
			// The "0" prefix lets an empty payType parse as 0. For example, "2" becomes "02",
			// which is index 2, and "5" wraps round to index 1.
			int pay = Integer.parseInt("0" + d.getString("payType")) % PAY.length;
			desc.setText("人数：" + d.getString("limitCount") + "    " + PAY[pay] + "\n电话：" + d.getString("mobilePhone")
					+ "\n" + d.getString("content"));
			userName.setText(name(d));
			ImageLoader.getInstance().displayImage(d.getString("headImg"), headImage);
			ImageLoader.getInstance().displayImage(d.getString("imageAddress"), image);
			// Clearing first stops a reload after a successful application from listing the
			// applicants twice.
			applys.clear();
			JSONArray arr = d.getJSONArray("applys");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject o = (JSONObject) new JSONTokener(arr.get(i).toString()).nextValue();
				Map<String, String> m = new HashMap<String, String>();
				m.put("userId", o.getString("userId"));
				m.put("name", name(o));
				m.put("image", o.getString("headImg"));
				applys.add(m);
			}
			adapter.notifyDataSetChanged();
			// 自己发布的约会不能申请；已申请的显示"已申请"
			boolean mine = d.getString("userId").equals(MainActivity.userid);
			// isJoin "1" means the current user has already applied; the button then stays visible
			// but is disabled.
			boolean joined = "1".equals(d.getString("isJoin"));
			joinBtn.setVisibility(mine ? View.GONE : View.VISIBLE);
			joinBtn.setEnabled(!joined);
			joinBtn.setText(joined ? "已申请" : "申请参加");
		}
	}

	class JoinTask extends AsyncTask<Void, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			try {
				return (JSONObject) new JSONTokener(post(RequestPath.joinPath, datId)).nextValue();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(JSONObject o) {
			// On a network or parse error the tap shows nothing.
			if (o == null) {
				return;
			}
			if ("true".equals(o.getString("success"))) {
				Toast.makeText(DatingDetailActivity.this, "申请成功", Toast.LENGTH_SHORT).show();
				// Reloading gets the new applicant list and joined state from the server instead
				// of changing them locally.
				new ShowTask().execute();
			} else {
				Toast.makeText(DatingDetailActivity.this, o.getString("message"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	class ApplyAdapter extends BaseAdapter {
		Context mContext;

		ApplyAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			return applys.size();
		}

		public Object getItem(int position) {
			return applys.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled; every field in the row is set again below so a reused view shows
			// no old data.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.jzj_circle_yue_detail_item, parent, false);
			}
			Map<String, String> m = applys.get(position);
			((TextView) convertView.findViewById(R.id.userName)).setText(m.get("name"));
			ImageLoader.getInstance().displayImage(m.get("image"), (ImageView) convertView.findViewById(R.id.profile_image));
			return convertView;
		}
	}

	public void back(View v) {
		finish();
	}
}
