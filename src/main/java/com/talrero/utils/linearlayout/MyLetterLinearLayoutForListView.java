/*
 * The same vertical list as MyLinearLayoutForListView under its own class name, for use in
 * layouts; both constructors only pass through.
 */
package com.talrero.utils.linearlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 私信留言列表
 */
public class MyLetterLinearLayoutForListView extends MyLinearLayoutForListView {

	public MyLetterLinearLayoutForListView(Context context) {
		super(context);
	}

	public MyLetterLinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
