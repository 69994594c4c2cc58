/*
 * Stand-in for the outside flight-query service that FlyMainActivity asks (its address is the
 * setting saoma.fly): /flight/query with start, end, date answers {reason, result} from the
 * table "flights" {FlightNum, Airline, DepCity, ArrCity, DepTime, ArrTime, OnTimeRate}
 * (daily flights, seed/found.json).
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FoundApi {

	public static void register(AppServer s) {
		Store st = s.store;
		s.on("/flight/query", r -> {
			String start = r.param("start", "");
			String end = r.param("end", "");
			if (start.isEmpty() || end.isEmpty() || !r.param("date", "").matches("\\d{4}-\\d{2}-\\d{2}")) {
				return Store.row("reason", "出发城市、到达城市和日期不能为空", "result", null);
			}
			List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : st.where("flights", "DepCity", start)) {
				if (Store.same(f.get("ArrCity"), end)) {
					result.add(f);
				}
			}
			if (result.isEmpty()) {
				return Store.row("reason", "没有查询到" + start + "到" + end + "的航班", "result", null);
			}
			return Store.row("reason", "查询成功", "result", result);
		});
	}
}
