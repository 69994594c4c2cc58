package com.talrero.chajiujiademo;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.obnemex.saoma.R;

/**
 * 附近酒吧
 */
public class BarSearchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_around_bar);
	}

	public void back(View v) {
		finish();
	}
}
