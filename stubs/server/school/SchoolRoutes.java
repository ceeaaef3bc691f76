/*
 * 学校服务器替身: 学校简介、新闻、公告、校园相册 (school pages).
 * Stands in for the backend's /rest/profile/v1/schoolInfo/{dictSchoolId},
 * /rest/news/v1/category/{dictSchoolId}, /rest/news/v1/summary, /rest/news/v1/content/{id},
 * /rest/announcement/v1/summary, /rest/announcement/v1/content/{id},
 * /rest/campusviewImg/v1/albums and /rest/campusviewImg/v1/view/{campusviewImgId}/{memberId}.
 * Data: "school" (name, introduction), "schoolInfo", "newsCategories", "news", "announcements", "albums".
 */
package school;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolRoutes {

	static void register(final SchoolServer s) {
		// 学校简介
		s.route("GET", "/rest/profile/v1/schoolInfo", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return schoolInfo(s, req.part(0));
			}
		});
		// 新闻分类
		s.route("GET", "/rest/news/v1/category", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return newsCategories(s, req.part(0));
			}
		});
		// 新闻摘要: {categoryId, page}
		s.route("POST", "/rest/news/v1/summary", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return newsSummary(s, req.json());
			}
		});
		// 新闻内容
		s.route("GET", "/rest/news/v1/content", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return content(s.array("news"), req.part(0), "新闻不存在");
			}
		});
		// 公告摘要: {dictSchoolId, page}
		s.route("POST", "/rest/announcement/v1/summary", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return announcementSummary(s, req.json());
			}
		});
		// 公告内容
		s.route("GET", "/rest/announcement/v1/content", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return content(s.array("announcements"), req.part(0), "公告不存在");
			}
		});
		// 校园相册: {dictSchoolId, page}
		s.route("POST", "/rest/campusviewImg/v1/albums", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return albums(s, req.json());
			}
		});
		// 记录查看相册: /{campusviewImgId}/{memberId}
		s.route("GET", "/rest/campusviewImg/v1/view", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return view(s, req.part(0), req.part(1));
			}
		});
	}

	static JSONObject schoolInfo(SchoolServer s, String dictSchoolId) throws JSONException {
		JSONObject school = s.data.optJSONObject("school");
		JSONObject info = s.data.optJSONObject("schoolInfo");
		if (school == null || info == null || !dictSchoolId.equals(SchoolServer.str(school.opt("dictSchoolId")))) {
			return SchoolServer.fail("学校不存在");
		}
		JSONObject rows = new JSONObject();
		rows.put("indexImage", info.optString("indexImage"));
		rows.put("schoolBadge", info.optString("schoolBadge"));
		rows.put("schoolMotto", info.optString("schoolMotto"));
		rows.put("schoolSong", info.optString("schoolSong"));
		rows.put("introduction", school.optString("introduction"));
		return SchoolServer.ok(rows);
	}

	static JSONObject newsCategories(SchoolServer s, String dictSchoolId) throws JSONException {
		JSONArray all = s.array("newsCategories");
		JSONArray rows = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.getJSONObject(i);
			if (dictSchoolId.equals(SchoolServer.str(c.opt("dictSchoolId")))) {
				rows.put(pick(c, "id", "categoryName"));
			}
		}
		return SchoolServer.ok(rows);
	}

	static JSONObject newsSummary(SchoolServer s, JSONObject body) throws JSONException {
		String categoryId = SchoolServer.str(body.opt("categoryId"));
		if (SchoolServer.find(s.array("newsCategories"), "id", categoryId) == null) {
			return SchoolServer.fail("新闻分类不存在");
		}
		JSONArray all = s.array("news");
		JSONArray rows = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject n = all.getJSONObject(i);
			if (categoryId.equals(SchoolServer.str(n.opt("categoryId")))) {
				rows.put(pick(n, "id", "title", "summary", "smallIconfile", "timePublish"));
			}
		}
		return SchoolServer.page(rows, body.optJSONObject("page"));
	}

	static JSONObject announcementSummary(SchoolServer s, JSONObject body) throws JSONException {
		String dictSchoolId = SchoolServer.str(body.opt("dictSchoolId"));
		JSONArray all = s.array("announcements");
		JSONArray rows = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.getJSONObject(i);
			if (dictSchoolId != null && dictSchoolId.equals(SchoolServer.str(a.opt("dictSchoolId")))) {
				rows.put(pick(a, "id", "smallIconfile", "title", "summary"));
			}
		}
		return SchoolServer.page(rows, body.optJSONObject("page"));
	}

	/** 新闻或公告的内容; 每次读取浏览次数加一 */
	static JSONObject content(JSONArray all, String id, String missing) throws JSONException {
		JSONObject row = SchoolServer.find(all, "id", id);
		if (row == null) {
			return SchoolServer.fail(missing);
		}
		row.put("viewCount", row.optInt("viewCount") + 1);
		return SchoolServer.ok(pick(row, "title", "content", "author", "viewCount", "timePublish"));
	}

	static JSONObject albums(SchoolServer s, JSONObject body) throws JSONException {
		String dictSchoolId = SchoolServer.str(body.opt("dictSchoolId"));
		JSONArray all = s.array("albums");
		JSONArray rows = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.getJSONObject(i);
			if (dictSchoolId != null && dictSchoolId.equals(SchoolServer.str(a.opt("dictSchoolId")))) {
				rows.put(pick(a, "id", "description", "coverImage", "campusviewImageAttachs", "viewCount"));
			}
		}
		return SchoolServer.page(rows, body.optJSONObject("page"));
	}

	/** 查看相册: 相册的浏览次数加一 */
	static JSONObject view(SchoolServer s, String albumId, String memberId) throws JSONException {
		JSONObject album = SchoolServer.find(s.array("albums"), "id", albumId);
		if (album == null) {
			return SchoolServer.fail("相册不存在");
		}
		if (LoginRoutes.member(s, memberId) == null) {
			return SchoolServer.fail("用户不存在");
		}
		album.put("viewCount", album.optInt("viewCount") + 1);
		return SchoolServer.ok(pick(album, "id", "viewCount"));
	}

	// ---- helpers ----

	/** a copy of the given keys of row (those it has) */
	static JSONObject pick(JSONObject row, String... keys) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : keys) {
			if (row.has(k)) {
				o.put(k, row.get(k));
			}
		}
		return o;
	}
}
