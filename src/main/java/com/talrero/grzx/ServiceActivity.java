/*
 * Shows the fixed user-agreement layout with no title bar and loads no data; back only closes the
 * screen.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.obnemex.saoma.R;

/**
 * 用户协议
 */
public class ServiceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_settings_service);
	}

	public void back(View view) {
		finish();
	}
}
