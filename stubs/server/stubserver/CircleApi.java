/*
 * Stand-in for the app server's friends' circle paths (/jzj/...): posts, pictures, likes, comments.
 * Tables: "infos" {id, userId, content, addTime, typeId, files, shareDesc, shareUrl, productImage,
 * productName, barCode, sharedId}, "circleComments" {id, infoId, userId, parentCommentId, targetUserId,
 * content, addTime}, "circleZans" {infoId, userId}; users get "replyReadTime" (new replies seen up to).
 */
package stubserver;

import static stubserver.Store.str;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

public class CircleApi {

	public static void register(AppServer s) {
		Store st = s.store;
		// 朋友圈: one's own and one's friends' posts, newest first
		s.on("/jzj/getMyFriendInformationNew", r -> {
			String me = r.param("userId");
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> i : st.table("infos")) {
				if (Store.same(i.get("userId"), me) || friend(st, me, i.get("userId")) != null) {
					rows.add(i);
				}
			}
			List<Object> infos = new ArrayList<Object>();
			for (Map<String, Object> i : Store.page(newest(rows), r.intParam("page", 1), r.intParam("pageSize", 10))) {
				infos.add(info(st, me, i, true));
			}
			return Store.row("data", Store.row("userHeadResult", head(st, me, me), "infos", infos));
		});
		// 新回复: posts where others commented on my post or replied to me since I last looked
		s.on("/jzj/getMyNewReplyInfomation", r -> {
			String me = r.param("userId");
			Map<String, Object> u = st.find("users", "id", me);
			long seen = u == null ? 0 : Store.toLong(u.get("replyReadTime"));
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : st.table("circleComments")) {
				Map<String, Object> i = st.find("infos", "id", c.get("infoId"));
				if (i != null && !rows.contains(i) && !Store.same(c.get("userId"), me) && Store.toLong(c.get("addTime")) > seen
						&& (Store.same(i.get("userId"), me) || Store.same(c.get("targetUserId"), me))) {
					rows.add(i);
				}
			}
			if (u != null) {
				u.put("replyReadTime", System.currentTimeMillis());
			}
			List<Object> infos = new ArrayList<Object>();
			for (Map<String, Object> i : newest(rows)) {
				infos.add(info(st, me, i, true));
			}
			return Store.row("data", infos);
		});
		// 发表文字
		s.on("/jzj/addInformationSingle", r -> Store.row("data", post(st, r.param("userId"), r.param("content", ""), "0", new ArrayList<String>()).get("id"), "message", "发表成功"));
		// 发表图文
		s.on("/jzj/addInformationBoth", r -> Store.row("data", post(st, r.param("userId"), r.param("content", ""), "0", new ArrayList<String>(r.files)).get("id"), "message", "发表成功"));
		// 带图片分享: value = {userId, shareUrl, content, shareDesc, typeId} plus the card image
		s.on("/jzj/shareWithImageToInformation", r -> {
			@SuppressWarnings("unchecked")
			Map<String, Object> v = new Gson().fromJson(r.param("value", "{}"), Map.class);
			Map<String, Object> i = post(st, str(v, "userId"), str(v, "content"), v.get("typeId") == null ? "1" : str(v, "typeId"), new ArrayList<String>(r.files));
			i.put("shareUrl", str(v, "shareUrl"));
			i.put("shareDesc", str(v, "shareDesc"));
			i.put("productImage", r.files.isEmpty() ? "" : r.files.get(0));
			return Store.row("data", i.get("id"), "success", "true", "message", "分享成功");
		});
		// 评论 / 回复 (parentCommentId "0" = a comment on the post)
		s.on("/jzj/addEachComment", r -> {
			String infoId = r.param("infoId");
			if (st.find("infos", "id", infoId) == null) {
				return Store.row("data", 0, "success", "false", "message", "信息不存在");
			}
			String parent = r.param("parentCommentId", "0");
			Map<String, Object> p = "0".equals(parent) ? null : st.find("circleComments", "id", parent);
			Map<String, Object> c = st.insert("circleComments", Store.row("infoId", infoId, "userId", r.param("userId"),
					"parentCommentId", p == null ? "0" : parent, "targetUserId", p == null ? "" : p.get("userId"),
					"content", r.param("content", ""), "addTime", System.currentTimeMillis()));
			return Store.row("data", c.get("id"), "success", "true", "message", "评论成功");
		});
		s.on("/jzj/zan", r -> {
			String infoId = r.param("infoId"), me = r.param("userId");
			if (st.find("infos", "id", infoId) == null) {
				return Store.row("data", 0, "message", "信息不存在");
			}
			if (zan(st, infoId, me) == null) {
				st.table("circleZans").add(Store.row("infoId", infoId, "userId", me));
			}
			return Store.row("data", 1, "message", "点赞成功");
		});
		s.on("/jzj/deleteZan", r -> {
			Map<String, Object> z = zan(st, r.param("infoId"), r.param("userId"));
			st.table("circleZans").remove(z);
			return Store.row("data", z == null ? 0 : 1, "message", z == null ? "没有点赞" : "取消成功");
		});
		// 删除: only the poster's own post, with its comments and likes
		s.on("/jzj/deleteInformationById", r -> {
			Map<String, Object> i = st.find("infos", "id", r.param("infoId"));
			if (i == null || !Store.same(i.get("userId"), r.param("userId"))) {
				return Store.row("data", 0, "message", "不能删除");
			}
			st.table("infos").remove(i);
			st.table("circleComments").removeAll(st.where("circleComments", "infoId", i.get("id")));
			st.table("circleZans").removeAll(st.where("circleZans", "infoId", i.get("id")));
			return Store.row("data", 1, "message", "删除成功");
		});
		// 个人相册: one user's posts, names as the viewer sees them
		s.on("/jzj/getMyInformationNew", r -> {
			String me = r.param("userId"), target = r.param("targetUserId", me);
			List<Object> infos = new ArrayList<Object>();
			for (Map<String, Object> i : Store.page(newest(st.where("infos", "userId", target)), r.intParam("page", 1), r.intParam("pageSize", 10))) {
				infos.add(info(st, me, i, false));
			}
			Map<String, Object> head = head(st, me, target);
			Map<String, Object> u = st.find("users", "id", target);
			head.put("uploadBackImage", str(u, "uploadBackImage"));
			return Store.row("data", Store.row("userHeadResult", head, "infos", infos));
		});
		// 一条信息的评论
		s.on("/jzj/getInformationCommentByInfoId", r -> Store.row("data", comments(st, r.param("userId"), r.param("infoId"))));
	}

	static Map<String, Object> post(Store st, String userId, String content, String typeId, List<String> files) {
		return st.insert("infos", Store.row("userId", userId, "content", content, "addTime", System.currentTimeMillis(),
				"typeId", typeId, "files", files, "shareDesc", "", "shareUrl", "", "productImage", "", "productName", "",
				"barCode", "", "sharedId", ""));
	}

	static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(rows);
		Collections.reverse(out);
		return out;
	}

	static Map<String, Object> friend(Store st, Object me, Object other) {
		for (Map<String, Object> f : st.where("friends", "userId", me)) {
			if (Store.same(f.get("friendId"), other)) {
				return f;
			}
		}
		return null;
	}

	static Map<String, Object> zan(Store st, Object infoId, Object userId) {
		for (Map<String, Object> z : st.where("circleZans", "infoId", infoId)) {
			if (Store.same(z.get("userId"), userId)) {
				return z;
			}
		}
		return null;
	}


	/** A user as the viewer sees him: userName, headImg, alias, reName (the viewer's remark), backImageId. */
	static Map<String, Object> head(Store st, Object viewer, Object userId) {
		Map<String, Object> u = st.find("users", "id", userId);
		Map<String, Object> f = Store.same(viewer, userId) ? null : friend(st, viewer, userId);
		return Store.row("userId", str(u, "id"), "userName", str(u, "userName"), "headImg", str(u, "headimg"), "alias", str(u, "alias"),
				"reName", str(f, "reName"), "backImageId", str(u, "backImageId"));
	}

	static Map<String, Object> info(Store st, Object viewer, Map<String, Object> i, boolean withComments) {
		Map<String, Object> m = head(st, viewer, i.get("userId"));
		m.put("infoId", str(i, "id"));
		m.put("infoContent", str(i, "content"));
		m.put("addTime", str(i, "addTime"));
		for (String k : new String[] { "typeId", "shareDesc", "shareUrl", "productImage", "productName", "barCode", "sharedId" }) {
			m.put(k, str(i, k));
		}
		m.put("files", i.get("files") == null ? new ArrayList<Object>() : i.get("files"));
		List<Object> zans = new ArrayList<Object>();
		for (Map<String, Object> z : st.where("circleZans", "infoId", i.get("id"))) {
			zans.add(head(st, viewer, z.get("userId")));
		}
		m.put("zanList", zans);
		if (withComments) {
			m.put("commentList", comments(st, viewer, i.get("id")));
		}
		return m;
	}

	static List<Object> comments(Store st, Object viewer, Object infoId) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : st.where("circleComments", "infoId", infoId)) {
			Map<String, Object> m = head(st, viewer, c.get("userId"));
			Map<String, Object> t = head(st, viewer, c.get("targetUserId"));
			m.put("commentId", str(c, "id"));
			m.put("content", str(c, "content"));
			m.put("parentCommentId", str(c, "parentCommentId"));
			m.put("addTime", str(c, "addTime"));
			m.put("targetUserId", str(c, "targetUserId"));
			m.put("targetUserName", t.get("userName"));
			m.put("targetAlias", t.get("alias"));
			m.put("targetReName", t.get("reName"));
			out.add(m);
		}
		return out;
	}
}
