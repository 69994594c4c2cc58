/*
 * Lets the user type a remark for another user and sends it to the server. onCreate takes
 * targetUserId from the Intent. submit passes the current user id, that target and the typed text
 * to ShowTask, which posts them as a UTF-8 form to RequestPath.beizhuPath away from the main
 * thread. onPostExecute then either toasts and closes the screen, or toasts the server's message.
 */
package com.talrero.grzx;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.talrero.activity.MainActivity;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONTokener;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class BeiZhuActivity extends Activity {
	String targetUserId;
	EditText editET;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.grzx_beizhu);
		
		Intent intent = getIntent();
		targetUserId = intent.getStringExtra("targetUserId");
		
		editET = (EditText)findViewById(R.id.editText1);
		
	}
	
	public void back(View view){
		finish();
	}
	
	public void submit(View view){
		String reMark = editET.getText().toString();
		ShowTask showTask = new ShowTask();
		// The argument order is fixed: doInBackground reads params[0] as the user id, params[1] as
		// the target and params[2] as the remark text.
		showTask.execute(MainActivity.userid,targetUserId,reMark);
	}
	
	class ShowTask extends AsyncTask<String, Integer, String>{

		/**
		 * These fields are filled in doInBackground; message is read back in onPostExecute to show
		 * the server's text when the update does not succeed.
		 */
		String resStr = null;
		Bundle bd = new Bundle();
		int count = 0;
		String message = null;
		@Override
		protected String doInBackground(String... params) {
			String userid = params[0];
			String targetUserId = params[1];
			String reName = params[2];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.beizhuPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			BasicNameValuePair userIdPair = new BasicNameValuePair("userId", userid);
			BasicNameValuePair targetUserIdPair = new BasicNameValuePair("targetUserId", targetUserId);
			BasicNameValuePair reNamePair = new BasicNameValuePair("reName", reName);
			parameters.add(userIdPair);
			parameters.add(targetUserIdPair);
			parameters.add(reNamePair);
			HttpEntity entity;
			try {
				entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				// Only an HTTP 200 reply is parsed; any other status falls through to the failure
				// result.
				if (response.getStatusLine().getStatusCode() == 200) {
					resStr = EntityUtils.toString(response.getEntity(),"UTF-8");
					JSONTokener commentsParser = new JSONTokener(resStr);
					JSONObject jsonObject=(JSONObject) commentsParser.nextValue();
					resStr = jsonObject.getString("data");
					// The data field is treated as a count: "1" gives count 1 and success, while
					// "0" or an empty string leaves count at 0, and the task reports failure.
					resStr=NullFomat.nullSafeString2(resStr);
					message = jsonObject.getString("message");
					if (!"".equals(resStr))
						count = Integer.parseInt(resStr);
					if (count > 0) {
						return "success";
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} 
			
			// Reached on a non-200 status, on a count of zero or less, or after any of the caught
			// exceptions.
			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// The string compared here must match the one doInBackground returns on success.
			if ("success".equals(result)) {
				Toast.makeText(BeiZhuActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
				finish();
			}else Toast.makeText(BeiZhuActivity.this, message, Toast.LENGTH_SHORT).show();
		}
		
	}
	
}
