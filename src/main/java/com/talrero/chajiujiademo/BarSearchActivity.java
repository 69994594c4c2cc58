/*
 * Lists bars within 5000 metres of the position held in JccActivity's static latitude and
 * longitude, using an asynchronous AMap POI search started in onCreate. The adapter is bound once
 * to the data list, so onPoiSearched refills that same list and notifies the adapter instead of
 * binding a new one. The message view shows either the failure text or the empty-result text, and
 * is cleared when rows are found.
 */
package com.talrero.chajiujiademo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.poisearch.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.talrero.activity.JccActivity;
import com.obnemex.saoma.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 附近酒吧: 在首页定位到的位置周边搜索酒吧
 */
public class BarSearchActivity extends Activity implements PoiSearch.OnPoiSearchListener {

	// 搜索半径（米）
	private static final int RADIUS = 5000;
	private ListView listView;
	private TextView message;
	private List<Map<String, String>> data = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_around_bar);
		listView = (ListView) findViewById(R.id.listView1);
		message = (TextView) findViewById(R.id.message);
		listView.setAdapter(new SimpleAdapter(this, data, android.R.layout.simple_list_item_2,
				new String[] { "name", "addr" }, new int[] { android.R.id.text1, android.R.id.text2 }));

		PoiSearch poiSearch = new PoiSearch(this, new PoiSearch.Query("酒吧", "", ""));
		// The centre is read from JccActivity's static fields once, when the screen is created, so
		// a later change to them does not move this search.
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(JccActivity.latitude, JccActivity.longitude), RADIUS));
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// A nonzero code or a null result counts as failure; the rows from any earlier result stay
		// on screen.
		if (rCode != 0 || result == null) {
			message.setText("搜索失败，请稍后再试");
			return;
		}
		// Clearing first keeps a repeated callback from adding the same bars twice.
		data.clear();
		for (PoiItem item : result.getPois()) {
			Map<String, String> map = new HashMap<String, String>();
			int d = item.getDistance();
			map.put("name", item.getTitle());
			// Distances under 1000 are shown in metres and the rest in kilometres with one
			// decimal: 850 gives "850米", 1234 gives "1.2公里".
			map.put("addr", item.getSnippet() + "  " + (d < 1000 ? d + "米" : String.format("%.1f公里", d / 1000.0)));
			data.add(map);
		}
		((SimpleAdapter) listView.getAdapter()).notifyDataSetChanged();
		message.setText(data.isEmpty() ? "附近没有找到酒吧" : "");
	}

	public void back(View v) {
		finish();
	}
}
