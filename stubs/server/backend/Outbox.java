/*
 * Part of the stand-in for the app's backend (written from the app's calls, see BackendServer).
 * SMS and FCM are outside services the stand-in can't reach, so it keeps what it would have sent here:
 * each phone sign code (per phone) and each push (per recipient user), readable in-process and over HTTP
 * (GET /outbox/sms?phone=... and GET /outbox/push?user_id=...&after=<id>, served by BackendServer).
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

public class Outbox {
	private final List<Map<String, Object>> sms = new ArrayList<>();
	private final List<Map<String, Object>> pushes = new ArrayList<>();
	private int lastId;

	/** Records a phone sign code in place of the SMS. */
	public synchronized void sms(String phone, String userId, String code, String appName) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", String.valueOf(++lastId));
		m.put("phone", phone);
		m.put("user_id", userId);
		m.put("code", code);
		m.put("text", "[" + appName + "] 인증번호 [" + code + "]");
		m.put("time", Talk.now());
		sms.add(m);
	}

	/**
	 * Records an FCM data message for userId: data "message" = the msg_cmd JSON as a string,
	 * "sender" = who caused it. "to" is the user's FCM token, or the user id while no token is known.
	 */
	public synchronized void push(String userId, String token, String sender, JSONObject message) {
		Map<String, String> data = new LinkedHashMap<>();
		data.put("message", message.toJSONString());
		data.put("sender", sender);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("id", String.valueOf(++lastId));
		m.put("user_id", userId);
		m.put("to", token == null || token.isEmpty() ? userId : token);
		m.put("data", data);
		m.put("time", Talk.now());
		pushes.add(m);
	}

	/** The codes sent to a phone, oldest first. */
	public synchronized List<Map<String, Object>> smsFor(String phone) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> m : sms) if (m.get("phone").equals(phone)) out.add(m);
		return out;
	}

	/** The last code sent to a phone, or null. */
	public synchronized String lastCode(String phone) {
		List<Map<String, Object>> l = smsFor(phone);
		return l.isEmpty() ? null : (String) l.get(l.size() - 1).get("code");
	}

	/** The pushes for a user with an id above afterId (0 = all), oldest first. */
	public synchronized List<Map<String, Object>> pushesFor(String userId, int afterId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> m : pushes)
			if (m.get("user_id").equals(userId) && Integer.parseInt((String) m.get("id")) > afterId) out.add(m);
		return out;
	}
}
