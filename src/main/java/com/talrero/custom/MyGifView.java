/*
 * Decodes an animated image from a raw resource into a Movie and sizes the view to the frame. It
 * then redraws without stopping, choosing the frame from uptime elapsed since the first draw,
 * modulo the duration. setMovieResource must be called before anything is shown, since onDraw
 * returns early while movie is null.
 */
package com.talrero.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * 播放raw里的gif动画
 */
public class MyGifView extends View {

	private Movie movie;
	private long start;

	public MyGifView(Context context) {
		super(context);
	}

	public MyGifView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only the XML constructor moves the view to a software layer, which Movie drawing relies
		// on.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
	}

	public void setMovieResource(int rawId) {
		movie = Movie.decodeStream(getResources().openRawResource(rawId));
		// A start of 0 means the animation has not begun, so the next draw restarts it from the
		// first frame.
		start = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (movie != null && movie.width() > 0) {
			setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (movie == null) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (start == 0) {
			start = now;
		}
		// A duration of 0, as with a still image, falls back to 1000 ms so the modulo never
		// divides by zero. Example: 2500 ms elapsed on a 1000 ms movie gives frame time 500.
		int dur = movie.duration() > 0 ? movie.duration() : 1000;
		movie.setTime((int) ((now - start) % dur));
		movie.draw(canvas, 0, 0);
		// Invalidating on every draw keeps the animation running for as long as the view is drawn.
		invalidate();
	}
}
