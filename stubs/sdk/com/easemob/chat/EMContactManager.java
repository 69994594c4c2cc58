/*
 * Stand-in for the Easemob chat SDK (not served here): contact invitations. An invitation waits for
 * its user and reaches the contact listener when that user is logged in.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class EMContactManager {
	private static final EMContactManager instance = new EMContactManager();
	// invited user -> (inviter -> reason)
	private final Map<String, Map<String, String>> invitations = new HashMap<String, Map<String, String>>();
	private EMContactListener listener;

	public static EMContactManager getInstance() {
		return instance;
	}

	public void setContactListener(EMContactListener listener) {
		this.listener = listener;
		deliverInvitations();
	}

	public void addContact(String toAddUsername, String reason) throws EaseMobException {
		String me = EMChatManager.getInstance().getCurrentUser();
		if (me == null) {
			throw new EaseMobException("未登录");
		}
		synchronized (this) {
			Map<String, String> m = invitations.get(toAddUsername.toLowerCase());
			if (m == null) {
				m = new LinkedHashMap<String, String>();
				invitations.put(toAddUsername.toLowerCase(), m);
			}
			m.put(me, reason);
		}
		deliverInvitations();
	}

	void deliverInvitations() {
		String me = EMChatManager.getInstance().getCurrentUser();
		Map<String, String> m;
		synchronized (this) {
			if (listener == null || me == null || (m = invitations.remove(me)) == null) {
				return;
			}
		}
		for (Map.Entry<String, String> e : m.entrySet()) {
			// The listener runs on the thread that called addContact or setContactListener, before
			// that call returns, while the Easemob SDK reports invitations from its own connection
			// thread.
			listener.onContactInvited(e.getKey(), e.getValue());
		}
	}
}
