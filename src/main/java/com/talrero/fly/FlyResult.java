/*
 * Shows flight search results handed over by the launching Intent. initView reads the date, start
 * and end labels and a JSON string from the extras, then parse fills data with one map per flight.
 * onCreate builds the SimpleAdapter over data only after initView has returned, so every parsed
 * row is already there when the list is first attached.
 */
package com.talrero.fly;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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
import net.sf.json.util.JSONTokener;

public class FlyResult extends Activity {
	/**
	 * Backing list for the adapter; each map's keys match the from array, so SimpleAdapter can
	 * bind them to the row views.
	 */
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();
	private Map<String, String> map;
	private ListView list;
	private TextView datetime, startTV, endTV;
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//无标题
		setContentView(R.layout.fly_result);
		
		initView();
		
		// The i-th key in the from array binds to the i-th view id, e.g. "DepCity" to
		// R.id.startCity, so keys and ids must stay in the same order.
		adapter = new SimpleAdapter(this, data, R.layout.fly_result_item, 
				new String[]{"FlightNum","Airline","DepCity","ArrCity",
				"DepTime","ArrTime","OnTimeRate"}, new int[]{R.id.fileNum,
				R.id.airLine,R.id.startCity, R.id.endCity, R.id.startTime,
				R.id.endTime, R.id.onTime,});
		list.setAdapter(adapter);
	}
	
	
	public void initView(){
		datetime = (TextView) findViewById(R.id.datetime);
		startTV = (TextView) findViewById(R.id.startTV);
		endTV = (TextView) findViewById(R.id.endTv);
		list = (ListView) findViewById(R.id.listView1);
		
		Intent in = getIntent();
		String date = in.getStringExtra("date");
		String start = in.getStringExtra("start");
		String end = in.getStringExtra("end");
		String jsonStr = in.getStringExtra("jsonStr");
		
		datetime.setText(date);
		startTV.setText(start);
		endTV.setText(end);
		
		parse(jsonStr);
	}
	
	public void parse(String jsonStr){
		try {
			JSONTokener jsonTokener = new JSONTokener(jsonStr);
			JSONObject response = (JSONObject) jsonTokener.nextValue();
			JSONObject obj = new JSONObject(jsonStr);
			// Only a reason equal to the fixed success text leads to reading the result array. Any
			// other reason is shown as a toast, and data stays empty.
			if (obj.get("reason").equals("查询成功")) {
				JSONArray res = obj.getJSONArray("result");
				for (int i = 0; i < res.length(); i++) {
					JSONObject flight = (JSONObject) res.get(i);
					String FlightNum = flight.getString("FlightNum");
					String Airline = flight.getString("Airline");
					String DepCity = flight.getString("DepCity");
					String ArrCity = flight.getString("ArrCity");
					String DepTime = flight.getString("DepTime");
					String ArrTime = flight.getString("ArrTime");
					String OnTimeRate = flight.getString("OnTimeRate");
					
				    map = new HashMap<String, String>();
				    map.put("FlightNum", FlightNum);
				    map.put("Airline", Airline);
				    map.put("DepCity", DepCity);
				    map.put("ArrCity", ArrCity);
				    map.put("DepTime", DepTime);
				    map.put("ArrTime", ArrTime);
				    // Only the on-time rate gets a label prefix for display; the other fields are
				    // stored as received.
				    map.put("OnTimeRate", "准确率：" + OnTimeRate);
				    data.add(map);
				}
				
				
			}else
			 Toast.makeText(FlyResult.this,
					 obj.getString("reason"),
			         Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			// A malformed or missing field ends the loop, and rows added before it stay in data.
			e.printStackTrace();
		}
	}
	
	public void back(View v){
		finish();
		
	}
	
	
}
