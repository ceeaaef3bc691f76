/*
 * 学校服务器替身: 通知 (notices received by a member).
 * Stands in for the backend's /rest/message/v1/list/ (a member's received notices, newest first,
 * paged), /rest/message/v1/receiverRead/{id}, /rest/message/v1/receiverDelete/{id} and
 * /rest/message/v1/add (a member sends a text notice to another).
 * State: data "messages", one row per receiving member:
 * {id, senderId, receiverId, adjust, transferId, messageCategory, receiverRead, receiverDelete, body, createDate}.
 */
package school;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageRoutes {

	static void register(final SchoolServer s) {
		// 收到的通知: {type:"receive", memberId, dictSchoolId, page:{pageNumber, pageSize}}
		s.route("POST", "/rest/message/v1/list", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return list(s, req.json());
			}
		});
		// 标为已读
		s.route("GET", "/rest/message/v1/receiverRead", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return mark(s, req.part(0), "receiverRead");
			}
		});
		// 收件人删除
		s.route("GET", "/rest/message/v1/receiverDelete", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return mark(s, req.part(0), "receiverDelete");
			}
		});
		// 发送通知: {memberId (sender), dictSchoolId, receiverMobile, body}
		s.route("POST", "/rest/message/v1/add", new SchoolServer.Route() {
			@Override
			public Object handle(SchoolServer.Request req) throws Exception {
				return add(s, req.json());
			}
		});
	}

	static JSONObject list(SchoolServer s, JSONObject body) throws JSONException {
		if (!"receive".equals(body.optString("type"))) {
			return SchoolServer.fail("不支持的类型: " + body.optString("type"));
		}
		String memberId = body.optString("memberId", "");
		if (LoginRoutes.member(s, memberId) == null) {
			return SchoolServer.fail("用户不存在");
		}
		JSONArray all = s.array("messages");
		List<JSONObject> mine = new ArrayList<JSONObject>();
		for (int i = 0; i < all.length(); i++) {
			JSONObject m = all.optJSONObject(i);
			if (m != null && memberId.equals(SchoolServer.str(m.opt("receiverId")))
					&& !"true".equals(m.optString("receiverDelete"))) {
				mine.add(m);
			}
		}
		// 最新的在前: createDate 降序, 同一时间 id 大的在前
		Collections.sort(mine, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = b.optString("createDate").compareTo(a.optString("createDate"));
				if (c != 0) {
					return c;
				}
				return SchoolServer.toInt(b.opt("id"), 0) - SchoolServer.toInt(a.opt("id"), 0);
			}
		});
		JSONArray rows = new JSONArray();
		for (JSONObject m : mine) {
			rows.put(row(s, m));
		}
		return SchoolServer.page(rows, body.optJSONObject("page"));
	}

	/** a message as the list answers it: with the sender's realName and iconPhoto */
	static JSONObject row(SchoolServer s, JSONObject m) throws JSONException {
		JSONObject sender = LoginRoutes.member(s, SchoolServer.str(m.opt("senderId")));
		JSONObject r = new JSONObject();
		r.put("id", SchoolServer.str(m.opt("id")));
		r.put("adjust", m.optString("adjust", "false"));
		r.put("transferId", m.has("transferId") ? m.opt("transferId") : JSONObject.NULL);
		r.put("messageCategory", m.optString("messageCategory"));
		r.put("receiverRead", m.optString("receiverRead", "false"));
		r.put("iconPhoto", sender == null ? JSONObject.NULL : sender.opt("iconPhoto"));
		r.put("realName", sender == null ? "" : sender.optString("realName"));
		r.put("body", m.optString("body"));
		r.put("createDate", m.optString("createDate"));
		return r;
	}

	/** marks the receiver's notice: flag receiverRead or receiverDelete */
	static JSONObject mark(SchoolServer s, String id, String flag) throws JSONException {
		JSONObject m = SchoolServer.find(s.array("messages"), "id", id);
		if (m == null || "true".equals(m.optString("receiverDelete"))) {
			return SchoolServer.fail("通知不存在");
		}
		m.put(flag, "true");
		return SchoolServer.ok(null);
	}

	static JSONObject add(SchoolServer s, JSONObject body) throws JSONException {
		JSONObject sender = LoginRoutes.member(s, body.optString("memberId", ""));
		if (sender == null) {
			return SchoolServer.fail("用户不存在");
		}
		JSONObject receiver = SchoolServer.find(LoginRoutes.members(s), "mobile", body.optString("receiverMobile", ""));
		if (receiver == null) {
			return SchoolServer.fail("收件人不存在");
		}
		String text = body.optString("body", "").trim();
		if (text.length() == 0) {
			return SchoolServer.fail("通知内容不能为空");
		}
		JSONArray all = s.array("messages");
		int max = 0;
		for (int i = 0; i < all.length(); i++) {
			JSONObject m = all.optJSONObject(i);
			if (m != null) {
				max = Math.max(max, SchoolServer.toInt(m.opt("id"), 0));
			}
		}
		JSONObject m = new JSONObject();
		m.put("id", String.valueOf(max + 1));
		m.put("senderId", SchoolServer.str(sender.opt("memberId")));
		m.put("receiverId", SchoolServer.str(receiver.opt("memberId")));
		m.put("adjust", "false");
		m.put("transferId", JSONObject.NULL);
		m.put("messageCategory", "MESSAGE");
		m.put("receiverRead", "false");
		m.put("receiverDelete", "false");
		m.put("body", text);
		m.put("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		all.put(m);
		return SchoolServer.ok(null).put("resultMessage", "发送成功");
	}
}
