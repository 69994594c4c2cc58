/*
 * Stand-in for the app server's personal-centre paths (/personcentral/...): profile, avatar and cover,
 * scan records, favourites, my comments, remarks, prize address and records, suggestions, daily sign-in.
 * Tables: users (adds birthday, email, qq, weixin, signature, province, city, district, points),
 * "pointRecords" {userId, points, reason, day, addTime}, "goodsAddresses" {userId, goods*},
 * "awardRecords" {userId, awardName, awardImage, awardTime} (seed), "suggestions" {userId, score, telPhone,
 * content, images, addTime}; reads ScanApi's "scans", "collects", "productComments", "products" and FriendsApi's
 * "datings", "datingApplies". Points sit on the user's row ("points"), as the other areas add them.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

public class PersonalApi {

	static final int SIGN_POINTS = 10;
	static final String[] PROFILE = { "alias", "birthday", "sex", "email", "qq", "weixin", "signature", "province", "city", "district" };
	static final String[] GOODS = { "goodsPerSon", "goodsTelPhone", "goodsZipCode", "goodsProvince", "goodsCity", "goodsDistrict", "goodsAddress" };

	public static void register(AppServer s) {
		Store st = s.store;
		// 个人中心：积分、我发布的和参加的约会数
		s.on("/personcentral/enterPersonCentral", r -> {
			Map<String, Object> u = st.find("users", "id", r.param("userId"));
			if (u == null) {
				return Store.row("data", "");
			}
			return Store.row("data", Store.row("totalPoints", str(u, "points", "0"),
					"myPushDatingCount", String.valueOf(st.where("datings", "userId", u.get("id")).size()),
					"myJoinDatingCount", String.valueOf(st.where("datingApplies", "userId", u.get("id")).size())));
		});
		// 个人信息
		s.on("/personcentral/getUserDetailById", r -> {
			Map<String, Object> u = st.find("users", "id", r.param("userId"));
			if (u == null) {
				return Store.row("data", null);
			}
			Map<String, Object> d = Store.row("headImg", str(u, "headimg", ""), "mobilePhone", str(u, "telPhone", ""));
			for (String k : PROFILE) {
				d.put(k, str(u, k, ""));
			}
			return Store.row("data", d);
		});
		// 修改个人信息
		s.on("/personcentral/writeInformation", r -> {
			Map<String, Object> u = st.find("users", "id", r.param("userId"));
			if (u == null) {
				return Store.row("data", null, "message", "请先登录");
			}
			for (String k : PROFILE) {
				String v = r.param(k);
				if (v != null) {
					u.put(k, v);
				}
			}
			if (r.param("headImg") != null) {
				u.put("headimg", r.param("headImg"));
			}
			return Store.row("data", 1, "message", "修改成功");
		});
		// 上传头像
		s.on("/personcentral/writeInformationUploadImage", r -> {
			Map<String, Object> u = st.find("users", "id", r.param("userId"));
			if (u == null || r.files.isEmpty()) {
				return Store.row("data", "");
			}
			u.put("headimg", r.files.get(0));
			return Store.row("data", r.files.get(0));
		});
		// 上传封面
		s.on("/personcentral/uploadUserSelfBackImage", r -> {
			Map<String, Object> u = st.find("users", "id", r.param("userId"));
			if (u == null || r.files.isEmpty()) {
				return Store.row("data", "");
			}
			u.put("uploadBackImage", r.files.get(0));
			return Store.row("data", r.files.get(0));
		});
		// 选择系统封面 (1..18); it replaces an uploaded one
		s.on("/personcentral/updateUserBackImage", r -> {
			Map<String, Object> u = st.find("users", "id", r.param("userId"));
			int id = r.intParam("backImageId", 0);
			if (u == null || id < 1 || id > 18) {
				return Store.row("data", 0, "success", "false", "message", "修改失败");
			}
			u.put("backImageId", String.valueOf(id));
			u.put("uploadBackImage", "");
			return Store.row("data", 1, "success", "true", "message", "修改成功");
		});
		// 扫描记录 (ScanApi's "scans"): type 0 = price scans, 1 = bottle-label scans; guests by their random id
		s.on("/personcentral/getUserScans", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> sc : st.where("scans", "userId", r.param("userId"))) {
				if (Store.same(sc.get("type"), r.param("type", "0"))) {
					rows.add(sc);
				}
			}
			rows.sort(Comparator.comparingLong((Map<String, Object> sc) -> -Store.toLong(sc.get("addTime"))));
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> sc : Store.page(rows, r.intParam("page", 1), r.intParam("pageSize", 10))) {
				Map<String, Object> p = st.find("products", "barCode", sc.get("barCode"));
				out.add(Store.row("productImage", str(p, "productImage", str(sc, "productImage", "")), "addTime", str(sc, "addTime", "0"),
						"barCode", str(sc, "barCode", "")));
			}
			return Store.row("data", out);
		});
		// 我的收藏 (ScanApi's "collects": collectId = productId)
		s.on("/personcentral/getUserProductCollect", r -> {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> c : Store.page(CircleApi.newest(st.where("collects", "userId", r.param("userId"))), r.intParam("page", 1), r.intParam("pageSize", 10))) {
				Map<String, Object> p = st.find("products", "id", c.get("collectId"));
				out.add(Store.row("productImage", str(p, "productImage", ""), "collectTime", str(c, "collectTime", "0"), "barCode", str(p, "barCode", "")));
			}
			return Store.row("data", out);
		});
		// 我的评论 (ScanApi's "productComments")
		s.on("/personcentral/getUserProductComments", r -> {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> c : Store.page(CircleApi.newest(st.where("productComments", "userId", r.param("userId"))), r.intParam("page", 1), r.intParam("pageSize", 10))) {
				Map<String, Object> p = st.find("products", "id", c.get("productId"));
				out.add(Store.row("productName", str(p, "productName", ""), "productImage", str(p, "productImage", ""),
						"content", str(c, "content", ""), "score", str(c, "score", "0"), "addTime", str(c, "addTime", "0")));
			}
			return Store.row("data", out);
		});
		// 名片: the target as the viewer sees him (reName = the viewer's remark)
		s.on("/personcentral/getUserHeadByUserId", r -> {
			Map<String, Object> u = st.find("users", "id", r.param("targetUserId"));
			if (u == null) {
				return Store.row("data", null);
			}
			Map<String, Object> f = CircleApi.friend(st, r.param("userId"), u.get("id"));
			return Store.row("data", Store.row("userId", str(u, "id", ""), "userName", str(u, "userName", ""), "alias", str(u, "alias", ""),
					"reName", str(f, "reName", ""), "headImg", str(u, "headimg", ""), "sex", str(u, "sex", ""),
					"province", str(u, "province", ""), "city", str(u, "city", ""), "signature", str(u, "signature", "")));
		});
		// 备注: kept on the friends row, as the friend list reads it
		s.on("/personcentral/addUserReName", r -> {
			Map<String, Object> f = CircleApi.friend(st, r.param("userId"), r.param("targetUserId"));
			if (f == null) {
				return Store.row("data", 0, "message", "只能给好友设置备注");
			}
			f.put("reName", r.param("reName", ""));
			return Store.row("data", 1, "message", "修改成功");
		});
		// 奖品收货地址
		s.on("/personcentral/getMyGoodsAddress", r -> {
			Map<String, Object> a = st.find("goodsAddresses", "userId", r.param("userId"));
			Map<String, Object> d = new LinkedHashMap<String, Object>();
			for (String k : GOODS) {
				d.put(k, str(a, k, ""));
			}
			return Store.row("data", d);
		});
		s.on("/personcentral/updateMyGoodsAddress", r -> {
			if (st.find("users", "id", r.param("userId")) == null) {
				return Store.row("data", 0, "success", "false", "message", "请先登录");
			}
			Map<String, Object> a = st.find("goodsAddresses", "userId", r.param("userId"));
			if (a == null) {
				a = st.insert("goodsAddresses", Store.row("userId", r.param("userId")));
			}
			for (String k : GOODS) {
				a.put(k, r.param(k, ""));
			}
			return Store.row("data", a.get("id"), "success", "true", "message", "保存成功");
		});
		// 中奖记录
		s.on("/personcentral/getMyAwardRecord", r -> {
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> a : CircleApi.newest(st.where("awardRecords", "userId", r.param("userId")))) {
				out.add(Store.row("awardName", str(a, "awardName", ""), "awardImage", str(a, "awardImage", ""), "awardTime", str(a, "awardTime", "0")));
			}
			return Store.row("data", out);
		});
		// 意见反馈: value = {userId, score, telPhone, content}, with up to 4 pictures
		s.on("/personcentral/pushSuggestion", r -> {
			@SuppressWarnings("unchecked")
			Map<String, Object> v = new Gson().fromJson(r.param("value", "{}"), Map.class);
			Map<String, Object> row = st.insert("suggestions", Store.row("userId", str(v, "userId", ""), "score", str(v, "score", "0"),
					"telPhone", str(v, "telPhone", ""), "content", str(v, "content", ""), "images", new ArrayList<String>(r.files),
					"addTime", System.currentTimeMillis()));
			return Store.row("data", row.get("id"), "success", "true", "message", "发表成功");
		});
		// 签到：每天一次，10积分
		s.on("/personcentral/signIn", r -> {
			Map<String, Object> u = st.find("users", "id", r.param("userId"));
			if (u == null) {
				return Store.row("data", 0, "success", "false", "message", "请先登录");
			}
			String today = day(new Date());
			for (Map<String, Object> p : st.where("pointRecords", "userId", u.get("id"))) {
				if (today.equals(p.get("day"))) {
					return Store.row("data", 0, "success", "false", "message", "今天已经签到过了");
				}
			}
			u.put("points", Store.toLong(u.get("points")) + SIGN_POINTS);
			st.insert("pointRecords", Store.row("userId", u.get("id"), "points", SIGN_POINTS, "reason", "签到", "day", today,
					"addTime", System.currentTimeMillis()));
			return Store.row("data", str(u, "points", "0"), "success", "true", "message", "签到成功");
		});
		// 积分：总积分，本周(周一到周日)每天是否签到，积分记录
		s.on("/personcentral/getMyPoints", r -> {
			Map<String, Object> u = st.find("users", "id", r.param("userId"));
			if (u == null) {
				return Store.row("data", "");
			}
			List<Map<String, Object>> records = CircleApi.newest(st.where("pointRecords", "userId", u.get("id")));
			Calendar c = Calendar.getInstance();
			while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
				c.add(Calendar.DATE, -1);
			}
			Map<String, Object> week = new LinkedHashMap<String, Object>();
			for (int i = 0; i < 7; i++, c.add(Calendar.DATE, 1)) {
				String d = day(c.getTime());
				boolean signed = false;
				for (Map<String, Object> p : records) {
					signed |= d.equals(p.get("day"));
				}
				week.put(d, String.valueOf(signed));
			}
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> p : records) {
				list.add(Store.row("reason", str(p, "reason", ""), "points", str(p, "points", "0"), "addTime", str(p, "addTime", "0")));
			}
			return Store.row("data", Store.row("totalPoint", str(u, "points", "0"), "weekSign", week, "pointList", list));
		});
	}

	static String day(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd").format(d);
	}



	static String str(Map<String, Object> m, String key, String def) {
		return m == null || m.get(key) == null ? def : Store.str(m, key);
	}
}
