/*
 * Stand-in for the Easemob chat SDK (not served here): the chat service itself, in this process.
 * Every app user has a chat account whose password is the app's one chat password. Each account's
 * conversations live in memory; a message sent by one user lands in the receiver's conversation
 * (unread), and when the receiver is the logged-in user the new-message (or cmd) broadcast goes out.
 * A message whose from is set beforehand is sent as that user (another device, e.g. in a test).
 * The logged-in user is kept in the app's preferences, as the SDK logs in again on the next start.
 */
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	/** The app's one chat password. */
	static final String PASSWORD = "CHAT_PASSWORD_PLACEHOLDER";
	private static final EMChatManager instance = new EMChatManager();
	// user name -> that user's conversations (by user name or group id)
	private final Map<String, Map<String, EMConversation>> accounts = new HashMap<String, Map<String, EMConversation>>();
	private final Map<String, String> nicks = new HashMap<String, String>();
	/**
	 * Told only onConnected, on each login; no disconnect is ever reported, unlike the SDK.
	 */
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/**
	 * Runs synchronously: the callback and the connection listeners are called on the caller's
	 * thread before login returns, where the SDK answers from its own thread after a server round
	 * trip.
	 */
	public void login(String user, String pwd, EMCallBack callback) {
		if (user == null || "".equals(user.trim()) || !PASSWORD.equals(pwd)) {
			callback.onError(-1005, "用户名或密码错误");
			return;
		}
		setCurrentUser(user.trim().toLowerCase());
		callback.onSuccess();
		for (EMConnectionListener l : new ArrayList<EMConnectionListener>(connectionListeners)) {
			l.onConnected();
		}
		EMContactManager.getInstance().deliverInvitations();
	}

	public void logout() {
		setCurrentUser(null);
	}

	private void setCurrentUser(String user) {
		synchronized (this) {
			currentUser = user;
		}
		Context ctx = EMChat.getInstance().context();
		if (ctx != null) {
			ctx.getSharedPreferences("easemob_login", Context.MODE_PRIVATE).edit().putString("user", user).commit();
		}
	}

	public synchronized String getCurrentUser() {
		if (currentUser == null) {
			Context ctx = EMChat.getInstance().context();
			if (ctx != null) {
				currentUser = ctx.getSharedPreferences("easemob_login", Context.MODE_PRIVATE).getString("user", null);
			}
		}
		return currentUser;
	}

	/** Conversations are kept in memory, so there is nothing to load. */
	public void loadAllConversations() {
	}

	/**
	 * Only stored; nothing here reads the nick back.
	 */
	public boolean updateCurrentUserNick(String nick) {
		String me = getCurrentUser();
		if (me == null) {
			return false;
		}
		synchronized (this) {
			nicks.put(me, nick);
		}
		return true;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg";
	}

	public String getAckMessageBroadcastAction() {
		return "easemob.ackmsg";
	}

	public String getCmdMessageBroadcastAction() {
		return "easemob.cmdmsg";
	}

	private synchronized EMConversation conversation(String user, String name, boolean group) {
		Map<String, EMConversation> all = accounts.get(user);
		if (all == null) {
			all = new LinkedHashMap<String, EMConversation>();
			accounts.put(user, all);
		}
		EMConversation c = all.get(name);
		if (c == null) {
			c = new EMConversation(name, group);
			all.put(name, c);
		}
		return c;
	}

	/** The logged-in user's conversation with a user or group (made empty when new). */
	public EMConversation getConversation(String username) {
		String me = getCurrentUser();
		if (me == null || username == null) {
			return null;
		}
		return conversation(me, username.toLowerCase(), EMGroupManager.getInstance().getGroup(username) != null);
	}

	public Hashtable<String, EMConversation> getAllConversations() {
		Hashtable<String, EMConversation> out = new Hashtable<String, EMConversation>();
		String me = getCurrentUser();
		synchronized (this) {
			if (me != null && accounts.get(me) != null) {
				out.putAll(accounts.get(me));
			}
		}
		return out;
	}

	public EMMessage getMessage(String msgId) {
		for (EMConversation c : getAllConversations().values()) {
			EMMessage m = c.getMessage(msgId);
			if (m != null) {
				return m;
			}
		}
		return null;
	}

	public int getUnreadMsgsCount() {
		int n = 0;
		for (EMConversation c : getAllConversations().values()) {
			n += c.getUnreadMsgCount();
		}
		return n;
	}

	/**
	 * Delivery happens at once on the caller's thread, and onProgress is never called, unlike the
	 * SDK's asynchronous send.
	 */
	public void sendMessage(EMMessage msg, EMCallBack callback) {
		if (msg.getFrom() == null) {
			msg.setFrom(getCurrentUser());
		}
		String from = msg.getFrom();
		boolean group = msg.getChatType() == EMMessage.ChatType.GroupChat;
		List<String> receivers;
		if (group) {
			EMGroup g = EMGroupManager.getInstance().getGroup(msg.getTo());
			receivers = g == null ? null : g.getMembers();
		} else {
			receivers = msg.getTo() == null ? null : Collections.singletonList(msg.getTo());
		}
		if (from == null || receivers == null) {
			if (callback != null) {
				callback.onError(-1001, from == null ? "未登录" : "没有此群");
			}
			return;
		}
		boolean cmd = msg.getType() == EMMessage.Type.CMD;
		if (!cmd) {
			conversation(from, msg.getTo(), group).add(msg, false);
		}
		for (String r : receivers) {
			if (r.equals(from)) {
				continue;
			}
			EMMessage copy = msg.copyReceived();
			if (!cmd) {
				conversation(r, group ? msg.getTo() : from, group).add(copy, true);
			}
			if (r.equals(getCurrentUser())) {
				Intent i = intent(cmd ? getCmdMessageBroadcastAction() : getNewMessageBroadcastAction(), copy.getMsgId(), from);
				if (cmd) {
					i.putExtra("action", ((CmdMessageBody) copy.getBody()).action);
				}
				broadcast(i);
			}
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** The receiver of message msgId tells its sender (user name "to") that it has read it. */
	public void ackMessageRead(String to, String msgId) {
		Map<String, EMConversation> all;
		synchronized (this) {
			all = accounts.get(to == null ? null : to.toLowerCase());
		}
		if (all == null) {
			return;
		}
		for (EMConversation c : new ArrayList<EMConversation>(all.values())) {
			EMMessage m = c.getMessage(msgId);
			if (m != null && m.direct == EMMessage.Direct.SEND && !c.isGroup()) {
				m.isAcked = true;
				if (m.getFrom().equals(getCurrentUser())) {
					broadcast(intent(getAckMessageBroadcastAction(), msgId, m.getTo()));
				}
				return;
			}
		}
	}

	private Intent intent(String action, String msgId, String from) {
		Intent i = new Intent(action);
		i.putExtra("msgid", msgId);
		i.putExtra("from", from);
		return i;
	}

	private void broadcast(Intent i) {
		Context ctx = EMChat.getInstance().context();
		if (ctx != null) {
			i.setPackage(ctx.getPackageName());
			ctx.sendOrderedBroadcast(i, null);
		}
	}
}
