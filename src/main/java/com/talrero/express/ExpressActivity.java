/*
 * Builds the company spinner from three parallel resource arrays (codes, names and logos), matched
 * by index. query takes the code at the selected spinner position and the trimmed tracking number.
 * It opens WebViewActivity with a title and the query page address that carries both values.
 */
package com.talrero.express;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.talrero.activity.WebViewActivity;
import com.obnemex.saoma.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 快递查询：选快递公司、填单号，在网页里打开查询结果
 */
public class ExpressActivity extends Activity {
	/**
	 * These must line up index for index with company_name and company_logo, because the spinner
	 * position picks the code.
	 */
	String[] codes;
	Spinner companySpinner;
	EditText numberET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.express_main);
		codes = getResources().getStringArray(R.array.company_code);
		String[] names = getResources().getStringArray(R.array.company_name);
		TypedArray logos = getResources().obtainTypedArray(R.array.company_logo);
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < names.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// An entry without a resource id gives 0.
			map.put("logo", logos.getResourceId(i, 0));
			map.put("name", names[i]);
			data.add(map);
		}
		// The resource ids are already copied into the maps, so the TypedArray can be released
		// here.
		logos.recycle();
		companySpinner = (Spinner) findViewById(R.id.companySpinner);
		companySpinner.setAdapter(new SimpleAdapter(this, data, R.layout.express_item_coms,
				new String[] { "logo", "name" }, new int[] { R.id.comLogo, R.id.comName }));
		numberET = (EditText) findViewById(R.id.numberET);
	}

	// 查询
	public void query(View v) {
		String number = numberET.getText().toString().trim();
		// Input is trimmed first, so a number made only of spaces counts as empty and shows the
		// prompt.
		if ("".equals(number)) {
			Toast.makeText(this, "请输入快递单号", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("title", "快递查询");
		intent.putExtra("url", "http://m.kuaidi100.com/result.jsp?com="
				+ codes[companySpinner.getSelectedItemPosition()] + "&nu=" + number);
		startActivity(intent);
	}

	public void back(View v) {
		finish();
	}
}
