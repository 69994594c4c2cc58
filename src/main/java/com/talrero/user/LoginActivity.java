/*
 * Runs the login screen: LoginTask posts the typed account, password and coordinates to the login
 * endpoint and copies the returned profile into this activity's string fields. Third-party login
 * goes from ThirdLogin through login(platform, id) and getUserInfo to the platformLogin thread,
 * which fills the same fields and signals the handler with arg1 1 or 2. Both paths save the
 * profile to preferences, start loadContacts on a worker thread and call EMChatManager.login; on
 * chat success they load groups and conversations, seed the special contacts and finish. The
 * profile fields are written on worker threads and read on the UI thread only after the write,
 * through onPostExecute or a handler message.
 */
package com.talrero.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.talrero.activity.JccActivity;
import com.talrero.chat.DemoHXSDKHelper;
import com.talrero.chat.HXSDKHelper;
import com.talrero.chat.LocalUserInfo;
import com.talrero.chat.LocationApplication;
import com.talrero.chat.User;
import com.talrero.chat.UserDao;
import com.talrero.user.third.QQInfo;
import com.talrero.user.third.SinaInfo;
import com.talrero.user.third.WeixinInfo;
import com.talrero.utils.CommantUtil;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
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

public class LoginActivity extends Activity {
	/**
	 * Created in initView, so initView must run before any login path; every chat-login outcome
	 * dismisses it.
	 */
	ProgressDialog dialog;

	private TextView forget;
	private TextView register;
	private ImageView clear01;
	private ImageView clear02;
	private EditText username;
	private EditText password; 
	
	
	/**
	 * Reassigned to the "loginMessage" or "isLogin" preference file, so it holds whichever file
	 * was opened last.
	 */
	private SharedPreferences sp = null;

