/*
 * Shows the current user's account number taken from JzjActivity.username and opens either
 * AddFriendActivity or the search screen AddFriSouActivity; resume and pause are reported to
 * Umeng's MobclickAgent.
 */
package com.talrero.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.talrero.activity.JzjActivity;
import com.talrero.user.AddFriendActivity;
import com.obnemex.saoma.R;
import com.umeng.analytics.MobclickAgent;

public class AddFriMainActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		setContentView(R.layout.jzj_addfriend_main);
		myJcc=(TextView) this.findViewById(R.id.myJcc);
		myJcc.setText("我的知己号："+JzjActivity.username);
		}
	private TextView myJcc;

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent expects onResume and onPause in pairs for each visible session, which
		// onPause below supplies.
		MobclickAgent.onResume(this);  
	 
	}
	public void onPause() {  
	    super.onPause();  
	    MobclickAgent.onPause(this);  
	}
	public void openTong(View view){
		Intent intent = new Intent(this,AddFriendActivity.class);
		startActivity(intent);
	}
	public void back(View v){
		finish();
	}
	public void openSearch(View v){
		Intent intent=new Intent(this,AddFriSouActivity.class);
		this.startActivity(intent);
	}
}
