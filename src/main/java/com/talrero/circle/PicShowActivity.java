/*
 * Full-size image viewer that reuses ChatPicShowActivity's setup and then shows the page indicator
 * when several images are passed.
 */
package com.talrero.circle;

import android.os.Bundle;
import android.view.View;

import com.obnemex.saoma.R;

/**
 * 查看大图：extras "image0".."image(count-1)"、position、count，kind为"1"时是单张头像
 */
public class PicShowActivity extends ChatPicShowActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 多张图片时显示页码
		if (!"1".equals(getIntent().getStringExtra("kind")) && getIntent().getIntExtra("count", 0) > 1) {
			findViewById(R.id.indicator).setVisibility(View.VISIBLE);
		}
	}
}
