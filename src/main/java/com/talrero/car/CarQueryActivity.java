/*
 * Looks up traffic violations for a plate and engine number. query checks both fields, joins the
 * chosen province prefix to the upper-cased plate and starts CarTask. CarTask posts them as a
 * UTF-8 form to carPath in the background. onPostExecute then rebuilds data from the JSON result
 * array and refreshes the list and the tip.
 */
package com.talrero.car;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.obnemex.saoma.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONException;
import net.sf.json.JSONObject;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 车务查询：车牌号（省份简称+号码）和发动机号，查这辆车的违章记录
 */
public class CarQueryActivity extends Activity {
	// 违章查询服务的地址，系统属性saoma.car可改
	public static String carPath = System.getProperty("saoma.car", "http://violation.service.example") + "/violation/query";
	/**
	 * Order of the chooser dialog; its which index reads straight from this array.
	 */
	static final String[] SHORT_NAMES = "京 津 沪 渝 冀 豫 云 辽 黑 湘 皖 鲁 新 苏 浙 赣 鄂 桂 甘 晋 蒙 陕 吉 闽 贵 粤 青 藏 川 宁 琼"
			.split(" ");
	Button shortNameBtn;
	EditText hphmET, enginenoET;
	TextView carTip;
	/**
	 * Backs adapter through the keys date, area, act and money, and changes only in onPostExecute.
	 */
	List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.csy_activity_main);
		shortNameBtn = (Button) findViewById(R.id.shortNameBtn);
		hphmET = (EditText) findViewById(R.id.hphmET);
		enginenoET = (EditText) findViewById(R.id.enginenoET);
		carTip = (TextView) findViewById(R.id.carTip);
		adapter = new SimpleAdapter(this, data, R.layout.csy_listitem_result,
				new String[] { "date", "area", "act", "money" },
				new int[] { R.id.wz_time, R.id.wz_addr, R.id.wz_info, R.id.wz_money });
		((ListView) findViewById(R.id.carList)).setAdapter(adapter);
	}

	// 选省份简称
	public void chooseShortName(View v) {
		new AlertDialog.Builder(this).setTitle("选择省份简称")
				.setAdapter(new ArrayAdapter<String>(this, R.layout.csy_listitem_shortname, SHORT_NAMES),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The button text becomes the plate prefix used by query. If
								// nothing is chosen, the layout's own button text is sent.
								shortNameBtn.setText(SHORT_NAMES[which]);
							}
						}).show();
	}

	// 发动机号在行驶证上
	public void help(View v) {
		ImageView xsz = new ImageView(this);
		xsz.setImageResource(R.drawable.csy_xsz);
		new AlertDialog.Builder(this).setTitle("发动机号见行驶证").setView(xsz).setPositiveButton("知道了", null).show();
	}

	// 查询
	public void query(View v) {
		// Only the typed part is upper-cased. For example, prefix 京 and input ab123 are sent as
		// 京AB123.
		String hphm = hphmET.getText().toString().trim().toUpperCase();
		String engineno = enginenoET.getText().toString().trim();
		if (hphm.length() == 0) {
			Toast.makeText(this, "请输入车牌号", Toast.LENGTH_SHORT).show();
			return;
		}
		if (engineno.length() == 0) {
			Toast.makeText(this, "请输入发动机号", Toast.LENGTH_SHORT).show();
			return;
		}
		// Stays shown until onPostExecute replaces it.
		carTip.setText("正在查询...");
		new CarTask().execute(shortNameBtn.getText() + hphm, engineno);
	}

	public void back(View v) {
		finish();
	}

	class CarTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				// A new client is made per query. Any exception or a non-200 status returns null,
				// which onPostExecute reports as a network failure.
				HttpClient hc = new DefaultHttpClient();
				HttpPost request = new HttpPost(carPath);
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("hphm", params[0]));
				parameters.add(new BasicNameValuePair("engineno", params[1]));
				// UTF-8 form encoding keeps the Chinese prefix intact in hphm.
				request.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
				HttpResponse hr = hc.execute(request);
				if (hr.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(hr.getEntity(), "UTF-8");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared first, and the finally block always notifies the adapter, so old results
			// vanish even on failure.
			data.clear();
			try {
				if (result == null) {
					carTip.setText("查询失败，请检查网络");
					return;
				}
				JSONObject obj = new JSONObject(result);
				// optJSONArray gives null instead of throwing when result is absent or not an
				// array.
				JSONArray res = obj.optJSONArray("result");
				// 没有result时是服务的拒绝理由
				if (res == null) {
					carTip.setText(obj.getString("reason"));
					return;
				}
				for (int i = 0; i < res.length(); i++) {
					JSONObject wz = res.getJSONObject(i);
					Map<String, String> map = new HashMap<String, String>();
					map.put("date", wz.getString("date"));
					map.put("area", wz.getString("area"));
					map.put("act", wz.getString("act"));
					// Example: money 200 and fen 3 give "罚款200元，扣3分".
					map.put("money", "罚款" + wz.getString("money") + "元，扣" + wz.getString("fen") + "分");
					data.add(map);
				}
				// Example: two entries show "共2条违章记录"; an empty array shows the no-record text.
				carTip.setText(data.isEmpty() ? "没有违章记录" : "共" + data.size() + "条违章记录");
			} catch (JSONException e) {
				// A malformed reply or a missing field ends the loop. Entries added before it stay
				// listed.
				e.printStackTrace();
				carTip.setText("查询失败");
			} finally {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
