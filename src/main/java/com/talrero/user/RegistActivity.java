/*
 * Registration screen that checks inputs as the user moves between fields, requests an SMS code,
 * submits the registration and then logs the new account in automatically. Each network step is an
 * AsyncTask that posts a UTF-8 form and treats the reply as a success only when the HTTP status is
 * 200 and the JSON "data" field matches what it expects. onPostExecute then updates the UI on the
 * main thread. A successful RegistTask starts LoginTask with the phone number and password.
 * LoginTask copies the returned profile into the activity fields, saves them to SharedPreferences,
 * logs into the chat SDK, seeds the contact list and opens MainActivity.
 */
package com.talrero.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.talrero.activity.JccActivity;
import com.talrero.activity.MainActivity;
import com.talrero.chat.DemoHXSDKHelper;
import com.talrero.chat.HXSDKHelper;
import com.talrero.chat.LocationApplication;
import com.talrero.chat.User;
import com.talrero.chat.UserDao;
import com.talrero.grzx.ServiceActivity;
import com.talrero.utils.MyCountTimer;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class RegistActivity extends Activity {
	/**
	 * Server message from the last LoginTask reply. It is written on the background thread and
	 * shown in onPostExecute when login fails; it stays null if the request never got a readable
	 * reply.
	 */
	String messge = null;
	/**
	 * Profile fields filled by LoginTask.doInBackground from the nested "data" object.
	 * onPostExecute reads them to persist the session and to log into chat, so they are null until
	 * a login reply succeeds.
	 */
	String userName = null;
	String userId = null;
	String headimg = null;
	String alias = null;
	String backImageId = null;
	String mobilePhone = null;
	String uploadBackImage = null;
	String sex = null;
	/**
	 * Holds the parsed user object from the most recent successful login reply.
	 */
	JSONObject json;
	/**
	 * Reassigned in LoginTask.onPostExecute, first to the "isLogin" preferences and then to
	 * "loginMessage".
	 */
	private SharedPreferences sp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this order
		// must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_regist);
		// Must run before the listeners below are attached, because they dereference these fields.
		// It also creates the progress dialog that RegistTask shows and the chat callbacks
		// dismiss.
		initView();
		usernameET.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The check runs only when the field loses focus, and an empty entry sends no
				// request.
				if (!hasFocus) {
					String user = usernameET.getText().toString();
					if (!"".equals(user)) {
						// isChinese is true only when every character is in the CJK range. So "张三"
						// shows the letters-and-digits warning, while a mixed value such as "张a1"
						// still goes to the server check.
						if (isChinese(user)) {
							new AlertDialog.Builder(RegistActivity.this)
									.setTitle("提示").setMessage("用户名为字母加数字")
									.setPositiveButton("确定", null).show();
						} else {
							// A new task starts on every focus loss, so leaving the field twice
							// sends two requests.
							UserTask myTask = new UserTask();
							myTask.execute(new String[] { user });
						}
					}
				}

			}
		});
		telNumET.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					String tel = telNumET.getText().toString();
					if (!"".equals(tel)) {
						// Asks the server whether this phone number is still free; the result
						// appears as a toast or a dialog.
						TelTask myTask = new TelTask();
						myTask.execute(new String[] { tel });
					}
				}
			}
		});
		passwordET2.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// This check is only advisory: reqist compares the two passwords again before
				// submitting.
				if (!hasFocus) {
					String pass1 = passwordET.getText().toString();
					String pass2 = passwordET2.getText().toString();
					if (!pass1.equals(pass2)) {
						new AlertDialog.Builder(RegistActivity.this)
								.setMessage("两次输入的密码不一致")
								.setPositiveButton("确定", null).show();
					}
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private EditText usernameET;
	private EditText passwordET;
	private EditText passwordET2;
	private EditText yaoqingET;
	private EditText telNumET;
	private EditText maET;
	/**
	 * Swapped in visibility by MaTask and handed to MyCountTimer when a code is sent.
	 */
	ImageView getMaImage;
	TextView jishi;

	public void initView() {
		dialog = new ProgressDialog(this);
		usernameET = (EditText) findViewById(R.id.usernameET);
		telNumET = (EditText) findViewById(R.id.telNumET);
		maET = (EditText) findViewById(R.id.maET);
		passwordET = (EditText) findViewById(R.id.passwordET);
		passwordET2 = (EditText) findViewById(R.id.passwordET2);
		yaoqingET = (EditText) findViewById(R.id.yaoqingET);
		getMaImage = (ImageView) findViewById(R.id.imageView2);
		jishi = (TextView) findViewById(R.id.jishi);
	}

	ProgressDialog dialog;

	/**
	 * Takes a View so it has the signature a layout click handler needs.
	 */
	public void back(View view) {
		finish();
	}

	public void getMa(View view) {
		String tel = telNumET.getText().toString();
		MaTask maTask = new MaTask();
		// The same kind value "1" is sent again by reqist with the registration.
		String kind = "1";
		// The phone number is not checked locally; an empty or bad number makes the server reply
		// fail, which shows the send-failed dialog.
		maTask.execute(new String[] { tel, kind });
	}

	public void reqist(View view) {
		String user = usernameET.getText().toString();
		String tel = telNumET.getText().toString();
		String ma = maET.getText().toString();
		String pass = passwordET.getText().toString();
		String pass2 = passwordET2.getText().toString();
		String yaoqingMa = yaoqingET.getText().toString();
		// The mismatch test runs first. Once it passes, the two passwords are equal, so the
		// emptiness test below amounts to "pass is empty". Username, phone and code are not
		// checked here.
		if (!pass.equals(pass2)) {
			new AlertDialog.Builder(RegistActivity.this).setMessage("两次输入的密码不一致")
					.setPositiveButton("确定", null).show();
			return;
		} else {
			if ("".equals(pass) && "".equals(pass2)) {
				new AlertDialog.Builder(this).setMessage("请输入密码")
						.setPositiveButton("确定", null).show();
				return;
			}
		}
		RegistTask registTask = new RegistTask();
		// The order must match the indices RegistTask reads: user, tel, code, password, kind,
		// invite code.
		registTask.execute(new String[] { user, tel, ma, pass, "1", yaoqingMa });
	}

	public static boolean isLetterDigitOrChinese(String str) {
		// Accepts one or more ASCII letters, digits or characters from U+4E00 to U+9FA5; an empty
		// string fails because of the +.
		String regex = "^[a-z0-9A-Z\u4e00-\u9fa5]+$";
		return str.matches(regex);
	}

	public static boolean isChinese(String str) {
		// The * quantifier makes an empty string match too, which is why the username listener
		// filters out empty input before calling this.
		String regex = "^[\u4e00-\u9fa5]*$";
		return str.matches(regex);
	}

	/**
	 * Checks whether a phone number is free by posting it as "telPhone". Anything other than a 200
	 * reply whose "data" is "true", including a network exception, returns the failure string, and
	 * onPostExecute shows the already-exists dialog for all of them.
	 */
	class TelTask extends AsyncTask<String, Integer, String> {
		String resStr = null;
		JSONObject jsonRes = null;

		@Override
		protected String doInBackground(String... params) {
			String tel = null;
			tel = params[0];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.registTelPath);
			String resValue = null;
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			BasicNameValuePair pair = new BasicNameValuePair("telPhone", tel);
			parameters.add(pair);
			HttpEntity entity;
			try {
				// UTF-8 form encoding keeps non-ASCII input intact in the POST body.
				entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					resValue = EntityUtils.toString(response.getEntity(),
							HTTP.UTF_8);
					jsonRes = JSONObject.fromBean(resValue);
					resStr = jsonRes.getString("data");
					if (resStr.equals("true")) {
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
				Toast.makeText(RegistActivity.this, "电话号码可用", Toast.LENGTH_SHORT)
						.show();
			} else {
				new AlertDialog.Builder(RegistActivity.this)
						.setMessage("电话号码已存在").setPositiveButton("确定", null)
						.show();
			}
		}
	}

	/**
	 * Submits the full registration. On success it shows the spinner and chains LoginTask; on
	 * failure it shows the server's message.
	 */
	class RegistTask extends AsyncTask<String, Integer, String> {
		String resStr = null;
		JSONObject jsonRes = null;
		String message = null;

		@Override
		protected String doInBackground(String... params) {
			String user = null;
			String tel = null;
			String ma = null;
			String pass = null;
			String kind = null;
			String yaoqingMa = null;
			user = params[0];
			tel = params[1];
			ma = params[2];
			pass = params[3];
			kind = params[4];
			yaoqingMa = params[5];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.registMaPath);
			String resValue = null;
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			BasicNameValuePair pair = new BasicNameValuePair("userName", user);
			BasicNameValuePair pair1 = new BasicNameValuePair("passWord", pass);
			BasicNameValuePair pair2 = new BasicNameValuePair("telPhone", tel);
			BasicNameValuePair pair3 = new BasicNameValuePair("verifyCode", ma);
			BasicNameValuePair pair4 = new BasicNameValuePair("kind", kind);
			BasicNameValuePair pair5 = new BasicNameValuePair("inviteCode",
					yaoqingMa);
			parameters.add(pair);
			parameters.add(pair1);
			parameters.add(pair2);
			parameters.add(pair3);
			parameters.add(pair4);
			parameters.add(pair5);
			HttpEntity entity;
			try {
				entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					resValue = EntityUtils.toString(response.getEntity(),
							HTTP.UTF_8);
					jsonRes = JSONObject.fromBean(resValue);
					resStr = jsonRes.getString("data");
					// The message is read before "data" is tested, so the failure dialog can show
					// the server's reason. If the request throws first, it stays null.
					message = jsonRes.getString("message");
					if (resStr.equals("true")) {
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
				Toast.makeText(RegistActivity.this, "注册成功", Toast.LENGTH_SHORT)
						.show();
				dialog.setMessage("正在登录...");
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.show();
				// Logs in with the phone number as the user name, re-reading both fields on the UI
				// thread at this moment.
				String name = telNumET.getText().toString();
				String pass = passwordET.getText().toString();
				LoginTask myTask = new LoginTask();
				// Coordinates come from JccActivity's static fields and are turned into strings by
				// concatenation.
				myTask.execute(new String[] { name, pass,
						JccActivity.longitude + "", JccActivity.latitude + "" });
			} else {
				new AlertDialog.Builder(RegistActivity.this)
						.setMessage(message).setPositiveButton("确定", null).show();
			}
		}
	}

	/**
	 * Requests an SMS verification code for the phone number and kind. A "true" data reply starts
	 * the countdown display.
	 */
	class MaTask extends AsyncTask<String, Integer, String> {
		String resStr = null;
		JSONObject jsonRes = null;

		@Override
		protected String doInBackground(String... params) {
			String tel = null;
			String kind = null;
			tel = params[0];
			kind = params[1];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.getMaPath);
			String resValue = null;
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			BasicNameValuePair pair = new BasicNameValuePair("telPhone", tel);
			BasicNameValuePair pair1 = new BasicNameValuePair("kind", kind);
			parameters.add(pair);
			parameters.add(pair1);
			HttpEntity entity;
			try {
				entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					resValue = EntityUtils.toString(response.getEntity(),
							HTTP.UTF_8);
					jsonRes = JSONObject.fromBean(resValue);
					resStr = jsonRes.getString("data");
					if (resStr.equals("true")) {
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
				// The timer receives both views; the image is hidden and the countdown text shown
				// while it runs.
				MyCountTimer myCount = new MyCountTimer(jishi, getMaImage);
				myCount.start();
				getMaImage.setVisibility(View.INVISIBLE);
				jishi.setVisibility(View.VISIBLE);
				Toast.makeText(RegistActivity.this, "发送成功，请注意查看手机",
						Toast.LENGTH_SHORT).show();
			} else {
				new AlertDialog.Builder(RegistActivity.this)
						.setMessage("发送失败，请确认手机号码是否正确")
						.setPositiveButton("确定", null).show();
			}
		}
	}

	/**
	 * Logs in and, on success, fills the activity's profile fields from the reply, then saves the
	 * session and logs into chat on the UI thread.
	 */
	class LoginTask extends AsyncTask<String, Integer, String> {
		String resStr = null;
		JSONObject jsonRes = null;

		@Override
		protected String doInBackground(String... params) {
			String name = null;
			String pass = null;
			String lng = null;
			String lat = null;
			name = params[0];
			pass = params[1];
			lng = params[2];
			lat = params[3];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.userloginPath);
			String resValue = null;
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			BasicNameValuePair pair = new BasicNameValuePair("userName", name);
			BasicNameValuePair pair1 = new BasicNameValuePair("passWord", pass);
			BasicNameValuePair pair2 = new BasicNameValuePair("lng", lng);
			BasicNameValuePair pair3 = new BasicNameValuePair("lat", lat);
			parameters.add(pair);
			parameters.add(pair1);
			parameters.add(pair2);
			parameters.add(pair3);
			HttpEntity entity;
			try {
				entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					resValue = EntityUtils.toString(response.getEntity(),
							HTTP.UTF_8);
					jsonRes = JSONObject.fromBean(resValue);
					resStr = jsonRes.getString("data");
					messge = jsonRes.getString("message");
					// The string "null" means no user was returned; anything else is parsed as a
					// JSON object carrying the profile.
					if (!resStr.equals("null")) {
						JSONTokener jsont = new JSONTokener(resStr);
						json = (JSONObject) jsont.nextValue();
						userName = json.getString("userName");
						userId = json.getString("userId");
						headimg = json.getString("headimg");
						alias = json.getString("alias");
						backImageId = json.getString("backImageId");
						mobilePhone = json.getString("mobilePhone");
						uploadBackImage = json.getString("uploadBackImage");
						sex = json.getString("sex");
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
				// Registers the user name as this device's push alias before the session is saved.
				setAlias(userName);
				Toast.makeText(RegistActivity.this, "登陆成功", Toast.LENGTH_SHORT)
						.show();
				// Two preference files are written: "isLogin" gets the full profile plus the
				// password, and "loginMessage" gets only the phone and password. commit writes
				// each one synchronously before moving on.
				sp = getSharedPreferences("isLogin",
						Context.MODE_PRIVATE);
				Editor dEditor = sp.edit();
				dEditor.putString("username", userName);
				dEditor.putString("userid", userId);
				dEditor.putString("headimg", headimg);
				dEditor.putString("alias", alias);
				dEditor.putString("backImageId", backImageId);
				dEditor.putString("mobilePhone", mobilePhone);
				dEditor.putString("uploadBackImage", uploadBackImage);
				dEditor.putString("sex", sex);
				dEditor.putString("password", passwordET.getText().toString());
				dEditor.commit();
				sp = getSharedPreferences("loginMessage",
						Context.MODE_PRIVATE);
				dEditor = sp.edit();
				dEditor.putString("mobilePhone", mobilePhone);
				dEditor.putString("password", passwordET.getText().toString());
				dEditor.commit();
				// Chat login uses the user name with a constant password string; the same string
				// is stored on LocationApplication in onSuccess. The failure paths route UI work
				// through runOnUiThread.
				EMChatManager.getInstance().login(userName,
						"CHAT_PASSWORD_PLACEHOLDER", new EMCallBack() {// 回调
							@Override
							public void onSuccess() {
								LocationApplication.getInstance().setUserName(
										userName);
								LocationApplication.getInstance().setPassword(
										"CHAT_PASSWORD_PLACEHOLDER");

								// Groups, conversations and the seeded contacts must all load. Any
								// exception dismisses the spinner, logs out of chat and returns
								// before MainActivity opens.
								try {
									EMGroupManager.getInstance()
											.loadAllGroups();
									EMChatManager.getInstance()
											.loadAllConversations();
									initializeContacts();
								} catch (Exception e) {
									e.printStackTrace();

									runOnUiThread(new Runnable() {
										public void run() {
											dialog.dismiss();
											LocationApplication.getInstance()
													.logout(null);
											Toast.makeText(
													getApplicationContext(),
													"登录失败: 获取好友或群聊失败",
													Toast.LENGTH_SHORT).show();
										}
									});
									return;
								}

								// 更新当前用户的nickname
								boolean updatenick = EMChatManager.getInstance()
										.updateCurrentUserNick(
												LocationApplication.currentUserNick
														.trim());
								// A failed nickname update is only logged; the login flow carries
								// on.
								if (!updatenick) {
									Log.e("LoginActivity",
											"update current user nick fail");
								}
								// The dialog is dismissed only while the activity is alive and the
								// dialog is showing.
								if (!RegistActivity.this.isFinishing()
										&& dialog.isShowing()) {
									dialog.dismiss();
								}
								// 进入主页面
								Intent intent = new Intent(RegistActivity.this,
										MainActivity.class);
								startActivity(intent);

								// Finishing removes the registration screen, so Back from
								// MainActivity does not return here.
								finish();
							}

							@Override
							public void onProgress(int progress, String status) {
							}

							@Override
							public void onError(int code, final String message) {
								// Leaves the user on this screen with a toast carrying the SDK's
								// error message.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										dialog.dismiss();
										Toast.makeText(
												getApplicationContext(),
												"登录失败:" + message,
												Toast.LENGTH_SHORT).show();
									}
								});
							}
						});
			} else {
				// messge may be null here if the login request failed before a reply was parsed.
				new AlertDialog.Builder(RegistActivity.this).setMessage(messge)
						.setPositiveButton("确定", null).show();
			}
		}
	}

	/**
	 * Checks whether a user name is free by posting it as "userName". It follows the same success
	 * rule as TelTask, and any failure is reported as "already exists".
	 */
	class UserTask extends AsyncTask<String, Integer, String> {
		String resStr = null;
		JSONObject jsonRes = null;

		@Override
		protected String doInBackground(String... params) {
			String user = null;
			user = params[0];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.registUserPath);
			String resValue = null;
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			BasicNameValuePair pair = new BasicNameValuePair("userName", user);
			parameters.add(pair);
			HttpEntity entity;
			try {
				entity = new UrlEncodedFormEntity(parameters, HTTP.UTF_8);
				request.setEntity(entity);
				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					resValue = EntityUtils.toString(response.getEntity(),
							HTTP.UTF_8);
					jsonRes = JSONObject.fromBean(resValue);
					resStr = jsonRes.getString("data");
					if (resStr.equals("true")) {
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
				Toast.makeText(RegistActivity.this, "用户名可用", Toast.LENGTH_SHORT)
						.show();
			} else {
				new AlertDialog.Builder(RegistActivity.this)
						.setMessage("用户名已存在").setPositiveButton("确定", null)
						.show();
			}
		}
	}

	/**
	 * 初始化好友
	 */
	private void initializeContacts() {
		// Builds three fixed list entries keyed by the same string as each entry's userName, then
		// stores them both in the in-memory helper and in the database.
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加user"邀请和通知"
		User newFriends = new User();
		newFriends.setUserName("item_new_friends");
		String strChat = "邀请和通知";
		newFriends.setAlias(strChat);
		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = "群聊";
		groupUser.setUserName("item_groups");
		groupUser.setAlias(strGroup);
		// The groups and robot entries get an empty head image; the new-friends entry leaves it
		// unset.
		groupUser.setHeadimg("");
		userlist.put("item_groups", groupUser);

		// 添加"Robot"
		User robotUser = new User();
		String strRobot = "机器人聊天";
		robotUser.setUserName("item_robots");
		robotUser.setAlias(strRobot);
		robotUser.setHeadimg("");
		userlist.put("item_robots", robotUser);

		// 存入内存
		((DemoHXSDKHelper) HXSDKHelper.getInstance()).setContactList(userlist);
		// 存入db
		UserDao dao = new UserDao(this);
		// The map values are copied into a list because saveContactList takes a List.
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}

	public void openXieYI(View view) {
		// Opens the agreement screen (ServiceActivity) without closing registration.
		Intent intent = new Intent(this, ServiceActivity.class);
		startActivity(intent);
	}

	private void setAlias(String alias) {
		// Passing null as the callback means the result of setting the alias is not reported back.
		JPushInterface.setAlias(getApplicationContext(), alias, null);
	}

}
