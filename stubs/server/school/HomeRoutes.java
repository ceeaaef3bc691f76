/*
 * 学校服务器替身: 首页海报 (home posters).
 * Stands in for the backend's /rest/poster/v1/list/{dictSchoolId}/{position}: the school's posters
 * shown at that position (HOMEPAGE), in seed order. A poster has a "posterCover" (it opens a page:
 * posterType LINK with "url", or CONTENT with HTML "content") or only a "smallIconfile".
 * Seed key: posters (shared with ParentingRoutes, which counts their views).
 */
package school;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeRoutes {

	static void register(final SchoolServer s) {
		// 某位置的海报
		s.route("GET", "/rest/poster/v1/list", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return posters(s, req.part(0), req.part(1));
			}
		});
	}

	static JSONObject posters(SchoolServer s, String schoolId, String position) throws JSONException {
		JSONArray rows = new JSONArray();
		JSONArray all = s.array("posters");
		for (int i = 0; i < all.length(); i++) {
			JSONObject p = all.getJSONObject(i);
			if (schoolId.equals(SchoolServer.str(p.opt("dictSchoolId"))) && position.equals(p.optString("position"))) {
				rows.put(p);
			}
		}
		return SchoolServer.ok(rows);
	}
}
