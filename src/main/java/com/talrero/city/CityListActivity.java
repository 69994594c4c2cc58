/*
 * Reads the bundled province and city JSON and flattens the city names of all provinces into one
 * list, dropping a trailing 市. The tapped name goes back to the caller with result code 1.
 * readCitys is static and is also used by CityPickActivity. It returns an empty array on any read
 * or parse failure, so a failure leaves the list empty.
 */
package com.talrero.city;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obnemex.saoma.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 城市列表：点一个城市，结果码1带回city（不带"市"字）
 */
public class CityListActivity extends Activity {
	List<String> citys = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_city);
		// The currentcity extra is optional. When it is absent, only the label is shown.
		String current = getIntent().getStringExtra("currentcity");
		((TextView) findViewById(R.id.currentCity)).setText("当前城市：" + (current == null ? "" : current));

		JSONArray provinces = readCitys(this);
		for (int i = 0; i < provinces.length(); i++) {
			JSONArray cs = provinces.getJSONObject(i).getJSONArray("city");
			for (int j = 0; j < cs.length(); j++) {
				String name = cs.getJSONObject(j).getString("name");
				// Only one trailing 市 is removed, so "北京市" becomes "北京". Names without that suffix
				// are kept as they are.
				citys.add(name.endsWith("市") ? name.substring(0, name.length() - 1) : name);
			}
		}
		ListView list = (ListView) findViewById(R.id.listView1);
		list.setAdapter(new ArrayAdapter<String>(this, R.layout.activity_city_item, R.id.cityName, citys));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("city", citys.get(position));
				// The result code is 1, not RESULT_OK, so callers must check for 1 to read the
				// city extra.
				setResult(1, data);
				finish();
			}
		});
	}

	/** 读取随应用发布的省、市、区数据（res/raw/city.json） */
	public static JSONArray readCitys(Context context) {
		try {
			InputStream in = context.getResources().openRawResource(R.raw.city);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// The loop ends when read returns -1 at end of stream, or 0.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			// The bytes are decoded as UTF-8 only after all of them are collected. A multi-byte
			// character split across two 4096-byte reads therefore stays intact.
			return JSONArray.fromString(out.toString("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return new JSONArray();
		}
	}

	public void back(View v) {
		finish();
	}
}
