/* Stand-in for the Easemob chat SDK (not served here): the chat service's groups, in memory. */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
	private static final EMGroupManager instance = new EMGroupManager();
	private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	private long lastId = System.currentTimeMillis();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public synchronized EMGroup createPrivateGroup(String groupName, String desc, String[] members, boolean allowInvite)
			throws EaseMobException {
		String owner = EMChatManager.getInstance().getCurrentUser();
		if (owner == null) {
			throw new EaseMobException("未登录");
		}
		List<String> all = new ArrayList<String>();
		all.add(owner);
		for (String m : members) {
			if (!all.contains(m.toLowerCase())) {
				all.add(m.toLowerCase());
			}
		}
		// Group ids here count up from the clock reading taken when this class loads, while the
		// Easemob SDK gets each group's id from its server.
		EMGroup g = new EMGroup(String.valueOf(++lastId), groupName, owner, all);
		groups.put(g.getGroupId(), g);
		return g;
	}

	public synchronized EMGroup getGroup(String groupId) {
		return groups.get(groupId);
	}

	/** The logged-in user's groups. */
	public synchronized List<EMGroup> getAllGroups() {
		List<EMGroup> out = new ArrayList<EMGroup>();
		String me = EMChatManager.getInstance().getCurrentUser();
		for (EMGroup g : groups.values()) {
			if (g.getMembers().contains(me)) {
				out.add(g);
			}
		}
		return out;
	}

	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		return getAllGroups();
	}

	/** Groups are kept in memory, so there is nothing to load. */
	public void loadAllGroups() {
	}
}
