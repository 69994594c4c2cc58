/*
 * Stand-in for the app server's exposé paths (/index/getExposeList, /index/getExposeDetailById).
 * Table "exposes" {id, title, addTime (Unix seconds), content}, from seed/tools.json.
 */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ToolsApi {

	public static void register(AppServer s) {
		Store st = s.store;
		// 曝光列表: newest first, page/pageSize from 1; an empty list past the last page
		s.on("/index/getExposeList", r -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>(st.table("exposes"));
			rows.sort((a, b) -> Long.compare(Store.toLong(b.get("addTime")), Store.toLong(a.get("addTime"))));
			List<Object> list = new ArrayList<Object>();
			for (Map<String, Object> e : Store.page(rows, r.intParam("page", 1), r.intParam("pageSize", 10))) {
				list.add(Store.row("title", e.get("title"), "addTime", String.valueOf(Store.toLong(e.get("addTime"))),
						"articleId", String.valueOf(e.get("id"))));
			}
			return Store.row("data", Store.row("exposeList", list));
		});
		// 曝光详情: null data for an unknown id
		s.on("/index/getExposeDetailById", r -> {
			Map<String, Object> e = st.find("exposes", "id", r.param("exposeId"));
			return Store.row("data", e == null ? null : Store.row("content", e.get("content")));
		});
	}
}
