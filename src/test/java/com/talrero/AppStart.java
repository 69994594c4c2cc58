/*
 * Renders the first screen as a guest under Robolectric. It clears the login, builds MainActivity,
 * and builds the activity for its current tab through StandIn.currentTab. After background loads
 * settle for a fixed time, it collects the visible texts of both windows and draws both into one
 * bitmap. The tab's window is separate from the host's, so it is laid out at the tabcontent
 * frame's size and drawn shifted to that frame's position in the window.
 */
package com.talrero;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.talrero.activity.JccActivity;
import com.talrero.activity.MainActivity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The app's start (README): MainActivity under Robolectric against the app-server stand-in, with its
 * current tab's screen built from the tab's intent (the host's part). Prints the texts shown and writes
 * a PNG of the screen (target/start.png, or -Dsaoma.png=FILE).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandIn.guest();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Activity tab = StandIn.currentTab(main);
		assertTrue(tab instanceof JccActivity);
		// This waits a fixed three seconds, not for a condition, so the texts show whatever loaded
		// within that time.
		StandIn.settle(3000);

		List<String> texts = new ArrayList<String>();
		texts(tab.getWindow().getDecorView(), texts);
		// The tab's texts come first, then the host's; only the presence of 首页 is checked, not its
		// order.
		texts(main.getWindow().getDecorView(), texts);
		for (String t : texts) {
			System.out.println(t);
		}
		assertTrue(texts.contains("首页"));

		View decor = main.getWindow().getDecorView();
		int w = 480, h = 800;
		// Exact measure and layout at 480x800 give tabcontent the width, height and window
		// position that are read next.
		decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, w, h);
		View content = main.findViewById(android.R.id.tabcontent);
		int[] at = new int[2];
		content.getLocationInWindow(at);
		View tabView = tab.getWindow().getDecorView();
		tabView.measure(View.MeasureSpec.makeMeasureSpec(content.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(content.getHeight(), View.MeasureSpec.EXACTLY));
		tabView.layout(0, 0, content.getWidth(), content.getHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		decor.draw(canvas);
		// The canvas moves to tabcontent's window offset, so with at = {0, 96} the tab is drawn 96
		// pixels down, over the host's empty frame.
		canvas.translate(at[0], at[1]);
		tabView.draw(canvas);
		File png = new File(System.getProperty("saoma.png", "target/start.png"));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}

	/**
	 * Walks depth-first, and a view that is INVISIBLE or GONE stops the walk for its whole
	 * subtree. TextViews with empty text are left out.
	 */
	private static void texts(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
