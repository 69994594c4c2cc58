/*
 * Title-less, dialog-style screen that shows the points just awarded, read from the presentPoints
 * extra. It closes when close is tapped.
 */
package com.talrero.sao;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obnemex.saoma.R;

/**
 * 获赠积分提示（extra presentPoints）
 */
public class SaoJiFenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sao_jifen_dialog);
		String points = getIntent().getStringExtra("presentPoints");
		((TextView) findViewById(R.id.jifenTV)).setText("+" + points + " 积分");
	}

	public void close(View view) {
		finish();
	}
}
