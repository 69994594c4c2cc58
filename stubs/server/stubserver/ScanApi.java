/*
 * Stand-in app server: scanning and product results (price, authenticity, shops, agents, comments,
 * user-reported products and shops, QR points, add a friend by QR). Products, shops and agents come from
 * seed/scan.json; what users report is added to the same tables.
 */
package stubserver;

import static stubserver.Store.str;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

public class ScanApi {

	static final int SCAN_POINTS = 5;
	static final int QR_POINTS = 2;
	static final int COMMENT_POINTS = 10;

	public static void register(AppServer s) {
		Store st = s.store;
		// price lookup; logs the scan (type "0") and gives points for a barcode new to the user
		s.on("/scan/getProductByBarCode", r -> {
			Map<String, Object> p = st.find("products", "barCode", r.param("barCode"));
			String points = scanned(st, r, "0", p);
			if (p == null) {
				return Store.row("data", null);
			}
			Map<String, Object> d = product(st, p);
			d.put("storePrice", localPrice(st, p, r));
			d.put("shopPrice", webPrice(st, p));
			d.put("price", str(p, "price"));
			d.put("barCode", str(p, "barCode"));
			d.put("presentPoints", points);
			d.put("recommendProducts", recommend(st, p));
			return Store.row("data", d);
		});
		// authenticity lookup; logs the scan (type "1")
		s.on("/scan/getProductBelieveByBarCode", r -> {
			Map<String, Object> p = st.find("products", "barCode", r.param("barCode"));
			String points = scanned(st, r, "1", p);
			if (p == null) {
				return Store.row("data", null);
			}
			Map<String, Object> d = product(st, p);
			List<Object> methods = new ArrayList<Object>();
			for (Map<String, Object> m : st.where("distinguishMethods", "productId", p.get("id"))) {
				methods.add(Store.row("methodId", m.get("id"), "method", str(m, "method"), "userName", userName(st, m.get("userId"))));
			}
			d.put("distinguishMethodCount", String.valueOf(methods.size()));
			d.put("distinguishMethods", methods);
			d.put("recommendProducts", recommend(st, p));
			for (String k : new String[] { "falseRecognitionMethod", "officePhone", "antiFakePhone", "reportPhone" }) {
				d.put(k, str(p, k));
			}
			for (String k : new String[] { "falseUsefulCount", "falseUnKnowCount", "falseUnUsefulCount" }) {
				d.put(k, String.valueOf(Store.toLong(p.get(k))));
			}
			d.put("presentPoints", points);
			return Store.row("data", d);
		});
		// shops selling the product: kind "1" web shops, "2" physical shops; cheapest first
		s.on("/shop/getProductByPricesAndKind", r -> {
			List<Map<String, Object>> prices = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> pp : st.where("productPrices", "productId", r.param("productId"))) {
				if (Store.same(pp.get("kind"), r.param("kind")) && st.find("shops", "id", pp.get("shopId")) != null) {
					prices.add(pp);
				}
			}
			prices.sort(Comparator.comparingDouble(pp -> num(pp.get("price"))));
			List<Object> out = new ArrayList<Object>();
			for (Map<String, Object> pp : prices) {
				Map<String, Object> shop = st.find("shops", "id", pp.get("shopId"));
				out.add(Store.row("shopId", shop.get("id"), "shopName", str(shop, "shopName"), "shopProductPrice", str(pp, "price")));
			}
			return Store.row("data", out);
		});
		s.on("/shop/getShopDetailById", r -> {
			Map<String, Object> shop = st.find("shops", "id", r.param("shopId"));
			if (shop == null) {
				return Store.row("data", null);
			}
			Map<String, Object> d = Store.row();
			for (String k : new String[] { "shopName", "description", "responsiblePerson", "companyPhone", "contactPhone",
					"contactAddress", "qq", "netAddress", "imageAddress" }) {
				d.put(k, str(shop, k));
			}
			return Store.row("data", d);
		});
		s.on("/agent/findSupperAgentById", r -> {
			Map<String, Object> a = st.find("agents", "id", r.param("supperAgentId"));
			if (a == null) {
				return Store.row("data", null);
			}
			Map<String, Object> d = Store.row();
			for (String k : new String[] { "agentName", "brandIntroduce", "address", "chargePersion", "companyPhone",
					"netAddress", "mobilePhone", "imageAddress" }) {
				d.put(k, str(a, k));
			}
			return Store.row("data", d);
		});
		// favourites: type "1" adds, "2" removes; data = rows changed
		s.on("/user/userCollectManage", r -> {
			String user = r.param("userId"), id = r.param("collectId");
			if (st.find("users", "id", user) == null || id == null) {
				return Store.row("data", 0);
			}
			List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : st.where("collects", "userId", user)) {
				if (Store.same(c.get("collectId"), id) && Store.same(c.get("target"), r.param("target"))) {
					mine.add(c);
				}
			}
			if ("1".equals(r.param("type"))) {
				if (!mine.isEmpty()) {
					return Store.row("data", 0);
				}
				st.insert("collects", Store.row("userId", Store.toLong(user), "collectId", Store.toLong(id), "target",
						r.param("target"), "collectTime", System.currentTimeMillis()));
				return Store.row("data", 1);
			}
			st.table("collects").removeAll(mine);
			return Store.row("data", mine.size());
		});
		s.on("/image/userCommitImageUpload", r -> {
			String url = r.files.isEmpty() ? "" : r.files.get(r.files.size() - 1);
			return Store.row("success", !url.isEmpty(), "data", Store.row("imageAddr", url));
		});
		// a reported product; an existing one gets its missing prices and picture filled in
		s.on("/product/addUserCommitProduct", r -> report(st, r, null));
		s.on("/product/addUserCommitProductAndDistinguishMethod", r -> report(st, r, r.param("method", "").trim()));
		s.on("/shop/addUserCommitShop", r -> {
			if (r.param("shopName", "").trim().isEmpty()) {
				return Store.row("success", false, "message", "店名不能为空");
			}
			st.insert("shops", Store.row("shopName", r.param("shopName").trim(), "kind", r.param("kind"),
					"description", r.param("description"), "responsiblePerson", r.param("responsiblePerson"),
					"companyPhone", r.param("companyPhone"), "contactPhone", r.param("contactPhone"),
					"contactAddress", r.param("address"), "qq", "", "netAddress", r.param("netAddress"),
					"imageAddress", r.param("imageAddress"), "userId", r.param("userId")));
			return Store.row("success", true, "message", "上传成功");
		});
		// the false-report vote on the way to spot fakes: type 1 useful, 2 don't know, 3 useless; once per user
		s.on("/product/updateProductFalseUseful", r -> {
			Map<String, Object> p = st.find("products", "id", r.param("productId"));
			String[] keys = { "falseUsefulCount", "falseUnKnowCount", "falseUnUsefulCount" };
			int type = r.intParam("type", 0);
			if (p == null || type < 1 || type > 3) {
				return Store.row("success", false, "message", "参数错误", "data", null);
			}
			boolean voted = false;
			for (Map<String, Object> v : st.where("falseVotes", "productId", p.get("id"))) {
				voted |= Store.same(v.get("userId"), r.param("userId"));
			}
			if (!voted) {
				st.insert("falseVotes", Store.row("productId", p.get("id"), "userId", r.param("userId"), "type", type));
				p.put(keys[type - 1], Store.toLong(p.get(keys[type - 1])) + 1);
			}
			Map<String, Object> d = Store.row();
			for (String k : keys) {
				d.put(k, String.valueOf(Store.toLong(p.get(k))));
			}
			return Store.row("success", !voted, "message", voted ? "您已经评价过了" : "提交成功", "data", d);
		});
		// a comment (field "value": JSON of userId, productId, score, content) with pictures; data 100 = no points
		s.on("/comment/addCommentWithPicture", r -> {
			@SuppressWarnings("unchecked")
			Map<String, Object> v = new Gson().fromJson(r.param("value", "{}"), Map.class);
			Map<String, Object> user = st.find("users", "id", v.get("userId"));
			Map<String, Object> p = st.find("products", "id", v.get("productId"));
			if (user == null || p == null) {
				return Store.row("success", false, "data", 100);
			}
			boolean first = true;
			for (Map<String, Object> c : st.where("productComments", "productId", p.get("id"))) {
				first &= !Store.same(c.get("userId"), user.get("id"));
			}
			st.insert("productComments", Store.row("productId", p.get("id"), "userId", user.get("id"),
					"score", Store.toLong(v.get("score")), "content", v.get("content"),
					"images", new ArrayList<String>(r.files), "addTime", System.currentTimeMillis()));
			return Store.row("success", true, "data", first ? addPoints(user, COMMENT_POINTS) : 100);
		});
		// a scanned QR code: points once a day for a signed-in user
		s.on("/scan/scanDBarCode", r -> {
			Map<String, Object> user = st.find("users", "id", r.param("userId"));
			String day = new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis());
			if (user == null || day.equals(user.get("qrPointsDay"))) {
				return Store.row("success", true, "data", "0");
			}
			user.put("qrPointsDay", day);
			return Store.row("success", true, "data", String.valueOf(addPoints(user, QR_POINTS)));
		});
		// "my code" QR: both ids come padded to 6 digits (the pad count apart) with digits as letters a-j
		s.on("/jzj/scanAddFriend", r -> {
			String me = unpad(r.param("userId"), r.param("userIdAddCount"));
			String other = unpad(r.param("targetUserId"), r.param("targetUserIdAddCount"));
			boolean ok = me != null && other != null && !me.equals(other) && st.find("users", "id", me) != null
					&& st.find("users", "id", other) != null;
			if (ok) {
				FriendsApi.befriend(st, me, other);
				FriendsApi.befriend(st, other, me);
			}
			return Store.row("success", ok, "data", Store.row("userId", ok ? other : ""));
		});
	}

	/** The keys both lookups share. */
	static Map<String, Object> product(Store st, Map<String, Object> p) {
		List<Map<String, Object>> rows = st.where("productComments", "productId", p.get("id"));
		rows.sort(Comparator.comparingLong((Map<String, Object> c) -> -Store.toLong(c.get("addTime"))));
		List<Object> comments = new ArrayList<Object>();
		long sum = 0;
		for (Map<String, Object> c : rows) {
			sum += Store.toLong(c.get("score"));
			Map<String, Object> u = st.find("users", "id", c.get("userId"));
			comments.add(Store.row("userName", userName(st, c.get("userId")), "headImage", u == null ? "" : str(u, "headimg"),
					"score", String.valueOf(Store.toLong(c.get("score"))), "content", str(c, "content"),
					"scoreTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(Store.toLong(c.get("addTime"))),
					"images", c.get("images") == null ? new ArrayList<Object>() : c.get("images")));
		}
		Map<String, Object> d = Store.row("productId", p.get("id"), "productName", str(p, "productName"),
				"productImage", str(p, "productImage"), "supperAgentId", p.get("supperAgentId"),
				"score", rows.isEmpty() ? str(p, "score") : String.valueOf(Math.round((double) sum / rows.size())),
				"commentCount", String.valueOf(rows.size()), "comments", comments);
		for (String k : new String[] { "cheapCount", "exactCount", "expensiveCount" }) {
			d.put(k, String.valueOf(Store.toLong(p.get(k))));
		}
		return d;
	}

	/** Logs the scan for the user (guests by their random id) and gives points for a barcode new to a signed-in user. */
	static String scanned(Store st, Request r, String type, Map<String, Object> p) {
		String user = r.param("userId", ""), code = r.param("barCode", "");
		if (user.isEmpty() || code.isEmpty()) {
			return "0";
		}
		for (Map<String, Object> sc : st.where("scans", "userId", user)) {
			if (Store.same(sc.get("type"), type) && Store.same(sc.get("barCode"), code)) {
				sc.put("addTime", System.currentTimeMillis());
				return "0";
			}
		}
		st.insert("scans", Store.row("userId", user, "type", type, "barCode", code, "productId", p == null ? null : p.get("id"),
				"productImage", p == null ? "" : str(p, "productImage"), "addTime", System.currentTimeMillis()));
		Map<String, Object> u = st.find("users", "id", user);
		return p == null || u == null ? "0" : String.valueOf(addPoints(u, SCAN_POINTS));
	}

	static int addPoints(Map<String, Object> user, int points) {
		user.put("points", Store.toLong(user.get("points")) + points);
		return points;
	}

	/** Lowest shop price in the user's city (else province), or the product's own store price. */
	static String localPrice(Store st, Map<String, Object> p, Request r) {
		String best = null;
		for (String key : new String[] { "cityName", "provinceName" }) {
			for (Map<String, Object> pp : st.where("productPrices", "productId", p.get("id"))) {
				if ("2".equals(str(pp, "kind")) && r.param(key) != null && (r.param(key).startsWith(str(pp, key)) || str(pp, key).startsWith(r.param(key)))
						&& !str(pp, key).isEmpty() && (best == null || num(pp.get("price")) < num(best))) {
					best = str(pp, "price");
				}
			}
			if (best != null) {
				return best;
			}
		}
		return (String) p.get("storePrice");
	}

	static String webPrice(Store st, Map<String, Object> p) {
		String best = (String) p.get("shopPrice");
		for (Map<String, Object> pp : st.where("productPrices", "productId", p.get("id"))) {
			if ("1".equals(str(pp, "kind")) && (best == null || num(pp.get("price")) < num(best))) {
				best = str(pp, "price");
			}
		}
		return best;
	}

	/** Up to three other products of the same kind, then any. */
	static List<Object> recommend(Store st, Map<String, Object> p) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(st.table("products"));
		all.remove(p);
		all.sort(Comparator.comparingInt(o -> Store.same(o.get("kind"), p.get("kind")) ? 0 : 1));
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> o : all.subList(0, Math.min(3, all.size()))) {
			out.add(Store.row("productId", o.get("id"), "productName", str(o, "productName"), "productImage",
					str(o, "productImage"), "price", str(o, "price"), "barCode", str(o, "barCode")));
		}
		return out;
	}

	static Map<String, Object> report(Store st, Request r, String method) {
		String code = r.param("productBar", "").trim(), name = r.param("productName", "").trim();
		if (code.isEmpty() || name.isEmpty()) {
			return Store.row("success", false, "message", "条形码和商品名称不能为空");
		}
		Map<String, Object> p = st.find("products", "barCode", code);
		if (p == null) {
			p = st.insert("products", Store.row("barCode", code, "productName", name, "productImage", "", "kind", "",
					"price", null, "storePrice", null, "shopPrice", null, "score", "0", "supperAgentId", null,
					"falseRecognitionMethod", "", "officePhone", "", "antiFakePhone", "", "reportPhone", "",
					"userId", r.param("userId")));
		}
		p.putIfAbsent("alcoholDegree", r.param("alcoholDegree"));
		p.putIfAbsent("netContent", r.param("netContent"));
		for (String k : new String[] { "storePrice", "shopPrice" }) {
			String v = r.param(k, "").trim();
			if (p.get(k) == null && !v.isEmpty() && num(v) > 0) {
				p.put(k, v);
			}
		}
		if (p.get("price") == null) {
			p.put("price", p.get("storePrice") != null ? p.get("storePrice") : p.get("shopPrice"));
		}
		if (str(p, "productImage").isEmpty()) {
			p.put("productImage", r.param("imageUrl", ""));
		}
		if (method != null && !method.isEmpty()) {
			st.insert("distinguishMethods", Store.row("productId", p.get("id"), "method", method, "userId", r.param("userId")));
		}
		return Store.row("success", true, "message", "上传成功");
	}

	/** "bcd" with pad count "1" gives "23"; null when it is not such a code. */
	static String unpad(String code, String pad) {
		if (code == null || !code.matches("[a-j]+")) {
			return null;
		}
		StringBuilder digits = new StringBuilder();
		for (char c : code.toCharArray()) {
			digits.append((char) ('0' + (c - 'a')));
		}
		int n;
		try {
			n = Integer.parseInt(pad.trim());
		} catch (Exception e) {
			return null;
		}
		return n < 0 || n >= digits.length() ? null : String.valueOf(Long.parseLong(digits.substring(n)));
	}

	static String userName(Store st, Object id) {
		Map<String, Object> u = st.find("users", "id", id);
		if (u == null) {
			return "";
		}
		return str(u, "alias").isEmpty() ? str(u, "userName") : str(u, "alias");
	}

	static double num(Object o) {
		try {
			return Double.parseDouble(String.valueOf(o));
		} catch (NumberFormatException e) {
			return Double.MAX_VALUE;
		}
	}

}
