/*
 * Hosts two tabs in a TabHost, the first showing MyDatingActivity and the second MyJoinActivity,
 * and uses two TextViews as the visible tab buttons. onCreate builds both intents, wires the text
 * views, adds the tabs, and only then registers the tab-change listener, because that listener
 * reads mTabHost and the text views set up by the earlier calls. Each tab change resets both
 * labels to the default color and highlights the one for the selected tab.
 */
package com.talrero.grzx;

import android.app.TabActivity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TextView;

import com.talrero.circle.AddDatingActivity;
import com.obnemex.saoma.R;

public class MyDatingMainActivity extends TabActivity 
{
	/**
	 * Static, assigned in setupIntent; any use before that call finds it null.
	 */
	private static TabHost mTabHost;
	SharedPreferences sp = null;
	String userId;
	private Intent mAIntent;
	private Intent mBIntent;
	TextView saoPrice, saoTrue;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grzx_mydating_main);
		mAIntent = new Intent(this, MyDatingActivity.class);
		mBIntent = new Intent(this, MyJoinActivity.class);
		initView();
		setupIntent();
		mTabHost.setOnTabChangedListener(new OnTabChangeListener ()
		{
			public void onTabChanged(String tabId) 
			{
				// Resetting both labels first leaves only the selected tab's label highlighted
				// after each change.
				initBottemBtn();
				if(tabId.equals("A_TAB"))
				{
					saoPrice.setTextColor(Color.parseColor("#e35122"));
				}
				else if(tabId.equals("B_TAB"))
				{
					saoTrue.setTextColor(Color.parseColor("#e35122"));
				}
			}
		});
	}
	
	public void initView()
	{
		saoPrice=(TextView)findViewById(R.id.saoPrice);
		saoTrue=(TextView)findViewById(R.id.saoTrue);

		saoPrice.setOnClickListener(myOnClickListener);
		saoTrue.setOnClickListener(myOnClickListener);
	}

	OnClickListener myOnClickListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.saoPrice:
				mTabHost.setCurrentTabByTag("A_TAB");
				// TabHost does not call its change listener when the requested tab is already
				// current, so the highlight is also set here to cover that case.
				saoPrice.setTextColor(Color.parseColor("#e35122"));
				break;
			case R.id.saoTrue:
				mTabHost.setCurrentTabByTag("B_TAB");
				saoTrue.setTextColor(Color.parseColor("#e35122"));
				break;
			default:
				break;
			}
		}
	};

	private void initBottemBtn() 
	{
		saoPrice.setTextColor(getResources().getColor(R.drawable.main_btn_color));
		saoTrue.setTextColor(getResources().getColor(R.drawable.main_btn_color));
	}
	
	private void setupIntent() 
	{
		// The first tab added becomes the current tab; the change listener is not registered yet
		// at this point, so it does not fire for it.
		mTabHost = this.getTabHost();
        mTabHost.addTab(buildTabSpec("A_TAB", R.string.main_jcc,
                R.drawable.main_btn_jcc_style,  mAIntent));
        mTabHost.addTab(buildTabSpec("B_TAB", R.string.main_jzj,
                R.drawable.main_btn_jzj_style, mBIntent));
	}
	
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon, Intent content) 
	{
		return mTabHost.newTabSpec(tag).setIndicator(getString(resLabel), getResources().getDrawable(resIcon)).setContent(content);
	}
	
	/**
	 * Takes the clicked View, the signature an XML onClick attribute requires.
	 */
	public void back(View v)
	{
		finish();
	}
	
	public void addDating(View v)
	{
		Intent i=new Intent(MyDatingMainActivity.this, AddDatingActivity.class);
		startActivity(i);
		// Finishing here means leaving the add screen does not return to this tab view.
		finish();
	}
}
