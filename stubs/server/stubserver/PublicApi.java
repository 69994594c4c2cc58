/*
 * Stand-in for the app server's public-account paths (/publicAccount/...): recommended accounts, search,
 * follows, the home feed and an account's articles (grouped per push), articles by category, an article
 * with its likes, comments, "no longer interested" marks, rewards and share points.
 * Tables: "publicAccounts" {id, accName, headImage, signature, introduce} and "pubInfos" {id, accId, pushId,
 * typeId, title, bigImage, headImage, content, url, addTime (epoch ms)} from seed/public.json;
 * "pubFollows" {userId, accId}, "pubInfoZans" {userId, infoId}, "pubComments" {id, infoId, userId,
 * grandParentCommentId, parentCommentId, content, addTime}, "pubCommentZans" {userId, commentId},
 * "pubDisdains" {userId, infoId}, "pubRewards" {userId, infoId, points}, "pubShares" {userId, infoId}.
 * Points sit on the user's row ("points").
 */
package stubserver;

import static stubserver.Store.str;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PublicApi {

	static final int SHARE_POINTS = 5;

	public static void register(AppServer s) {
		Store st = s.store;
		// 推荐的公众号 (data "" once the page is empty)
		s.on("/publicAccount/getCommendPublicAccount", r -> {
			List<Map<String, Object>> all = st.table("publicAccounts");
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> a : Store.page(all, r.intParam("page", 1), r.intParam("pageSize", 10))) {
				list.add(account(st, a, r.param("userId")));
			}
			return Store.row("data", list.isEmpty() ? "" : Store.row("totalCount", String.valueOf(all.size()), "recommnedList", list));
		});
		// 按名字搜索：名字含搜索词的公众号 (infoId "0")，再是标题含搜索词的文章
		s.on("/publicAccount/searchPublicAccountByName", r -> {
			String q = r.param("accName", "");
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : st.table("publicAccounts")) {
				if (str(a, "accName").contains(q)) {
					Map<String, Object> row = account(st, a, r.param("userId"));
					row.put("infoId", "0");
					found.add(row);
				}
			}
			for (Map<String, Object> i : st.table("pubInfos")) {
				Map<String, Object> a = st.find("publicAccounts", "id", i.get("accId"));
				if (!q.isEmpty() && str(i, "title").contains(q) && a != null) {
					Map<String, Object> row = account(st, a, r.param("userId"));
					row.put("headImage", str(i, "headImage"));
					row.put("signature", str(i, "title"));
					row.put("infoId", str(i, "id"));
					found.add(row);
				}
			}
			return Store.row("data", Store.page(found, r.intParam("page", 1), r.intParam("pageSize", 10)));
		});
		// 关注 / 取消关注
		s.on("/publicAccount/addGuanZhu", r -> {
			Map<String, Object> u = st.find("users", "id", r.param("userId"));
			if (u == null || st.find("publicAccounts", "id", r.param("accId")) == null) {
				return Store.row("success", "false", "message", "请先登录");
			}
			if (!followed(st, u.get("id"), r.param("accId"))) {
				st.insert("pubFollows", Store.row("userId", u.get("id"), "accId", Store.toLong(r.param("accId"))));
			}
			return Store.row("success", "true", "message", "关注成功");
		});
		s.on("/publicAccount/deleteGuanZhu", r -> Store.row("success",
				String.valueOf(remove(st, "pubFollows", "userId", r.param("userId"), "accId", r.param("accId"))), "message", "已取消关注"));
		// 公众号详情
		s.on("/publicAccount/getPublicAccountDetailByAccId", r -> {
			Map<String, Object> a = st.find("publicAccounts", "id", r.param("accId"));
			if (a == null) {
				return Store.row("data", "");
			}
			Map<String, Object> d = account(st, a, r.param("userId"));
			d.put("introduce", str(a, "introduce"));
			d.put("fansCount", String.valueOf(st.where("pubFollows", "accId", a.get("id")).size()));
			d.put("infoCount", String.valueOf(st.where("pubInfos", "accId", a.get("id")).size()));
			return Store.row("data", d);
		});
		// 我关注的公众号 (2: with the newest article, newest first)
		s.on("/publicAccount/getMyGuanZhuPublicAccount", r -> Store.row("data", myAccounts(st, r, false)));
		s.on("/publicAccount/getMyGuanZhuPublicAccount2", r -> Store.row("data", myAccounts(st, r, true)));
		// 某公众号发布的文章，按推送分组
		s.on("/publicAccount/getInformationByAccId", r -> {
			List<Map<String, Object>> infos = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> i : st.table("pubInfos")) {
				if (Store.same(i.get("accId"), r.param("accId"))) {
					infos.add(i);
				}
			}
			return Store.row("data", Store.page(groups(infos), r.intParam("page", 1), r.intParam("pageSize", 10)));
		});
		// 首页：我关注的公众号的文章，不含我不再关注的
		s.on("/publicAccount/getMyGZFirstInformation", r -> {
			List<Map<String, Object>> infos = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> i : st.table("pubInfos")) {
				if (followed(st, r.param("userId"), i.get("accId")) && !marked(st, "pubDisdains", r.param("userId"), "infoId", i.get("id"))) {
					infos.add(i);
				}
			}
			return Store.row("data", Store.page(groups(infos), r.intParam("page", 1), r.intParam("pageSize", 10)));
		});
		// 某一类的文章
		s.on("/publicAccount/getInformationByTypeId", r -> {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> i : newest(st.where("pubInfos", "typeId", r.param("typeId")))) {
				Map<String, Object> a = st.find("publicAccounts", "id", i.get("accId"));
				list.add(Store.row("infoId", str(i, "id"), "accountId", str(i, "accId"), "headImage", str(a, "headImage"),
						"accountName", str(a, "accName"), "title", str(i, "title")));
			}
			return Store.row("data", Store.page(list, r.intParam("page", 1), r.intParam("pageSize", 10)));
		});
		// 文章详情
		s.on("/publicAccount/getInformationDetailByInfoId", r -> {
			Map<String, Object> i = st.find("pubInfos", "id", r.param("infoId"));
			if (i == null) {
				return Store.row("data", "");
			}
			Map<String, Object> a = st.find("publicAccounts", "id", i.get("accId"));
			String u = r.param("userId");
			int rewards = 0;
			for (Map<String, Object> w : st.where("pubRewards", "infoId", i.get("id"))) {
				rewards += Store.toLong(w.get("points"));
			}
			return Store.row("data", Store.row("infoId", str(i, "id"), "accId", str(i, "accId"), "accName", str(a, "accName"),
					"headImage", str(a, "headImage"), "title", str(i, "title"), "content", str(i, "content"),
					"bigImage", str(i, "bigImage").isEmpty() ? str(i, "headImage") : str(i, "bigImage"), "url", str(i, "url"),
					"addTime", time(i.get("addTime")), "zanCount", String.valueOf(st.where("pubInfoZans", "infoId", i.get("id")).size()),
					"isZan", String.valueOf(marked(st, "pubInfoZans", u, "infoId", i.get("id"))),
					"isDisdain", String.valueOf(marked(st, "pubDisdains", u, "infoId", i.get("id"))),
					"rewardPoints", String.valueOf(rewards)));
		});
		// 文章的评论，每条带它下面的回复
		s.on("/publicAccount/getCommentByInfoId", r -> {
			List<Map<String, Object>> tops = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : st.where("pubComments", "infoId", r.param("infoId"))) {
				if ("0".equals(str(c, "parentCommentId"))) {
					tops.add(c);
				}
			}
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> c : Store.page(newest(tops), r.intParam("page", 1), r.intParam("pageSize", 10))) {
				Map<String, Object> u = st.find("users", "id", c.get("userId"));
				List<Object> subs = new ArrayList<Object>();
				for (Map<String, Object> sc : st.where("pubComments", "grandParentCommentId", c.get("id"))) {
					Map<String, Object> p = st.find("pubComments", "id", sc.get("parentCommentId"));
					subs.add(Store.row("commentId", str(sc, "id"), "grandParentCommentId", str(sc, "grandParentCommentId"),
							"parentCommentId", str(sc, "parentCommentId"), "userId", str(sc, "userId"),
							"eachName", name(st.find("users", "id", sc.get("userId"))),
							"targetName", Store.same(sc.get("parentCommentId"), c.get("id")) ? "" : name(st.find("users", "id", p == null ? null : p.get("userId"))),
							"content", str(sc, "content")));
				}
				list.add(Store.row("commentId", str(c, "id"), "userId", str(c, "userId"), "userName", name(u), "headImage", str(u, "headimg"),
						"sex", str(u, "sex"), "content", str(c, "content"), "addTime", time(c.get("addTime")),
						"zanCount", String.valueOf(st.where("pubCommentZans", "commentId", c.get("id")).size()),
						"isZan", String.valueOf(marked(st, "pubCommentZans", r.param("userId"), "commentId", c.get("id"))), "commentList", subs));
			}
			return Store.row("data", list);
		});
		// 评论文章 (parentCommentId "0") 或回复评论
		s.on("/publicAccount/addInformationComment", r -> {
			Map<String, Object> u = st.find("users", "id", r.param("userId"));
			String parent = r.param("parentCommentId", "0");
			Map<String, Object> p = st.find("pubComments", "id", parent);
			if (u == null || st.find("pubInfos", "id", r.param("infoId")) == null || (!"0".equals(parent) && p == null)) {
				return Store.row("success", "false", "data", "", "sendPoints", "");
			}
			if (r.param("content", "").isEmpty()) {
				// nothing to keep: the screens add nothing for an empty reply
				return Store.row("success", "true", "data", "", "sendPoints", "0");
			}
			Map<String, Object> c = st.insert("pubComments", Store.row("infoId", Store.toLong(r.param("infoId")), "userId", u.get("id"),
					"grandParentCommentId", p == null ? "0" : "0".equals(str(p, "grandParentCommentId")) ? str(p, "id") : str(p, "grandParentCommentId"),
					"parentCommentId", p == null ? "0" : str(p, "id"), "content", r.param("content"), "addTime", System.currentTimeMillis()));
			return Store.row("success", "true", "data", str(c, "id"), "sendPoints", "0");
		});
		// 点赞 / 取消赞：文章和评论
		s.on("/publicAccount/addInformationZan", r -> mark(st, "pubInfoZans", r, "infoId", "pubInfos"));
		s.on("/publicAccount/deleteInformationZan", r -> Store.row("success", String.valueOf(remove(st, "pubInfoZans", "userId", r.param("userId"), "infoId", r.param("infoId")))));
		s.on("/publicAccount/addCommentZan", r -> mark(st, "pubCommentZans", r, "commentId", "pubComments"));
		s.on("/publicAccount/deleteCommentZan", r -> Store.row("success", String.valueOf(remove(st, "pubCommentZans", "userId", r.param("userId"), "commentId", r.param("commentId")))));
		// 不再关注这篇 / 取消
		s.on("/publicAccount/disdainInfo", r -> mark(st, "pubDisdains", r, "infoId", "pubInfos"));
		s.on("/publicAccount/deleteDisdainInfo", r -> Store.row("success", String.valueOf(remove(st, "pubDisdains", "userId", r.param("userId"), "infoId", r.param("infoId")))));
		// 打赏：从用户积分里扣 points
		s.on("/publicAccount/rewardInfo", r -> {
			Map<String, Object> u = st.find("users", "id", r.param("userId"));
			int points = r.intParam("points", 0);
			if (u == null || st.find("pubInfos", "id", r.param("infoId")) == null || points <= 0) {
				return Store.row("success", "false", "message", "打赏失败");
			}
			if (Store.toLong(u.get("points")) < points) {
				return Store.row("success", "false", "message", "积分不足");
			}
			u.put("points", Store.toLong(u.get("points")) - points);
			st.insert("pubRewards", Store.row("userId", u.get("id"), "infoId", Store.toLong(r.param("infoId")), "points", points));
			return Store.row("success", "true", "message", "打赏成功");
		});
		// 分享文章得积分：每篇文章一次
		s.on("/publicAccount/shareInformationGetPoints", r -> {
			Map<String, Object> u = st.find("users", "id", r.param("userId"));
			if (u == null || st.find("pubInfos", "id", r.param("infoId")) == null) {
				return Store.row("success", "false", "sendPoints", "0");
			}
			if (marked(st, "pubShares", u.get("id"), "infoId", r.param("infoId"))) {
				return Store.row("success", "true", "sendPoints", "0");
			}
			st.insert("pubShares", Store.row("userId", u.get("id"), "infoId", Store.toLong(r.param("infoId"))));
			u.put("points", Store.toLong(u.get("points")) + SHARE_POINTS);
			return Store.row("success", "true", "sendPoints", String.valueOf(SHARE_POINTS));
		});
	}

	/** An account row as the lists read it, with the user's follow state. */
	static Map<String, Object> account(Store st, Map<String, Object> a, Object userId) {
		return Store.row("accId", str(a, "id"), "accName", str(a, "accName"), "headImage", str(a, "headImage"),
				"signature", str(a, "signature"), "isGuanZhu", String.valueOf(followed(st, userId, a.get("id"))));
	}

	static boolean followed(Store st, Object userId, Object accId) {
		return marked(st, "pubFollows", userId, "accId", accId);
	}

	static boolean marked(Store st, String table, Object userId, String key, Object value) {
		for (Map<String, Object> m : st.where(table, "userId", userId)) {
			if (Store.same(m.get(key), value)) {
				return true;
			}
		}
		return false;
	}

	/** Records the user's mark on an existing row of target (once). */
	static Map<String, Object> mark(Store st, String table, Request r, String key, String target) {
		Map<String, Object> u = st.find("users", "id", r.param("userId"));
		if (u == null || st.find(target, "id", r.param(key)) == null) {
			return Store.row("success", "false", "message", "请先登录");
		}
		if (!marked(st, table, u.get("id"), key, r.param(key))) {
			st.insert(table, Store.row("userId", u.get("id"), key, Store.toLong(r.param(key))));
		}
		return Store.row("success", "true", "message", "");
	}

	static boolean remove(Store st, String table, String k1, Object v1, String k2, Object v2) {
		return st.table(table).removeIf(m -> Store.same(m.get(k1), v1) && Store.same(m.get(k2), v2));
	}

	static List<Object> myAccounts(Store st, Request r, boolean withNewest) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : st.where("pubFollows", "userId", r.param("userId"))) {
			Map<String, Object> a = st.find("publicAccounts", "id", f.get("accId"));
			if (a == null) {
				continue;
			}
			Map<String, Object> row = account(st, a, r.param("userId"));
			if (withNewest) {
				List<Map<String, Object>> infos = newest(st.where("pubInfos", "accId", a.get("id")));
				Map<String, Object> n = infos.isEmpty() ? null : infos.get(0);
				row.put("title", str(n, "title"));
				row.put("addTime", n == null ? "" : time(n.get("addTime")));
				row.put("sort", n == null ? 0L : Store.toLong(n.get("addTime")));
			}
			rows.add(row);
		}
		rows.sort(Comparator.comparingLong(m -> -Store.toLong(m.get("sort"))));
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> m : Store.page(rows, r.intParam("page", 1), r.intParam("pageSize", 1000))) {
			m.remove("sort");
			out.add(m);
		}
		return out;
	}

	/**
	 * Articles grouped per push, newest push first: {addTime "yyyy-MM-dd HH:mm:ss.0", headList: the headline
	 * {infoId, bigImage, title}, then {infoId, headImage, title, addTime in epoch ms}}.
	 */
	static List<Object> groups(List<Map<String, Object>> infos) {
		Map<String, List<Map<String, Object>>> pushes = new LinkedHashMap<String, List<Map<String, Object>>>();
		List<Map<String, Object>> sorted = new ArrayList<Map<String, Object>>(infos);
		sorted.sort(Comparator.comparingLong(m -> Store.toLong(m.get("id"))));
		for (Map<String, Object> i : sorted) {
			pushes.computeIfAbsent(str(i, "accId") + "/" + str(i, "pushId"), k -> new ArrayList<Map<String, Object>>()).add(i);
		}
		List<List<Map<String, Object>>> order = new ArrayList<List<Map<String, Object>>>(pushes.values());
		order.sort(Comparator.comparingLong(g -> -Store.toLong(g.get(0).get("addTime"))));
		List<Object> out = new ArrayList<Object>();
		for (List<Map<String, Object>> g : order) {
			List<Object> head = new ArrayList<Object>();
			Map<String, Object> h = g.get(0);
			head.add(Store.row("infoId", str(h, "id"), "bigImage", str(h, "bigImage"), "title", str(h, "title")));
			for (Map<String, Object> i : g.subList(1, g.size())) {
				head.add(Store.row("infoId", str(i, "id"), "headImage", str(i, "headImage"), "title", str(i, "title"),
						"addTime", String.valueOf(Store.toLong(i.get("addTime")))));
			}
			out.add(Store.row("addTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Store.toLong(h.get("addTime")))) + ".0", "headList", head));
		}
		return out;
	}

	static List<Map<String, Object>> newest(List<Map<String, Object>> rows) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>(rows);
		out.sort(Comparator.comparingLong((Map<String, Object> m) -> -Store.toLong(m.get("addTime"))).thenComparingLong(m -> -Store.toLong(m.get("id"))));
		return out;
	}

	static String name(Map<String, Object> u) {
		return str(u, "alias").isEmpty() ? str(u, "userName") : str(u, "alias");
	}

	static String time(Object millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Store.toLong(millis)));
	}

}
