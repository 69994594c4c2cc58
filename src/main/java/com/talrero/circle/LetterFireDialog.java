/*
 * Activity with no title bar that shows a fixed explanation layout and closes when back(View) is
 * called.
 */
package com.talrero.circle;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.obnemex.saoma.R;

/**
 * 第一次看私信时的说明：私信阅后即焚
 */
public class LetterFireDialog extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.letter_fire_dialog);
	}

	public void back(View v) {
		finish();
	}
}
