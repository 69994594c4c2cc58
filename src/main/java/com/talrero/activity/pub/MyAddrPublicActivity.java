/*
 * Reuses PublicMianActivity's list with another layout and request path. Both must be set before
 * super.onCreate, which inflates layout.
 */
package com.talrero.activity.pub;

import android.os.Bundle;

import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;

/**
 * 通讯录里的公众号：我关注的公众号
 */
public class MyAddrPublicActivity extends PublicMianActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		layout = R.layout.activity_addr_mypublic;
		path = RequestPath.mypublicPath;
		super.onCreate(savedInstanceState);
	}
}
