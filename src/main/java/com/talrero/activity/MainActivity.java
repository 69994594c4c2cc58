/*
 * Runs the app's five-tab main screen: a TabHost embeds one child activity per tab, the bottom bar
 * re-highlights the chosen tab, and static fields hold the signed-in profile and the unread badge
 * counters that other screens read. onCreate stores a random negative id once and marks the
 * session as logged in. If a userid is stored, a background thread loads the group list and the
 * friend list from the server into the in-memory contact map and UserDao. initView registers a
 * receiver for JPush custom messages plus receivers for EaseMob new-message, ack and cmd
 * broadcasts, along with contact and connection listeners. Push types bump counters, which the
 * receiver, onResume and onPause draw into the tui and chatTui badges. Certain disconnect errors
 * open dialogs that log out and move the user to LoginActivity, and the back key opens the home
 * screen instead of closing the activity.
 */
package com.talrero.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONException;
import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMNotifier;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.talrero.chat.ChatActivity;
import com.talrero.chat.ChatMainActivity;
import com.talrero.chat.FaceConversionUtil;
import com.talrero.chat.InviteMessage;
import com.talrero.chat.InviteMessgeDao;
import com.talrero.chat.LocationApplication;
import com.talrero.chat.User;
import com.talrero.chat.UserDao;
import com.talrero.custom.PushDbHelper;
import com.talrero.user.LoginActivity;
import com.talrero.utils.NullFomat;
import com.talrero.utils.RequestPath;
import com.obnemex.saoma.R;

import java.io.File;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Extends the deprecated TabActivity, so each tab's content is a child activity reached through
 * getLocalActivityManager by tab tag.
 */
public class MainActivity extends TabActivity{
	protected static final String TAG = "MainActivity";
	/**
	 * Gates refreshes in NewMessageBroadcastReceiver (value 0) and onContactAdded (value 1); this
	 * class assigns it nowhere, so it keeps the int default 0.
	 */
	private int currentTabIndex;
	// 底部小图标
	private LinearLayout jccLayout;
	private RelativeLayout jzjlayout,chatLayout;
	private LinearLayout cjjLayout;
	private LinearLayout grzxLayout;
	// 中间文字正文的变化
	private TextView jccTV;
	private TextView jzjTV;
	private TextView chatTV;
	private TextView cjjTV;
	private TextView grzxTV;
	/**
	 * Static and assigned in setupIntent; the tab listener, the click handler and every
	 * getCurrentTabTag lookup need setupIntent to have run first.
	 */
	private static TabHost mTabHost;
	private Intent mAIntent;
	private Intent mBIntent;
	private Intent mCIntent;
	private Intent mDIntent;
	private Intent mEIntent;
	private ImageView jccImage;
	private ImageView jzjImage;
	private ImageView chatImage;
	private ImageView cjjImage;
	private ImageView grzxImage;
	/**
	 * These badge views are public static so code outside this instance can change them; each
	 * initView overwrites them with the views of the newest MainActivity.
	 */
	public static ImageView tuiDian;
	public static TextView tui;
	public static TextView chatTui;
	private PushDbHelper helper;
	private SQLiteDatabase db;
	/**
	 * Along with the profile fields below, reloaded from the "isLogin" preferences on every
	 * onResume, so changes saved elsewhere appear after returning here.
	 */
	public static String uploadBackImage;

	/**
	 * Registered in initView and unregistered in onDestroy; both must stay paired or the broadcast
	 * registration leaks or the unregister throws.
	 */
	private MessageReceiver mMessageReceiver;
	/**
	 * The action string MessageReceiver matches; a sender must use exactly this value for push
	 * messages to reach the badges.
	 */
	public static final  String MESSAGE_RECEIVED_ACTION = "com.talrero.activity.jpush.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static String username;
	public static String userid;
	public static String headimg;
	public static String sex;
	public static String alias;
	public static String backImageId;
	public static String accIdRes;
	/**
	 * extras, accId, infoId and type hold the fields of the most recent push; accId and infoId
	 * keep their old value when a new message lacks that key.
	 */
	public static String extras;
	public static String accId;
	public static String infoId;
	public static String type;
	public static String password;
	/**
	 * True only between onResume and onPause of this activity.
	 */
	public static boolean isForeground = false;
	/**
	 * Reassigned to three preference files in onCreate and to "isLogin" in onResume; the conflict
	 * dialog clears whichever file it points to at that moment.
	 */
	SharedPreferences sp = null;
	/**
	 * count is always rebuilt as commentCount+datingCount+friCount and drives tui; noteCount is
	 * kept apart and drives chatTui. As statics, they outlive the activity within the process.
	 */
	public static int count = 0;
	public static int commentCount = 0;
	public static int noteCount = 0;
	public static int datingCount = 0;
	public static int friCount = 0;
	// 账号在别处登录
	public static boolean isConflict = false;
	// 账号被移除
	private static boolean isCurrentAccountRemoved = false;

	private boolean isConflictDialogShow;
	private boolean isAccountRemovedDialogShow;
	private InviteMessgeDao inviteMessgeDao;
	private UserDao userDao;


	/**
	 * Reused when it is non-null and reset to null by the OK button, so the next removal builds a
	 * fresh builder.
	 */
	private AlertDialog.Builder accountRemovedBuilder;


	private NewMessageBroadcastReceiver msgReceiver;

