/*
 * Detail screen that copies the title, time and content extras from the starting intent into three
 * text views. Nothing is fetched, so the screen shows exactly what the list put into the intent.
 */
package com.talrero.jcctool;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obnemex.saoma.R;

/**
 * 曝光详情：显示列表传来的标题、时间和内容
 */
public class ShowExposeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_expose_show);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("title"));
		((TextView) findViewById(R.id.time)).setText(intent.getStringExtra("time"));
		((TextView) findViewById(R.id.content)).setText(intent.getStringExtra("content"));
	}

	/**
	 * Closes only this screen, returning to whatever started it.
	 */
	public void back(View v) {
		finish();
	}
}
