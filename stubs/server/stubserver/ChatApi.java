/*
 * Stand-in app server: chat groups (/communicate paths). The chat service (the Easemob stand-in in the app)
 * makes the group; the app server records its name, owner and members.
 */
package stubserver;

import java.util.Arrays;
import java.util.Map;

public class ChatApi {

	public static void register(AppServer s) {
		Store st = s.store;
		s.on("/communicate/buildCommunicateGroup", r -> {
			String groupId = r.param("groupId", "");
			if (groupId.isEmpty() || st.find("users", "id", r.param("userId")) == null) {
				return Store.row("success", "false", "message", "参数错误");
			}
			Map<String, Object> g = st.insert("chatGroups", Store.row("groupId", groupId, "groupName", r.param("groupName", ""),
					"userId", Store.toLong(r.param("userId")), "members", Arrays.asList(r.param("members", "").split(","))));
			return Store.row("success", "true", "data", g.get("id"));
		});
	}
}
