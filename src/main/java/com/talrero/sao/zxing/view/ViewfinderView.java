/*
 * Draws the scan overlay over the camera preview, using the framing square from CameraManager. It
 * draws a dim mask outside the square, an outline, and a laser line that moves down 5 px on each
 * redraw. Redraws come every 30 ms. Nothing is drawn until CameraManager is initialized and a
 * camera is open.
 */
package com.talrero.sao.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.talrero.sao.zxing.camera.CameraManager;

/** 取景框：框外半透明遮罩，框线和上下移动的扫描线 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 30L;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int laserTop;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {
		CameraManager manager = CameraManager.get();
		Rect frame = manager == null ? null : manager.getFramingRect();
		if (frame == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x60000000);
		// Four rectangles mask the areas above, left of, right of and below the frame. The +1 on
		// the right and bottom keeps the frame's edge pixels unmasked.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);
		paint.setColor(0xffe35122);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		canvas.drawRect(frame, paint);
		// 扫描线
		if (laserTop < frame.top || laserTop > frame.bottom - 4) {
			laserTop = frame.top;
		}
		laserTop += 5;
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(frame.left + 8, laserTop, frame.right - 8, laserTop + 3, paint);
		// Only the frame area is invalidated, which keeps the animation redraw small.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
