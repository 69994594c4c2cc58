/*
 * Base for the adapters that feed MyLinearLayoutForListView. It keeps the row list, reports its
 * size (0 for a null list) and returns a row map by index; subclasses build each row's view.
 */
package com.talrero.utils.linearlayout;

import java.util.List;
import java.util.Map;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 给MyLinearLayoutForListView等纵向列表提供行视图
 */
public abstract class LinearLayoutBaseAdapter {

	private List<Map<String, String>> list;

	public LinearLayoutBaseAdapter(Context context, List<Map<String, String>> list) {
		this.list = list;
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		// There is no range check; bindView only asks for indexes below getCount.
		return list.get(position);
	}

	public abstract View getView(int position, View convertView, ViewGroup parent);
}
