/*
 * The same vertical list as MyLinearLayoutForListView under its own class name, for use in
 * layouts; both constructors only pass through.
 */
package com.talrero.utils.linearlayout;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 公众号评论列表
 */
public class MyPublicLinearLayoutForListView extends MyLinearLayoutForListView {

	public MyPublicLinearLayoutForListView(Context context) {
		super(context);
	}

	public MyPublicLinearLayoutForListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
