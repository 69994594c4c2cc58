/*
 * Checks ExpressActivity's query button in two steps. With an empty number it only shows a toast
 * and starts nothing. With a company and a number it starts WebViewActivity, which is then built
 * from that intent so that its title and the URL it actually loads can be verified.
 */
package com.talrero.express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import com.obnemex.saoma.R;
import com.talrero.activity.WebViewActivity;

import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

/** Parcel query: company and number open the parcel's page; no number, no page. */
@RunWith(RobolectricTestRunner.class)
public class ExpressTest {

	@Test
	public void parcelPageOpens() {
		ExpressActivity a = Robolectric.buildActivity(ExpressActivity.class).setup().get();
		a.findViewById(R.id.toolsQuery).performClick();
		assertEquals("请输入快递单号", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());

		((Spinner) a.findViewById(R.id.companySpinner)).setSelection(3);
		((EditText) a.findViewById(R.id.numberET)).setText("SF1234567890");
		// Spinner position 3 must map to the com value in the expected URL below, so reordering
		// the company list breaks that assertion.
		a.findViewById(R.id.toolsQuery).performClick();
		WebViewActivity w = Robolectric.buildActivity(WebViewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("快递查询", ((TextView) w.findViewById(R.id.title)).getText().toString());
		assertEquals("http://m.kuaidi100.com/result.jsp?com=shunfeng&nu=SF1234567890",
				shadowOf((WebView) w.findViewById(R.id.webview)).getLastLoadedUrl());
	}
}
