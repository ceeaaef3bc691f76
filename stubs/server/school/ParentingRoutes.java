/*
 * 学校服务器替身: 育儿、海报点击、精品课程、班级相册 (parenting articles, poster views, quality courses,
 * class albums).
 * Stands in for the backend's /rest/parenting/v1/category/{schoolId}, /rest/parenting/v1/top/{schoolId},
 * /rest/parenting/v1/summary, /rest/parenting/v1/content/{id}, /rest/poster/v1/view/{id},
 * /rest/qualityCourse/v1/list/{schoolId}, /rest/classAlbumImage/v1/list and
 * /rest/classAlbumImage/v1/content/{id}. The class list of 班级相册 (/rest/curriculumSchedule/v1/classInfo/)
 * is answered by CourseMealRoutes.
 * Seed keys: parentingCategories, parentingArticles, posters, qualityCourses, classAlbums.
 */
package school;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentingRoutes {

	/** the fields of an article in lists (all but content) */
	static final String[] SUMMARY_FIELDS = { "id", "categoryId", "title", "summary", "smallIconfile", "timePublish",
			"viewCount" };

	static void register(final SchoolServer s) {
		// 育儿知识类别
		s.route("GET", "/rest/parenting/v1/category", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return categories(s, req.part(0));
			}
		});
		// 育儿精选 (海报)
		s.route("GET", "/rest/parenting/v1/top", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return top(s, req.part(0));
			}
		});
		// 一个类别的育儿知识, 分页: {categoryId, page}
		s.route("POST", "/rest/parenting/v1/summary", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				JSONObject body = req.json();
				return summary(s, SchoolServer.str(body.opt("categoryId")), body.optJSONObject("page"));
			}
		});
		// 育儿知识详情, 浏览次数加一
		s.route("GET", "/rest/parenting/v1/content", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return content(s, req.part(0));
			}
		});
		// 海报点击统计
		s.route("GET", "/rest/poster/v1/view", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return posterView(s, req.part(0));
			}
		});
		// 精品课程
		s.route("GET", "/rest/qualityCourse/v1/list", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return qualityCourses(s, req.part(0));
			}
		});
		// 班级相册列表, 分页: {dictClassId, dictSchoolId, page}
		s.route("POST", "/rest/classAlbumImage/v1/list", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return albums(s, req.json());
			}
		});
		// 一个相册的照片
		s.route("GET", "/rest/classAlbumImage/v1/content", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return albumImages(s, req.part(0));
			}
		});
	}

	static JSONObject categories(SchoolServer s, String schoolId) throws JSONException {
		JSONArray rows = new JSONArray();
		JSONArray all = s.array("parentingCategories");
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.optJSONObject(i);
			if (c != null && schoolId.equals(SchoolServer.str(c.opt("dictSchoolId")))) {
				JSONObject row = new JSONObject();
				row.put("id", SchoolServer.str(c.opt("id")));
				row.put("categoryName", c.optString("categoryName"));
				rows.put(row);
			}
		}
		if (rows.length() == 0) {
			return SchoolServer.fail("暂无育儿知识类别");
		}
		return SchoolServer.ok(rows);
	}

	/** the articles marked top in the school's categories, newest first */
	static JSONObject top(SchoolServer s, String schoolId) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = s.array("parentingArticles");
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.optJSONObject(i);
			if (a == null || !a.optBoolean("top")) {
				continue;
			}
			JSONObject c = SchoolServer.find(s.array("parentingCategories"), "id", SchoolServer.str(a.opt("categoryId")));
			if (c != null && schoolId.equals(SchoolServer.str(c.opt("dictSchoolId")))) {
				list.add(a);
			}
		}
		return SchoolServer.ok(summaries(list));
	}

	static JSONObject summary(SchoolServer s, String categoryId, JSONObject page) throws JSONException {
		if (SchoolServer.find(s.array("parentingCategories"), "id", categoryId) == null) {
			return SchoolServer.fail("育儿知识类别不存在");
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = s.array("parentingArticles");
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.optJSONObject(i);
			if (a != null && categoryId.equals(SchoolServer.str(a.opt("categoryId")))) {
				list.add(a);
			}
		}
		return SchoolServer.page(summaries(list), page);
	}

	/** newest first, without the content */
	static JSONArray summaries(List<JSONObject> list) throws JSONException {
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("timePublish").compareTo(a.optString("timePublish"));
			}
		});
		JSONArray rows = new JSONArray();
		for (JSONObject a : list) {
			JSONObject row = new JSONObject();
			for (String key : SUMMARY_FIELDS) {
				row.put(key, a.opt(key));
			}
			rows.put(row);
		}
		return rows;
	}

	/** rows is the article itself; each read counts a view */
	static JSONObject content(SchoolServer s, String id) throws JSONException {
		JSONObject a = SchoolServer.find(s.array("parentingArticles"), "id", id);
		if (a == null) {
			return SchoolServer.fail("文章不存在");
		}
		a.put("viewCount", a.optInt("viewCount") + 1);
		JSONObject row = new JSONObject(a.toString());
		row.remove("top");
		return SchoolServer.ok(row);
	}

	static JSONObject posterView(SchoolServer s, String id) throws JSONException {
		JSONObject p = SchoolServer.find(s.array("posters"), "id", id);
		if (p == null) {
			return SchoolServer.fail("海报不存在");
		}
		p.put("viewCount", p.optInt("viewCount") + 1);
		return SchoolServer.ok(null);
	}

	static JSONObject qualityCourses(SchoolServer s, String schoolId) throws JSONException {
		JSONArray rows = new JSONArray();
		JSONArray all = s.array("qualityCourses");
		for (int i = 0; i < all.length(); i++) {
			JSONObject c = all.optJSONObject(i);
			if (c != null && schoolId.equals(SchoolServer.str(c.opt("dictSchoolId")))) {
				rows.put(c);
			}
		}
		return SchoolServer.ok(rows);
	}

	/** the class's albums, newest first: [{id, description, createDate, coverImage}] */
	static JSONObject albums(SchoolServer s, JSONObject body) throws JSONException {
		String classId = SchoolServer.str(body.opt("dictClassId"));
		JSONObject cls = SchoolServer.find(s.array("classes"), "dictClassId", classId);
		if (cls == null || !Objects.equals(SchoolServer.str(cls.opt("dictSchoolId")), SchoolServer.str(body.opt("dictSchoolId")))) {
			return SchoolServer.fail("班级不存在");
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = s.array("classAlbums");
		for (int i = 0; i < all.length(); i++) {
			JSONObject a = all.optJSONObject(i);
			if (a != null && classId.equals(SchoolServer.str(a.opt("dictClassId")))) {
				list.add(a);
			}
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optString("createDate").compareTo(a.optString("createDate"));
			}
		});
		JSONArray rows = new JSONArray();
		for (JSONObject a : list) {
			JSONObject row = new JSONObject();
			row.put("id", SchoolServer.str(a.opt("id")));
			row.put("description", a.optString("description"));
			row.put("createDate", a.optString("createDate"));
			row.put("coverImage", a.opt("coverImage"));
			rows.put(row);
		}
		return SchoolServer.page(rows, body.optJSONObject("page"));
	}

	/** the album's photos: [{imageAttach}] */
	static JSONObject albumImages(SchoolServer s, String id) throws JSONException {
		JSONObject a = SchoolServer.find(s.array("classAlbums"), "id", id);
		if (a == null) {
			return SchoolServer.fail("相册不存在");
		}
		JSONArray images = a.optJSONArray("images");
		return SchoolServer.ok(images == null ? new JSONArray() : images);
	}
}
