/*
 * Shows the signed-in user's point total and a list of point entries. onCreate starts ShowTask.
 * Its background step posts MainActivity.userid, parses the reply into data and returns the total.
 * onPostExecute then runs on the UI thread, where it sets the total text and binds data to the
 * list view. A null total stands for any failure.
 */
package com.talrero.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obnemex.saoma.R;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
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
 * 积分记录：总积分和每一笔积分的来历
 */
public class QianDaoJiFenActivity extends Activity {
	TextView jifenTV;
	/**
	 * Filled only on the background thread before onPostExecute reads it. The adapter is built
	 * after the filling is done, so no change notification is needed.
	 */
	List<Map<String, String>> data = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jcc_qian_jifen);
		jifenTV = (TextView) findViewById(R.id.textView2);
		new ShowTask().execute();
	}

	public void back(View view) {
		finish();
	}

	class ShowTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("userId", MainActivity.userid);
			try {
				String result = CommantUtil.uploadSubmit(RequestPath.qianShowPath, map, new ArrayList<String>());
				// The reply's data field is itself a JSON string, so it is parsed a second time to
				// reach pointList and totalPoint.
				String res = ((JSONObject) new JSONTokener(result).nextValue()).getString("data");
				JSONObject json = (JSONObject) new JSONTokener(res).nextValue();
				JSONArray arr = json.getJSONArray("pointList");
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				for (int i = 0; i < arr.length(); i++) {
					JSONObject o = arr.getJSONObject(i);
					Map<String, String> m = new HashMap<String, String>();
					m.put("reason", o.getString("reason") + "  +" + o.getString("points") + "积分");
					// addTime is read as epoch milliseconds and shown to the minute in the device
					// time zone. A non-numeric value throws, and the catch turns the whole load
					// into the failure toast.
					m.put("addTime", sdf.format(new Date(Long.parseLong(o.getString("addTime")))));
					data.add(m);
				}
				return json.getString("totalPoint");
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(String totalPoint) {
			if (totalPoint == null) {
				Toast.makeText(QianDaoJiFenActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			jifenTV.setText("总积分：" + NullFomat.nullSafeString(totalPoint));
			((ListView) findViewById(R.id.listView1)).setAdapter(new SimpleAdapter(QianDaoJiFenActivity.this, data,
					android.R.layout.simple_list_item_2, new String[] { "reason", "addTime" },
					new int[] { android.R.id.text1, android.R.id.text2 }));
		}
	}
}
