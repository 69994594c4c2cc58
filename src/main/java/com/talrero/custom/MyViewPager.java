/*
 * A ViewPager meant to sit inside a scrolling parent. It asks the parent not to intercept any
 * touch it receives, so page swipes are not taken over by the parent's scrolling.
 */
package com.talrero.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 放在可滑动列表里的ViewPager：左右滑动时不让父控件拦截
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// This runs for every event, including the down event, before normal dispatch. It needs a
		// parent to be attached.
		getParent().requestDisallowInterceptTouchEvent(true);
		return super.dispatchTouchEvent(ev);
	}
}
