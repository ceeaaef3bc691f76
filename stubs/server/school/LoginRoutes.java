/*
 * 学校服务器替身: 登录、通讯录、找回密码 (login, friends list, verification code, password reset).
 * Stands in for the backend's /rest/v1/login, /rest/friends/v1/list/{memberId},
 * /rest/v1/requestVCode/{phone} and /rest/v1/resetPassword.
 */
package school;

import java.security.SecureRandom;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginRoutes {

	static final SecureRandom RANDOM = new SecureRandom();

	static void register(final SchoolServer s) {
		// 登录: {username (mobile), password (md5), memberDeviceInfoBean?}
		s.route("POST", "/rest/v1/login", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return login(s, req.json());
			}
		});
		// 好友列表: 老师一组, 然后每个班一组
		s.route("GET", "/rest/friends/v1/list", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return friends(s, req.part(0));
			}
		});
		// 获取验证码
		s.route("GET", "/rest/v1/requestVCode", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return requestVCode(s, req.part(0));
			}
		});
		// 重置密码: {safeKey, phoneNumber, validateCode, password (md5)}
		s.route("POST", "/rest/v1/resetPassword", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return resetPassword(s, req.json());
			}
		});
	}

	static JSONObject login(SchoolServer s, JSONObject body) throws JSONException {
		String username = body.optString("username", "").trim();
		String password = body.optString("password", "").trim();
		JSONObject member = SchoolServer.find(members(s), "mobile", username);
		if (member == null) {
			return SchoolServer.fail("用户不存在");
		}
		if (!password.equalsIgnoreCase(member.optString("password"))) {
			return SchoolServer.fail("密码错误");
		}
		JSONObject device = body.optJSONObject("memberDeviceInfoBean");
		if (device != null) {
			member.put("memberDeviceInfoBean", device);
		}
		JSONObject school = s.data.optJSONObject("school");
		JSONObject rows = new JSONObject();
		rows.put("realName", member.optString("realName"));
		rows.put("schoolName", school == null ? "" : school.optString("schoolName"));
		rows.put("dictSchoolId", schoolId(s, member));
		rows.put("memberId", SchoolServer.str(member.opt("memberId")));
		rows.put("memberType", member.optString("memberType"));
		rows.put("iconPhoto", member.opt("iconPhoto"));
		rows.put("mobile", member.optString("mobile"));
		rows.put("studentInfos", studentInfos(s, member));
		return SchoolServer.ok(rows);
	}

	/** the children of a parent: [{studentNo, studentName, cardNumber, dictClassId, className, studentId}]; [] for a teacher */
	static JSONArray studentInfos(SchoolServer s, JSONObject member) throws JSONException {
		JSONArray infos = new JSONArray();
		if (isTeacher(member)) {
			return infos;
		}
		JSONArray ids = member.optJSONArray("studentIds");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject st = student(s, SchoolServer.str(ids.opt(i)));
			if (st == null) {
				continue;
			}
			JSONObject info = new JSONObject();
			info.put("studentNo", st.optString("studentNo"));
			info.put("studentName", st.optString("studentName"));
			info.put("cardNumber", st.optString("cardNumber"));
			info.put("dictClassId", SchoolServer.str(st.opt("dictClassId")));
			info.put("className", className(s, SchoolServer.str(st.opt("dictClassId"))));
			info.put("studentId", SchoolServer.str(st.opt("studentId")));
			infos.put(info);
		}
		return infos;
	}

	/**
	 * rows[0] = {name:"老师", type:"teacher", friends:[every teacher of the school]};
	 * then one group per class the member belongs to (a teacher's classes, a parent's children's classes),
	 * {name: className, dictClassId, friends:[the parents with a child in that class]}.
	 */
	static JSONObject friends(SchoolServer s, String memberId) throws JSONException {
		JSONObject me = member(s, memberId);
		if (me == null) {
			return SchoolServer.fail("用户不存在");
		}
		String schoolId = schoolId(s, me);
		JSONArray members = members(s);
		JSONArray groups = new JSONArray();

		JSONObject teachers = new JSONObject();
		teachers.put("name", "老师");
		teachers.put("type", "teacher");
		JSONArray teacherList = new JSONArray();
		for (int i = 0; i < members.length(); i++) {
			JSONObject m = members.optJSONObject(i);
			if (m != null && isTeacher(m) && schoolId.equals(schoolId(s, m))) {
				teacherList.put(friend(m, "老师"));
			}
		}
		teachers.put("friends", teacherList);
		groups.put(teachers);

		JSONArray classes = s.data.optJSONArray("classes");
		for (int c = 0; classes != null && c < classes.length(); c++) {
			JSONObject cls = classes.optJSONObject(c);
			if (cls == null) {
				continue;
			}
			String classId = SchoolServer.str(cls.opt("dictClassId"));
			if (!inClass(s, me, classId)) {
				continue;
			}
			JSONObject group = new JSONObject();
			group.put("name", cls.optString("className"));
			group.put("dictClassId", classId);
			JSONArray list = new JSONArray();
			for (int i = 0; i < members.length(); i++) {
				JSONObject m = members.optJSONObject(i);
				if (m == null || isTeacher(m)) {
					continue;
				}
				String children = childrenInClass(s, m, classId);
				if (children.length() > 0) {
					list.put(friend(m, children + "的家长"));
				}
			}
			group.put("friends", list);
			groups.put(group);
		}
		return SchoolServer.ok(groups);
	}

	static JSONObject friend(JSONObject m, String identity) throws JSONException {
		JSONObject f = new JSONObject();
		f.put("id", SchoolServer.str(m.opt("memberId")));
		f.put("mobile", m.optString("mobile"));
		f.put("iconPhoto", m.opt("iconPhoto"));
		f.put("realName", m.optString("realName"));
		f.put("identity", identity);
		return f;
	}

	static JSONObject requestVCode(SchoolServer s, String phone) throws JSONException {
		JSONObject member = SchoolServer.find(members(s), "mobile", phone);
		if (member == null) {
			return SchoolServer.fail("该手机号未注册");
		}
		String code = String.format("%06d", Integer.valueOf(RANDOM.nextInt(1000000)));
		byte[] key = new byte[16];
		RANDOM.nextBytes(key);
		StringBuilder safeKey = new StringBuilder();
		for (byte b : key) {
			safeKey.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		}
		// 验证码只发到手机 (kept here for the tests), not in the reply
		JSONObject rows = new JSONObject();
		rows.put("safeKey", safeKey.toString());
		rows.put("phoneNumber", phone);
		JSONObject stored = new JSONObject(rows.toString());
		stored.put("validateCode", code);
		stored.put("time", System.currentTimeMillis());
		s.object("vcodes").put(phone, stored);
		return SchoolServer.ok(rows);
	}

	static JSONObject resetPassword(SchoolServer s, JSONObject body) throws JSONException {
		String phone = body.optString("phoneNumber", "");
		String safeKey = body.optString("safeKey", "");
		String password = body.optString("password", "").trim();
		JSONObject vcodes = s.object("vcodes");
		JSONObject stored = vcodes.optJSONObject(phone);
		JSONObject member = SchoolServer.find(members(s), "mobile", phone);
		if (stored == null || member == null || safeKey.length() == 0 || !safeKey.equals(stored.optString("safeKey"))) {
			return SchoolServer.fail("验证失败");
		}
		if (!body.optString("validateCode", "").equals(stored.optString("validateCode"))) {
			return SchoolServer.fail("验证码错误");
		}
		if (password.length() == 0) {
			return SchoolServer.fail("新密码不能为空");
		}
		vcodes.remove(phone);
		member.put("password", password.toLowerCase());
		return SchoolServer.ok(null).put("resultMessage", "密码修改成功");
	}

	// ---- helpers for this and other route groups ----

	static JSONArray members(SchoolServer s) {
		JSONArray a = s.data.optJSONArray("members");
		return a == null ? new JSONArray() : a;
	}

	static JSONObject member(SchoolServer s, String memberId) {
		return SchoolServer.find(members(s), "memberId", memberId);
	}

	static JSONObject student(SchoolServer s, String studentId) {
		return SchoolServer.find(s.data.optJSONArray("students"), "studentId", studentId);
	}

	static String className(SchoolServer s, String dictClassId) {
		JSONObject c = SchoolServer.find(s.data.optJSONArray("classes"), "dictClassId", dictClassId);
		return c == null ? "" : c.optString("className");
	}

	static boolean isTeacher(JSONObject member) {
		return "teacher".equals(member.optString("memberType"));
	}

	/** the member's dictSchoolId, else the school's */
	static String schoolId(SchoolServer s, JSONObject member) {
		String id = SchoolServer.str(member.opt("dictSchoolId"));
		if (id == null || id.length() == 0) {
			JSONObject school = s.data.optJSONObject("school");
			id = school == null ? "" : SchoolServer.str(school.opt("dictSchoolId"));
		}
		return id == null ? "" : id;
	}

	static boolean contains(JSONArray a, String value) {
		for (int i = 0; a != null && i < a.length(); i++) {
			if (value.equals(SchoolServer.str(a.opt(i)))) {
				return true;
			}
		}
		return false;
	}

	/** a teacher teaches the class, or a parent has a child in it */
	static boolean inClass(SchoolServer s, JSONObject member, String dictClassId) {
		if (isTeacher(member)) {
			return contains(member.optJSONArray("classIds"), dictClassId);
		}
		return childrenInClass(s, member, dictClassId).length() > 0;
	}

	/** the names of a parent's children in the class, joined with "、"; "" when none */
	static String childrenInClass(SchoolServer s, JSONObject member, String dictClassId) {
		StringBuilder names = new StringBuilder();
		JSONArray ids = member.optJSONArray("studentIds");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject st = student(s, SchoolServer.str(ids.opt(i)));
			if (st != null && dictClassId.equals(SchoolServer.str(st.opt("dictClassId")))) {
				if (names.length() > 0) {
					names.append("、");
				}
				names.append(st.optString("studentName"));
			}
		}
		return names.toString();
	}
}
