/*
 * 学校服务器替身: 考勤与请假 (attendance and leave).
 * Stands in for the backend's /rest/attendance/v1/classInfo/{schoolId}/{memberId}/active,
 * /rest/attendance/v1/list (a class's day or a child's month), /rest/teacherAttendance/v1/list
 * (a teacher's month) and /rest/attendance/v1/leave.
 *
 * Seed rows (school.json): "attendance" (a child's swipe in/out), "teacherAttendance" (a teacher's
 * swipe at work/closing) and "leaves". Their dates are relative to today: "daysAgo": n, or
 * "monthsAgo": m with "day": d (day d of the month m months back); register() turns them into dates.
 * A leave on a day comes before that day's swipes.
 */
package school;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttendanceRoutes {

	static void register(final SchoolServer s) {
		datesFromToday(s.data.optJSONArray("attendance"), "date");
		datesFromToday(s.data.optJSONArray("teacherAttendance"), "date");
		datesFromToday(s.data.optJSONArray("leaves"), "leaveStartDate");
		datesFromToday(s.data.optJSONArray("leaves"), "leaveEndDate");
		// 老师或家长所在的班级: rows [{id, name}]
		s.route("GET", "/rest/attendance/v1/classInfo", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return classInfo(s, req.part(0), req.part(1));
			}
		});
		// 一个班一天的考勤 {dictClassId, date:"yyyy-MM-dd"}, 或一个孩子一个月的考勤 {studentNo, date:"yyyy-MM"}
		s.route("POST", "/rest/attendance/v1/list", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return list(s, req.json());
			}
		});
		// 老师一个月的考勤 {memberId, date:"yyyy-MM"}
		s.route("POST", "/rest/teacherAttendance/v1/list", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return teacherList(s, req.json());
			}
		});
		// 请假 {memberId, askLeaveType, leaveStartDate, leaveEndDate, description, stuNo}
		s.route("POST", "/rest/attendance/v1/leave", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return leave(s, req.json());
			}
		});
	}

	static JSONObject classInfo(SchoolServer s, String schoolId, String memberId) throws JSONException {
		JSONObject member = LoginRoutes.member(s, memberId);
		if (member == null) {
			return SchoolServer.fail("用户不存在");
		}
		JSONArray rows = new JSONArray();
		JSONArray classes = s.data.optJSONArray("classes");
		for (int i = 0; classes != null && i < classes.length(); i++) {
			JSONObject c = classes.getJSONObject(i);
			String id = SchoolServer.str(c.opt("dictClassId"));
			if (schoolId.equals(SchoolServer.str(c.opt("dictSchoolId"))) && LoginRoutes.inClass(s, member, id)) {
				rows.put(new JSONObject().put("id", id).put("name", c.optString("className")));
			}
		}
		return SchoolServer.ok(rows);
	}

	static JSONObject list(SchoolServer s, JSONObject body) throws JSONException {
		JSONObject member = LoginRoutes.member(s, body.optString("memberId"));
		String date = body.optString("date");
		if (member == null) {
			return SchoolServer.fail("用户不存在");
		}
		JSONArray all = new JSONArray();
		if (date.length() == 7) {
			// 一个孩子一个月: 新的日子在前
			JSONObject student = SchoolServer.find(s.data.optJSONArray("students"), "studentNo", body.optString("studentNo"));
			if (student == null) {
				return SchoolServer.fail("没有这个学生");
			}
			boolean allowed = LoginRoutes.isTeacher(member)
					? LoginRoutes.inClass(s, member, SchoolServer.str(student.opt("dictClassId")))
					: LoginRoutes.contains(member.optJSONArray("studentIds"), SchoolServer.str(student.opt("studentId")));
			if (!allowed) {
				return SchoolServer.fail("无权查看该学生的考勤");
			}
			for (String day : daysOf(date)) {
				putIfAny(all, studentDay(s, student, day));
			}
		} else {
			// 一个班一天: 按学生的顺序
			String classId = SchoolServer.str(body.opt("dictClassId"));
			if (classId == null || !LoginRoutes.inClass(s, member, classId)) {
				return SchoolServer.fail("无权查看该班级的考勤");
			}
			JSONArray students = s.data.optJSONArray("students");
			for (int i = 0; students != null && i < students.length(); i++) {
				JSONObject student = students.getJSONObject(i);
				if (classId.equals(SchoolServer.str(student.opt("dictClassId")))) {
					putIfAny(all, studentDay(s, student, date));
				}
			}
		}
		return SchoolServer.page(all, body.optJSONObject("page"));
	}

	/** the child's row for one day: the leave, else the swipes, else null */
	static JSONObject studentDay(SchoolServer s, JSONObject student, String day) throws JSONException {
		String studentNo = student.optString("studentNo");
		JSONObject row = new JSONObject();
		row.put("studentName", student.optString("studentName"));
		row.put("iconPhoto", student.opt("iconPhoto"));
		row.put("attendanceDate", day);
		JSONArray leaves = s.data.optJSONArray("leaves");
		for (int i = 0; leaves != null && i < leaves.length(); i++) {
			JSONObject leave = leaves.getJSONObject(i);
			if (studentNo.equals(leave.optString("stuNo")) && leave.optString("leaveStartDate").compareTo(day) <= 0
					&& leave.optString("leaveEndDate").compareTo(day) >= 0) {
				row.put("status", leave.optString("askLeaveType"));
				row.put("statusName", "sick".equals(leave.optString("askLeaveType")) ? "病假" : "事假");
				return row;
			}
		}
		JSONObject swipe = swipe(s.data.optJSONArray("attendance"), "studentNo", studentNo, day);
		if (swipe == null) {
			return null;
		}
		row.put("status", "normal");
		row.put("enterDate", day + " " + swipe.optString("enter"));
		if (swipe.has("leave")) {
			row.put("leaveDate", day + " " + swipe.optString("leave"));
		}
		return row;
	}

	static JSONObject teacherList(SchoolServer s, JSONObject body) throws JSONException {
		String memberId = body.optString("memberId");
		JSONObject member = LoginRoutes.member(s, memberId);
		if (member == null || !LoginRoutes.isTeacher(member)) {
			return SchoolServer.fail("不是老师");
		}
		JSONArray all = new JSONArray();
		for (String day : daysOf(body.optString("date"))) {
			JSONObject swipe = swipe(s.data.optJSONArray("teacherAttendance"), "memberId", memberId, day);
			if (swipe == null) {
				continue;
			}
			JSONObject row = new JSONObject();
			row.put("memberName", member.optString("realName"));
			row.put("memberIconPhoto", member.opt("iconPhoto"));
			// 8 点以后上班为迟到, 17 点以前下班为早退, 没有刷卡为未知
			row.put("workStatus", !swipe.has("work") ? "未知" : swipe.optString("work").compareTo("08:00:00") > 0 ? "迟到" : "正常");
			row.put("closingStatus", !swipe.has("closing") ? "未知" : swipe.optString("closing").compareTo("17:00:00") < 0 ? "早退" : "正常");
			if (swipe.has("work")) {
				row.put("workSwipeTime", day + " " + swipe.optString("work"));
			}
			if (swipe.has("closing")) {
				row.put("closingSwipeTime", day + " " + swipe.optString("closing"));
			}
			all.put(row);
		}
		return SchoolServer.page(all, body.optJSONObject("page"));
	}

	static JSONObject leave(SchoolServer s, JSONObject body) throws JSONException {
		JSONObject member = LoginRoutes.member(s, body.optString("memberId"));
		JSONObject student = SchoolServer.find(s.data.optJSONArray("students"), "studentNo", body.optString("stuNo", null));
		String type = body.optString("askLeaveType");
		String start = body.optString("leaveStartDate");
		String end = body.optString("leaveEndDate");
		if (member == null || student == null
				|| !LoginRoutes.contains(member.optJSONArray("studentIds"), SchoolServer.str(student.opt("studentId")))) {
			return SchoolServer.fail("请选择自己的宝宝");
		}
		if (!"sick".equals(type) && !"compassionate".equals(type)) {
			return SchoolServer.fail("请假类型不对");
		}
		if (!isDate(start) || !isDate(end) || start.compareTo(end) > 0) {
			return SchoolServer.fail("请假日期不对");
		}
		JSONObject leave = new JSONObject();
		leave.put("stuNo", student.optString("studentNo"));
		leave.put("memberId", SchoolServer.str(member.opt("memberId")));
		leave.put("askLeaveType", type);
		leave.put("leaveStartDate", start);
		leave.put("leaveEndDate", end);
		leave.put("description", body.optString("description"));
		JSONArray leaves = s.array("leaves");
		leaves.put(leave);
		return SchoolServer.ok(null).put("resultMessage", "请假成功");
	}

	// ---- helpers ----

	/** the swipe row of rows with key = value on day, or null */
	static JSONObject swipe(JSONArray rows, String key, String value, String day) {
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (value.equals(SchoolServer.str(row.opt(key))) && day.equals(row.optString("date"))) {
				return row;
			}
		}
		return null;
	}

	static void putIfAny(JSONArray rows, JSONObject row) {
		if (row != null) {
			rows.put(row);
		}
	}

	/** the days of a month "yyyy-MM", last day first; none when the month is not of that form */
	static List<String> daysOf(String month) {
		List<String> days = new ArrayList<String>();
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format("yyyy-MM").parse(month));
		} catch (ParseException e) {
			return days;
		}
		for (int d = c.getActualMaximum(Calendar.DAY_OF_MONTH); d >= 1; d--) {
			c.set(Calendar.DAY_OF_MONTH, d);
			days.add(format("yyyy-MM-dd").format(c.getTime()));
		}
		return days;
	}

	/** sets key to a "yyyy-MM-dd" date from the row's daysAgo, or monthsAgo and day */
	static void datesFromToday(JSONArray rows, String key) {
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			Calendar c = Calendar.getInstance();
			if (row.has("monthsAgo")) {
				c.set(Calendar.DAY_OF_MONTH, 1);
				c.add(Calendar.MONTH, -row.optInt("monthsAgo"));
				c.set(Calendar.DAY_OF_MONTH, row.optInt("day"));
			} else if (row.has("daysAgo")) {
				c.add(Calendar.DATE, -row.optInt("daysAgo"));
			} else {
				continue;
			}
			try {
				row.put(key, format("yyyy-MM-dd").format(c.getTime()));
			} catch (JSONException e) {
				throw new IllegalArgumentException(e);
			}
		}
	}

	static boolean isDate(String day) {
		try {
			return day.equals(format("yyyy-MM-dd").format(format("yyyy-MM-dd").parse(day)));
		} catch (ParseException e) {
			return false;
		}
	}

	static SimpleDateFormat format(String pattern) {
		SimpleDateFormat f = new SimpleDateFormat(pattern);
		f.setLenient(false);
		return f;
	}
}
