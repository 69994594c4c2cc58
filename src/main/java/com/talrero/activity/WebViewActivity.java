/*
 * Shows one web page. The title and url intent extras fill the header and the WebView, and the
 * WebView runs JavaScript. back closes the screen.
 */
package com.talrero.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.obnemex.saoma.R;

/**
 * 网页页面：显示标题，加载传入的地址
 */
public class WebViewActivity extends Activity {
	String title;
	String url;
	// 调用方传入的页面种类（1yuan、shopJiFen、reword），可为空
	String kind;
	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_webview);
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		kind = getIntent().getStringExtra("kind");
		((TextView) findViewById(R.id.title)).setText(title);
		webView = (WebView) findViewById(R.id.webview);
		// Set before loadUrl so that scripts run on the first page as well.
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}

	public void back(View v) {
		finish();
	}
}
