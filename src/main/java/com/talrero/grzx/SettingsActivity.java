/*
 * Runs the settings screen, which swaps its own content view between the main settings layout and
 * three text pages instead of starting new activities. The page field records which layout is
 * showing, so the on-screen back handler and the hardware back key return to the main layout first
 * and only close from there. Logout asks for confirmation, then clears the stored login state and
 * opens the login screen.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.obnemex.saoma.R;
import com.talrero.chat.LocationApplication;
import com.talrero.user.LoginActivity;

/**
 * 设置：关于我们、服务条款、免责声明（在本界面内切换显示），退出登录
 */
public class SettingsActivity extends Activity {
	/** 当前显示的页面，grzx_settings 为主页 */
	int page = R.layout.grzx_settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(page);
	}

	/**
	 * Keeps page in step with the content view. If setContentView were called directly, back()
	 * would misjudge which layout is showing.
	 */
	private void show(int layout) {
		page = layout;
		setContentView(layout);
	}

	public void openAbout(View view) {
		show(R.layout.grzx_settings_aboutus);
	}

	public void openService(View view) {
		show(R.layout.grzx_settings_service);
	}

	public void openMianze(View view) {
		show(R.layout.grzx_settings_mainze);
	}

	/** 子页面返回设置主页，主页返回则关闭 */
	public void back(View view) {
		// Compares layout resource ids: from the main layout back closes the screen, and from any
		// sub-page it returns to the main layout.
		if (page == R.layout.grzx_settings) {
			finish();
		} else {
			show(R.layout.grzx_settings);
		}
	}

	@Override
	public void onBackPressed() {
		// Sends the hardware back key through back(), which ignores its View argument, so passing
		// null is fine.
		back(null);
	}

	/** 退出登录：清除登录信息，回到登录界面 */
	public void logout(View view) {
		new AlertDialog.Builder(this).setMessage("确定退出登录？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						LocationApplication.getInstance().logout(null);
						// Clears every value in the isLogin preferences file, not just one key.
						getSharedPreferences("isLogin", MODE_PRIVATE).edit().clear().commit();
						JPushInterface.setAlias(getApplicationContext(), "", null);
						startActivity(new Intent(SettingsActivity.this, LoginActivity.class));
						// Finishes so that pressing back on the login screen does not return to
						// settings.
						finish();
					}
				}).setNegativeButton("取消", null).show();
	}
}
