/*
 * Resets a forgotten password by phone. The user first requests a verification code for the
 * entered number, then posts the number, the code and a new password to the reset endpoint. getMa
 * and login take a View, so they serve as click handlers. They start MaTask and ResetTask, which
 * send form-encoded HTTP POSTs off the UI thread and handle the result in onPostExecute. A
 * successful code request starts a countdown in jishi in place of the request image, and a
 * successful reset closes the activity.
 */
package com.talrero.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrero.utils.MyCountTimer;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONObject;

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

public class ForgetActivity extends Activity {

	private EditText telNumET;
	private EditText maET;
	private EditText passwordET;
	private EditText passwordET2;
	ImageView getMaImage;
	TextView jishi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_forget);
		
		telNumET = (EditText) findViewById(R.id.telNumET);
		maET = (EditText) findViewById(R.id.maET);
		passwordET = (EditText) findViewById(R.id.passwordET);
		passwordET2 = (EditText) findViewById(R.id.passwordET2);
		getMaImage = (ImageView) findViewById(R.id.imageView2);
		jishi = (TextView) findViewById(R.id.jishi);
		// The comparison runs only when the confirm field loses focus, and it only shows an alert
		// dialog; it changes no state.
		passwordET2.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View view, boolean hasFocus) {
				if (!hasFocus){

			    	String pass1 = passwordET.getText().toString();
			    	String pass2 = passwordET2.getText().toString();
			    	if(!pass1.equals(pass2)){
			    		AlertDialog.Builder builder = new AlertDialog.Builder(ForgetActivity.this);
			    		builder.setMessage("两次输入的密码不一致").setPositiveButton("确定", null).show();
			    	}
				}
		    }
		});
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	public void back(View v){
		this.finish();
	}
	
	/**
	 * The phone text goes to MaTask as typed, together with the kind value "2"; nothing is checked
	 * locally, so an empty field is sent as an empty telPhone.
	 */
	public void getMa(View v){
		String tel = telNumET.getText().toString();
		MaTask maTask = new MaTask();
		maTask.execute(tel, "2");
	}
	
	/**
	 * Only passwordET is sent; passwordET2 is read only by the focus check in onCreate.
	 */
	public void login(View v){
		String tel = telNumET.getText().toString();
		String ma = maET.getText().toString();
		String pass = passwordET.getText().toString();
		ResetTask resetTask = new ResetTask();
		// The order tel, code, password must match the params indexes read in
		// ResetTask.doInBackground.
		resetTask.execute(tel, ma,pass);
	}

	/**
	 * Each click builds a new instance because an AsyncTask can be executed only once; resStr and
	 * jsonRes hold the parsed response of that single run.
	 */
	class MaTask extends AsyncTask<String,Integer,String> {
		String resStr = null;
		JSONObject jsonRes = null;
		@Override
		protected String doInBackground(String... params) {
			String tel = params[0];
			String kind = params[1];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.getMaPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair telPhone = new BasicNameValuePair("telPhone", tel);
			NameValuePair kinds = new BasicNameValuePair("kind", kind);
			parameters.add(telPhone);
			parameters.add(kinds);
			HttpEntity entity;
			try {
				entity = new UrlEncodedFormEntity(parameters,"UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					String res = EntityUtils.toString(response.getEntity(), "UTF-8");
					jsonRes = JSONObject.fromBean(res);
					resStr = jsonRes.getString("data");
					if(resStr.equals("true")){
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
			return "faile";
		}
		/**
		 * Runs on the UI thread after doInBackground, so it can update the views directly.
		 */
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			if("success".equals(result)){
				// The timer gets both views, and right after it starts the request image is hidden
				// and the countdown text is shown in its place.
				MyCountTimer myCount = new MyCountTimer(jishi,getMaImage);
				myCount.start();
				
				getMaImage.setVisibility(View.INVISIBLE);
				jishi.setVisibility(View.VISIBLE);
				Toast.makeText(ForgetActivity.this, "发送成功，请注意查看手机", Toast.LENGTH_SHORT).show();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(ForgetActivity.this);
	    		builder.setMessage("发送失败，请确认手机号码是否正确").setPositiveButton("确定", null).show();
			}
		}
	} 
	
	
	/**
	 * message is a field so that onPostExecute can show the server's text on failure; if the
	 * request fails before parsing, message stays null.
	 */
	class ResetTask extends AsyncTask<String,Integer,String> {
		String resStr = null;
		JSONObject jsonRes = null;
		String message = null;
		@Override
		protected String doInBackground(String... params) {
			String tel = params[0];
			String ma = params[1];
			String pass = params[2];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.forgetPath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair newPassWord = new BasicNameValuePair("newPassWord", pass);
			NameValuePair telPhone = new BasicNameValuePair("telPhone", tel);
			NameValuePair verifyCode = new BasicNameValuePair("verifyCode", ma);
			parameters.add(newPassWord);
			parameters.add(telPhone);
			parameters.add(verifyCode);
			HttpEntity entity;
			try {
				entity = new UrlEncodedFormEntity(parameters,"UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				// Non-200 responses skip parsing entirely and fall through to "faile".
				if (response.getStatusLine().getStatusCode() == 200) {
					String res = EntityUtils.toString(response.getEntity(), "UTF-8");
					jsonRes = JSONObject.fromBean(res);
					resStr = jsonRes.getString("data");
					message = jsonRes.getString("message");
					
					// An empty data string counts as failure. Otherwise data is parsed as an
					// integer and any positive value counts as success: "1" yields "success",
					// while "0" or "-1" yields "faile".
					if(!"".equals(resStr)){
						int ress = Integer.parseInt(resStr);
						if(ress>0){
							return "success";
						}
					}
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return "faile";
		}
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			if("success".equals(result)){
				Toast.makeText(ForgetActivity.this, "重置成功", Toast.LENGTH_SHORT).show();
				// Closing the activity returns the user to the screen that opened it once the
				// reset succeeds.
				ForgetActivity.this.finish();
			}else{
				AlertDialog.Builder builder = new AlertDialog.Builder(ForgetActivity.this);
				builder.setMessage(message).setPositiveButton("确定", null).show();
			}
		}
	}
	
	
}
