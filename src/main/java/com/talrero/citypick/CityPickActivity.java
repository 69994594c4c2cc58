/*
 * Three cascading spinners pick a province, a city and a district from the same JSON that
 * CityListActivity.readCitys loads. fillCitys rebuilds the city spinner and then the districts of
 * that province's first city. The city listener rebuilds districts for the province currently
 * selected. The result is set up front so that leaving without confirming reports
 * RESULT_FIRST_USER; submit replaces it with code 0 and the three names.
 */
package com.talrero.citypick;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.talrero.city.CityListActivity;
import com.obnemex.saoma.R;

import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;

/**
 * 省、市、区选择：确定后结果码0带回mCurrentProviceName、mCurrentCityName、mCurrentDistrictName；
 * 不点确定就离开（返回）时结果码为RESULT_FIRST_USER，不带数据
 */
public class CityPickActivity extends Activity {
	JSONArray provinces;
	Spinner provinceSpinner, citySpinner, districtSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_yue_citypickl);
		// This must come before any exit path, so that both back and the system back key finish
		// with RESULT_FIRST_USER and no data.
		setResult(RESULT_FIRST_USER);
		provinceSpinner = (Spinner) findViewById(R.id.provinceSpinner);
		citySpinner = (Spinner) findViewById(R.id.citySpinner);
		districtSpinner = (Spinner) findViewById(R.id.districtSpinner);
		provinces = CityListActivity.readCitys(this);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < provinces.length(); i++) {
			names.add(provinces.getJSONObject(i).getString("name"));
		}
		provinceSpinner.setAdapter(adapter(names));
		// Fills cities and districts for the first province right away, so the lower spinners are
		// not empty before the first selection callback.
		fillCitys(0);
		// 换省时刷新市，换市时刷新区
		provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The spinner also fires this once after its first layout for position 0, so the
				// fill done in onCreate runs again for the same province.
				fillCitys(position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The province is read from its spinner at this moment, so the district lookup
				// follows the province shown.
				fillDistricts(provinceSpinner.getSelectedItemPosition(), position);
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	private ArrayAdapter<String> adapter(List<String> items) {
		ArrayAdapter<String> a = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
		a.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		return a;
	}

	private void fillCitys(int province) {
		JSONArray citys = provinces.getJSONObject(province).getJSONArray("city");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < citys.length(); i++) {
			names.add(citys.getJSONObject(i).getString("name"));
		}
		citySpinner.setAdapter(adapter(names));
		// A new adapter resets the city selection to position 0. Districts are therefore filled
		// for city 0 here rather than left to the listener.
		fillDistricts(province, 0);
	}

	private void fillDistricts(int province, int city) {
		JSONArray areas = provinces.getJSONObject(province).getJSONArray("city").getJSONObject(city)
				.getJSONArray("area");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < areas.length(); i++) {
			// Area entries are plain strings, while provinces and cities are objects with a name
			// field.
			names.add(areas.getString(i));
		}
		districtSpinner.setAdapter(adapter(names));
	}

	// 确定
	public void submit(View v) {
		Intent data = new Intent();
		// The extras keep the spelling mCurrentProviceName, which receivers must match. Names are
		// sent as stored in the JSON, so a trailing 市 is kept here.
		data.putExtra("mCurrentProviceName", (String) provinceSpinner.getSelectedItem());
		data.putExtra("mCurrentCityName", (String) citySpinner.getSelectedItem());
		data.putExtra("mCurrentDistrictName", (String) districtSpinner.getSelectedItem());
		// Code 0 is the same value as RESULT_CANCELED. Receivers can tell a confirmed pick from an
		// early exit only by this code versus RESULT_FIRST_USER, or by the extras being present.
		setResult(0, data);
		finish();
	}

	public void back(View v) {
		finish();
	}
}
