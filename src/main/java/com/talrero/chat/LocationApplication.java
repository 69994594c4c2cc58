/*
 * Process-wide setup and session state. onCreate starts the chat SDK, empties the cached contact
 * map and sets up image loading with memory and disk caches. The username and password live in the
 * "hxUser" preferences, and the contact map is cached in the HXSDKHelper instance and loaded
 * lazily from UserDao. logout undoes these steps in order.
 */
package com.talrero.chat;

import java.util.Map;

import android.app.Application;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用的Application：图片加载配置、环信用户名密码和好友列表
 */
public class LocationApplication extends Application {
	/**
	 * Set in onCreate, so getInstance returns null before the application has been created.
	 */
	private static LocationApplication instance;
	/** 当前用户在环信中的昵称 */
	public static String currentUserNick = "";

	private SharedPreferences sp;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		sp = getSharedPreferences("hxUser", MODE_PRIVATE);
		// 环信
		HXSDKHelper.getInstance().onInit(this);
		// Leaves the cache empty so that the first getContactList call loads it from the database.
		setContactList(null);
		// 图片加载：内存和磁盘缓存
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).defaultDisplayImageOptions(options).build());
	}

	public static LocationApplication getInstance() {
		return instance;
	}

	public String getUserName() {
		return sp.getString("username", null);
	}

	public void setUserName(String username) {
		sp.edit().putString("username", username).commit();
	}

	public String getPassword() {
		return sp.getString("pwd", null);
	}

	public void setPassword(String pwd) {
		sp.edit().putString("pwd", pwd).commit();
	}

	/** 好友列表：内存中没有时从数据库读 */
	public Map<String, User> getContactList() {
		DemoHXSDKHelper helper = (DemoHXSDKHelper) HXSDKHelper.getInstance();
		// Null, not empty, marks the cache as not loaded; an empty map read from the database
		// stays cached.
		if (helper.getContactList() == null) {
			helper.setContactList(new UserDao(this).getContactList());
		}
		return helper.getContactList();
	}

	public void setContactList(Map<String, User> contactList) {
		((DemoHXSDKHelper) HXSDKHelper.getInstance()).setContactList(contactList);
	}

	/** 退出登录：退出环信，清空用户名密码和好友 */
	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout();
		// Removes the username and password together; commit writes them out before returning.
		sp.edit().clear().commit();
		// 环信
		HXSDKHelper.getInstance().onInit(this);
		setContactList(null);
		new UserDao(this).deleteAll();
		// The callback runs synchronously, and onSuccess is the only method called on it.
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
