/*
 * Loads the user's award list once in onCreate. ShowTask posts MainActivity.userid to
 * rewordListPath and reads the data array from the reply. It turns each entry into a map holding
 * the name, the image address and the formatted time. onPostExecute appends the rows to the data
 * list the adapter reads, refreshes the list and shows the empty text when no rows arrived.
 * openAddr goes to RewordAddrActivity.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obnemex.saoma.R;
import com.talrero.activity.MainActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;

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
 * 我的奖品：中奖记录，以及去填写收货地址
 */
public class MyRewordActivity extends Activity {
	/**
	 * Shared by the task result and the adapter. It is changed only in onPostExecute, on the main
	 * thread, and rows are appended rather than replaced.
	 */
	List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	TextView emptyTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_reword);
		emptyTV = (TextView) findViewById(R.id.noproduct);
		((ListView) findViewById(R.id.listView1)).setAdapter(adapter);
		new ShowTask().execute();
	}

	public void back(View view) {
		finish();
	}

	/** 收货地址 */
	public void openAddr(View view) {
		startActivity(new Intent(this, RewordAddrActivity.class));
	}

	class ShowTask extends AsyncTask<String, Integer, List<Map<String, String>>> {
		@Override
		protected List<Map<String, String>> doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.rewordListPath, map, new ArrayList<String>());
				JSONArray arr = ((JSONObject) new JSONTokener(result).nextValue()).getJSONArray("data");
				List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
				// awardTime arrives as a millisecond count in string form and is formatted to the
				// minute in the device time zone.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject o = arr.getJSONObject(i);
					Map<String, String> m = new HashMap<String, String>();
					m.put("awardName", o.getString("awardName"));
					m.put("awardImage", o.getString("awardImage"));
					// A time that is not a number throws NumberFormatException, so a single bad
					// entry fails the whole load.
					m.put("awardTime", sdf.format(new Date(Long.parseLong(o.getString("awardTime")))));
					rows.add(m);
				}
				return rows;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> rows) {
			// null stands for any failure, network or parsing. An empty list is not a failure.
			if (rows == null) {
				Toast.makeText(MyRewordActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			data.addAll(rows);
			adapter.notifyDataSetChanged();
			// The empty text is shown only after a successful load with no rows. After a failure
			// it keeps whatever state the layout gave it.
			emptyTV.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
		}
	}

	BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated without a parent, so the row's layout parameters from the XML are not
				// applied.
				convertView = getLayoutInflater().inflate(R.layout.grzx_reword_item, null);
			}
			Map<String, String> m = data.get(position);
			((TextView) convertView.findViewById(R.id.title)).setText(m.get("awardName"));
			((TextView) convertView.findViewById(R.id.time)).setText(m.get("awardTime"));
			// The image address is passed to the loader exactly as the reply gave it.
			ImageLoader.getInstance().displayImage(m.get("awardImage"), (ImageView) convertView.findViewById(R.id.imageView1));
			return convertView;
		}
	};
}
