/*
 * Shows a two-tab screen for private letters, with received letters in tab A_TAB and sent letters
 * in tab B_TAB; each tab runs its own activity through an Intent. Two TextViews act as the visible
 * tab buttons. A click switches the TabHost by tag, and the tab change listener resets both
 * labels, highlights the chosen one and shows the delete icon only on A_TAB. onCreate must run
 * initView and find delete before the listener can use them, and setupIntent must assign mTabHost
 * before the listener is registered.
 */
package com.talrero.circle;

import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.obnemex.saoma.R;
import com.umeng.analytics.MobclickAgent;

public class PrivateLetterMainActivity  extends TabActivity{
	private Intent mAIntent;
	private Intent mBIntent;
	TextView saoPrice;
	TextView saoTrue;
	/**
	 * Static, so every instance of this activity shares it, and it holds the host set up by the
	 * most recent onCreate.
	 */
	private static TabHost mTabHost;
	public static RelativeLayout newReply;
	ImageView delete;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_circle_privateletter_main);
		mAIntent = new Intent(this, PrivateLetterRecieveActivity.class);
		mBIntent = new Intent(this, PrivateLetterSendActivity.class);
		newReply = (RelativeLayout) findViewById(R.id.newReply);
		initView();
		delete = (ImageView) findViewById(R.id.delete);
		// Assigns mTabHost and adds both tabs. The listener below is registered only afterwards,
		// so it does not run when the first tab is selected during addTab.
		setupIntent();
		
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			
			@Override
			public void onTabChanged(String tabId) {
				// Both labels are reset first so that only the newly selected one ends up
				// highlighted.
				initBottemBtn();
				if (tabId.equals("A_TAB")) {
					saoPrice.setTextColor(Color.parseColor("#e35122"));
					delete.setVisibility(View.VISIBLE);
				} else if (tabId.equals("B_TAB")) {
					saoTrue.setTextColor(Color.parseColor("#e35122"));
					delete.setVisibility(View.INVISIBLE);
				}
				
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The Umeng session tracking needs onResume and onPause called in pairs in each activity.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	public void initView(){
		saoPrice = (TextView) findViewById(R.id.saoPrice);
		saoTrue = (TextView) findViewById(R.id.saoTrue);
		saoPrice.setOnClickListener(myOnClickListener);
		saoTrue.setOnClickListener(myOnClickListener);
	}
	
	/** 重置按钮文字颜色
	 *
	 */
	private void initBottemBtn() {
		saoPrice
				.setTextColor(getResources().getColor(R.drawable.main_btn_color));
		saoTrue.setTextColor(getResources().getColor(
				R.drawable.main_btn_color));
	}

	/** 初始化标签页
	 *
	 */
	private void setupIntent() {
		mTabHost = this.getTabHost();
		mTabHost.addTab(buildTabSpec("A_TAB", R.string.main_jcc,
				R.drawable.main_btn_jcc_style, mAIntent));
		mTabHost.addTab(buildTabSpec("B_TAB", R.string.main_jzj,
				R.drawable.main_btn_jzj_style, mBIntent));
		
		
	}

	/** 构建标签页
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		// The tag is the value that setCurrentTabByTag and onTabChanged compare against; the
		// Intent launches the activity shown in the tab.
		return mTabHost.newTabSpec(tag).setIndicator(getString(resLabel),
				getResources().getDrawable(resIcon)).setContent(content);
	}
	
	/** 返回
	 * */
	public void back(View view){
		// Public with one View parameter, as a layout onClick attribute requires; it closes the
		// screen.
		finish();
	}
	
	/** 写信按钮点击
	 * */
	public void openLetter(View view){
		Intent intent = new Intent(this,NewReplyActivity.class);
		startActivity(intent);
	}
	
	View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.saoPrice: 
				// setCurrentTabByTag does nothing when the tab is already current, so the listener
				// may not fire, and the label colour is also set here.
				mTabHost.setCurrentTabByTag("A_TAB");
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

}
