/*
 * Stand-in for the app server's drunk-driver paths (/drunk/..., the map screen): reports of a drunk
 * driver's position and the reports of an area (areaCode: the city the map located the user in).
 * Table "drunkDrivers" {id, userId, lng, lat, areaCode, addTime}.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DrunkApi {

	public static void register(AppServer s) {
		Store st = s.store;
		// 添加醉司机位置: a signed-in user's report with a position and an area
		s.on("/drunk/saveDrunkDriverLocation", r -> {
			String area = r.param("areaCode", "");
			double lng = FriendsApi.dbl(r.param("lng")), lat = FriendsApi.dbl(r.param("lat"));
			if (st.find("users", "id", r.param("userId")) == null) {
				return Store.row("data", 0, "message", "请先登录");
			}
			if (area.isEmpty() || (lng == 0 && lat == 0)) {
				return Store.row("data", 0, "message", "位置未知，上报失败");
			}
			st.insert("drunkDrivers", Store.row("userId", r.param("userId"), "lng", lng, "lat", lat,
					"areaCode", area, "addTime", System.currentTimeMillis()));
			return Store.row("data", 1, "message", "上报成功");
		});
		// 显示地图醉司机: the positions reported in the area
		s.on("/drunk/getDrunkDriverLocationByAreaCode", r -> {
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> d : st.where("drunkDrivers", "areaCode", r.param("areaCode"))) {
				list.add(Store.row("lng", d.get("lng"), "lat", d.get("lat")));
			}
			return Store.row("data", list);
		});
	}
}
