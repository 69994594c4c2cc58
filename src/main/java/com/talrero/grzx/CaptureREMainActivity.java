/*
 * A TabHost with two tabs, each hosting its own activity. Two TextViews act as the visible tab
 * headers. A click on either header switches tabs by tag, and the tab change listener recolours
 * both headers so only the current one is highlighted.
 */
package com.talrero.grzx;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.obnemex.saoma.R;

/**
 * 扫描记录：扫价格、扫瓶标两个标签页
 */
public class CaptureREMainActivity extends TabActivity {
	private TabHost mTabHost;
	TextView saoPrice, saoTrue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_sao_main);
		saoPrice = (TextView) findViewById(R.id.saoPrice);
		saoTrue = (TextView) findViewById(R.id.saoTrue);
		saoPrice.setOnClickListener(myOnClickListener);
		saoTrue.setOnClickListener(myOnClickListener);

		mTabHost = getTabHost();
		mTabHost.addTab(mTabHost.newTabSpec("A_TAB").setIndicator("扫价格")
				.setContent(new Intent(this, CaptureREPriceActivity.class)));
		mTabHost.addTab(mTabHost.newTabSpec("B_TAB").setIndicator("扫瓶标")
				.setContent(new Intent(this, CaptureRETrueActivity.class)));
		// The first tab added becomes current before the listener is attached, so its header is
		// highlighted by hand here.
		saoPrice.setTextColor(Color.parseColor("#e35122"));
		mTabHost.setOnTabChangedListener(new OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				// Both headers are reset first, so exactly one ends up highlighted. Any tag other
				// than A_TAB highlights saoTrue.
				saoPrice.setTextColor(Color.parseColor("#333333"));
				saoTrue.setTextColor(Color.parseColor("#333333"));
				if (tabId.equals("A_TAB")) {
					saoPrice.setTextColor(Color.parseColor("#e35122"));
				} else {
					saoTrue.setTextColor(Color.parseColor("#e35122"));
				}
			}
		});
	}

	/**
	 * A field initializer runs at construction, before onCreate, so this listener already exists
	 * when it is assigned to the headers.
	 */
	OnClickListener myOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any view other than saoPrice selects the second tab.
			mTabHost.setCurrentTabByTag(v.getId() == R.id.saoPrice ? "A_TAB" : "B_TAB");
		}
	};

	public void back(View v) {
		finish();
	}
}
