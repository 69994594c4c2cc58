/*
 * Stand-in app server: friends, nearby people, shake and drinking dates (RequestPath paths of the jzj tab).
 * Positions are kept on the user's row (lng, lat); distances are computed from them.
 */
package stubserver;

import static stubserver.Store.str;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.google.gson.Gson;

public class FriendsApi {

	static final long SHAKE_WINDOW = 60 * 1000L;
	static final int SHAKE_POINTS = 5;

	public static void register(AppServer s) {
		Store st = s.store;
		s.on("/starting/addUserLngLat", r -> {
			Map<String, Object> u = st.find("users", "id", r.param("userId"));
			if (u == null) {
				return Store.row("data", 0);
			}
			u.put("lng", Double.parseDouble(r.param("lng")));
			u.put("lat", Double.parseDouble(r.param("lat")));
			return Store.row("data", 1);
		});
		s.on("/personcentral/searchUserByTelOrName", r -> {
			String q = r.param("name", "").trim();
			for (Map<String, Object> u : st.table("users")) {
				if (!q.isEmpty() && (q.equals(str(u, "telPhone")) || q.equalsIgnoreCase(str(u, "userName")) || q.equalsIgnoreCase(str(u, "alias")))) {
					return Store.row("data", Store.row("headImg", str(u, "headimg"), "userName", str(u, "userName"),
							"userId", u.get("id"), "alias", str(u, "alias"), "signature", str(u, "signature")));
				}
			}
			return Store.row("data", null);
		});
		// nearby people by distance; the three most active users for the header
		s.on("/jzj/getNearPersionNew", r -> {
			double lng = dbl(r.param("lng")), lat = dbl(r.param("lat"));
			List<Map<String, Object>> near = placed(st, lng, lat);
			near.sort(Comparator.comparingDouble(u -> km(u, lng, lat)));
			List<Map<String, Object>> active = new ArrayList<Map<String, Object>>(st.table("users"));
			active.sort(Comparator.comparingLong((Map<String, Object> u) -> -Store.toLong(u.get("points")))
					.thenComparingDouble(u -> u.get("lat") == null ? Double.MAX_VALUE : km(u, lng, lat)));
			List<Object> heads = new ArrayList<Object>();
			for (Map<String, Object> u : active.subList(0, Math.min(3, active.size()))) {
				heads.add(Store.row("headImg", str(u, "headimg"), "userId", u.get("id")));
			}
			return Store.row("data", Store.row("activityNearUserResultList", heads, "nearUserResultList",
					people(Store.page(near, r.intParam("page", 1), r.intParam("pageSize", 20)), lng, lat)));
		});
		// the nearby ranking: most points first
		s.on("/jzj/getActivityNearPersion", r -> {
			double lng = dbl(r.param("lng")), lat = dbl(r.param("lat"));
			List<Map<String, Object>> near = placed(st, lng, lat);
			near.sort(Comparator.comparingLong((Map<String, Object> u) -> -Store.toLong(u.get("points")))
					.thenComparingDouble(u -> km(u, lng, lat)));
			return Store.row("data", people(Store.page(near, r.intParam("page", 1), r.intParam("pageSize", 10)), lng, lat));
		});
		// people who shook within the last minute; with nobody, the secretary gives points once a day
		s.on("/jzj/getShakeShakePersion", r -> {
			Map<String, Object> me = st.find("users", "id", r.param("userId"));
			long now = System.currentTimeMillis();
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> u : st.table("users")) {
				if (u != me && now - Store.toLong(u.get("shakeTime")) < SHAKE_WINDOW) {
					out.add(Store.row("userId", u.get("id"), "userName", str(u, "userName"), "alias", str(u, "alias"),
							"headImg", str(u, "headimg"), "secMessage", "", "isSec", "false"));
				}
			}
			if (me != null) {
				me.put("shakeTime", now);
			}
			Map<String, Object> sec = st.find("users", "secretary", "true");
			if (out.isEmpty() && sec != null) {
				String day = new SimpleDateFormat("yyyyMMdd").format(now);
				int points = me != null && !day.equals(me.get("shakePointsDay")) ? SHAKE_POINTS : 0;
				if (points > 0) {
					me.put("shakePointsDay", day);
					me.put("points", Store.toLong(me.get("points")) + points);
				}
				out.add(Store.row("userId", sec.get("id"), "userName", str(sec, "userName"), "alias", str(sec, "alias"),
						"headImg", str(sec, "headimg"), "secMessage", String.valueOf(points), "isSec", "true"));
			}
			return Store.row("data", out);
		});
		// friend requests to me
		s.on("/jzj/getVerifyFriend", r -> {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> a : st.where("friendApplies", "targetUserId", r.param("userId"))) {
				Map<String, Object> u = st.find("users", "id", a.get("userId"));
				if (u != null && "0".equals(str(a, "state"))) {
					out.add(Store.row("userId", u.get("id"), "userName", str(u, "userName"), "alias", str(u, "alias"),
							"headImg", str(u, "headimg")));
				}
			}
			return Store.row("data", out);
		});
		// accepting a request makes both users friends
		s.on("/jzj/dealWithFrindApply", r -> {
			String me = r.param("userId"), other = r.param("targetUserId");
			int n = 0;
			for (Map<String, Object> a : st.where("friendApplies", "targetUserId", me)) {
				if (Store.same(a.get("userId"), other) && "0".equals(str(a, "state"))) {
					a.put("state", "1");
					n++;
				}
			}
			if (n > 0) {
				befriend(st, me, other);
				befriend(st, other, me);
			}
			return Store.row("data", n, "success", n > 0 ? "true" : "false");
		});
		// which phone numbers belong to users: isFriend "1" friend, "2" request sent, "0" none
		s.on("/jzj/judgePhoneBook", r -> {
			String me = r.param("userId");
			List<Object> out = new ArrayList<Object>();
			for (String tel : r.param("telPhones", "").split(",")) {
				Map<String, Object> u = st.find("users", "telPhone", tel.replaceAll("[^0-9+]", ""));
				if (u == null || Store.same(u.get("id"), me)) {
					continue;
				}
				String state = isFriend(st, me, u.get("id")) ? "1" : applied(st, me, u.get("id")) ? "2" : "0";
				out.add(Store.row("userId", u.get("id"), "userName", str(u, "userName"), "alias", str(u, "alias"),
						"headImg", str(u, "headimg"), "telPhone", str(u, "telPhone"), "isFriend", state));
			}
			return Store.row("data", out);
		});
		s.on("/jzj/addFriendFromPhoneBook", r -> {
			String me = r.param("userId"), other = r.param("targetUserId");
			if (st.find("users", "id", other) == null || Store.same(me, other) || isFriend(st, me, other)) {
				return Store.row("data", 0, "success", "false", "message", "已经是好友");
			}
			if (!applied(st, me, other)) {
				st.insert("friendApplies", Store.row("userId", Store.toLong(me), "targetUserId", Store.toLong(other), "state", "0"));
			}
			return Store.row("data", 1, "success", "true", "message", "已发送好友请求");
		});
		s.on("/jzj/addDating", r -> {
			@SuppressWarnings("unchecked")
			Map<String, Object> d = new Gson().fromJson(r.param("value"), Map.class);
			d.put("datingTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(String.valueOf(d.get("datingTime"))).getTime());
			d.put("imageAddress", r.files.isEmpty() ? "" : r.files.get(r.files.size() - 1));
			d.put("addTime", System.currentTimeMillis());
			return Store.row("data", st.insert("datings", d).get("id"), "success", "true");
		});
		s.on("/jzj/getAllDating", r -> Store.row("data", datings(new ArrayList<Map<String, Object>>(st.table("datings")), r)));
		s.on("/jzj/getMyDating", r -> Store.row("data", datings(st.where("datings", "userId", r.param("userId")), r)));
		s.on("/jzj/getMyJoinDating", r -> {
			List<Map<String, Object>> joined = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : st.where("datingApplies", "userId", r.param("userId"))) {
				joined.add(st.find("datings", "id", a.get("datId")));
			}
			joined.removeIf(d -> d == null);
			return Store.row("data", datings(joined, r));
		});
		s.on("/jzj/getDatingDetailById", r -> {
			Map<String, Object> d = st.find("datings", "id", r.param("datId"));
			if (d == null) {
				return Store.row("data", null);
			}
			Map<String, Object> u = st.find("users", "id", d.get("userId"));
			List<Object> applys = new ArrayList<Object>();
			boolean joined = false;
			for (Map<String, Object> a : st.where("datingApplies", "datId", d.get("id"))) {
				Map<String, Object> au = st.find("users", "id", a.get("userId"));
				joined |= Store.same(a.get("userId"), r.param("userId"));
				applys.add(Store.row("userId", a.get("userId"), "userName", str(au, "userName"), "alias", str(au, "alias"),
						"headImg", str(au, "headimg")));
			}
			Map<String, Object> out = Store.row("datId", d.get("id"), "userId", d.get("userId"), "userName", str(u, "userName"),
					"alias", str(u, "alias"), "headImg", str(u, "headimg"), "isJoin", joined ? "1" : "0", "applys", applys);
			for (String k : new String[] { "theme", "address", "province", "city", "district", "limitCount", "payType",
					"content", "mobilePhone", "imageAddress", "datingTime" }) {
				out.put(k, str(d, k));
			}
			return Store.row("data", out);
		});
		s.on("/jzj/addDatingApply", r -> {
			Map<String, Object> d = st.find("datings", "id", r.param("datId"));
			String me = r.param("userId");
			List<Map<String, Object>> applys = d == null ? new ArrayList<Map<String, Object>>() : st.where("datingApplies", "datId", d.get("id"));
			String refused = d == null ? "约会不存在" : Store.same(d.get("userId"), me) ? "不能参加自己发布的约会"
					: applys.stream().anyMatch(a -> Store.same(a.get("userId"), me)) ? "您已经申请过了"
					: applys.size() >= Store.toLong(d.get("limitCount")) ? "人数已满" : null;
			if (refused != null) {
				return Store.row("data", 0, "success", "false", "message", refused);
			}
			st.insert("datingApplies", Store.row("datId", d.get("id"), "userId", Store.toLong(me), "addTime", System.currentTimeMillis()));
			return Store.row("data", 1, "success", "true", "message", "申请成功");
		});
	}


	static double dbl(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/** Users who sent a position. */
	static List<Map<String, Object>> placed(Store st, double lng, double lat) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> u : st.table("users")) {
			if (u.get("lng") != null && u.get("lat") != null) {
				out.add(u);
			}
		}
		return out;
	}

	/** Great-circle distance in km. */
	static double km(Map<String, Object> u, double lng, double lat) {
		double la1 = Math.toRadians(lat), la2 = Math.toRadians(dbl(str(u, "lat")));
		double dl = Math.toRadians(dbl(str(u, "lng")) - lng);
		double a = Math.pow(Math.sin((la2 - la1) / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dl / 2), 2);
		return 6371 * 2 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	static List<Object> people(List<Map<String, Object>> users, double lng, double lat) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> u : users) {
			out.add(Store.row("userId", u.get("id"), "userName", str(u, "userName"), "alias", str(u, "alias"),
					"headImg", str(u, "headimg"), "distance", String.format(Locale.US, "%.6f", km(u, lng, lat)),
					"sex", str(u, "sex"), "signature", str(u, "signature")));
		}
		return out;
	}

	static boolean isFriend(Store st, Object me, Object other) {
		for (Map<String, Object> f : st.where("friends", "userId", me)) {
			if (Store.same(f.get("friendId"), other)) {
				return true;
			}
		}
		return false;
	}

	static boolean applied(Store st, Object me, Object other) {
		for (Map<String, Object> a : st.where("friendApplies", "userId", me)) {
			if (Store.same(a.get("targetUserId"), other) && "0".equals(str(a, "state"))) {
				return true;
			}
		}
		return false;
	}

	static void befriend(Store st, String me, String other) {
		if (!isFriend(st, me, other)) {
			st.insert("friends", Store.row("userId", Store.toLong(me), "friendId", Store.toLong(other), "reName", ""));
		}
	}

	/** Dates newest first, one page. */
	static List<Object> datings(List<Map<String, Object>> rows, Request r) {
		rows.sort(Comparator.comparingLong((Map<String, Object> d) -> -Store.toLong(d.get("id"))));
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> d : Store.page(rows, r.intParam("page", 1), r.intParam("pageSize", 10))) {
			out.add(Store.row("datId", d.get("id"), "imageAddress", str(d, "imageAddress"), "theme", str(d, "theme"),
					"address", str(d, "address"), "province", str(d, "province"), "city", str(d, "city"),
					"district", str(d, "district"), "datingTime", str(d, "datingTime")));
		}
		return out;
	}
}