	/**
	 * Server "message" text shown in LoginTask's failure dialog; stays null if the request fails
	 * before the body is parsed.
	 */
	String messge = null;
	/**
	 * Profile fields filled by LoginTask.doInBackground or platformLogin and read on the UI thread
	 * by onPostExecute or the handler; platformLogin never sets mobilePhone, so a third-party
	 * login keeps whatever value was there before.
	 */
	String userName = null;
	String userId = null;
	String headimg = null;
	String alias = null;
	String backImageId = null;
	String mobilePhone = null;
	String uploadBackImage = null;
	String sex = null;
	JSONObject json;
	/**
	 * Keyed by lower-cased user name; a duplicate name in the response overwrites the earlier
	 * entry.
	 */
	Map<String, User> contacts = new HashMap<String, User>();
	/**
	 * Runs on a worker thread: fetches groups from the chat server, then posts userId to
	 * showAddrPath and, on HTTP 200, turns each "data" entry into a User. The result is published
	 * to LocationApplication and saved through UserDao. A non-200 reply leaves both untouched.
	 * Exceptions are only printed, and an EaseMobException from the group fetch skips the address
	 * request entirely.
	 */
	Runnable loadContacts = new Runnable() {

		@Override
		public void run() {
			try {
				EMGroupManager.getInstance().getGroupsFromServer();
				
				HttpClient hc = new DefaultHttpClient();
				HttpPost request = new HttpPost(RequestPath.showAddrPath);

				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				// userId is read when the thread runs; both callers start this thread only after
				// the field has been filled.
				NameValuePair pair = new BasicNameValuePair("userId", userId);
				parameters.add(pair);
				try {
					HttpEntity entity = new UrlEncodedFormEntity(parameters,
							"UTF-8");
					request.setEntity(entity);

					HttpResponse response = hc.execute(request);
					if (response.getStatusLine().getStatusCode() == 200) {
						String res = EntityUtils.toString(response.getEntity(),
								"UTF-8");

						JSONObject jsonObject = (JSONObject) new JSONTokener(
								res).nextValue();

						JSONArray resStr = jsonObject.getJSONArray("data");

						for (int i = 0; i < resStr.length(); i++) {
							JSONObject jsonObject2 = (JSONObject) new JSONTokener(
									resStr.get(i).toString()).nextValue();
							String reName = NullFomat.nullSafeString2(jsonObject2
									.getString("reName"));
							String alias = jsonObject2.getString("alias");
							String userName = jsonObject2
									.getString("userName");
							String userId = jsonObject2.getString("userId");
							String headImage = jsonObject2.getString("headimg");
							User user = new User();
							// Display name priority is reName, then alias, then userName; e.g.
							// reName "", alias "Bob", userName "ABC" gives alias "Bob" stored
							// under key "abc".
							if(!"".equals(reName)){
								user.setAlias(reName);
							}else if(!"".equals(alias)){
								user.setAlias(alias);
							}else{
								user.setAlias(userName);
							}
							// Lower-cased after the alias is chosen, so a fallback alias keeps its
							// original case while the key and stored name are lower case.
							userName = userName.toLowerCase();
							user.setUserId(userId);
							user.setHeadimg(headImage);
							user.setUserName(userName);
							contacts.put(userName, user);
						}
						
						// The same map goes to memory and to the database, so both hold identical
						// contacts.
						LocationApplication.getInstance().setContactList(contacts);
						UserDao dao = new UserDao(LoginActivity.this);
						List<User> users = new ArrayList<User>(contacts.values());
						dao.saveContactList(users);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
		}
	};

	// 获取实例对象
	UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.login");

	/**
	 * Platform account id sent to the server: the WeixinInfo openid for id 1, the OAuth uid
	 * otherwise.
	 */
	String aiteId;
	String platformUid;
	/**
	 * Platform avatar URL for the third-party request; the server's reply goes into headimg
	 * instead.
	 */
	String headImg;
	/**
	 * Passed to uploadSubmit as-is; nothing in this class ever adds to it.
	 */
	List<String> list = new ArrayList<String>();
	/**
	 * Sends the platform nickname, account id, avatar and coordinates to thirdLoginPath. Non-empty
	 * "data" fills the profile fields and posts arg1 1; empty data posts arg1 2. Any exception is
	 * only printed and posts nothing, so the screen shows no result.
	 */
	Runnable platformLogin = new Runnable() {
		@Override
		public void run() {
			Map<String, String> map = new HashMap<String, String>();
			map.put("alias", alias);
			map.put("aiteId", aiteId);
			map.put("headImg", headImg);
			// Concatenating with "" turns the static JccActivity coordinates into text, using
			// whatever they hold at that moment.
			map.put("lng", JccActivity.longitude+"");
			map.put("lat", JccActivity.latitude+"");
			try {
				String result = CommantUtil.uploadSubmit(
						RequestPath.thirdLoginPath, map,list);
				Log.i("TTT", "result:" + result);
				JSONTokener commentsParser = new JSONTokener(result);
				JSONObject commentsJSON = (JSONObject) commentsParser
						.nextValue();
				String res = commentsJSON.getString("data");
				// The raw "data" text is normalised with nullSafeString2 before the emptiness
				// check decides success.
				if(!"".equals(NullFomat.nullSafeString2(res))){
					JSONTokener jsont = new JSONTokener(res);
					JSONObject json = (JSONObject) jsont.nextValue();
					userName = json.getString("userName");
					userId = json.getString("userId");
					// This reply uses the key "headImg", while the password-login reply uses
					// "headimg".
					headimg = json.getString("headImg");
					alias = json.getString("alias");
					backImageId = json.getString("backImageId");
					uploadBackImage = json.getString("uploadBackImage");
					sex = json.getString("sex");
					Message msg = new Message();
					msg.arg1 = 1;
					handler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.arg1 = 2;
					handler.sendMessage(msg);
				}
				
			} catch (Exception e) {
				
				e.printStackTrace();
			}
		}
	};

	/**
	 * Created during field initialisation on the UI thread, so handleMessage runs there. arg1 1 is
	 * third-party success, 2 is third-party failure, 3 is a confirmed rename.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Mirrors onPostExecute's success branch, but does not show the progress dialog, does
			// not store mobilePhone or password, and does not write "loginMessage".
			if (msg.arg1 == 1) {
				setAlias(userName);
				Toast.makeText(LoginActivity.this, "登陆成功", Toast.LENGTH_SHORT).show();
				// 把用户的信息存到prefrance
				sp = getSharedPreferences("isLogin", MODE_PRIVATE);
				SharedPreferences.Editor dEditor = sp.edit();

				dEditor.putString("username", userName);
				dEditor.putString("userid", userId);
				dEditor.putString("headimg", headimg);
				dEditor.putString("alias", alias);
				dEditor.putString("backImageId", backImageId);
				dEditor.putString("uploadBackImage", uploadBackImage);
				dEditor.putString("sex", sex);
				// commit writes synchronously, so the profile is on disk before chat login starts.
				dEditor.commit();
				
				//登录环信
				new Thread(loadContacts).start();
				
				// Contact loading has just been started and runs alongside this chat login; the
				// error paths do their UI work through runOnUiThread.
				EMChatManager.getInstance().login(userName, "CHAT_PASSWORD_PLACEHOLDER", new EMCallBack() {

					@Override
					public void onSuccess() {
						// 登陆成功，保存用户名密码
						LocationApplication.getInstance().setUserName(userName);
						LocationApplication.getInstance().setPassword("CHAT_PASSWORD_PLACEHOLDER");

						// Any failure loading groups, conversations or the special contacts logs
						// out of chat and keeps the user here; the return skips the nick update
						// and finish.
						try {
							// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
							// ** manually load all local groups and
							// conversations in case we are auto login
							EMGroupManager.getInstance().loadAllGroups();
							EMChatManager.getInstance().loadAllConversations();

							// 处理好友和群组
							initializeContacts();
						} catch (Exception e) {
							e.printStackTrace();
							// 取好友或者群聊失败，不让进入主页面
							runOnUiThread(new Runnable() {
								public void run() {
									dialog.dismiss();
									LocationApplication.getInstance().logout(null);
									Toast.makeText(getApplicationContext(), "登录失败: 获取好友或群聊失败", Toast.LENGTH_SHORT)
											.show();
								}
							});
							return;
						}
						// 更新当前用户的nickname
						boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
								LocationApplication.currentUserNick.trim());
						// A failed nick update is only logged and does not stop the login.
						if (!updatenick) {
							Log.e("LoginActivity", "update current user nick fail");
						}
						// Skips dismissing when the activity is already finishing or the dialog is
						// not showing.
						if (!LoginActivity.this.isFinishing() && dialog.isShowing()) {
							dialog.dismiss();
						}
						// Only closes this screen; no next activity is started here.
						finish();
					}

					@Override
					public void onProgress(int progress, String status) {
					}

					@Override
					public void onError(final int code, final String message) {
						runOnUiThread(new Runnable() {
							public void run() {
								dialog.dismiss();
								Toast.makeText(getApplicationContext(), "登录失败:" + message, Toast.LENGTH_SHORT).show();
							}
						});
					}
				});
	
			} else if(msg.arg1 == 2){
				// Fired when the third-party endpoint returns empty data.
				new AlertDialog.Builder(LoginActivity.this).setMessage("登录失败，请重试")
				.setPositiveButton("确定", null).show();
			}else if(msg.arg1 == 3){
				Toast.makeText(LoginActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login);

		initView();
		
		// Pre-fills both inputs only when a phone and a password were both saved earlier by a
		// successful password login.
		sp = getSharedPreferences("loginMessage", MODE_PRIVATE);
		String phone = sp.getString("mobilePhone", "");
		String pass = sp.getString("password", "");
		if(!"".equals(phone) && !"".equals(pass)){
			username.setText(phone);
			password.setText(pass);
		}

		register.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this,
						RegistActivity.class);
				startActivity(intent);
			}
		});
		
		forget.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this,ForgetActivity.class);
				startActivity(intent);
			}
		});
		
		clear01.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				username.setText("");
				
			}
		});
		clear02.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				password.setText("");
				
			}
		});
	}





	/**
	 * Binds the views and creates the progress dialog; onCreate calls it before wiring listeners.
	 * Paint.setFlags replaces the whole flag set, leaving only the underline flag on the two text
	 * links.
	 */
	public void initView() {
		dialog = new ProgressDialog(LoginActivity.this);
		
		forget = (TextView) findViewById(R.id.textView2);
		register = (TextView) findViewById(R.id.textView3);
		
		forget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
		register.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
		
		clear01 = (ImageView) findViewById(R.id.clear01);
		clear02 = (ImageView) findViewById(R.id.clear02);
		
		username = (EditText) findViewById(R.id.usernameET);
		password = (EditText) findViewById(R.id.passwordET);
	}

	/**
	 * Takes a View so it can act as a click handler; it finishes with no result.
	 */
	public void back(View view) {
		finish();
	}
	
	// 是否全部由汉字组成
	public static boolean isChinese(String str) {
        // Matches only characters from U+4E00 to U+9FA5, and the * lets an empty string match too:
        // "张三" and "" give true, "张3" gives false.
        String regex = "^[\u4E00-\u9FA5]*$";  
        return str.matches(regex);  
    }  

	// 登陆按钮
	public void login(View view) {
		// Fields are sent without any emptiness check; a new LoginTask is made per click because
		// an AsyncTask runs only once.
		String name = username.getText().toString();
		
		String pass = password.getText().toString();
		LoginTask myTask = new LoginTask();
		myTask.execute(name, pass,JccActivity.longitude+"",JccActivity.latitude+"");
	}
	
	/**
	 * Asks for a new user name and posts it with userId to changeUsernamePath; only a "success" of
	 * "true" posts arg1 3. The dialog closes right after the thread starts, whatever the outcome,
	 * and stays open when the input is blank.
	 */
	private void showNameAlert(){
		AlertDialog dlg = new AlertDialog.Builder(LoginActivity.this).create();
		  dlg.show();
		  // Clearing FLAG_ALT_FOCUSABLE_IM lets the EditText in the replaced content view bring up
		  // the soft keyboard.
		  Window window = dlg.getWindow();
		  // 设置窗口的内容页面
		  window.setContentView(R.layout.social_alertdialog_changname);
		  // 为按钮绑定点击事件监听器
		  dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		  Button ok = (Button) window.findViewById(R.id.btn_ok);
		  final EditText ed_name = (EditText) window.findViewById(R.id.ed_name);
		 
		  ok.setOnClickListener(new View.OnClickListener() {
		  
		  @SuppressLint("ShowToast") @Override
		  public void onClick(View v) {
				final String newName = ed_name.getText().toString().trim();
				if (!TextUtils.isEmpty(newName)) {
				  new Thread(new Runnable() {
					
					@Override
					public void run() {
						Map<String, String> map = new HashMap<String, String>();
						map.put("userId", userId);
						map.put("newUserName", newName);
						try {
							String result = CommantUtil.uploadSubmit(RequestPath.changeUsernamePath, map,
									new ArrayList<String>());
							Log.i("TTT", "result:" + result);
							JSONTokener commentsParser = new JSONTokener(result);
							JSONObject commentsJSON = (JSONObject) commentsParser.nextValue();
							String success = commentsJSON.getString("success");
							if("true".equals(success)){
								Message msg = new Message();
								msg.arg1 = 3;
								handler.sendMessage(msg);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
				dlg.cancel();
		  }

		  }
	  });		
		  
		  
	}
	/**
	 * Expects params in the order name, password, longitude, latitude and returns "success" or
	 * "faile" to onPostExecute.
	 */
	class LoginTask extends AsyncTask<String, Integer, String> {

		String resStr = null;
		JSONObject jsonRes = null;

		@Override
		protected String doInBackground(String... params) {
			String name = params[0];
			String pass = params[1];
			String lng = params[2];
			String lat = params[3];
			HttpClient hc = new DefaultHttpClient();
			HttpPost request = new HttpPost(RequestPath.userloginPath);

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			NameValuePair pair = new BasicNameValuePair("userName", name);
			NameValuePair pair1 = new BasicNameValuePair("passWord", pass);
			NameValuePair pair2 = new BasicNameValuePair("lng", lng);
			NameValuePair pair3 = new BasicNameValuePair("lat", lat);
			parameters.add(pair);
			parameters.add(pair1);
			parameters.add(pair2);
			parameters.add(pair3);
			try {
				HttpEntity entity = new UrlEncodedFormEntity(parameters,"UTF-8");
				request.setEntity(entity);

				HttpResponse response = hc.execute(request);
				if (response.getStatusLine().getStatusCode() == 200) {
					String res = EntityUtils.toString(response.getEntity(),"UTF-8");
					jsonRes = JSONObject.fromBean(res);

					resStr = jsonRes.getString("data");
					
					messge = jsonRes.getString("message");

					// A "data" value whose text is "null" means no profile, so the task returns
					// "faile" and the server message is shown.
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
			// Reached on a non-200 status, on an I/O error, or when data is "null".
			return "faile";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// Runs on the UI thread after doInBackground has filled the profile fields.
			if ("success".equals(result)) {
				// An all-Chinese user name stops the login here: nothing is stored, no chat login
				// starts, and the rename dialog opens.
				if (isChinese(userName)) {
					showNameAlert();
					dialog.dismiss();
				}else{
					// Registers the push alias as the user name before the chat login starts.
					setAlias(userName);
					dialog.setMessage("正在登录...");
					dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					dialog.show();
					// 把用户的信息存到prefrance
					sp = getSharedPreferences("isLogin", MODE_PRIVATE);
					SharedPreferences.Editor dEditor = sp.edit();
	
					dEditor.putString("username", userName);
					dEditor.putString("userid", userId);
					dEditor.putString("headimg", headimg);
					dEditor.putString("alias", alias);
					dEditor.putString("backImageId", backImageId);
					dEditor.putString("mobilePhone", mobilePhone);
					dEditor.putString("uploadBackImage", uploadBackImage);
					dEditor.putString("sex", sex);
					// The password comes from the input field at this moment, not from the task
					// parameters.
					dEditor.putString("password", password.getText().toString());
					dEditor.commit();
					
					//存登陆信息
					sp = getSharedPreferences("loginMessage", MODE_PRIVATE);
					// These are the values onCreate reads back to pre-fill the form.
					SharedPreferences.Editor loginMessageEditor = sp.edit();
					loginMessageEditor.putString("mobilePhone", mobilePhone);
					loginMessageEditor.putString("password", password.getText().toString());
					loginMessageEditor.commit();
					
					// 登录环信
					new Thread(loadContacts).start();
	
					// Same chat flow as the handler's success branch, except that the error toast
					// leaves out the server message.
					EMChatManager.getInstance().login(userName, "CHAT_PASSWORD_PLACEHOLDER",new EMCallBack() {
	
								@Override
								public void onSuccess() {
									// 登陆成功，保存用户名密码
									LocationApplication.getInstance().setUserName(userName);
									LocationApplication.getInstance().setPassword("CHAT_PASSWORD_PLACEHOLDER");
									
									try {
										// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
										// ** manually load all local groups and
										// conversations in case we are auto login
										EMGroupManager.getInstance().loadAllGroups();
										EMChatManager.getInstance().loadAllConversations();
	
										// 处理好友和群组
										initializeContacts();
									} catch (Exception e) {
										e.printStackTrace();
										// 取好友或者群聊失败，不让进入主页面
										runOnUiThread(new Runnable() {
											public void run() {
												dialog.dismiss();
												LocationApplication.getInstance().logout(null);
												Toast.makeText(getApplicationContext(),
														"登录失败: 获取好友或群聊失败", Toast.LENGTH_SHORT)
														.show();
											}
										});
										return;
									}
									// 更新当前用户的nickname
									boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
											LocationApplication.currentUserNick.trim());
									if (!updatenick) {
										Log.e("LoginActivity", "update current user nick fail");
									}
									if (!LoginActivity.this.isFinishing() && dialog.isShowing()) {
										dialog.dismiss();
									}
									finish();
								}
	
								@Override
								public void onProgress(int progress, String status) {
								}
	
								@Override
								public void onError(final int code, final String message) {
									runOnUiThread(new Runnable() {
										public void run() {
											dialog.dismiss();
											Toast.makeText(getApplicationContext(),"登录失败", Toast.LENGTH_SHORT).show();
										}
									});
								}
				});
				}

			} else {
				// messge is null when the request failed before the body was parsed.
				new AlertDialog.Builder(LoginActivity.this).setMessage(messge)
						.setPositiveButton("确定", null).show();
			}
		}

	}
	
	/**
	 * Builds the three fixed list entries (new friends, groups, robots) keyed by their item ids
	 * and saves them to memory and the database. It runs inside the chat success callback, so an
	 * exception here takes the logout path.
	 */
	private void initializeContacts() {
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加"邀请和通知"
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
		UserDao dao = new UserDao(LoginActivity.this);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
	}

	/**
	 * Sends a friend request only for a non-empty id that is not the current user and not already
	 * a contact. The reason string joins own alias, avatar, a millisecond timestamp and fixed text
	 * with the "66split88" separator; failures are silently ignored.
	 */
	@SuppressLint("ShowToast")
	public void addContact(final String glufine_id) {
		if (glufine_id != null && !glufine_id.equals("")
				&& !LocationApplication.getInstance().getUserName().equals(glufine_id)
				&& !LocationApplication.getInstance().getContactList()
						.containsKey(glufine_id)) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							String name = LocalUserInfo.getInstance(
									LoginActivity.this).getUserInfo("alias"); // 获取自己的名字
							String avatar = LocalUserInfo.getInstance(
									LoginActivity.this).getUserInfo("headimg"); // 获取自己的头像
							long time = System.currentTimeMillis();
							String reason = name + "66split88" + avatar
									+ "66split88" + String.valueOf(time)
									+ "66split88" + "加你好友";
							EMContactManager.getInstance()
									.addContact(glufine_id, reason);
						} catch (Exception e) {
						}
					}
				}).start();
		}

	}
	
	
	
	// 微信、微博、QQ登陆
	public void ThirdLogin(View view) {
		// The number passed to login (1 Weixin, 2 Sina, 3 QQ) later tells getUserInfo which
		// profile class to parse.
		switch (view.getId()) {
		case R.id.weixin:
			 UMWXHandler wxHandler = new UMWXHandler(LoginActivity.this,"YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
			wxHandler.addToSocialSDK();
			login(SHARE_MEDIA.WEIXIN, 1);
			break;
		case R.id.weibo:
			login(SHARE_MEDIA.SINA, 2);
			mController.getConfig().setSsoHandler(new SinaSsoHandler());
			break;
		case R.id.qq:
			UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(LoginActivity.this,
                    "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
            qqSsoHandler.addToSocialSDK();
			login(SHARE_MEDIA.QQ, 3);
			
			break;
		}

	}

	/**
	 * Runs OAuth for the platform and keeps the returned uid in platformUid; a non-empty uid moves
	 * on to getUserInfo, an empty one shows a toast, and cancel does nothing.
	 */
	private void login(final SHARE_MEDIA platform, final int id) {
		mController.doOauthVerify(LoginActivity.this, platform,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						String uid = value.getString("uid");
						platformUid = uid;
						if (!TextUtils.isEmpty(uid)) {
							// 获取用户信息
							getUserInfo(platform, id);
						} else {
							Toast.makeText(LoginActivity.this, "获取失败",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
					}
				});
	}

	/**
	 * Round-trips the info map through Gson into the platform's bean, fills alias, aiteId and
	 * headImg, then starts platformLogin. Null info stops here; an id outside 1 to 3 still starts
	 * the thread with the previous values.
	 */
	private void getUserInfo(final SHARE_MEDIA platform, final int id) {
		mController.getPlatformInfo(LoginActivity.this, platform,
				new SocializeListeners.UMDataListener() {
					private Gson gson;

					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(int status, Map<String, Object> info) {
						if (info != null) {
							gson = new Gson();
							String json = gson.toJson(info);
							 if(id == 1){
								
								 WeixinInfo weixinInfo = gson.fromJson(json,WeixinInfo.class);
								 
								 alias = weixinInfo.getNickname();
									aiteId = weixinInfo.getOpenid();
									headImg = weixinInfo.getHeadimgurl();
							 }else if(id == 2){
								SinaInfo sinaInfo = gson.fromJson(json,
										SinaInfo.class);
								alias = sinaInfo.getScreen_name();
								aiteId = platformUid;
								headImg = sinaInfo.getProfile_image_url();
							 }else if(id == 3){
								 QQInfo qqInfo = gson.fromJson(json, QQInfo.class);
								 alias = qqInfo.getScreen_name();
								 aiteId = platformUid;
								 headImg = qqInfo.getProfile_image_url();
							 }
							
							new Thread(platformLogin).start();
						}
					}
				});
	}
	
	
	/**
	 * Passes the returned intent to the SSO handler registered for this request code, so it can
	 * finish the authorization.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		if (ssoHandler != null) {

			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}
	/**
	 * The null callback means the alias result is never checked.
	 */
	private void setAlias(String alias){
        JPushInterface.setAlias(getApplicationContext(), alias, null);
	}
}
