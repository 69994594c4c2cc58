/*
 * Posts a text-only entry to the circle. The button starts uploadRunnable on a new thread, which
 * sends the user id and the input text with no files, stores the server's data field in res and
 * signals uploadHandler. On the main thread the handler reads res as a count; when it is above
 * zero, it confirms, opens CircleActivity and closes this screen.
 */
package com.talrero.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

public class AddTextActivity extends Activity{
	private EditText inputET;
	private Button subBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		
		setContentView(R.layout.jzj_circle_text);
		inputET=(EditText) this.findViewById(R.id.inputET);
		subBtn=(Button) this.findViewById(R.id.subBtn);
		subBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				new Thread(uploadRunnable).start();
			}
		});
	}
	List<String> list=new ArrayList<String>();
	Runnable uploadRunnable=new Runnable() {
		@Override
		public void run() {
			Map<String,String> map = new HashMap<String,String>();
			map.put("userId", MainActivity.userid);
			// The text is read on the worker thread at send time.
			map.put("content", inputET.getText().toString());
			try {
				String result=CommantUtil.uploadSubmit(RequestPath.addTextPath, map, list);
				Log.i("TTT", "result:"+result);
				
				JSONTokener commentsParser=new JSONTokener(result);  
                JSONObject jsonObject=(JSONObject)commentsParser.nextValue();
				
                // Written before the message is sent so that the handler sees it; an exception
                // here sends no message at all.
                res=jsonObject.getString("data");
                
                Message msg=new Message();
                msg.arg1=1;
                uploadHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	String res = null;
	private Handler uploadHandler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.arg1==1){
				// data must be an integer string; a count of 0 or less leaves the screen open with
				// no feedback.
				int resCount=Integer.parseInt(res);
				if(resCount>0){
					Toast.makeText(AddTextActivity.this, "发表成功", Toast.LENGTH_SHORT).show();
					Intent intent=new Intent(AddTextActivity.this,CircleActivity.class);
					AddTextActivity.this.startActivity(intent);
					finish();
				}
			}
		};
	};
	public void back(View v){
		finish();
	}
}
