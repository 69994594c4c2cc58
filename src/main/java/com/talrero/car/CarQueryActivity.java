package com.talrero.car;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.obnemex.saoma.R;

/**
 * 车务查询
 */
public class CarQueryActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.csy_activity_main);
	}

	public void back(View v) {
		finish();
	}
}
