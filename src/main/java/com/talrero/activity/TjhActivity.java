package com.talrero.activity;

import android.app.Activity;
import android.os.Bundle;

import com.obnemex.saoma.R;

public class TjhActivity extends Activity {
	@Override
	protected void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.activity_jcc);
		// Registers this activity in the shared Data.activitys list.
		Data.activitys.add(this);
	}
}
