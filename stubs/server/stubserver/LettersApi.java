/*
 * Stand-in app server: private letters (/feedback paths). A letter has parentId 0; a reply names its letter.
 * A received letter burns on reading: it leaves the receiver's inbox, the sender keeps it with its replies.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class LettersApi {

	public static void register(AppServer s) {
		Store st = s.store;
		s.on("/feedback/addFeedBack", r -> {
			String content = r.param("content", "").trim();
			long parentId = Store.toLong(r.param("parentId"));
			if (content.isEmpty() || st.find("users", "id", r.param("targetUserId")) == null
					|| parentId != 0 && st.find("letters", "id", parentId) == null) {
				return Store.row("data", 0, "success", "false", "message", content.isEmpty() ? "内容不能为空" : "对方不存在");
			}
			Map<String, Object> l = st.insert("letters", Store.row("userId", Store.toLong(r.param("userId")),
					"targetUserId", Store.toLong(r.param("targetUserId")), "content", content, "parentId", parentId,
					"addTime", System.currentTimeMillis(), "read", false));
			return Store.row("data", l.get("id"), "success", "true");
		});
		// unread letters to me
		s.on("/feedback/getMyFeedBack", r -> {
			String me = r.param("userId");
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> l : page(letters(st, "targetUserId", me, false), r)) {
				out.add(withUser(st, me, "user", l.get("userId"), Store.row("feedBackId", l.get("id"), "content", l.get("content"),
						"userId", l.get("userId"))));
			}
			return Store.row("data", out);
		});
		// reading a received letter burns it
		s.on("/feedback/getFeedBackById", r -> {
			String me = r.param("userId");
			Map<String, Object> l = st.find("letters", "id", r.param("feedBackId"));
			if (l == null || !Store.same(l.get("targetUserId"), me) && !Store.same(l.get("userId"), me)) {
				return Store.row("data", null);
			}
			if (Store.same(l.get("targetUserId"), me)) {
				l.put("read", true);
			}
			return Store.row("data", withUser(st, me, "user", l.get("userId"), Store.row("content", l.get("content"))));
		});
		// letters I sent, each with its replies
		s.on("/feedback/getMySendFeedBack", r -> {
			String me = r.param("userId");
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> l : page(letters(st, "userId", me, true), r)) {
				Map<String, Object> row = Store.row("feedBackId", l.get("id"), "userId", l.get("userId"));
				withUser(st, me, "user", l.get("userId"), row);
				row.put("targetUserId", l.get("targetUserId"));
				withUser(st, me, "targetUser", l.get("targetUserId"), row);
				row.put("content", l.get("content"));
				row.put("addTime", l.get("addTime"));
				List<Object> replys = new ArrayList<Object>();
				for (Map<String, Object> re : st.where("letters", "parentId", l.get("id"))) {
					replys.add(Store.row("startUserId", re.get("userId"), "addTime", re.get("addTime"), "content", re.get("content")));
				}
				row.put("replys", replys);
				out.add(row);
			}
			return Store.row("data", out);
		});
		// replies by the other side of my letters that I have not seen yet; listing them marks them seen
		s.on("/feedback/getNewReplyFeedBack", r -> {
			String me = r.param("userId");
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> re : st.where("letters", "targetUserId", me)) {
				Map<String, Object> l = st.find("letters", "id", re.get("parentId"));
				if (l == null || Boolean.TRUE.equals(re.get("read"))) {
					continue;
				}
				re.put("read", true);
				out.add(0, withUser(st, me, "user", re.get("userId"), Store.row("feedBackId", re.get("id"),
						"parentId", l.get("id"), "content", re.get("content"), "letterContent", l.get("content"),
						"userId", re.get("userId"), "addTime", re.get("addTime"))));
			}
			return Store.row("data", out);
		});
	}

	/** Top-level letters by key = user, newest first; read ones only when withRead. */
	static List<Map<String, Object>> letters(Store st, String key, String user, boolean withRead) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> l : st.where("letters", key, user)) {
			if (Store.toLong(l.get("parentId")) == 0 && (withRead || !Boolean.TRUE.equals(l.get("read")))) {
				out.add(l);
			}
		}
		out.sort(Comparator.comparingLong((Map<String, Object> l) -> -Store.toLong(l.get("id"))));
		return out;
	}

	static List<Map<String, Object>> page(List<Map<String, Object>> rows, Request r) {
		return Store.page(rows, r.intParam("page", 1), r.intParam("pageSize", 10));
	}

	/** Adds prefix+Name/Alias/ReName/HeadImage of user id as the viewer sees them. */
	static Map<String, Object> withUser(Store st, String viewer, String prefix, Object id, Map<String, Object> row) {
		Map<String, Object> u = st.find("users", "id", id);
		String reName = "";
		for (Map<String, Object> f : st.where("friends", "userId", viewer)) {
			if (Store.same(f.get("friendId"), id)) {
				reName = Store.str(f, "reName");
			}
		}
		row.put(prefix + "Name", Store.str(u, "userName"));
		row.put(prefix + "Alias", Store.str(u, "alias"));
		row.put(prefix + "ReName", reName);
		row.put(prefix + "HeadImage", Store.str(u, "headimg"));
		return row;
	}
}
