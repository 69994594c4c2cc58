/*
 * Shows a price-lookup result when the physical-store price or the online price is missing. Every
 * text comes from intent extras, and a row of recommended products is built below them. A button
 * opens another screen where the user can supply the price. initResult runs first with the layout
 * ids that the view ids used by the later show and rows calls belong to.
 */
package com.talrero.sao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obnemex.saoma.R;
import com.talrero.utils.NullFomat;

/**
 * 查价格结果（缺实体店价或网店价）：已有的价格、补充价格、推荐商品、评论
 */
public class CaptureResultNoPriceActivity extends CaptureResultBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initResult(R.layout.activity_result_noprice, R.layout.sao_listview_noprice, "arrayKey");
		Intent intent = getIntent();
		String storePrice = NullFomat.nullSafeString2(intent.getStringExtra("storePrice"));
		String shopPrice = NullFomat.nullSafeString2(intent.getStringExtra("shopPrice"));
		show(R.id.price, "参考价：￥" + count(intent.getStringExtra("price")));
		// An empty store price shows the "none yet" label and disables the view; any other value
		// shows the lowest price and stays enabled. The online price on the next line follows the
		// same rule.
		show(R.id.storePrice, "".equals(storePrice) ? "实体店价格：暂无" : "实体店最低价：￥" + storePrice)
				.setEnabled(!"".equals(storePrice));
		show(R.id.shopPrice, "".equals(shopPrice) ? "网店价格：暂无" : "网店最低价：￥" + shopPrice)
				.setEnabled(!"".equals(shopPrice));
		show(R.id.cheapCount, "便宜（" + count(intent.getStringExtra("cheapCount")) + "）");
		show(R.id.exactCount, "准确（" + count(intent.getStringExtra("exactCount")) + "）");
		show(R.id.expensiveCount, "贵（" + count(intent.getStringExtra("expensiveCount")) + "）");
		// The number of recommended rows comes from the tuiLength extra, which defaults to 0 when
		// absent. Each row takes productName and price from the data under "tuiKey" into tuiName
		// and tuiPrice.
		rows(R.id.tuiLayout, R.layout.activity_result_tui_item, "tuiKey", intent.getIntExtra("tuiLength", 0),
				new String[] { "productName", "price" }, new int[] { R.id.tuiName, R.id.tuiPrice });
	}

	// 补充价格
	public void addPrice(View view) {
		// Passes the scanned barcode, product name and image on under the "...Res" keys, so the
		// next screen starts with the product already known.
		Intent intent = new Intent(this, CaptureResultNoProductActivity.class);
		intent.putExtra("barCode", barCode);
		intent.putExtra("productNameRes", productName);
		intent.putExtra("productImageRes", productImage);
		startActivity(intent);
	}
}