	/**
	 * Same lifecycle as accountRemovedBuilder, but for the signed-in-elsewhere dialog.
	 */
	private AlertDialog.Builder conflictBuilder;



	/** Called when the activity is first created. */
	@SuppressWarnings({ "unused", "static-access", "deprecation" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters: the five intents must exist before setupIntent builds tabs from them, and
		// setupIntent must set mTabHost before the change listener is attached to it.
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android rejects it once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		mAIntent = new Intent(this, JccActivity.class);
		mBIntent = new Intent(this, JzjActivity.class);
		mCIntent = new Intent(this, ChatMainActivity.class);
		mDIntent = new Intent(this, FoundActivity.class);
		mEIntent = new Intent(this, GrzxActivity.class);
		// 底部tab中控件的布局的声明
		initView();
		// The first tab added becomes current during this call, before the listener below exists,
		// so the initial highlight comes from the layout's default drawables.
		setupIntent();

		// Fires when the current tab actually changes. All five buttons are reset first, then only
		// the selected one gets its select icon and green text, so exactly one stays highlighted.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
					@Override
					public void onTabChanged(String tabId) {
						initBottemBtn();
						if (tabId.equals("A_TAB")) {
							jccImage.setImageResource(R.drawable.saoma_btn_select_01);
							jccTV.setTextColor(Color.parseColor("#35c36f"));
						}else if (tabId.equals("B_TAB")) {
							jzjImage.setImageResource(R.drawable.saoma_btn_select_02);
							jzjTV.setTextColor(Color.parseColor("#35c36f"));
						}else if (tabId.equals("C_TAB")) {
							chatImage.setImageResource(R.drawable.saoma_btn_select_03);
							chatTV.setTextColor(Color.parseColor("#35c36f"));
						}else if (tabId.equals("D_TAB")) {
							cjjImage.setImageResource(R.drawable.saoma_btn_select_04);
							cjjTV.setTextColor(Color.parseColor("#35c36f"));
						}else if (tabId.equals("E_TAB")) {
							grzxImage.setImageResource(R.drawable.saoma_btn_select_05);
							grzxTV.setTextColor(Color.parseColor("#35c36f"));
						}
					}
				});
		// The "9random" value is created only when none is stored yet, so it stays the same across
		// launches until the app data is cleared.
		sp = getSharedPreferences("random", MODE_PRIVATE);
		String str = sp.getString("9random", "");
		if ("".equals(str)) {
			// Gives a negative nine-digit number; for example, Math.random()=0.5 gives
			// 0.5*900000000+100000000 = 550000000, which is stored as "-550000000".
			int random = -(int)(Math.random()*900000000+100000000);
			SharedPreferences.Editor randomEdit = sp.edit();
			randomEdit.putString("9random", random+"");
			randomEdit.commit();
		}
		// Writes isLogin=true to the "loginFile" preferences each time this screen is created.
		sp = getSharedPreferences("loginFile", MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean("isLogin", true);
		edit.commit();
		// userid comes from a different file, "isLogin"; an empty value means no signed-in user,
		// and then the contact fetch is skipped.
		sp = getSharedPreferences("isLogin", MODE_PRIVATE);
		userid = sp.getString("userid", "");

		// 获取好友列表
		if(!"".equals(userid)) {//已登录
			// Network work runs off the main thread, because Android rejects HTTP calls on the UI
			// thread.
			new Thread(new Runnable() {
				// Keyed by lowercase userName, so two entries whose names differ only in case
				// collapse into the later one.
				Map<String, User> contactMap = new HashMap<String, User>();
				@Override
				public void run() {
					try {
						// The group fetch runs first; if it throws EaseMobException, the outer
						// catch also skips the whole friend-list request.
						EMGroupManager.getInstance().getGroupsFromServer(); //从服务器端获取   取得 im 服务器中的群组
						HttpClient hc = new DefaultHttpClient();
						HttpPost request = new HttpPost(RequestPath.showAddrPath);
						List<NameValuePair> parameters = new ArrayList<NameValuePair>();
						parameters.add(new BasicNameValuePair("userId", userid));
						try {
							HttpEntity entity = new UrlEncodedFormEntity(parameters,HTTP.UTF_8);


							request.setEntity(entity);
							HttpResponse response = hc.execute(request);
							// Any status other than 200 leaves the in-memory and stored contact
							// lists unchanged.
							if (response.getStatusLine().getStatusCode() == 200) {
								String res = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);

								// Expects a top-level object whose "data" array holds one object
								// per friend.
								JSONObject jsonObject= (JSONObject) new JSONTokener(res).nextValue();
								JSONArray resStr = jsonObject.getJSONArray("data");
								String reName;
								String alias;
								String userName;
								String userId;
								String headImage;
								User user;
								for (int i = 0; i < resStr.length(); i++) {
									// Each element is re-parsed from its string form into a
									// JSONObject before its fields are read.
									JSONObject jsonObject2= (JSONObject) new JSONTokener(resStr.get(i).toString()).nextValue();
									reName = NullFomat.nullSafeString2(jsonObject2.getString("reName"));
									alias = jsonObject2.getString("alias");
									userName = jsonObject2.getString("userName");
									userId = jsonObject2.getString("userId");
									headImage = jsonObject2.getString("headimg");
									user = new User();
									// Display name precedence is reName, then alias, then
									// userName. For example, reName "" and alias "" with userName
									// "Bob" gives alias "Bob" and map key "bob". Only reName is
									// passed through NullFomat.nullSafeString2 first.
									if(!"".equals(reName)) {
										user.setAlias(reName);
									}else if(!"".equals(alias)) {
										user.setAlias(alias);
									}else {
										user.setAlias(userName);
									}
									// Lowercased after the alias is chosen, so the shown name
									// keeps its case while the map key and stored userName are
									// lowercase.
									userName = userName.toLowerCase(); // 转成小写
									user.setUserId(userId);
									user.setHeadimg(headImage);
									user.setUserName(userName);
									contactMap.put(userName, user);
								}
								//设置好友user list到内存中
								LocationApplication.getInstance().setContactList(contactMap);
								//存入db
								UserDao dao = new UserDao(MainActivity.this);
								// The in-memory list set above is replaced wholesale, and the same
								// users are persisted through UserDao.saveContactList.
								List<User> users = new ArrayList<User>(contactMap.values());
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
			}).start();

		}
		// Runs on its own thread whether or not a user is signed in, so getFileText does not block
		// the UI.
		new Thread(new Runnable() {

			@Override
			public void run() {
				FaceConversionUtil.getInstace().getFileText(MainActivity.this);

			}
		}).start();

	}

	/**
	 * Marks the activity foreground, reloads the profile fields, then redraws both badges from the
	 * static counters, since pushes may have arrived while paused.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isForeground = true;
		registerMessageReceiver();
		sp = getSharedPreferences("isLogin", MODE_PRIVATE);
		username = sp.getString("username", "");
		userid = sp.getString("userid", "");
		headimg = sp.getString("headimg", "");
		alias = sp.getString("alias", "");
		backImageId = sp.getString("backImageId", "");
		uploadBackImage = sp.getString("uploadBackImage", "");
		sex = sp.getString("sex", "");
		password = sp.getString("password", "");
		// For example, commentCount 2, datingCount 1 and friCount 0 give 3 on tui; noteCount never
		// adds to this total.
		count = commentCount+datingCount+friCount;
		Log.i("TTT", count+"");
		if(count == 0) {
			tui.setVisibility(View.GONE);
		}else {
			tui.setVisibility(View.VISIBLE);
			tui.setText(count+"");
		}


		// When noteCount is non-zero and the current tab's child is a ChatMainActivity, that list
		// is refreshed so it matches the badge.
		if(noteCount == 0) {
			chatTui.setVisibility(View.GONE);
		}else {
			chatTui.setVisibility(View.VISIBLE);
			chatTui.setText(noteCount+"");
			// 当前页面为聊天页面时刷新
			Activity act = getLocalActivityManager().getActivity(mTabHost.getCurrentTabTag());
			if (act != null && act instanceof ChatMainActivity) {
				((ChatMainActivity) act).refresh();
			}
		}

	}
	/**
	 * Unregisters all four receivers that initView registered; each must have been registered, or
	 * unregisterReceiver throws IllegalArgumentException.
	 */
	@Override
	protected void onDestroy() {
		// 注销initView中注册的广播接收器
		unregisterReceiver(mMessageReceiver);
		unregisterReceiver(msgReceiver);
		unregisterReceiver(ackMessageReceiver);
		unregisterReceiver(cmdMessageReceiver);
		super.onDestroy();
	}

	/**
	 * Becomes true once the removed-account dialog has been shown; nothing in this class resets
	 * it.
	 */
	public static boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}


	/**
	 * Same badge redraw as onResume, done before super.onPause and after clearing isForeground.
	 */
	@Override
	protected void onPause() {
		isForeground = false;
		count = commentCount+datingCount+friCount;
		Log.i("TTT", count+"");
		if(count == 0) {
			tui.setVisibility(View.GONE);
		}else {
			tui.setVisibility(View.VISIBLE);
			tui.setText(count+"");
		}

		if(noteCount == 0) {
			chatTui.setVisibility(View.GONE);
		}else {
			chatTui.setVisibility(View.VISIBLE);
			chatTui.setText(noteCount+"");
			// 当前页面为聊天页面时刷新
			Activity act = getLocalActivityManager().getActivity(mTabHost.getCurrentTabTag());
			if (act != null && act instanceof ChatMainActivity) {
				((ChatMainActivity) act).refresh();
			}
		}
		super.onPause();
	}

	public void registerMessageReceiver() {
	}

	/**
	 *  找到各按钮
	 */
	public void initView() {
		// 底部小图标
		jccLayout = (LinearLayout) findViewById(R.id.jccLayout);
		// Binds the bottom bar and badges, attaches one shared click listener, registers the
		// broadcast receivers, and installs the EaseMob listeners; onCreate calls it before
		// setupIntent.
		jzjlayout = (RelativeLayout) findViewById(R.id.JzjLayout);
		chatLayout = (RelativeLayout) findViewById(R.id.chatLayout);
		cjjLayout = (LinearLayout) findViewById(R.id.CjjLayout);
		grzxLayout = (LinearLayout) findViewById(R.id.GrzxLayout);

		jccImage = (ImageView) findViewById(R.id.jccImage);
		jzjImage = (ImageView) findViewById(R.id.JzjImage);
		chatImage = (ImageView) findViewById(R.id.chatImage);
		cjjImage = (ImageView) findViewById(R.id.CjjImage);
		grzxImage = (ImageView) findViewById(R.id.GrzxImage);

		// Written to the public static fields so receivers and other screens can change the
		// badges.
		tui = (TextView) findViewById(R.id.tui);
		chatTui = (TextView) findViewById(R.id.chatTui);
		tuiDian = (ImageView) findViewById(R.id.tuiDian);

		// 底部文字
		jccTV = (TextView) findViewById(R.id.jccTV);
		jzjTV = (TextView) findViewById(R.id.JzjTV);
		chatTV = (TextView) findViewById(R.id.chatTV);
		cjjTV = (TextView) findViewById(R.id.CjjTV);
		grzxTV = (TextView) findViewById(R.id.GrzxTV);

		// All five buttons share myOnClickListener, which switches on the clicked view's id.
		jccLayout.setOnClickListener(myOnClickListener);
		jzjlayout.setOnClickListener(myOnClickListener);
		chatLayout.setOnClickListener(myOnClickListener);
		cjjLayout.setOnClickListener(myOnClickListener);
		grzxLayout.setOnClickListener(myOnClickListener);



		// 动态注册广播接收器
		//for receive customer msg from jpush server
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Highest ordered-broadcast priority, so this receiver runs before other receivers of the
		// same action; it never aborts, so they still receive it.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);


		msgReceiver = new NewMessageBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction());
		// Priority 3 for the three EaseMob receivers; because they call abortBroadcast, receivers
		// of the same ordered broadcast with lower priority are cut off.
		intentFilter.setPriority(3);
		registerReceiver(msgReceiver, intentFilter);

		IntentFilter ackMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getAckMessageBroadcastAction());
		ackMessageIntentFilter.setPriority(3);
		registerReceiver(ackMessageReceiver, ackMessageIntentFilter);


		IntentFilter cmdMessageIntentFilter = new IntentFilter(EMChatManager.getInstance().getCmdMessageBroadcastAction());
		cmdMessageIntentFilter.setPriority(3);
		registerReceiver(cmdMessageReceiver, cmdMessageIntentFilter);




		// The DAOs must exist before the contact listener is set, because onContactDeleted and
		// onContactInvited use them.
		inviteMessgeDao = new InviteMessgeDao(this);
		userDao = new UserDao(this);
		//setContactListener监听联系人的变化等
		EMContactManager.getInstance().setContactListener(new MyContactListener());
		//注册一个监听连接状态的listener
		EMChatManager.getInstance().addConnectionListener(new MyConnectionListener());
		// Called last, once all receivers and listeners are in place, to tell the EaseMob SDK that
		// the app is ready.
		EMChat.getInstance().setAppInited();

	}



