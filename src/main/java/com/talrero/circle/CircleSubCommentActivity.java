/*
 * Lets the user type a reply under a comment on an info item, posts it to the server as a form
 * POST, and hands the outcome back to the screen that started it. onCreate reads the item id,
 * comment id, list position and reply-target name from the launching intent. submit shows a
 * loading dialog and runs CommentTask off the UI thread, and onPostExecute returns the result and
 * closes the screen. Each path that finishes sets the same four result extras: comment, position,
 * parentCommentId and eachName.
 */
package com.talrero.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.talrero.activity.JzjActivity;
import com.talrero.express.LoadingDialog;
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

public class CircleSubCommentActivity extends Activity {

	private EditText content;
	/**
	 * Defaults to 0 when the intent lacks it. It is never changed here, only passed back so the
	 * caller can find its list row.
	 */
	int position = 0;
	String infoId;
	String parentCommentId;
	String eachName;
	String commentId;
	/**
	 * Static, so it is shared by every instance and outlives the activity. submit, back and
	 * onKeyDown overwrite it from the text box, and onPostExecute reads it instead of the box.
	 */
	public static String comment = null;
	public LoadingDialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.jzj_circle_subcomment);

		this.content = (EditText) findViewById(R.id.editText1);

		Intent intent = this.getIntent();
		this.position = intent.getIntExtra("position", 0);
		this.infoId = intent.getStringExtra("infoId");
		this.parentCommentId = intent.getStringExtra("parentCommentId");
		this.eachName = intent.getStringExtra("eachName");
		this.commentId = intent.getStringExtra("commentId");

		// The hint is set only when nullSafeString2 of eachName is not empty; for example eachName
		// "A" gives the hint " 回复A:".
		if (!"".equals(NullFomat.nullSafeString2(this.eachName))) {
			content.setHint(" 回复" + this.eachName + ":");
		}
		// Any commentId other than "0", including a missing one (null), replaces the returned
		// parentCommentId with "1". The request itself sends commentId, not this field.
		if (!"0".equals(this.commentId)) {
			this.parentCommentId = "1";
		}

	}

	/**
	 * 评论提交
	 * 
	 * @param v
	 */

	public void submit(View v) {
		// The dialog is shown before the task starts, and only onPostExecute dismisses it.
		this.showLoadingDialog("正在发送...");
		comment = this.content.getText().toString();

		CommentTask commentTask = new CommentTask();
		// The argument order must match doInBackground, which reads params by index as infoId,
		// userid, commentId, content. The user id is read from JzjActivity.userid at the moment of
		// the tap.
		commentTask.execute(this.infoId, JzjActivity.userid, this.commentId, comment);
	}

	/**
	 * 返回键
	 * 
	 * @param v
	 */

	public void back(View v) {
		comment = this.content.getText().toString();
		Intent intent = new Intent();
		// Leaving without 发送 returns an empty comment, typed or not, so nothing is added as posted.
		if ("".equals(comment)) {
			intent.putExtra("comment", "");
			intent.putExtra("position", this.position);
			intent.putExtra("parentCommentId", this.parentCommentId);
			intent.putExtra("eachName", this.eachName);
		} else {
			intent.putExtra("comment", "");
			intent.putExtra("position", this.position);
			intent.putExtra("parentCommentId", this.parentCommentId);
			intent.putExtra("eachName", this.eachName);
		}
		// Every exit uses RESULT_CANCELED, even after a send, so the result code alone
		// cannot tell a sent comment from a back press.
		setResult(RESULT_CANCELED, intent);
		CircleSubCommentActivity.this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		comment = this.content.getText().toString();
		// Only the back key returns an empty comment and finishes. Other keys pass straight to the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			if ("".equals(comment)) {
				intent.putExtra("comment", "");
				intent.putExtra("position", this.position);
				intent.putExtra("parentCommentId", this.parentCommentId);
				intent.putExtra("eachName", this.eachName);
			} else {
				intent.putExtra("comment", "");
				intent.putExtra("position", this.position);
				intent.putExtra("parentCommentId", this.parentCommentId);
				intent.putExtra("eachName", this.eachName);
			}
			setResult(RESULT_CANCELED, intent);
			CircleSubCommentActivity.this.finish();
		}
		// Even after finishing on back, the key still reaches the default handler.
		return super.onKeyDown(keyCode, event);
	}

	class CommentTask extends AsyncTask<String, Integer, String> {
		String resStr = null;

		@Override
		protected String doInBackground(String... params) {
			String infoId = params[0];
			String userid = params[1];
			String commentId = params[2];
			String content = params[3];

			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(
					RequestPath.subEachComment);
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();

			BasicNameValuePair user = new BasicNameValuePair("userId", userid);
			BasicNameValuePair info = new BasicNameValuePair("infoId", infoId);
			// The server's parentCommentId field gets the commentId extra.
			BasicNameValuePair parent = new BasicNameValuePair(
					"parentCommentId", commentId);
			BasicNameValuePair text = new BasicNameValuePair("content", content);

			parameters.add(user);
			parameters.add(info);
			parameters.add(parent);
			parameters.add(text);
			try {
				// UTF-8 form encoding keeps non-ASCII reply text intact.
				HttpEntity entity = new UrlEncodedFormEntity(parameters,
						"UTF-8");
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				int resCode = response.getStatusLine().getStatusCode();
				// Only status 200 is parsed; any other status falls through to "faile".
				if (resCode == 200) {
					String res = EntityUtils.toString(response.getEntity(),
							"UTF-8");
					JSONTokener commentsParser = new JSONTokener(res);
					JSONObject jsonObject = (JSONObject) commentsParser
							.nextValue();
					// data is read before success is checked, so a reply without a data key throws
					// and fails even when success is true.
					resStr = jsonObject.getString("data");
					String seccess = jsonObject.getString("success");
					// Only a success value whose string form is exactly "true" counts as sent.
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
			} catch (RuntimeException e) {
				// a reply that is not the expected JSON (a key missing, data not a number) is a failure
				e.printStackTrace();
			}
			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// On failure the dialog closes but the screen stays open with the typed text and no
			// message.
			if ("success".equals(result)) {
				Toast.makeText(CircleSubCommentActivity.this, "评论成功",
						Toast.LENGTH_SHORT).show();

				Intent intent = new Intent();
				if ("".equals(comment)) {
					intent.putExtra("comment", "");
					intent.putExtra("position", position);
					intent.putExtra("parentCommentId", parentCommentId);
					intent.putExtra("eachName", eachName);
				} else {
					// This is the text captured in submit, so the caller gets what was actually
					// sent.
					intent.putExtra("comment", comment);
					intent.putExtra("position", position);
					intent.putExtra("parentCommentId", parentCommentId);
					intent.putExtra("eachName", eachName);
				}
				setResult(RESULT_CANCELED, intent);
				// The dialog is dismissed before finish so it is not left on a closing window.
				dismissLoadingDialog();
				CircleSubCommentActivity.this.finish();

			} else {
				dismissLoadingDialog();
			}
		}

	}

	public void showLoadingDialog(String dialogStr) {//显示当前的Dialog
		// Each call creates a new dialog and replaces the reference, so dismissLoadingDialog can
		// only reach the latest one.
		dialog = new LoadingDialog(this, dialogStr);
		dialog.show();
	}

	public void dismissLoadingDialog() {//销毁当前的Dialog
		// The null check covers a call before any dialog was shown, and isShowing skips one
		// already closed.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
