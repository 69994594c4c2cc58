/*
 * A ViewPager whose touch interception catches IllegalArgumentException from the superclass during
 * multi-touch. It then reports no interception instead of letting the exception end the app.
 */
package com.talrero.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 看大图的ViewPager：忽略多点缩放时ViewPager抛出的异常
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false leaves the gesture with the child view, for example a pinch on the
			// page content.
			return false;
		}
	}
}
