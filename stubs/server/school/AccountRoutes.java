/*
 * 学校服务器替身: 修改密码、意见反馈 (change password, suggestions).
 * Stands in for the backend's /rest/personal/v1/resetPersonal with type "password"
 * and /rest/systemSuggest/v1/content.
 */
package school;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountRoutes {

	static void register(final SchoolServer s) {
		// 修改个人信息: {type, memberId, ...}; 这里只回答 type password
		s.route("POST", "/rest/personal/v1/resetPersonal", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				JSONObject body = req.json();
				JSONObject member = LoginRoutes.member(s, SchoolServer.str(body.opt("memberId")));
				if (member == null) {
					return SchoolServer.fail("用户不存在");
				}
				if ("password".equals(body.optString("type"))) {
					return password(s, member, body);
				}
				return SchoolServer.fail("不支持的修改类型: " + body.optString("type"));
			}
		});
		// 意见反馈: {suggestContent, suggestDate, memberId, deviceOs, uuid, deviceModel, osName, appver, appid, env}
		s.route("POST", "/rest/systemSuggest/v1/content", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return suggest(s, req.json());
			}
		});
	}

	/** 修改密码: {oldPassword (md5), password (md5)}; the old one must match */
	public static JSONObject password(SchoolServer s, JSONObject member, JSONObject body) throws JSONException {
		String oldPassword = body.optString("oldPassword", "").trim();
		String password = body.optString("password", "").trim();
		if (!oldPassword.equalsIgnoreCase(member.optString("password"))) {
			return SchoolServer.fail("原密码错误");
		}
		if (password.length() == 0) {
			return SchoolServer.fail("新密码不能为空");
		}
		member.put("password", password.toLowerCase());
		JSONObject answer = SchoolServer.ok(null);
		answer.put("resultMessage", "密码修改成功");
		return answer;
	}

	/** stores the suggestion in "suggestions" with an id */
	static JSONObject suggest(SchoolServer s, JSONObject body) throws JSONException {
		String memberId = SchoolServer.str(body.opt("memberId"));
		if (LoginRoutes.member(s, memberId) == null) {
			return SchoolServer.fail("用户不存在");
		}
		if (body.optString("suggestContent", "").trim().length() == 0) {
			return SchoolServer.fail("意见内容不能为空");
		}
		JSONArray suggestions = s.data.optJSONArray("suggestions");
		if (suggestions == null) {
			suggestions = new JSONArray();
			s.data.put("suggestions", suggestions);
		}
		JSONObject row = new JSONObject(body.toString());
		row.put("suggestId", String.valueOf(suggestions.length() + 1));
		suggestions.put(row);
		JSONObject answer = SchoolServer.ok(null);
		answer.put("resultMessage", "感谢您的反馈");
		return answer;
	}
}
