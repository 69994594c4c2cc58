/*
 * A flight search form. query hands the trimmed start city, end city and date to FlyTask, which
 * posts them as form fields to flyPath off the main thread. On HTTP 200 the raw response body and
 * the three inputs go on to FlyResult; a failure or any other status shows a toast.
 */
package com.talrero.fly;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.obnemex.saoma.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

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
 * 航班查询：出发城市、到达城市和日期，查到的结果交给FlyResult
 */
public class FlyMainActivity extends Activity {
	// 航班查询服务的地址，系统属性saoma.fly可改
	public static String flyPath = System.getProperty("saoma.fly", "http://flight.service.example") + "/flight/query";
	EditText startET, endET, dateET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fly_main);
		startET = (EditText) findViewById(R.id.startET);
		endET = (EditText) findViewById(R.id.endET);
		dateET = (EditText) findViewById(R.id.dateET);
		// The date field defaults to today, in the yyyy-MM-dd form that is later sent unchanged.
		dateET.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
	}

	// 查询
	public void query(View v) {
		// Empty fields are not checked and are sent as empty values.
		new FlyTask().execute(startET.getText().toString().trim(), endET.getText().toString().trim(),
				dateET.getText().toString().trim());
	}

	public void back(View v) {
		finish();
	}

	class FlyTask extends AsyncTask<String, Integer, String> {
		/**
		 * The inputs are kept in fields so that onPostExecute can forward exactly the values that
		 * were sent.
		 */
		String start, end, date;

		@Override
		protected String doInBackground(String... params) {
			start = params[0];
			end = params[1];
			date = params[2];
			try {
				HttpClient hc = new DefaultHttpClient();
				HttpPost request = new HttpPost(flyPath);
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("start", start));
				parameters.add(new BasicNameValuePair("end", end));
				parameters.add(new BasicNameValuePair("date", date));
				request.setEntity(new UrlEncodedFormEntity(parameters, HTTP.UTF_8));
				HttpResponse hr = hc.execute(request);
				// Only status 200 produces a body. Any other status, like an exception, ends in
				// the null return.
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
			// null covers both a network failure and a non-200 reply, so both show the same toast.
			if (result == null) {
				Toast.makeText(FlyMainActivity.this, "查询失败，请检查网络", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(FlyMainActivity.this, FlyResult.class);
			intent.putExtra("date", date);
			intent.putExtra("start", start);
			intent.putExtra("end", end);
			intent.putExtra("jsonStr", result);
			startActivity(intent);
		}
	}
}
