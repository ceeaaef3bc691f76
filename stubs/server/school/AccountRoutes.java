/*
 * 学校服务器替身: 意见反馈 (suggestions).
 * Stands in for the backend's /rest/systemSuggest/v1/content
 * (a password change is PersonalRoutes' resetPersonal with type "password").
 */
package school;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountRoutes {

	static void register(final SchoolServer s) {
		// 意见反馈: {suggestContent, suggestDate, memberId, deviceOs, uuid, deviceModel, osName, appver, appid, env}
		s.route("POST", "/rest/systemSuggest/v1/content", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return suggest(s, req.json());
			}
		});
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
		JSONArray suggestions = s.array("suggestions");
		JSONObject row = new JSONObject(body.toString());
		row.put("suggestId", String.valueOf(suggestions.length() + 1));
		suggestions.put(row);
		return SchoolServer.ok(null).put("resultMessage", "感谢您的反馈");
	}
}
