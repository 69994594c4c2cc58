/*
 * Searches for one user by name and shows the match as a clickable row that opens a message screen
 * with that user. startSearch normalizes the query and starts searchRunnable on a new thread. The
 * thread posts the query, keeps the raw data string in res and signals searchHandler.
 * searchHandler parses res on the main thread and either fills the row or reports that no such
 * user exists. res is the state the two threads share, so it is written before the message is
 * sent.
 */
package com.talrero.circle;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrero.activity.MainActivity;
import com.talrero.grzx.SimpleMessageActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

public class AddFriSouActivity extends Activity{
	private EditText edit;
	private LinearLayout showLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		setContentView(R.layout.jzj_addfriend_sou);
		edit=(EditText) this.findViewById(R.id.input_search_query);
		userName=(TextView) this.findViewById(R.id.userName);
		headimage=(ImageView) this.findViewById(R.id.profile_image);
		
		showLayout=(LinearLayout) this.findViewById(R.id.showLayout);
	}
	private TextView userName;
	private ImageView headimage;
	private String searchString;
	public void startSearch(View v){
		// Trimmed and upper-cased, so " ab1 " is sent as "AB1".
		searchString=edit.getText().toString().trim().toUpperCase();
		new Thread(searchRunnable).start();
	}
	/**
	 * Always empty: the search sends no files through uploadSubmit.
	 */
	List<String> list=new ArrayList<String>();
	String res;
	Runnable searchRunnable=new Runnable() {
		
		public void run() {
			Map<String,String> map = new HashMap<String,String>();
			map.put("userId", MainActivity.userid);
			map.put("name", searchString);
			try {
				String result=CommantUtil.uploadSubmit(RequestPath.souFriPath, map, list);
				Log.i("TTT", "result:"+result);
				
				JSONTokener commentsParser=new JSONTokener(result);  
		        JSONObject jsonObject=(JSONObject)commentsParser.nextValue();
				
		        res=jsonObject.getString("data");
		        res = NullFomat.nullSafeString2(res);
		        // arg1 is 1 when data holds a user object and 2 when it is empty after
		        // NullFomat.nullSafeString2.
		        if(!"".equals(res)){
		        	msg=new Message();
		        	msg.arg1=1;
					searchHandler.sendMessage(msg);
		        }else{
		        	msg=new Message();
		        	msg.arg1=2;
					searchHandler.sendMessage(msg);
		        }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	Message msg;
	private Handler searchHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.arg1==1){
				JSONTokener commentsParser=new JSONTokener(res);  
		        JSONObject jsonObject=(JSONObject)commentsParser.nextValue();
		        String headImg=jsonObject.getString("headImg");
		        String username=jsonObject.getString("userName");
		        final String userId=jsonObject.getString("userId");
				String alias=jsonObject.getString("alias");
				jsonObject.getString("signature");
				
				// A non-empty alias is shown instead of the user name.
				if(!"".equals(alias)){
					userName.setText(alias);
				}else{
					userName.setText(username);
				}
				
				ImageLoader.getInstance().displayImage(headImg, headimage);
				showLayout.setVisibility(View.VISIBLE);
				// The listener captures this result's userId; a later search replaces both the row
				// and the listener.
				showLayout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent=new Intent(AddFriSouActivity.this,SimpleMessageActivity.class);
						intent.putExtra("userId", MainActivity.userid);
						intent.putExtra("targetUserId", userId);
						startActivity(intent);
					}
				});
			}else if(msg.arg1==2){
				new AlertDialog.Builder(AddFriSouActivity.this).setTitle("提示")
				.setMessage("该用户不存在").setPositiveButton("确定", null).show();
			}
		};
	};
	public void back(View v){
		finish();
	}
}
