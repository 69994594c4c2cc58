/*
 * A 60-second countdown that ticks once a second. Each tick writes the whole seconds left into
 * jishi. On finish, jishi is hidden and getMaImage is shown again.
 */
package com.talrero.utils;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 获取验证码的倒计时（60秒）
 */
public class MyCountTimer extends CountDownTimer {

	private TextView jishi;
	private ImageView getMaImage;

	public MyCountTimer(TextView jishi, ImageView getMaImage) {
		super(60000, 1000);
		this.jishi = jishi;
		this.getMaImage = getMaImage;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division drops the remainder, so 59400 ms left shows 59.
		jishi.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		// 倒计时结束，恢复获取验证码按钮
		jishi.setVisibility(View.GONE);
		getMaImage.setVisibility(View.VISIBLE);
	}
}
