/*
 * Price-lookup result screen built on CaptureResultBase. onCreate calls initResult first because
 * show looks up views inside the header that initResult inflates. It then writes the reference,
 * store and online prices and three vote counts into that header. Every value passes through
 * count, so a missing extra shows as 0.
 */
package com.talrero.sao;

import android.content.Intent;
import android.os.Bundle;

import com.obnemex.saoma.R;

/**
 * 查价格结果：商品、参考价、实体店价和网店价（点开看商家列表）、价格评价、评论
 */
public class CaptureResultAllActivity extends CaptureResultBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Comment extras for this screen are read under arrayKey0, arrayKey1 and so on.
		initResult(R.layout.activity_result_all, R.layout.sao_listview_first, "arrayKey");
		Intent intent = getIntent();
		show(R.id.price, "参考价：￥" + count(intent.getStringExtra("price")));
		show(R.id.storePrice, "实体店最低价：￥" + count(intent.getStringExtra("storePrice")));
		show(R.id.shopPrice, "网店最低价：￥" + count(intent.getStringExtra("shopPrice")));
		show(R.id.cheapCount, "便宜（" + count(intent.getStringExtra("cheapCount")) + "）");
		show(R.id.exactCount, "准确（" + count(intent.getStringExtra("exactCount")) + "）");
		show(R.id.expensiveCount, "贵（" + count(intent.getStringExtra("expensiveCount")) + "）");
	}
}
