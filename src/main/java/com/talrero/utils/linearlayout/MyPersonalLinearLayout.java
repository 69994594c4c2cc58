/*
 * The same vertical list as MyLinearLayoutForListView under its own class name, for use in
 * layouts; constructors only pass through.
 */
package com.talrero.utils.linearlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 公众号文章列表
 */
public class MyPersonalLinearLayout extends MyLinearLayoutForListView {

	public MyPersonalLinearLayout(Context context) {
		super(context);
	}

	public MyPersonalLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
