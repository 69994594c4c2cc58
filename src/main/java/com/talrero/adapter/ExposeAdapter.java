/*
 * Shows each map's title and addTime as a row. The caller's list is kept by reference, so the
 * caller must call notifyDataSetChanged after changing it.
 */
package com.talrero.adapter;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obnemex.saoma.R;

/**
 * 曝光台列表：标题和时间
 */
public class ExposeAdapter extends BaseAdapter {

	private List<Map<String, Object>> data;
	private Context mContext;

	public ExposeAdapter(List<Map<String, Object>> data, Context context) {
		this.data = data;
		this.mContext = context;
	}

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
		// Inflates only when no row is recycled, passing parent without attaching so the layout
		// params apply.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_expose_item, parent, false);
		}
		Map<String, Object> map = data.get(position);
		((TextView) convertView.findViewById(R.id.titleTV)).setText(String.valueOf(map.get("title")));
		((TextView) convertView.findViewById(R.id.timeTV)).setText(String.valueOf(map.get("addTime")));
		return convertView;
	}
}
