/*
 * An ImageView that clips its own drawing to a circle when type is 1, or to a rectangle with
 * rounded corners for any other type. The path is rebuilt on every draw from the current size.
 */
package com.talrero.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形(type 1)或圆角(type 0)图片
 */
public class RoundImageView extends ImageView {

	private int type = 0;
	private Path path = new Path();

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setType(int type) {
		this.type = type;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		path.reset();
		if (type == 1) {
			// The radius is half the shorter side. A 100×80 view gets a circle of radius 40
			// centred at (50, 40).
			path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		} else {
			// A corner radius of 10 dp converted to pixels. At density 3 this is 30 px.
			float r = 10 * getResources().getDisplayMetrics().density;
			path.addRoundRect(new RectF(0, 0, w, h), r, r, Path.Direction.CW);
		}
		// save and restore keep the clip from reaching any drawing done after this view.
		canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restore();
	}
}
