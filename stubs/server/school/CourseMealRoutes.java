/*
 * 学校服务器替身: 周计划和餐点 (week plans and meals).
 * Stands in for the backend's /rest/curriculumSchedule/v1/schoolYearMngo/{schoolId},
 * /rest/curriculumSchedule/v1/classInfo/, /rest/weeklyPlanSection/v1/list/{schoolId}/{termId}/{classId},
 * /rest/weeklyPlanSection/v1/content/{weekId}, /rest/recipe/v1/list and /rest/recipe/v1/detail.
 *
 * Seed keys: courseTerms (firstWeekOffset = the term's first week, counted in weeks from this week),
 * weeklyPlans (one row per class and week of a term, with its 上午/下午 rows) and recipes (weekOffset
 * from this week, recipeWeekDays Monday..Friday). Dates are worked out from today, so "this week" is
 * the real one.
 */
package school;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseMealRoutes {

	static void register(final SchoolServer s) {
		// 学期列表
		s.route("GET", "/rest/curriculumSchedule/v1/schoolYearMngo", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return terms(s, req.part(0));
			}
		});
		// 班级: {dictSchoolId, memberType, memberId, classStatus}
		s.route("POST", "/rest/curriculumSchedule/v1/classInfo", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return classInfo(s, req.json());
			}
		});
		// 周列表: {schoolId}/{termId}/{classId}
		s.route("GET", "/rest/weeklyPlanSection/v1/list", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				String[] parts = req.parts();
				if (parts.length < 3) {
					return SchoolServer.fail("参数不全");
				}
				return weekList(s, parts[0], parts[1], parts[2]);
			}
		});
		// 一周的上午/下午计划
		s.route("GET", "/rest/weeklyPlanSection/v1/content", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return weekContent(s, req.part(0));
			}
		});
		// 餐点列表(分页): {dictSchoolId, page}
		s.route("POST", "/rest/recipe/v1/list", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				JSONObject body = req.json();
				return SchoolServer.page(recipeList(s, body.optString("dictSchoolId")), body.optJSONObject("page"));
			}
		});
		// 一周的餐点: {dictSchoolId, year, month, week}
		s.route("POST", "/rest/recipe/v1/detail", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return recipeDetail(s, req.json());
			}
		});
	}

	/** Monday of this week (Saturday and Sunday belong to the week that began on the Monday before) */
	static LocalDate thisMonday() {
		return LocalDate.now().with(DayOfWeek.MONDAY);
	}

	/** the first Monday of a term */
	static LocalDate termStart(JSONObject term) {
		return thisMonday().plusWeeks(term.optInt("firstWeekOffset"));
	}

	static JSONObject terms(SchoolServer s, String schoolId) throws JSONException {
		JSONArray all = s.array("courseTerms");
		JSONArray answer = new JSONArray();
		LocalDate today = LocalDate.now();
		for (int i = 0; i < all.length(); i++) {
			JSONObject term = all.getJSONObject(i);
			if (!schoolId.equals(SchoolServer.str(term.opt("dictSchoolId")))) {
				continue;
			}
			LocalDate start = termStart(term);
			LocalDate end = start.plusWeeks(term.optInt("weekCount")).minusDays(1);
			JSONObject row = new JSONObject();
			row.put("id", SchoolServer.str(term.opt("id")));
			row.put("name", term.optString("name"));
			row.put("startDate", start.toString());
			row.put("endDate", end.toString());
			row.put("isCurrent", String.valueOf(!today.isBefore(start) && !today.isAfter(end)));
			answer.put(row);
		}
		if (answer.length() == 0) {
			return SchoolServer.fail("暂无学期信息");
		}
		return SchoolServer.ok(answer);
	}

	/** a teacher's classes, or the classes of a parent's children, in the member's order */
	static JSONObject classInfo(SchoolServer s, JSONObject body) throws JSONException {
		JSONObject member = LoginRoutes.member(s, body.optString("memberId"));
		if (member == null) {
			return SchoolServer.fail("用户不存在");
		}
		List<String> classIds = new ArrayList<String>();
		if (LoginRoutes.isTeacher(member)) {
			JSONArray ids = member.optJSONArray("classIds");
			for (int i = 0; ids != null && i < ids.length(); i++) {
				classIds.add(SchoolServer.str(ids.opt(i)));
			}
		} else {
			JSONArray ids = member.optJSONArray("studentIds");
			for (int i = 0; ids != null && i < ids.length(); i++) {
				JSONObject student = LoginRoutes.student(s, SchoolServer.str(ids.opt(i)));
				String classId = student == null ? null : SchoolServer.str(student.opt("dictClassId"));
				if (classId != null && !classIds.contains(classId)) {
					classIds.add(classId);
				}
			}
		}
		String schoolId = body.optString("dictSchoolId");
		JSONArray answer = new JSONArray();
		for (String classId : classIds) {
			JSONObject cls = SchoolServer.find(s.data.optJSONArray("classes"), "dictClassId", classId);
			if (cls == null || !schoolId.equals(SchoolServer.str(cls.opt("dictSchoolId")))) {
				continue;
			}
			JSONObject row = new JSONObject();
			row.put("id", classId);
			row.put("name", cls.optString("className"));
			answer.put(row);
		}
		return SchoolServer.ok(answer);
	}

	/** a class's weeks of a term, newest first */
	static JSONObject weekList(SchoolServer s, String schoolId, String termId, String classId) throws JSONException {
		JSONObject term = SchoolServer.find(s.array("courseTerms"), "id", termId);
		if (term == null || !schoolId.equals(SchoolServer.str(term.opt("dictSchoolId")))) {
			return SchoolServer.fail("暂无学期信息");
		}
		List<JSONObject> weeks = new ArrayList<JSONObject>();
		JSONArray plans = s.array("weeklyPlans");
		for (int i = 0; i < plans.length(); i++) {
			JSONObject plan = plans.getJSONObject(i);
			if (termId.equals(SchoolServer.str(plan.opt("termId")))
					&& classId.equals(SchoolServer.str(plan.opt("dictClassId")))) {
				weeks.add(plan);
			}
		}
		if (weeks.isEmpty()) {
			return SchoolServer.fail("暂无周列表信息");
		}
		Collections.sort(weeks, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt("week") - a.optInt("week");
			}
		});
		LocalDate first = termStart(term);
		JSONArray answer = new JSONArray();
		for (JSONObject plan : weeks) {
			LocalDate start = first.plusWeeks(plan.optInt("week") - 1);
			JSONObject row = new JSONObject();
			row.put("id", SchoolServer.str(plan.opt("id")));
			row.put("week", plan.optInt("week"));
			row.put("weekStartDate", start.toString());
			row.put("weekEndDate", start.plusDays(4).toString());
			answer.put(row);
		}
		return SchoolServer.ok(answer);
	}

	static JSONObject weekContent(SchoolServer s, String weekId) throws JSONException {
		JSONObject plan = SchoolServer.find(s.array("weeklyPlans"), "id", weekId);
		if (plan == null) {
			return SchoolServer.fail("暂无周计划");
		}
		return SchoolServer.ok(plan.optJSONArray("rows"));
	}

	/** a menu's week, from its weekOffset: {year, month, week (of the month), weekStartDate, weekEndDate, createDate, isCurrent} */
	static JSONObject recipeWeek(JSONObject recipe) throws JSONException {
		int offset = recipe.optInt("weekOffset");
		LocalDate monday = thisMonday().plusWeeks(offset);
		JSONObject row = new JSONObject();
		row.put("year", monday.getYear());
		row.put("month", monday.getMonthValue());
		row.put("week", (monday.getDayOfMonth() - 1) / 7 + 1);
		row.put("weekStartDate", monday.toString());
		row.put("weekEndDate", monday.plusDays(4).toString());
		// 上一周的星期五发布
		row.put("createDate", monday.minusDays(3).toString());
		row.put("isCurrent", String.valueOf(offset == 0));
		return row;
	}

	/** the school's menus, newest first */
	static JSONArray recipeList(SchoolServer s, String schoolId) throws JSONException {
		List<JSONObject> recipes = new ArrayList<JSONObject>();
		JSONArray all = s.array("recipes");
		for (int i = 0; i < all.length(); i++) {
			JSONObject recipe = all.getJSONObject(i);
			if (schoolId.equals(SchoolServer.str(recipe.opt("dictSchoolId")))) {
				recipes.add(recipe);
			}
		}
		Collections.sort(recipes, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt("weekOffset") - a.optInt("weekOffset");
			}
		});
		JSONArray answer = new JSONArray();
		for (JSONObject recipe : recipes) {
			answer.put(recipeWeek(recipe));
		}
		return answer;
	}

	static JSONObject recipeDetail(SchoolServer s, JSONObject body) throws JSONException {
		String schoolId = body.optString("dictSchoolId");
		int year = SchoolServer.toInt(body.opt("year"), -1);
		int month = SchoolServer.toInt(body.opt("month"), -1);
		int week = SchoolServer.toInt(body.opt("week"), -1);
		JSONArray all = s.array("recipes");
		for (int i = 0; i < all.length(); i++) {
			JSONObject recipe = all.getJSONObject(i);
			if (!schoolId.equals(SchoolServer.str(recipe.opt("dictSchoolId")))) {
				continue;
			}
			JSONObject row = recipeWeek(recipe);
			if (row.getInt("year") == year && row.getInt("month") == month && row.getInt("week") == week) {
				row.put("recipeWeekDays", recipe.optJSONArray("recipeWeekDays"));
				return SchoolServer.ok(new JSONArray().put(row));
			}
		}
		return SchoolServer.fail("暂无该周餐点");
	}
}
