/*
 * 学校服务器替身: 个人资料 (profile of a teacher or parent and of a parent's children).
 * Stands in for the backend's /rest/personal/v1/personalInfo/{memberId}/{memberType},
 * /rest/personal/v1/provinceInfo, /rest/personal/v1/type, /rest/personal/v1/resetPersonal,
 * /rest/personal/v1/resetDictStudent, /rest/personal/v1/upload/image (avatar upload, the picture
 * then served under /img/upload/).
 * State: "provinces" (provinces → citys → citys), "memberAreas" (memberId → areaId),
 * "identityTypes", "guardians" (a parent's identity for each child), "uploads" (name → base64 PNG).
 */
package school;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalRoutes {

	static final String IMG_URL = "http://www.school-app.example/img/upload/";

	static void register(final SchoolServer s) {
		// 个人资料
		s.route("GET", "/rest/personal/v1/personalInfo", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return personalInfo(s, req.part(0));
			}
		});
		// 省 → 市 → 区
		s.route("GET", "/rest/personal/v1/provinceInfo", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return SchoolServer.ok(s.array("provinces"));
			}
		});
		// 家长身份的种类
		s.route("GET", "/rest/personal/v1/type", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return SchoolServer.ok(s.array("identityTypes"));
			}
		});
		// 修改个人信息: {memberId, type: realName|mobile|area|password, ...}
		s.route("POST", "/rest/personal/v1/resetPersonal", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return resetPersonal(s, req.json());
			}
		});
		// 修改孩子信息: {memberId, studentId, modifyType: studentName|gender|birthday|type, <modifyType>: value}
		s.route("POST", "/rest/personal/v1/resetDictStudent", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return resetDictStudent(s, req.json());
			}
		});
		// 上传头像: {memberId, studentId (for a child, else empty), image: base64 of the picture}
		s.route("POST", "/rest/personal/v1/upload/image", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return upload(s, req.json());
			}
		});
		// 上传的图片
		s.route("GET", "/img/upload", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				String picture = s.object("uploads").optString(req.tail, null);
				if (picture == null) {
					return new SchoolServer.Reply(404, "application/json;charset=UTF-8",
							SchoolServer.fail("no such image: " + req.tail).toString().getBytes(SchoolServer.UTF8));
				}
				return Base64.getDecoder().decode(picture);
			}
		});
	}

	static JSONObject personalInfo(SchoolServer s, String memberId) throws JSONException {
		JSONObject member = LoginRoutes.member(s, memberId);
		if (member == null) {
			return SchoolServer.fail("用户不存在");
		}
		JSONObject rows = new JSONObject();
		rows.put("memberId", memberId);
		rows.put("realName", member.optString("realName"));
		rows.put("mobile", member.optString("mobile"));
		rows.put("memberType", member.optString("memberType"));
		rows.put("iconPhoto", member.opt("iconPhoto"));
		JSONArray path = areaPath(s, s.object("memberAreas").optString(memberId, ""));
		if (path != null) {
			rows.put("province", place(path.getJSONObject(0)));
			rows.put("city", place(path.getJSONObject(1)));
		}
		JSONArray students = new JSONArray();
		JSONArray ids = member.optJSONArray("studentIds");
		for (int i = 0; ids != null && i < ids.length(); i++) {
			String studentId = SchoolServer.str(ids.opt(i));
			JSONObject st = LoginRoutes.student(s, studentId);
			if (st == null) {
				continue;
			}
			JSONObject one = new JSONObject();
			one.put("studentId", studentId);
			one.put("studentName", st.optString("studentName"));
			one.put("gender", st.optString("gender"));
			one.put("birthday", st.opt("birthday"));
			one.put("iconPhoto", st.opt("iconPhoto"));
			one.put("dictClassId", SchoolServer.str(st.opt("dictClassId")));
			one.put("className", LoginRoutes.className(s, SchoolServer.str(st.opt("dictClassId"))));
			JSONObject guardian = guardian(s, memberId, studentId);
			String type = guardian == null ? null : guardian.optString("type");
			JSONObject identity = SchoolServer.find(s.array("identityTypes"), "type", type);
			one.put("type", type == null ? JSONObject.NULL : type);
			one.put("typeName", identity == null ? JSONObject.NULL : identity.optString("typeName"));
			students.put(one);
		}
		rows.put("dictStudents", students);
		return SchoolServer.ok(rows);
	}

	static JSONObject resetPersonal(SchoolServer s, JSONObject body) throws JSONException {
		String memberId = body.optString("memberId", "");
		JSONObject member = LoginRoutes.member(s, memberId);
		if (member == null) {
			return SchoolServer.fail("用户不存在");
		}
		String type = body.optString("type", "");
		if ("realName".equals(type)) {
			String name = body.optString("realName", "").trim();
			if (name.length() == 0) {
				return SchoolServer.fail("名字不能为空");
			}
			member.put("realName", name);
		} else if ("mobile".equals(type)) {
			String mobile = body.optString("mobile", "").trim();
			if (!mobile.matches("1\\d{10}")) {
				return SchoolServer.fail("手机格式不对");
			}
			JSONObject other = SchoolServer.find(LoginRoutes.members(s), "mobile", mobile);
			if (other != null && other != member) {
				return SchoolServer.fail("该号码已被使用");
			}
			member.put("mobile", mobile);
		} else if ("area".equals(type)) {
			String areaId = body.optString("areaId", "");
			if (areaPath(s, areaId) == null) {
				return SchoolServer.fail("地址不存在");
			}
			s.object("memberAreas").put(memberId, areaId);
		} else if ("password".equals(type)) {
			String password = body.optString("password", "").trim();
			if (!body.optString("oldPassword", "").equalsIgnoreCase(member.optString("password"))) {
				return SchoolServer.fail("原密码错误");
			}
			if (password.length() == 0) {
				return SchoolServer.fail("新密码不能为空");
			}
			member.put("password", password.toLowerCase());
		} else {
			return SchoolServer.fail("不能修改: " + type);
		}
		return SchoolServer.ok(null).put("resultMessage", "修改成功");
	}

	static JSONObject resetDictStudent(SchoolServer s, JSONObject body) throws JSONException {
		String memberId = body.optString("memberId", "");
		String studentId = body.optString("studentId", "");
		JSONObject member = LoginRoutes.member(s, memberId);
		JSONObject student = LoginRoutes.student(s, studentId);
		if (member == null || student == null || !LoginRoutes.contains(member.optJSONArray("studentIds"), studentId)) {
			return SchoolServer.fail("不是您的孩子");
		}
		String modifyType = body.optString("modifyType", "");
		String value = body.optString(modifyType, "").trim();
		if ("studentName".equals(modifyType)) {
			if (value.length() == 0) {
				return SchoolServer.fail("名字不能为空");
			}
			student.put("studentName", value);
		} else if ("gender".equals(modifyType)) {
			if (!"male".equals(value) && !"female".equals(value)) {
				return SchoolServer.fail("性别不对");
			}
			student.put("gender", value);
		} else if ("birthday".equals(modifyType)) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			format.setLenient(false);
			try {
				if (format.parse(value).after(new Date())) {
					return SchoolServer.fail("生日不能晚于今天");
				}
			} catch (ParseException e) {
				return SchoolServer.fail("日期格式不对");
			}
			student.put("birthday", value);
		} else if ("type".equals(modifyType)) {
			if (SchoolServer.find(s.array("identityTypes"), "type", value) == null) {
				return SchoolServer.fail("没有这种身份");
			}
			JSONObject guardian = guardian(s, memberId, studentId);
			if (guardian == null) {
				guardian = new JSONObject();
				guardian.put("memberId", memberId);
				guardian.put("studentId", studentId);
				s.array("guardians").put(guardian);
			}
			guardian.put("type", value);
		} else {
			return SchoolServer.fail("不能修改: " + modifyType);
		}
		return SchoolServer.ok(null).put("resultMessage", "修改成功");
	}

	static JSONObject upload(SchoolServer s, JSONObject body) throws JSONException {
		String memberId = body.optString("memberId", "");
		String studentId = body.optString("studentId", "");
		JSONObject member = LoginRoutes.member(s, memberId);
		if (member == null) {
			return SchoolServer.fail("用户不存在");
		}
		JSONObject owner = member;
		if (studentId.length() > 0) {
			owner = LoginRoutes.student(s, studentId);
			if (owner == null || !LoginRoutes.contains(member.optJSONArray("studentIds"), studentId)) {
				return SchoolServer.fail("不是您的孩子");
			}
		}
		byte[] picture;
		try {
			picture = Base64.getMimeDecoder().decode(body.optString("image", ""));
		} catch (IllegalArgumentException e) {
			picture = new byte[0];
		}
		if (picture.length < 8 || (picture[1] != 'P' || picture[2] != 'N' || picture[3] != 'G')
				&& (picture[0] != (byte) 0xFF || picture[1] != (byte) 0xD8)) {
			return SchoolServer.fail("不是图片");
		}
		JSONObject uploads = s.object("uploads");
		String name = (studentId.length() > 0 ? "student" + studentId : "member" + memberId) + "-"
				+ (uploads.length() + 1) + (picture[0] == (byte) 0xFF ? ".jpg" : ".png");
		uploads.put(name, Base64.getEncoder().encodeToString(picture));
		owner.put("iconPhoto", IMG_URL + name);
		JSONObject rows = new JSONObject();
		rows.put("iconPhoto", IMG_URL + name);
		return SchoolServer.ok(rows).put("resultMessage", "上传成功");
	}

	// ---- helpers ----

	/** [province, city] or [province, city, district] of an area id; null when there is none */
	static JSONArray areaPath(SchoolServer s, String areaId) throws JSONException {
		JSONArray provinces = s.array("provinces");
		for (int p = 0; p < provinces.length(); p++) {
			JSONObject province = provinces.getJSONObject(p);
			JSONArray cities = province.optJSONArray("citys");
			for (int c = 0; cities != null && c < cities.length(); c++) {
				JSONObject city = cities.getJSONObject(c);
				if (areaId.equals(SchoolServer.str(city.opt("id")))) {
					return new JSONArray().put(province).put(city);
				}
				JSONObject district = SchoolServer.find(city.optJSONArray("citys"), "id", areaId);
				if (district != null) {
					return new JSONArray().put(province).put(city).put(district);
				}
			}
		}
		return null;
	}

	static JSONObject place(JSONObject node) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", SchoolServer.str(node.opt("id")));
		o.put("name", node.optString("name"));
		return o;
	}

	static JSONObject guardian(SchoolServer s, String memberId, String studentId) throws JSONException {
		JSONArray guardians = s.array("guardians");
		for (int i = 0; i < guardians.length(); i++) {
			JSONObject g = guardians.getJSONObject(i);
			if (memberId.equals(SchoolServer.str(g.opt("memberId"))) && studentId.equals(SchoolServer.str(g.opt("studentId")))) {
				return g;
			}
		}
		return null;
	}
}
