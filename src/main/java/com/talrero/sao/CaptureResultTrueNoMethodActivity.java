/*
 * Authenticity result for a product that has no identification method yet. It reuses the parent's
 * onCreate, vote buttons and reply handling, and replaces only initTrue to show price vote counts
 * and recommended products. It adds a button that opens the screen for submitting a method.
 */
package com.talrero.sao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obnemex.saoma.R;

/**
 * 查真伪结果（还没有鉴别方法）：商品、添加鉴别方法、误报评价、推荐商品、评论
 */
public class CaptureResultTrueNoMethodActivity extends CaptureResultTrueAllActivity {

	@Override
	void initTrue() {
		initResult(R.layout.activity_result_nomethod_true, R.layout.activity_result_nomethod_true_head, "comment");
		Intent intent = getIntent();
		show(R.id.cheapCount, "便宜（" + count(intent.getStringExtra("cheapCount")) + "）");
		show(R.id.exactCount, "准确（" + count(intent.getStringExtra("exactCount")) + "）");
		show(R.id.expensiveCount, "贵（" + count(intent.getStringExtra("expensiveCount")) + "）");
		// The row count comes from the "count" extra, defaulting to 0, and the row data from
		// "productKey" rather than the parent's "arrayKey".
		rows(R.id.tuiLayout, R.layout.activity_result_tui_item, "productKey", intent.getIntExtra("count", 0),
				new String[] { "productName", "price" }, new int[] { R.id.tuiName, R.id.tuiPrice });
	}

	// 添加鉴别方法
	public void addMethod(View view) {
		// Hands the same barcode, name and image keys as the price screen to
		// CaptureResultNoTrueActivity.
		Intent intent = new Intent(this, CaptureResultNoTrueActivity.class);
		intent.putExtra("barCode", barCode);
		intent.putExtra("productNameRes", productName);
		intent.putExtra("productImageRes", productImage);
		startActivity(intent);
	}
}