	/**
	 * Initialised as a field, which runs before onCreate, so it already exists when initView
	 * registers it.
	 */
	private BroadcastReceiver ackMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Aborted first, so lower-priority receivers never see the ack, even when this method
			// returns early.
			abortBroadcast();

			String msgid = intent.getStringExtra("msgid");
			String from = intent.getStringExtra("from");

			EMConversation conversation = EMChatManager.getInstance().getConversation(from);
			// The message is marked acked only when both the conversation and the message are
			// found, and not while a one-to-one chat with the sender is open.
			if (conversation != null) {
				// 把message设为已读
				EMMessage msg = conversation.getMessage(msgid);

				if (msg != null) {

					// 正在与对方单聊时不处理
					if (ChatActivity.activityInstance != null) {
						if (msg.getChatType() == EMMessage.ChatType.Chat) {
							if (from.equals(ChatActivity.activityInstance.getToChatUsername()))
								return;
						}
					}

					msg.isAcked = true;

				}
			}
		}
	};


	/**
	 * Only consumes cmd broadcasts so lower-priority receivers do not get them; the payload is not
	 * read.
	 */
	private BroadcastReceiver cmdMessageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			abortBroadcast();

		}
	};



	/**
	 * Switches tabs by tag and also sets the highlight itself, so tapping the tab that is already
	 * current (which fires no change event) still shows it selected.
	 */
	View.OnClickListener myOnClickListener = new View.OnClickListener() {
		@SuppressLint("ResourceAsColor")
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.jccLayout:{
				mTabHost.setCurrentTabByTag("A_TAB");
				jccImage.setImageResource(R.drawable.saoma_btn_select_01);
				jccTV.setTextColor(Color.parseColor("#35c36f"));
				break;
			}
			case R.id.JzjLayout:{
				mTabHost.setCurrentTabByTag("B_TAB");
				jzjImage.setImageResource(R.drawable.saoma_btn_select_02);
				jzjTV.setTextColor(Color.parseColor("#35c36f"));
				break;
			}

			case R.id.CjjLayout:{
				mTabHost.setCurrentTabByTag("D_TAB");
				cjjImage.setImageResource(R.drawable.saoma_btn_select_04);
				cjjTV.setTextColor(Color.parseColor("#35c36f"));
				break;
			}
			case R.id.GrzxLayout:{
				mTabHost.setCurrentTabByTag("E_TAB");
				grzxImage.setImageResource(R.drawable.saoma_btn_select_05);
				grzxTV.setTextColor(Color.parseColor("#35c36f"));
				break;
			}
			case R.id.chatLayout:{
				mTabHost.setCurrentTabByTag("C_TAB");
				chatImage.setImageResource(R.drawable.saoma_btn_select_03);
				chatTV.setTextColor(Color.parseColor("#35c36f"));
				break;
			}
			}
		}
	};

	// 初始化底部按钮
	private void initBottemBtn() {

		// Puts every button back to its default icon and text color; the tab listener calls this
		// before highlighting one tab.
		jccImage.setImageResource(R.drawable.main_btn_jcc_style);
		jzjImage.setImageResource(R.drawable.main_btn_jzj_style);
		chatImage.setImageResource(R.drawable.main_btn_chat_style);
		cjjImage.setImageResource(R.drawable.main_btn_cjj_style);
		grzxImage.setImageResource(R.drawable.main_btn_grzx_style);
		jccTV.setTextColor(this.getResources().getColor(R.drawable.saoma_btn_color));
		jzjTV.setTextColor(this.getResources().getColor(R.drawable.saoma_btn_color));
		cjjTV.setTextColor(this.getResources().getColor(R.drawable.saoma_btn_color));
		grzxTV.setTextColor(this.getResources().getColor(R.drawable.saoma_btn_color));
		chatTV.setTextColor(this.getResources().getColor(R.drawable.saoma_btn_color));
	}


	/**
	 * The tags A_TAB to E_TAB must match the strings used in the tab listener and in
	 * myOnClickListener, or tabs will not switch or highlight.
	 */
	private void setupIntent() {
		mTabHost = this.getTabHost();
		mTabHost.addTab(buildTabSpec("A_TAB", R.string.main_jcc,
				R.drawable.main_btn_jcc_style, mAIntent));
		mTabHost.addTab(buildTabSpec("B_TAB", R.string.main_jzj,
				R.drawable.main_btn_jzj_style, mBIntent));
		mTabHost.addTab(buildTabSpec("C_TAB", R.string.main_chat,
				R.drawable.main_btn_chat_style, mCIntent));
		mTabHost.addTab(buildTabSpec("D_TAB", R.string.main_cjj,
				R.drawable.main_btn_cjj_style, mDIntent));
		mTabHost.addTab(buildTabSpec("E_TAB", R.string.main_grzx,
				R.drawable.main_btn_grzx_style, mEIntent));

	}

	/**
	 * Each tab shows its label and icon and hosts the child activity launched by the given intent.
	 */
	private TabHost.TabSpec buildTabSpec(String tag, int resLabel, int resIcon,
			final Intent content) {
		return mTabHost
				.newTabSpec(tag)
				.setIndicator(getString(resLabel),
						getResources().getDrawable(resIcon))
				.setContent(content);
	}





	/**
	 * A back press with repeat count 0 is swallowed and replaced by launching the resolved home
	 * activity, so this activity is not finished; all other key events go to the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		PackageManager packageManager = getPackageManager();
		Intent selectorIntent = new Intent(Intent.ACTION_MAIN);
		selectorIntent.addCategory(Intent.CATEGORY_HOME);
		// Resolved on every key event; resolveInfo.activityInfo is only read on the back branch.
		ResolveInfo resolveInfo = packageManager.resolveActivity(selectorIntent, 0);
		boolean result = false;

		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			ActivityInfo ai = resolveInfo.activityInfo;
			Intent startIntent = new Intent(Intent.ACTION_MAIN);
			startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Builds an explicit launcher intent from the package and class name of the resolved
			// home activity.
			startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
			startActivitySafely(startIntent);
			result = true;

		} else {

			result = super.dispatchKeyEvent(event);

		}

		return result;
	}

	/**
	 * Adds FLAG_ACTIVITY_NEW_TASK and shows a short toast instead of crashing when the target is
	 * missing or not allowed.
	 */
	private void startActivitySafely(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "null",
					Toast.LENGTH_SHORT).show();
		} catch (SecurityException e) {
			Toast.makeText(this, "null",
					Toast.LENGTH_SHORT).show();

		}
	}




	/**
	 * Drops messages for the chat that is open, so that ChatActivity handles them; otherwise it
	 * consumes the broadcast, updates the chat badge, and may refresh the chat list.
	 */
	private class NewMessageBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String from = intent.getStringExtra("from");
			// from用户就是消息的发送人

			//获取到message
			String msgId = intent.getStringExtra("msgid");
			EMMessage message = EMChatManager.getInstance().getMessage(msgId);

			// 正在与发送方（或该群）聊天时不处理
			if (ChatActivity.activityInstance != null) {
				// A group message is matched by its recipient (the group) rather than the sender,
				// since the sender is only a member.
				if (message.getChatType() == EMMessage.ChatType.GroupChat) {
					if (message.getTo().equals(ChatActivity.activityInstance.getToChatUsername())) {
						return;
					}
				} else if (from.equals(ChatActivity.activityInstance.getToChatUsername())) {
					return;
				}
			}


			// Called only after the early returns, so while a matching chat is open the ordered
			// broadcast keeps going to lower-priority receivers.
			abortBroadcast();

			// Replaces the chatTui text with the SDK's total unread count, overriding the
			// noteCount value drawn by onResume.
			updateUnreadLabel();
			if(currentTabIndex==0){
				//当前页面如果为聊天历史页面，刷新此页面
				if (MainActivity.this.getLocalActivityManager().getActivity(mTabHost.getCurrentTabTag()) != null
						&& MainActivity.this.getLocalActivityManager().getActivity(mTabHost.getCurrentTabTag()) instanceof ChatMainActivity)
					((ChatMainActivity)MainActivity.this.getLocalActivityManager().getActivity(mTabHost.getCurrentTabTag())).refresh();
			}



		}
	}

	/**
	 * Contact events from the EaseMob SDK; onContactDeleted posts its UI work with runOnUiThread.
	 */
	private class MyContactListener implements EMContactListener {

		/**
		 * Refreshes only when currentTabIndex is 1 and the current child is a ChatMainActivity.
		 */
		@Override
		public void onContactAdded(List<String> usernameList) {
			if(currentTabIndex==1){
				// 刷新联系人界面
				if (MainActivity.this.getLocalActivityManager().getActivity(mTabHost.getCurrentTabTag()) != null
						&& MainActivity.this.getLocalActivityManager().getActivity(mTabHost.getCurrentTabTag()) instanceof ChatMainActivity)
					((ChatMainActivity)MainActivity.this.getLocalActivityManager().getActivity(mTabHost.getCurrentTabTag())).refresh();
			}

		}

		/**
		 * For each removed name, deletes it from the in-memory contact map, from UserDao and from
		 * saved invite messages, then updates the UI on the main thread.
		 */
		@Override
		public void onContactDeleted(final List<String> usernameList) {
			// 被删除
			Map<String, User> localUsers = LocationApplication.getInstance().getContactList();
			for(String username : usernameList){
				localUsers.remove(username);
				userDao.deleteContact(username);
				inviteMessgeDao.deleteMessage(username);
			}

			runOnUiThread(new Runnable() {
				public void run() {
					// 如果正在与此用户的聊天页面
					String removedNotice = "已把你从他好友列表里移除";
					// If the open chat is with a removed user, shows a notice and closes that
					// chat.
					if (ChatActivity.activityInstance != null && usernameList.contains(ChatActivity.activityInstance.getToChatUsername())) {
						Toast.makeText(MainActivity.this, ChatActivity.activityInstance.getToChatUsername() + removedNotice, Toast.LENGTH_SHORT).show();
						ChatActivity.activityInstance.finish();
					}
					updateUnreadLabel();
					// 刷新ui
					if (MainActivity.this.getLocalActivityManager().getActivity(mTabHost.getCurrentTabTag()) != null
							&& MainActivity.this.getLocalActivityManager().getActivity(mTabHost.getCurrentTabTag()) instanceof ChatMainActivity)
						((ChatMainActivity)MainActivity.this.getLocalActivityManager().getActivity(mTabHost.getCurrentTabTag())).refresh();

				}
			});

		}

		/**
		 * Earlier non-group invites from the same user are deleted, so only the newest invite from
		 * that user is kept, stored with status BEINVITEED.
		 */
		@Override
		public void onContactInvited(String username, String reason) {

			List<InviteMessage> msgs = inviteMessgeDao.getMessagesList();  //获取所有与邀请他人相关的对象

			for (InviteMessage inviteMessage : msgs) {
				if (inviteMessage.getGroupId() == null && inviteMessage.getFrom().equals(username)) {  // 已经发过 通知消息了
					inviteMessgeDao.deleteMessage(username);  //删除消息
				}
			}
			// 自己封装的javabean
			InviteMessage msg = new InviteMessage();
			msg.setFrom(username);
			msg.setTime(System.currentTimeMillis());
			msg.setReason(reason);
			// 设置相应status
			msg.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
			notifyNewIviteMessage(msg);

		}


		@Override
		public void onContactAgreed(String username) {
			List<InviteMessage> msgs = inviteMessgeDao.getMessagesList();
			for (InviteMessage inviteMessage : msgs) {
				if (inviteMessage.getFrom().equals(username)) {
					return;
				}
			}

		}


		/**
		 * Only logs, and uses the username as the log tag.
		 */
		@Override
		public void onContactRefused(String username) {
			Log.d(username, username + "拒绝了你的好友请求");
		}



	}

	/**
	 * Saves first, so the invite and the higher unread count exist before the new-message
	 * notification plays.
	 */
	private void notifyNewIviteMessage(InviteMessage msg) {
		saveInviteMsg(msg);
		// 提示有新消息
		EMNotifier.getInstance(getApplicationContext()).notifyOnNewMsg();
	}

	/**
	 * 保存邀请等msg

	 */
	private void saveInviteMsg(InviteMessage msg) {
		// 保存msg
		inviteMessgeDao.saveMessage(msg);     //向数据库插入此数据
		//保存未读数  保存再内存中
		User user = LocationApplication.getInstance().getContactList().get("item_new_friends");
		// Assumes the contact map holds the "item_new_friends" entry that saveFriends adds; its
		// unread count goes up by one per invite.
		user.setUnreadMsgCount(user.getUnreadMsgCount() + 1);

	}


	/**
	 * 更新聊天未读的消息
	 */
	public void updateUnreadLabel() {
		// Shows chatTui with the total when it is above zero and hides it otherwise.
		int count = getUnreadMsgCountTotal();
		if (count > 0) {
			chatTui.setText(String.valueOf(count));
			chatTui.setVisibility(View.VISIBLE);
		} else {
			chatTui.setVisibility(View.GONE);
		}
	}



	/**
	 * 获取未读消息数
	 *
	 * @return
	 */
	public int getUnreadMsgCountTotal() {
		int unreadMsgCountTotal = 0;
		// Comes straight from the EaseMob SDK's unread count across all conversations.
		unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
		return unreadMsgCountTotal;
	}

	/**
	 * 获取未读申请数
	 *
	 * @return
	 */
	public int getUnreadAddressCountTotal() {
		int unreadAddressCountTotal = 0;
		// Returns 0 when the "item_new_friends" entry is absent from the contact map.
		if(LocationApplication.getInstance().getContactList().get("item_new_friends")!=null)
			unreadAddressCountTotal = LocationApplication.getInstance().getContactList().get("item_new_friends").getUnreadMsgCount();
		return unreadAddressCountTotal;
	}


	/**
	 * 缓存好友数据
	 *
	 * @param josnArray
	 */

	@SuppressWarnings("unchecked")
	private void saveFriends(com.alibaba.fastjson.JSONArray josnArray) {

		// Unlike the fetch in onCreate, this map is keyed by userId. An entry that throws
		// JSONException is skipped, and a null array still yields the two fixed entries.
		Map<String, User> map = new HashMap<String, User>();
		if(josnArray!=null){
			for(int i = 0; i< josnArray.size(); i++){
				com.alibaba.fastjson.JSONObject json = josnArray.getJSONObject(i);
				try {
					String userName = json.getString("userName");
					String userId = json.getString("userId");
					String headimg = json.getString("headimg");
					String alias = json.getString("alias");
					String sex = json.getString("sex");
					String backImageId = json.getString("backImageId");
					String mobilePhone = json.getString("mobilePhone");
					String uploadBackImage = json.getString("uploadBackImage");
					User user = new User();
					user.setUserName(userName);
					user.setUserId(userId);
					user.setAlias(alias);
					user.setSex(sex);
					user.setHeadimg(headimg);
					user.setMobilePhone(mobilePhone);
					user.setBackImageId(backImageId);
					user.setUploadBackImage(uploadBackImage);


					map.put(userId, user);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

		// Adds two fixed rows, "item_new_friends" and "item_groups", with empty fields, which the
		// contact list uses as entry points.
		User newFriends = new User();
		newFriends.setUserName("item_new_friends");

		String newFriendsAlias = "申请与通知";
		newFriends.setAlias(newFriendsAlias);
		newFriends.setBeizhu( "");
		newFriends.setUserId("");
		newFriends.setSex("");
		newFriends.setMobilePhone("");
		newFriends.setHeadimg("");
		map.put("item_new_friends", newFriends);

		User groupUser = new User();
		String strGroup = "群聊";
		groupUser.setUserName("item_groups");
		groupUser.setAlias(strGroup);
		groupUser.setBeizhu( "");
		groupUser.setUserId("");
		groupUser.setSex("");
		groupUser.setMobilePhone("");
		groupUser.setHeadimg("");
		map.put("item_groups", groupUser);
		// Replaces the in-memory contact list and then persists the same users.
		LocationApplication.getInstance().setContactList(map);

		//存入db
		UserDao dao = new UserDao(MainActivity.this);
		List<User> users = new ArrayList<User>(map.values());
		dao.saveContactList(users);
	}

	/**
	 * 显示帐号已被移除dialog
	 */
	private void showAccountRemovedDialog() {
		// Sets the flag and logs out before checking isFinishing, so logout happens even if no
		// dialog can be shown. The dialog cannot be cancelled, so OK is its only way out.
		isAccountRemovedDialogShow = true;
		LocationApplication.getInstance().logout(null);
		String removedTitle = "移除通知";
		if (!MainActivity.this.isFinishing()) {
			try {
				if (accountRemovedBuilder == null)
					accountRemovedBuilder = new AlertDialog.Builder(MainActivity.this);
				accountRemovedBuilder.setTitle(removedTitle);
				accountRemovedBuilder.setMessage(R.string.em_user_remove);
				accountRemovedBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						accountRemovedBuilder = null;
						MainActivity.this.finish();
						startActivity(new Intent(MainActivity.this, LoginActivity.class));
					}
				});
				accountRemovedBuilder.setCancelable(false);
				accountRemovedBuilder.create().show();
				// Set only after show() returns; if building or showing throws, it stays false and
				// the error is just logged.
				isCurrentAccountRemoved = true;
			} catch (Exception e) {
				EMLog.e(TAG, "---------color userRemovedBuilder error" + e.getMessage());
			}

		}


	}

	/**
	 * 显示帐号在其他设备登陆dialog
	 */
	private void showConflictDialog() {
		// Same flow as showAccountRemovedDialog, but its OK button also clears the preference file
		// that sp points to and resets the JPush alias.
		isConflictDialogShow = true;
		LocationApplication.getInstance().logout(null);
		//显示下线
		String conflictTitle = "下线通知" ;
		if (!MainActivity.this.isFinishing()) {
			try {
				if (conflictBuilder == null)
					conflictBuilder = new AlertDialog.Builder(MainActivity.this);
				conflictBuilder.setTitle(conflictTitle);
				conflictBuilder.setMessage(R.string.connect_conflict);
				conflictBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						conflictBuilder = null;
						MainActivity.this.finish();
						startActivity(new Intent(MainActivity.this, LoginActivity.class));
						// Runs after finish() and startActivity, and clears whichever file sp last
						// pointed to, which is "isLogin" after onCreate and onResume.
						sp.edit().clear().commit();
						setAlias("");
					}
				});
				conflictBuilder.setCancelable(false);
				conflictBuilder.create().show();
				isConflict = true;
			} catch (Exception e) {
				EMLog.e(TAG, "---------color conflictBuilder error" + e.getMessage());
			}

		}

	}

	private void setAlias(String an){

		// Passes the alias to JPush without a callback, so the result is not checked.
		JPushInterface.setAlias(getApplicationContext(),an,null);
	}

	/**
	 * Reads the push "extras" JSON, picks a counter by its "type" field, may record a row in
	 * push.db, and then redraws tui.
	 */
	public class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				extras = intent.getStringExtra(KEY_EXTRAS);
				JSONObject extraJson = new JSONObject(extras);
				type = extraJson.getString("type");
				// Checks the raw text before calling getString, so getString is only called when
				// the text mentions the key.
				if(extras.contains("infoId")) {
					infoId = extraJson.getString("infoId");
				}
				if(extras.contains("accId")) {
					accId = extraJson.getString("accId");
				}

				// Type mapping: 2_1 and 2_2 go to commentCount; 3_1 and 3_2 go to noteCount (3_1
				// also updates chatTui and the chat list); 4_1 goes to datingCount; 1_1 goes to
				// friCount.
				if("2_1".equals(type)) { // 评论
					commentCount = commentCount+1;
				}
				else if("2_2".equals(type)) {
					commentCount = commentCount+1;
				}
				else if("3_1".equals(type)) { //聊天
					noteCount= noteCount+1;
					chatTui.setVisibility(View.VISIBLE);
					chatTui.setText(noteCount+"");
					// 当前页面为聊天页面时刷新
					Activity act = getLocalActivityManager().getActivity(mTabHost.getCurrentTabTag());
					if (act != null && act instanceof ChatMainActivity) {
						((ChatMainActivity) act).refresh();
					}
				}
				else if("3_2".equals(type)) { //聊天
					noteCount= noteCount+1;
				}
				else if("4_1".equals(type)) {//活动
					datingCount=datingCount+1;
				}
				else if("1_1".equals(type)) {//好友
					friCount = friCount+1;
				}
				else if("2_0".equals(type)) {
					// Shows the dot and hides the number, but the redraw at the end shows tui
					// again if count is above 0. For example, count 2 leaves both the dot and "2"
					// visible.
					tui.setVisibility(View.GONE);
					tuiDian.setVisibility(View.VISIBLE);
				}
				else if("4_0".equals(type)) {
					tui.setVisibility(View.GONE);
					tuiDian.setVisibility(View.VISIBLE);
				}
				else if("5_0".equals(type)) {
					// Needs a non-empty accId, which may come from an earlier message, and a
					// signed-in userid.
					if(!"".equals(NullFomat.nullSafeString2(accId)) && !"".equals(userid)) {
						// 如果数据库存在，则直接插入

						String destPath;
						// push.db sits at the root of external storage; an existing file is opened
						// directly, otherwise PushDbHelper creates it.
						destPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/push.db";
						File dbfile = new File(destPath);
						if (dbfile.exists()) {
							db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
							String sql;
							String selectSql = "select * from tb_push where accId=?";
							Cursor cursor = db.rawQuery(selectSql, new String[] { String.valueOf(accId) });
							// Rows that match accId have column 2 (number) increased and userId
							// overwritten; for example, number 3 becomes 4.
							if(cursor.getCount() > 0) { // 当accId重复时
								while(cursor.moveToNext()) {
									int number = cursor.getInt(2) + 1;
									sql = "update tb_push set userId=?,number=? where accId=?";
									db.execSQL(sql, new Object[] {userid, number, accId});
								}
							}else {
								// The first push for an accId inserts number "1".
								sql = "insert into tb_push(accId,userId,number)values(?,?,?)";
								Object[] args = {accId, userid, "1"};
								db.execSQL(sql, args);
							}
							db.close();
						}
						// 如果数据库未存在，则要先创建，后插入
						else {
							helper = new PushDbHelper(MainActivity.this);
							db = helper.getWritableDatabase();
							// onCreate is invoked directly on the writable database so that
							// tb_push exists before the query below.
							helper.onCreate(db);
							String sql;
							String selectSql = "select * from tb_push where accId=?";
							Cursor cursor = db.rawQuery(selectSql, new String[] { String.valueOf(accId) });
							if(cursor.getCount() > 0) { // 当accId重复时
								while(cursor.moveToNext()) {
									int number = cursor.getInt(2) + 1;
									sql = "update tb_push set userId=?,number=? where accId=?";
									db.execSQL(sql, new Object[] {userid, number, accId});
								}
							}else {
								sql = "insert into tb_push(accId,userId,number)values(?,?,?)";
								Object[] args = {accId, userid, "1"};
								db.execSQL(sql, args);
							}
							db.close();
						}
					}
				}
				// Runs for every type, so tui always ends up matching
				// commentCount+datingCount+friCount.
				count = commentCount+datingCount+friCount;
				Log.i("TTT", count+"");
				if(count == 0) {
					tui.setVisibility(View.GONE);
				}else {
					tui.setVisibility(View.VISIBLE);
					tui.setText(count+"");
				}


			}
		}
	}
	/**
	 * 连接监听listener
	 *
	 */
	private class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
			MainActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}

			});
		}

		/**
		 * Moves to the UI thread because dialogs must be shown there. Code -1023 opens the
		 * removed-account dialog, -1014 opens the conflict dialog, and any other code is ignored.
		 */
		@Override
		public void onDisconnected(final int error) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (error == -1023) {
						// 显示帐号已经被移除
						showAccountRemovedDialog();
					} else if (error == -1014) {
						// 显示帐号在其他设备登陆dialog
						showConflictDialog();
					}
				}
			});
		}
	}
}
