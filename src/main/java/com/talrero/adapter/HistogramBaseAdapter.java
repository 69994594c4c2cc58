package com.talrero.adapter;

import android.widget.BaseAdapter;

/**
 * 柱状图适配器，maxViewHeight由放柱子的控件设置
 */
public abstract class HistogramBaseAdapter extends BaseAdapter {

	/** 柱子区域的最大高度（像素） */
	public int maxViewHeight;
}
