/*
 * Stand-in for the app server's account paths: log in (by user name or phone), name and phone checks,
 * verification codes, register, reset password, third-party log in, rename, and the friend list.
 * Tables: "users" (gets "aiteId" for a third-party account, "lng"/"lat" at log in), "verifyCodes"
 * {telPhone, kind, code}. No SMS can be sent here: a code is printed on this console.
 */
package stubserver;

import static stubserver.Store.str;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class AccountsApi {

	private static final Random random = new Random();

	public static void register(AppServer s) {
		Store st = s.store;
		s.on("/user/login", r -> {
			String name = r.param("userName", "");
			for (Map<String, Object> u : st.table("users")) {
				if ((name.equals(str(u, "userName")) || name.equals(str(u, "telPhone"))) && !name.isEmpty()
						&& !str(u, "passWord").isEmpty() && str(u, "passWord").equals(r.param("passWord"))) {
					double lng = FriendsApi.dbl(r.param("lng")), lat = FriendsApi.dbl(r.param("lat"));
					if (lng != 0 || lat != 0) {
						u.put("lng", lng);
						u.put("lat", lat);
					}
					return Store.row("data", Store.row("userName", str(u, "userName"), "userId", u.get("id"), "headimg", str(u, "headimg"),
							"alias", str(u, "alias"), "backImageId", str(u, "backImageId"), "mobilePhone", str(u, "telPhone"),
							"uploadBackImage", str(u, "uploadBackImage"), "sex", str(u, "sex")), "message", "登录成功");
				}
			}
			return Store.row("data", null, "message", "用户名或密码错误");
		});
		s.on("/user/judgeTelPhoneUseable", r -> Store.row("data", free(st, "telPhone", r.param("telPhone", "")) + ""));
		s.on("/user/judgeUserNameUseable", r -> Store.row("data", free(st, "userName", r.param("userName", "")) + ""));
		// kind "1" registration (phone must be free), "2" password reset (phone must belong to a user)
		s.on("/user/sendVerifyCode", r -> {
			String tel = r.param("telPhone", ""), kind = r.param("kind", "1");
			if (!tel.matches("1\\d{10}") || free(st, "telPhone", tel) != "1".equals(kind)) {
				return Store.row("data", "false");
			}
			st.table("verifyCodes").removeAll(codes(st, tel, kind));
			String code = String.format("%06d", random.nextInt(1000000));
			st.insert("verifyCodes", Store.row("telPhone", tel, "kind", kind, "code", code));
			System.out.println("stand-in: verify code for " + tel + " (kind " + kind + "): " + code);
			return Store.row("data", "true");
		});
		s.on("/user/register", r -> {
			String name = r.param("userName", ""), pass = r.param("passWord", ""), tel = r.param("telPhone", "");
			String fail = name.isEmpty() || pass.isEmpty() || tel.isEmpty() ? "请填写完整"
					: !name.matches("[A-Za-z0-9_]+") ? "用户名为字母加数字"
					: !free(st, "userName", name) ? "用户名已存在"
					: !free(st, "telPhone", tel) ? "电话号码已存在"
					: !checkCode(st, tel, "1", r.param("verifyCode")) ? "验证码错误" : null;
			if (fail != null) {
				return Store.row("data", "false", "message", fail);
			}
			st.insert("users", Store.row("userName", name, "passWord", pass, "telPhone", tel, "headimg", "", "alias", "",
					"sex", "0", "backImageId", "", "uploadBackImage", "", "inviteCode", r.param("inviteCode", "")));
			return Store.row("data", "true", "message", "注册成功");
		});
		// data: how many accounts got the new password
		s.on("/user/resetPassWord", r -> {
			String tel = r.param("telPhone", ""), pass = r.param("newPassWord", "");
			Map<String, Object> u = tel.isEmpty() ? null : st.find("users", "telPhone", tel);
			String fail = u == null ? "该手机号未注册" : pass.isEmpty() ? "请输入新密码"
					: !checkCode(st, tel, "2", r.param("verifyCode")) ? "验证码错误" : null;
			if (fail != null) {
				return Store.row("data", "0", "message", fail);
			}
			u.put("passWord", pass);
			return Store.row("data", "1", "message", "重置成功");
		});
		// finds or makes the account of a third-party sign-in id; its user name is ASCII for the chat
		s.on("/user/loginFromOthers", r -> {
			String aiteId = r.param("aiteId", "");
			if (aiteId.isEmpty() || "null".equals(aiteId)) {
				return Store.row("data", "");
			}
			Map<String, Object> u = st.find("users", "aiteId", aiteId);
			if (u == null) {
				u = st.insert("users", Store.row("passWord", "", "telPhone", "", "sex", "0", "backImageId", "", "uploadBackImage", "", "aiteId", aiteId));
				String name = "u" + u.get("id");
				for (int i = 1; !free(st, "userName", name); i++) {
					name = "u" + u.get("id") + "_" + i;
				}
				u.put("userName", name);
			}
			u.put("alias", r.param("alias", str(u, "alias")));
			u.put("headimg", r.param("headImg", str(u, "headimg")));
			return Store.row("data", Store.row("userName", str(u, "userName"), "userId", u.get("id"), "headImg", str(u, "headimg"),
					"alias", str(u, "alias"), "backImageId", str(u, "backImageId"), "uploadBackImage", str(u, "uploadBackImage"),
					"sex", str(u, "sex")));
		});
		s.on("/communicate/updateUserName", r -> {
			Map<String, Object> u = st.find("users", "id", r.param("userId"));
			String name = r.param("newUserName", "");
			if (u == null || !name.matches("[A-Za-z0-9_]+") || !free(st, "userName", name)) {
				return Store.row("success", "false");
			}
			u.put("userName", name);
			return Store.row("success", "true");
		});
		s.on("/jzj/getMyFriend", r -> {
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> f : st.where("friends", "userId", r.param("userId"))) {
				Map<String, Object> u = st.find("users", "id", f.get("friendId"));
				if (u != null) {
					data.add(Store.row("reName", str(f, "reName"), "alias", str(u, "alias"), "userName", str(u, "userName"),
							"userId", u.get("id"), "headimg", str(u, "headimg")));
				}
			}
			return Store.row("data", data);
		});
	}

	private static boolean free(Store st, String key, String value) {
		for (Map<String, Object> u : st.table("users")) {
			if (value.equalsIgnoreCase(str(u, key))) {
				return false;
			}
		}
		return !value.isEmpty();
	}

	private static List<Map<String, Object>> codes(Store st, String tel, String kind) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : st.where("verifyCodes", "telPhone", tel)) {
			if (Store.same(c.get("kind"), kind)) {
				rows.add(c);
			}
		}
		return rows;
	}

	/** A right code is used up. */
	private static boolean checkCode(Store st, String tel, String kind, String code) {
		for (Map<String, Object> c : codes(st, tel, kind)) {
			if (Store.same(c.get("code"), code)) {
				st.table("verifyCodes").remove(c);
				return true;
			}
		}
		return false;
	}


}
