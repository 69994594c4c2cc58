/*
 * Keeps the app's in-memory friend map for the Easemob helper; setContactList is synchronised so
 * that concurrent updates cannot interleave.
 */
package com.talrero.chat;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 本应用的环信帮助类：内存中的好友列表
 */
public class DemoHXSDKHelper extends HXSDKHelper {
	private Map<String, User> contactList;

	public Map<String, User> getContactList() {
		return contactList;
	}

	/** 把这些好友放入列表（已有的同名好友被替换）；null清空 */
	public synchronized void setContactList(Map<String, User> contactList) {
		// A null argument clears the map and the first call copies into a ConcurrentHashMap; later
		// calls merge, overwriting existing keys.
		if (contactList == null || this.contactList == null) {
			this.contactList = contactList == null ? null : new ConcurrentHashMap<String, User>(contactList);
		} else {
			this.contactList.putAll(contactList);
		}
	}
}
