/*
 * Lets the user write a reply to a comment, posts it, and hands the outcome back to the caller
 * through setResult. onCreate reads the target ids from the launching Intent. submit shows a
 * loading dialog and runs CommentTask, which sends the form in the background and returns
 * "success" or "faile" to onPostExecute on the main thread. On success it may open
 * SaoJiFenActivity for awarded points and finishes with the reply data; on failure the screen
 * stays open. The back button and the back key both return the same extras with an empty comment.
 */
package com.talrero.activity.pub;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.talrero.express.LoadingDialog;
import com.talrero.sao.SaoJiFenActivity;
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

public class PublicSubCommentActivity extends Activity {
	private EditText content;
	/**
	 * Static, so the last submitted text is shared by every instance and outlives this screen;
	 * onPostExecute reads it to build the result.
	 */
	public static String comment = null; // 评论的内容
	String infoId; // 信息Id
	String grandParentCommentId; // 父亲的parentId
	String parentCommentId; // 孩子comment的父亲Id
	String eachName; // 用户的昵称
	/**
	 * Points string from the reply's sendPoints field, read in onPostExecute.
	 */
	String sendPoints; // 赠送积分

	int position = 0;
	/**
	 * Set by CommentTask from the reply's data field. It is null until a reply has been parsed,
	 * and every exit path returns it as commentId.
	 */
	String resStr; // 评论成功后的commentId

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.jzj_circle_subcomment);

		content = (EditText) findViewById(R.id.editText1);
		Intent intent = getIntent();
		position = intent.getIntExtra("position", 0);
		infoId = intent.getStringExtra("infoId");
		grandParentCommentId = intent.getStringExtra("grandParentCommentId");
		parentCommentId = intent.getStringExtra("parentCommentId");
		eachName = intent.getStringExtra("eachName");
		// The hint names the person being replied to only when eachName, after null handling by
		// NullFomat, is non-empty.
		if (!"".equals(NullFomat.nullSafeString2(eachName))) {
			content.setHint("回复：" + eachName);
		}
	}

	/**
	 * 提交内容
	 * 
	 * @param v
	 */
	public void submit(View v) {
		showLoadingDialog("正在发送...");
		comment = content.getText().toString();
		CommentTask commentTask = new CommentTask();
		// Argument order matters: doInBackground reads params by index as infoId, user id,
		// grandParentCommentId, content, parentCommentId.
		commentTask.execute(infoId, PersonalDetailActivity.userid,
				grandParentCommentId, comment, parentCommentId);
	}

	public void back(View v) {
		Intent intent = new Intent();
		intent.putExtra("comment", "");
		intent.putExtra("position", position);
		intent.putExtra("parentCommentId", parentCommentId);
		intent.putExtra("grandParentCommentId", grandParentCommentId);
		intent.putExtra("commentId", resStr);
		intent.putExtra("eachName", eachName);
		// Result code 0 (the value of Activity.RESULT_CANCELED) is used for every exit, so the
		// caller tells a posted reply apart by the comment and commentId extras, not by the code.
		setResult(0, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the same empty result as the back button, then the
		// default handling also runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("comment", "");
			intent.putExtra("position", position);
			intent.putExtra("parentCommentId", parentCommentId);
			intent.putExtra("grandParentCommentId", grandParentCommentId);
			intent.putExtra("commentId", resStr);
			intent.putExtra("eachName", eachName);
			setResult(0, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	class CommentTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String infoId = params[0];
			String userid = params[1];
			String grandParentCommentId = params[2];
			String content = params[3];
			String parentCommentId = params[4];
			HttpClient hc = new DefaultHttpClient();
			// Posts the five values as a UTF-8 form to RequestPath.commentPagePath.
			HttpPost request = new HttpPost(RequestPath.commentPagePath);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			BasicNameValuePair pair = new BasicNameValuePair("userId", userid);
			BasicNameValuePair pair1 = new BasicNameValuePair("infoId", infoId);
			BasicNameValuePair pair2 = new BasicNameValuePair(
					"grandParentCommentId", grandParentCommentId);
			BasicNameValuePair pair3 = new BasicNameValuePair("content",
					content);
			BasicNameValuePair pair4 = new BasicNameValuePair(
					"parentCommentId", parentCommentId);
			parameters.add(pair);
			parameters.add(pair1);
			parameters.add(pair2);
			parameters.add(pair3);
			parameters.add(pair4);

			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters, "UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					String res = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					JSONTokener jsonParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) jsonParser
							.nextValue();
					// data and sendPoints are stored before success is checked, so they are kept
					// even when success is not "true". onPostExecute runs on the main thread after
					// this method and reads them.
					resStr = jsonObject.getString("data");
					sendPoints = jsonObject.getString("sendPoints");
					String seccess = jsonObject.getString("success");
					if ("true".equals(seccess)) {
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

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if ("success".equals(result)) {
				// The points screen opens only for a sendPoints value above zero: "5" opens it
				// with presentPoints "5", while "0" skips it.
				if (!"".equals(NullFomat.nullSafeString2(sendPoints))) {
					int points = Integer.parseInt(sendPoints);
					if (points > 0) {
						Intent intent = new Intent(
								PublicSubCommentActivity.this, SaoJiFenActivity.class);
						intent.putExtra("presentPoints", sendPoints);
						startActivity(intent);
					}
				}
				Toast.makeText(PublicSubCommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();
				// Both branches put the same extras; an empty comment is sent as "" either way.
				if ("".equals(comment)) {
					intent.putExtra("comment", "");
					intent.putExtra("position", position);
					intent.putExtra("parentCommentId", parentCommentId);
					intent.putExtra("grandParentCommentId",
							grandParentCommentId);
					intent.putExtra("commentId", resStr);
					intent.putExtra("eachName", eachName);
				} else {
					intent.putExtra("comment", comment);
					intent.putExtra("position", position);
					intent.putExtra("parentCommentId", parentCommentId);
					intent.putExtra("grandParentCommentId",
							grandParentCommentId);
					intent.putExtra("commentId", resStr);
					intent.putExtra("eachName", eachName);
				}

				setResult(0, intent);
				// The dialog is dismissed before finish so it is not left attached to a finished
				// Activity.
				dismissLoadingDialog();
				finish();
			} else {
				// Network error, non-200 status or no success: the screen stays for another try.
				dismissLoadingDialog();
				Toast.makeText(PublicSubCommentActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 滚动loading框
	 */
	public LoadingDialog dialog = null;

	public void showLoadingDialog(String str) {
		// Each call replaces the field with a new dialog, so dismissLoadingDialog only reaches the
		// latest one.
		dialog = new LoadingDialog(this, str);
		dialog.show();
	}

	public void dismissLoadingDialog() {
		// Guarded so that a call with no dialog, or with one already dismissed, does nothing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
