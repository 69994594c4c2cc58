/*
 * Shows an authenticity-check result: the official identification method, official phone numbers,
 * user-submitted methods and the false-report vote counts. onCreate calls initTrue, which a
 * subclass replaces to install another layout, then shows the three vote counts from the intent.
 * Tapping a vote button posts it in the background. onResult then replaces the counts with the
 * numbers in the server's reply.
 */
package com.talrero.sao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.obnemex.saoma.R;
import com.talrero.utils.RequestPath;

import net.sf.json.JSONObject;

/**
 * 查真伪结果：商品、官方鉴别方法和电话、网友鉴别方法、误报评价、评论
 */
public class CaptureResultTrueAllActivity extends CaptureResultBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTrue();
		Intent intent = getIntent();
		// These counts from the intent are only the starting values; a successful vote overwrites
		// them with the server's numbers through the same showFalse.
		showFalse(intent.getStringExtra("falseUsefulCount"), intent.getStringExtra("falseUnKnowCount"),
				intent.getStringExtra("falseUnUsefulCount"));
	}

	/**
	 * This is the overridable layout step. CaptureResultTrueNoMethodActivity replaces it, so
	 * onCreate must keep calling it before showFalse.
	 */
	void initTrue() {
		initResult(R.layout.activity_result_all_true, R.layout.activity_result_all_true_head, "comment");
		Intent intent = getIntent();
		show(R.id.falseRecognitionMethod, intent.getStringExtra("falseRecognitionMethod"));
		show(R.id.officePhone, "官方电话：" + count(intent.getStringExtra("officePhone")));
		show(R.id.antiFakePhone, "防伪电话：" + count(intent.getStringExtra("antiFakePhone")));
		show(R.id.reportPhone, "举报电话：" + count(intent.getStringExtra("reportPhone")));
		rows(R.id.methodLayout, R.layout.activity_result_all_true_item, "arrayKey", intent.getIntExtra("count", 0),
				new String[] { "method", "userName" }, new int[] { R.id.methodTV, R.id.methodUser });
	}

	void showFalse(String useful, String unKnow, String unUseful) {
		show(R.id.falseUseful, "有用（" + count(useful) + "）");
		show(R.id.falseUnKnow, "不知道（" + count(unKnow) + "）");
		show(R.id.falseUnUseful, "没用（" + count(unUseful) + "）");
	}

	// 误报评价：有用 1，不知道 2，没用 3
	public void falseReport(View view) {
		// Maps the tapped view to a vote type. falseUseful gives "1" and falseUnKnow gives "2";
		// any other view, such as falseUnUseful, gives "3".
		String type = view.getId() == R.id.falseUseful ? "1" : view.getId() == R.id.falseUnKnow ? "2" : "3";
		new PostTask().execute(RequestPath.userfulPath, "productId", productId, "userId", userId(), "type", type);
	}

	@Override
	void onResult(String url, JSONObject res) {
		// Replies to any other request go to the base class unchanged; only the vote request is
		// handled here.
		if (!RequestPath.userfulPath.equals(url)) {
			super.onResult(url, res);
			return;
		}
		// Counts are refreshed only when success is the string "true", but the server message is
		// toasted in every case.
		if ("true".equals(res.getString("success"))) {
			JSONObject data = json(res.getString("data"));
			showFalse(data.getString("falseUsefulCount"), data.getString("falseUnKnowCount"),
					data.getString("falseUnUsefulCount"));
		}
		Toast.makeText(this, res.getString("message"), Toast.LENGTH_SHORT).show();
	}
}
