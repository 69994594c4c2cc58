/*
 * Stand-in for the outside traffic-violation service that CarQueryActivity asks (its address is the
 * setting saoma.car): /violation/query with hphm (plate) and engineno answers {reason, result}. A plate
 * of the table "cars" {hphm, engineno} needs its engine number; result is then the plate's rows of
 * "violations" {hphm, date, area, act, money, fen} (seed/car.json). A plate not in "cars" has none.
 */
package stubserver;

import java.util.Map;

public class CarApi {

	public static void register(AppServer s) {
		Store st = s.store;
		s.on("/violation/query", r -> {
			String hphm = r.param("hphm", "");
			String engineno = r.param("engineno", "");
			if (hphm.isEmpty() || engineno.isEmpty()) {
				return Store.row("reason", "车牌号和发动机号不能为空", "result", null);
			}
			Map<String, Object> car = st.find("cars", "hphm", hphm);
			if (car != null && !Store.str(car, "engineno").equalsIgnoreCase(engineno)) {
				return Store.row("reason", "发动机号与车牌号不符", "result", null);
			}
			return Store.row("reason", "查询成功", "result", st.where("violations", "hphm", hphm));
		});
	}
}
