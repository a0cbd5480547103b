/*
 * Stand-in for the app's backend: the api/talk/ endpoints of http://203.0.113.1/ and http://203.0.113.10/ (one shared
 * state), written from the app's calls. State is kept in memory and every answer
 * is computed from earlier requests. Operator values (version record, terms texts, notices, bad-word filter, point
 * settings and prices) start from the plain set in the constructor; no user exists at the start. Answers are the
 * {"Result":{...}} contents with every scalar as a string; SMS codes and pushes go to the Outbox.
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class Talk {
	static final String HOME_URL = "http://203.0.113.10/";

	public final Outbox outbox = new Outbox();
	public final Map<String, Map<String, String>> users = new LinkedHashMap<>();   // public: the operator blocks a user
	final Map<String, String> tokens = new HashMap<>();                  // user_id -> FCM token
	final Map<String, Map<String, String>> signKeys = new HashMap<>();   // user_id -> phone, code, until
	final Set<String> verified = new HashSet<>();                         // user_id|phone
	final Set<String> likes = new HashSet<>();                            // my_user_id|user_id
	final List<Map<String, String>> photos = new ArrayList<>(), posts = new ArrayList<>(), rooms = new ArrayList<>(),
			msgs = new ArrayList<>(), blocks = new ArrayList<>(), friends = new ArrayList<>(), reports = new ArrayList<>(),
			qnas = new ArrayList<>(), notices = new ArrayList<>(), refunds = new ArrayList<>(), purchases = new ArrayList<>();
	final Map<String, byte[]> files = new HashMap<>();                   // "upload/talk/<user>/..." -> bytes
	public final Map<String, String> conf = new HashMap<>();   // the operator's values (popup notice, point settings, ...)
	final Map<String, String> terms = new HashMap<>();
	final Map<String, Integer> skuPoints = new HashMap<>();
	private final Random random = new Random();
	private int seq;

	public Talk() {
		put(conf, "app_version", "6", "use_yn", "Y", "app_url", "market://details?id=com.pritelor.chinsotalk",
				"filter_str", "씨발|시발|개새끼|병신|전화번호|폰번호",
				"talk_day_point", "0", "day_login_point", "50", "day_limit_point", "100", "talk_msg_out_point", "50", "popup_title", "", "popup_memo", "");
		put(terms, "yk1", "[서비스 이용약관]\n제1조 (목적) 이 약관은 이 서비스의 이용 조건과 절차를 정합니다.\n제2조 (회원) 회원은 약관에 동의하고 가입한 사람입니다.",
				"yk2", "[개인정보 처리방침]\n수집 항목: 닉네임, 성별, 나이, 휴대폰 번호, 이메일, 사진\n이용 목적: 회원 식별과 서비스 제공\n보유 기간: 탈퇴 시까지",
				"yk3", "[환급 및 개인정보 수집 동의]\n환급 신청 시 은행, 계좌번호, 예금주, 주민등록번호, 주소를 수집하며 세금 신고 후 파기합니다.",
				"yk4", "[위치기반서비스 이용약관]\n위치 정보는 주변 회원과의 거리 표시에만 쓰입니다.",
				"yk8", "[게시물 이용 정책]\n음란물, 타인의 사진, 불법 게시물은 등록할 수 없으며 위반 시 이용이 제한됩니다.");
		skuPoints.put("point", 500);
		skuPoints.put("point_0", 1000);
		skuPoints.put("point_1", 3000);
		skuPoints.put("point_2", 5000);
		skuPoints.put("point_3", 10000);
		skuPoints.put("point_4", 30000);
		notices.add(row("seq", next(), "title", "서비스 오픈 안내", "memo", "저희 서비스를 찾아 주셔서 감사합니다.\n좋은 친구를 만나 보세요.",
				"reg_date", now(), "view_cnt", "0"));
		notices.add(row("seq", next(), "title", "건전한 대화 안내", "memo", "욕설, 연락처 교환, 음란한 대화는 차단 사유가 됩니다.",
				"reg_date", now(), "view_cnt", "0"));
	}

	// ---- helpers ----
	static String now() { return fmt(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"); }
	static String fmt(long t, String f) { return new SimpleDateFormat(f).format(new Date(t)); }
	static String ms() { return String.valueOf(System.currentTimeMillis()); }
	String next() { return String.valueOf(++seq); }
	static int num(String s) { try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; } }
	static long lng(String s) { try { return Long.parseLong(s.trim()); } catch (Exception e) { return 0; } }
	static String s(Map<String, String> p, String k) { String v = p.get(k); return v == null ? "" : v; }
	static void put(Map<String, String> m, String... kv) { for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]); }
	static Map<String, String> row(String... kv) { Map<String, String> m = new LinkedHashMap<>(); put(m, kv); return m; }
	static boolean male(Map<String, String> u) { return "남".equals(u.get("user_sex")); }
	static boolean active(Map<String, String> u) { return u != null && "Y".equals(u.get("use_yn")); }
	static void add(Map<String, String> u, String k, int d) { u.put(k, String.valueOf(num(u.get(k)) + d)); }

	@SuppressWarnings("unchecked")
	static JSONObject res(String code, Object... kv) {
		JSONObject r = new JSONObject();
		r.put("isSuccess", code);
		for (int i = 0; i < kv.length; i += 2) r.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
		return r;
	}

	@SuppressWarnings("unchecked")
	static JSONObject copy(Map<String, String> m, String... keys) {
		JSONObject o = new JSONObject();
		for (String k : keys) o.put(k, s(m, k));
		return o;
	}

	static Map<String, String> find(List<Map<String, String>> l, String k, String v) {
		for (Map<String, String> m : l) if (v.equals(m.get(k))) return m;
		return null;
	}

	@SuppressWarnings("unchecked")
	static JSONArray page(List<JSONObject> all, Map<String, String> p, int size) {
		JSONArray a = new JSONArray();
		int from = (Math.max(1, num(s(p, "pageNum"))) - 1) * size;
		for (int i = from; i < all.size() && i < from + size; i++) a.add(all.get(i));
		return a;
	}

	/** days (whole days) and times ("HH:MM:SS") since t (epoch ms). */
	@SuppressWarnings("unchecked")
	static void since(JSONObject o, String t) {
		long d = Math.max(0, System.currentTimeMillis() - lng(t)) / 1000;
		o.put("days", String.valueOf(d / 86400));
		o.put("times", String.format("%02d:%02d:%02d", d % 86400 / 3600, d % 3600 / 60, d % 60));
	}

	static double[] coords(String lat, String lon) {
		try {
			double a = Double.parseDouble(lat), b = Double.parseDouble(lon);
			return a == 100.0 ? null : new double[] {a, b};
		} catch (Exception e) { return null; }
	}

	int goodCnt(String id) {
		int n = 0;
		for (String l : likes) if (l.endsWith("|" + id)) n++;
		return n;
	}

	boolean blocked(String by, String whom) {
		for (Map<String, String> b : blocks) if (by.equals(b.get("user_id")) && whom.equals(b.get("black_user_id"))) return true;
		return false;
	}

	/** One user as a list row: profile, intro as title, likes, and position/distance relative to the requester p. */
	@SuppressWarnings("unchecked")
	JSONObject card(Map<String, String> u, Map<String, String> p) {
		JSONObject o = copy(u, "user_id", "user_name", "user_sex", "user_age", "user_img", "user_bbs_point", "locale",
				"locale_name", "agency_code");
		o.put("title", s(u, "talk_memo"));
		o.put("user_area", "");
		o.put("good_cnt", String.valueOf(goodCnt(u.get("user_id"))));
		o.put("last_login_day", fmt(lng(u.get("last_login")), "yyyy-MM-dd"));
		double[] it = coords(s(u, "lat"), s(u, "lon")), me = coords(s(p, "my_lat"), s(p, "my_lon"));
		o.put("lat", it == null ? "100.0" : u.get("lat"));
		o.put("lon", it == null ? "" : u.get("lon"));
		if (it == null || me == null || !"Y".equals(p.get("gps_yn"))) {
			o.put("km", "?");
		} else {
			double r = Math.PI / 180, x = Math.sin((it[0] - me[0]) * r / 2), y = Math.sin((it[1] - me[1]) * r / 2);
			double h = x * x + Math.cos(me[0] * r) * Math.cos(it[0] * r) * y * y;
			o.put("km", String.format("%.1f", 12742 * Math.asin(Math.sqrt(h))));
		}
		return o;
	}

	@SuppressWarnings("unchecked")
	void push(String to, String sender, Object... kv) {
		JSONObject m = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		outbox.push(to, tokens.get(to), sender, m);
	}

	/** Stores an uploaded image as upload/talk/<uid>/<name> with its thum/thum_ and thum/crop_ forms; returns the name. */
	String store(String uid, String clientName, byte[] data) {
		String name = clientName.replaceAll(".*[/\\\\]", "").replaceAll("[^A-Za-z0-9._-]", "_");
		if (name.isEmpty() || files.containsKey("upload/talk/" + uid + "/" + name)) name = next() + "_" + (name.isEmpty() ? "image.jpg" : name);
		String dir = "upload/talk/" + uid + "/";
		files.put(dir + name, data);
		files.put(dir + "thum/thum_" + name, data);
		files.put(dir + "thum/crop_" + name, data);
		return name;
	}

	public synchronized byte[] file(String path) { return files.get(path); }

	Map<String, String> addPhoto(String uid, String clientName, byte[] data) {
		Map<String, String> ph = row("seq", next(), "user_id", uid, "user_img", store(uid, clientName, data), "view_yn", "Y",
				"image_profile_reservation", "N", "reg_date", now());
		photos.add(ph);
		return ph;
	}

	void setProfile(Map<String, String> u, Map<String, String> ph) {
		for (Map<String, String> x : photos)
			if (x.get("user_id").equals(u.get("user_id"))) x.put("image_profile_reservation", x == ph ? "Y" : "N");
		put(u, "user_img", ph.get("user_img"), "photo_seq", ph.get("seq"));
	}

	Map<String, String> room(String seq) { return find(rooms, "seq", seq); }

	String other(Map<String, String> room, String id) { return id.equals(room.get("user_a")) ? room.get("user_b") : room.get("user_a"); }

	boolean isIn(Map<String, String> room, String id) { return id.equals(room.get("user_a")) || id.equals(room.get("user_b")); }

	void addMsg(Map<String, String> room, String from, String to, String memo) {
		msgs.add(row("seq", next(), "message_key", room.get("seq"), "from_user_id", from, "to_user_id", to, "memo", memo,
				"reg_date", now(), "read_yn", "N"));
		put(room, "last_memo", memo, "last_time", ms());
		push(to, from, "msg_cmd", "CHAT", "message_key", room.get("seq"), "from_user_id", from, "memo", memo);
	}

	void deleteRoom(Map<String, String> room, String by) {
		room.put("deleted", "Y");
		push(other(room, by), by, "msg_cmd", "MSG_DEL", "seq", room.get("seq"), "to_user_id", by);
	}

	/** outUserSave: the withdrawn account and what hangs on it go, so the id can join again. */
	void purge(String id) {
		users.remove(id);
		signKeys.remove(id);
		photos.removeIf(m -> id.equals(m.get("user_id")));
		posts.removeIf(m -> id.equals(m.get("user_id")));
		blocks.removeIf(m -> id.equals(m.get("user_id")) || id.equals(m.get("black_user_id")));
		friends.removeIf(m -> id.equals(m.get("my_id")) || id.equals(m.get("user_id")));
		likes.removeIf(l -> l.startsWith(id + "|") || l.endsWith("|" + id));
		for (Map<String, String> r : rooms) if (isIn(r, id)) r.put("deleted", "Y");
		files.keySet().removeIf(k -> k.startsWith("upload/talk/" + id + "/"));
	}

	boolean nameTaken(String name, String except) {
		for (Map<String, String> u : users.values()) if (name.equals(u.get("user_name")) && !u.get("user_id").equals(except)) return true;
		return false;
	}

	/** Photo-feed rows: one per user (the latest post), img_cnt = the user's posts. */
	List<JSONObject> feed(Map<String, String> p, boolean mine) {
		Map<String, Map<String, String>> latest = new LinkedHashMap<>();
		Map<String, Integer> count = new HashMap<>();
		String id = s(p, "user_id"), sex = s(p, "search_photo_sex");
		for (int i = posts.size() - 1; i >= 0; i--) {
			Map<String, String> po = posts.get(i);
			String uid = po.get("user_id");
			if (!active(users.get(uid)) || (mine ? !uid.equals(id) : !sex.isEmpty() && !sex.equals(users.get(uid).get("user_sex")))) continue;
			latest.putIfAbsent(uid, po);
			count.merge(uid, 1, Integer::sum);
		}
		List<JSONObject> out = new ArrayList<>();
		for (Map<String, String> po : latest.values()) {
			Map<String, String> u = users.get(po.get("user_id"));
			JSONObject o = card(u, p);
			o.put("seq", po.get("seq"));
			o.put("file_name", po.get("file_name"));
			o.put("img_cnt", String.valueOf(count.get(u.get("user_id"))));
			o.put("image_profile_reservation", po.get("file_name").equals(u.get("user_img")) ? "Y" : "N");
			out.add(o);
		}
		if (!mine && "인기".equals(p.get("search_photo_top")))
			out.sort(Comparator.comparingInt((JSONObject o) -> -num((String) o.get("good_cnt"))));
		return out;
	}

	static String digits(String s) { return s == null ? "" : s.replaceAll("[^0-9]", ""); }

	// ---- endpoints ----
	/** Answers api/talk/<name> with the request's fields p (file = the multipart user_file part, or null). */
	@SuppressWarnings("unchecked")
	public synchronized JSONObject call(String name, Map<String, String> p, byte[] file) {
		String id = s(p, "user_id");
		Map<String, String> u = users.get(id);
		switch (name) {
		case "versionCheck.json":
			return res("01", "app_version", conf.get("app_version"), "use_yn", conf.get("use_yn"), "app_url", conf.get("app_url"));
		case "getUser.json": {
			if (u == null) return res("00");
			u.put("last_login", ms());
			if (num(s(p, "version_code")) > 0) u.put("version_code", p.get("version_code"));
			long out = "N".equals(u.get("use_yn")) ? (System.currentTimeMillis() - lng(u.get("out_date"))) / 86400000L : 0;
			return res("01", "use_yn", u.get("use_yn"), "out_diff", String.valueOf(out), "user_name", u.get("user_name"),
					"user_sex", u.get("user_sex"), "user_age", u.get("user_age"), "noti_yn", u.get("noti_yn"),
					"connect_push", u.get("connect_push"), "inapp_cnt", u.get("inapp_cnt"), "filter_str", conf.get("filter_str"),
					"sms_auth", u.get("sms_auth"));
		}
		case "outUserSave.do":
			if (u == null || !"N".equals(u.get("use_yn"))) return res("00");
			purge(id);
			return res("01");
		case "getHomePoint.json":
			if (u == null) return res("00");
			return res("01", "user_point", u.get("user_point"), "user_bbs_point", u.get("user_bbs_point"),
					"talk_day_point", conf.get("talk_day_point"), "day_login_point", conf.get("day_login_point"),
					"day_limit_point", conf.get("day_limit_point"), "talk_msg_out_point", conf.get("talk_msg_out_point"),
					"photo_seq", u.get("photo_seq"), "user_sex", u.get("user_sex"), "sms_auth", u.get("sms_auth"),
					"user_image", u.get("user_img"), "user_memo", u.get("user_memo"), "talk_memo", u.get("talk_memo"));
		case "getUserBlock.json":
			if (u == null || !"X".equals(u.get("use_yn"))) return res("00");
			return res("01", "block_memo", u.get("block_memo"), "end_date", u.get("end_date"));
		case "sendPush.json":
			if (!active(u)) return res("00");
			for (Map<String, String> o : users.values())
				if (active(o) && !o.get("user_sex").equals(u.get("user_sex")) && !"N".equals(o.get("noti_yn")) && !blocked(o.get("user_id"), id))
					push(o.get("user_id"), id, "msg_cmd", "CONNECT", "user_id", id, "user_name", u.get("user_name"),
							"user_sex", u.get("user_sex"), "user_age", u.get("user_age"), "user_img", u.get("user_img"),
							"talk_user_img", "", "cam_user_img", "");
			return res("01");
		case "signKeySend.do": {
			String phone = digits(p.get("sign_phone"));
			if (id.isEmpty() || phone.isEmpty()) return res("00");
			String code = String.format("%06d", random.nextInt(1000000));
			signKeys.put(id, row("phone", phone, "code", code, "until", String.valueOf(System.currentTimeMillis() + 180000)));
			outbox.sms(phone, id, code, s(p, "app_name"));
			return res("01");
		}
		case "getSignKey.do": {
			Map<String, String> k = signKeys.get(id);
			if (k == null || !k.get("code").equals(s(p, "user_key").trim()) || System.currentTimeMillis() > lng(k.get("until"))) return res("00");
			signKeys.remove(id);
			verified.add(id + "|" + k.get("phone"));
			if (u != null) put(u, "sms_auth", "Y", "user_phone", k.get("phone"));
			return res("01");
		}
		case "deleteSignKey.do":
			signKeys.remove(id);
			return res("01");
		case "insertUser.json":
		case "insertUser.do": {
			String uname = s(p, "user_name").trim();
			if (id.isEmpty() || u != null || uname.isEmpty() || (name.endsWith(".json") && file == null)) return res("00");
			if (nameTaken(uname, null)) return res("02");
			u = row("user_id", id, "user_name", uname, "user_sex", s(p, "user_sex"), "user_age", s(p, "user_age"),
					"user_phone", digits(p.get("user_phone")), "user_mail", s(p, "user_mail"), "user_memo", s(p, "user_memo"), "talk_memo", "",
					"agency_code", s(p, "agency_code"), "user_nation", s(p, "user_nation"), "locale", s(p, "locale"), "locale_name", "",
					"save_type", s(p, "save_type"), "app_type", s(p, "app_type"), "version_code", s(p, "version_code"),
					"noti_yn", s(p, "noti_yn").isEmpty() ? "A" : p.get("noti_yn"), "recommend", "Y", "connect_push", "N",
					"inapp_cnt", "0", "sms_auth", verified.contains(id + "|" + digits(p.get("user_phone"))) ? "Y" : "N",
					"use_yn", "Y", "out_date", "", "user_point", "0", "user_r", "0", "user_bbs_point", "0", "user_img", "",
					"photo_seq", "", "lat", "", "lon", "", "last_login", ms(), "attend_date", "", "reg_date", now(),
					"block_memo", "", "end_date", "");
			users.put(id, u);
			if (file != null) setProfile(u, addPhoto(id, s(p, "user_file"), file));
			return res("01");
		}
		case "updateToken.do":
			if (id.isEmpty() || s(p, "fcm_token").isEmpty()) return res("00");
			tokens.put(id, p.get("fcm_token"));
			return res("01");
		case "getUserImg.json":
			if (u == null) return res("00");
			return res("01", "user_img", s(u, "user_img").isEmpty() ? "NO" : "upload/talk/" + id + "/thum/crop_" + u.get("user_img"));
		case "getUserInfo.json":
			if (u == null) return res("00");
			return res("01", "user_id", id, "user_name", u.get("user_name"), "user_sex", u.get("user_sex"), "user_age", u.get("user_age"),
					"user_img", u.get("user_img"), "good_cnt", String.valueOf(goodCnt(id)), "talk_contents", u.get("talk_memo"),
					"user_bbs_point", u.get("user_bbs_point"), "noti_yn", u.get("noti_yn"), "recommend", u.get("recommend"),
					"user_point", u.get("user_point"));
		case "updateConfig.do":
			if (u == null) return res("00");
			if (!s(p, "noti_yn").isEmpty()) u.put("noti_yn", p.get("noti_yn"));
			if (!s(p, "recommend").isEmpty()) u.put("recommend", p.get("recommend"));
			return res("01");
		case "updateUserGps.do": {
			if (u == null) return res("00");
			String lat = p.getOrDefault("lat", p.getOrDefault("my_lat", s(p, "user_lat")));
			String lon = p.getOrDefault("lon", p.getOrDefault("my_lon", s(p, "user_lon")));
			if (coords(lat, lon) == null) return res("00");
			put(u, "lat", lat, "lon", lon);
			return res("01");
		}
		case "userOut.do":
			if (!active(u)) return res("00");
			put(u, "use_yn", "N", "out_date", ms(), "user_point", "0", "user_r", "0");
			return res("01");
		case "loginCheck.do": {
			if (!active(u)) return res("00");
			String day = s(p, "now_date").isEmpty() ? fmt(System.currentTimeMillis(), "yyyy-MM-dd") : p.get("now_date");
			if (day.equals(u.get("attend_date"))) return res("01", "point_save", "N");
			if (num(u.get("user_point")) > num(conf.get("day_limit_point"))) return res("01", "point_save", "Y2");
			u.put("attend_date", day);
			add(u, "user_point", num(conf.get("day_login_point")));
			return res("01", "point_save", "Y1");
		}
		case "yk.do": {
			String t = terms.get(s(p, "mode"));
			return t == null ? res("00", "yk", "") : res("01", "yk", t);
		}
		case "noticeList.json": {
			JSONArray a = new JSONArray();
			for (int i = notices.size() - 1; i >= 0; i--) a.add(copy(notices.get(i), "seq", "title", "view_cnt", "reg_date"));
			return res("01", "result", a);
		}
		case "getNotice.json": {
			Map<String, String> n = find(notices, "seq", s(p, "seq"));
			if (n == null) return res("00");
			add(n, "view_cnt", 1);
			JSONObject r = copy(n, "seq", "title", "memo", "reg_date", "view_cnt");
			r.put("isSuccess", "01");
			return r;
		}
		case "getAppNotice.json":   // the operator's popup notice; the starting set has none
			return res(conf.get("popup_title").isEmpty() ? "00" : "01", "title", conf.get("popup_title"), "memo", conf.get("popup_memo"));
		case "qandaList.json": {
			JSONArray a = new JSONArray();
			for (Map<String, String> q : qnas)
				if (id.equals(q.get("user_id"))) {
					a.add(copy(q, "seq", "user_id", "question", "answer", "read_yn", "question_date", "answer_date"));
					if (!q.get("answer").isEmpty()) q.put("read_yn", "Y");
				}
			return res("01", "result", a);
		}
		case "insertQna.do":
			if (u == null || s(p, "question").trim().isEmpty()) return res("00");
			qnas.add(row("seq", next(), "user_id", id, "question", p.get("question"), "question_date", now(), "answer", "",
					"answer_date", "", "read_yn", "N"));
			return res("01");
		case "saveInAppPointV3.do": {
			Integer pts = skuPoints.get(s(p, "product_id"));
			String key = s(p, "point_key");
			if (!active(u) || pts == null || key.isEmpty() || s(p, "purchase_token").isEmpty()) return res("00");
			if (find(purchases, "point_key", key) != null) return res("01");   // the same purchase is credited once
			purchases.add(row("point_key", key, "user_id", id, "product_id", p.get("product_id"), "purchase_token", p.get("purchase_token"),
					"package_name", s(p, "package_name"), "points", String.valueOf(pts), "date", now()));
			add(u, "user_point", pts);
			return res("01");
		}
		case "getPoint.json":
			return u == null ? res("00") : res("01", "point", u.get("user_point"));
		case "getR.json":
			return u == null ? res("00") : res("01", "user_r", u.get("user_r"));
		case "insertBank.do": {
			if (!active(u)) return res("02");
			int out = num(s(p, "out_point"));
			if (out < 5000 || out > num(u.get("user_r"))) return res("00");
			add(u, "user_r", -out);
			refunds.add(row("seq", next(), "user_id", id, "bank", s(p, "bank"), "bank_num", s(p, "bank_num"), "bank_name", s(p, "bank_name"),
					"out_point", String.valueOf(out), "stat", "N", "reg_date", now(), "end_date", ""));
			return res("01");
		}
		case "myMoneyList.json": {
			List<JSONObject> all = new ArrayList<>();
			for (int i = refunds.size() - 1; i >= 0; i--)
				if (id.equals(refunds.get(i).get("user_id")))
					all.add(copy(refunds.get(i), "seq", "user_id", "bank_name", "bank", "bank_num", "out_point", "stat", "reg_date", "end_date"));
			return res("01", "myMoneyCount", String.valueOf(all.size()), "result", page(all, p, 20));
		}
		case "updateUser.do": {
			if (!active(u)) return res("00");
			String nn = s(p, "user_name_new").trim().isEmpty() ? s(p, "user_name").trim() : p.get("user_name_new").trim();
			if (nn.isEmpty()) return res("00");
			if (nameTaken(nn, id)) return res("00", "errorCode", "0002");
			put(u, "user_name", nn, "talk_memo", s(p, "user_memo"), "last_login", ms());
			if (!s(p, "user_age").isEmpty()) u.put("user_age", p.get("user_age"));
			return res("01");
		}
		case "updateBbsPoint.do":
			if (!active(u) || !s(p, "user_bbs_point").trim().matches("[0-9]+")) return res("00");
			u.put("user_bbs_point", String.valueOf(num(p.get("user_bbs_point"))));
			return res("01");
		case "getMyPhoto.json": {
			JSONArray a = new JSONArray();
			for (Map<String, String> ph : photos)
				if (id.equals(ph.get("user_id"))) a.add(copy(ph, "seq", "user_img", "view_yn", "image_profile_reservation", "reg_date"));
			return res("01", "result", a);
		}
		case "myPhotoWrite.json":
			if (!active(u) || file == null) return res("00");
			addPhoto(id, s(p, "user_file"), file);
			return res("01");
		case "updateImg.do":
		case "photoTalkWrite.do": {
			Map<String, String> ph = null;
			for (Map<String, String> x : photos) if (id.equals(x.get("user_id")) && s(p, "user_file").equals(x.get("user_img"))) ph = x;
			if (!active(u) || ph == null || !"Y".equals(ph.get("view_yn"))) return res("00");
			if (name.startsWith("updateImg")) setProfile(u, ph);
			else posts.add(row("seq", next(), "user_id", id, "file_name", ph.get("user_img"), "contents", s(p, "contents"), "reg_date", now()));
			return res("01");
		}
		case "deleteMyPhoto.json": {
			Map<String, String> ph = find(photos, "seq", s(p, "seq"));
			if (ph == null) return res("00");
			String uid = ph.get("user_id"), f = ph.get("user_img"), dir = "upload/talk/" + uid + "/";
			photos.remove(ph);
			posts.removeIf(m -> uid.equals(m.get("user_id")) && f.equals(m.get("file_name")));
			for (String k : new String[] {f, "thum/thum_" + f, "thum/crop_" + f}) files.remove(dir + k);
			Map<String, String> owner = users.get(uid);
			if (owner != null && f.equals(owner.get("user_img"))) put(owner, "user_img", "", "photo_seq", "");
			return res("01");
		}
		case "getUserPhotoList.json": {
			JSONArray a = new JSONArray();
			for (int i = posts.size() - 1; i >= 0 && u != null; i--) {
				Map<String, String> po = posts.get(i);
				if (!id.equals(po.get("user_id"))) continue;
				JSONObject o = copy(po, "seq", "user_id", "reg_date");
				o.put("board_key", po.get("seq"));
				o.put("img_name", po.get("file_name"));
				o.put("end_date", "");
				o.put("user_name", u.get("user_name"));
				o.put("user_sex", u.get("user_sex"));
				a.add(o);
			}
			return res("01", "dataList", a);
		}
		case "updateGood.json": {
			String me = s(p, "my_user_id");
			if (u == null || me.isEmpty() || me.equals(id) || !users.containsKey(me)) return res("00");
			return likes.add(me + "|" + id) ? res("01") : res("02");
		}
		case "photoTalkList.json":
		case "photoTalkMyList.json": {
			List<JSONObject> all = feed(p, name.startsWith("photoTalkMy"));
			return res("01", "bbsCount", String.valueOf(all.size()), "result", page(all, p, 15));
		}
		case "talkGpsList.json":
		case "getRanking.json": {
			List<Map<String, String>> l = new ArrayList<>();
			String sex = s(p, "search_sex"), age = digits(p.get("search_age"));
			for (Map<String, String> o : users.values())
				if (active(o) && (sex.isEmpty() || sex.equals(o.get("user_sex")))
						&& (!"연령대".equals(p.get("search_area")) || age.isEmpty() || age.equals(digits(o.get("user_age")))))
					l.add(o);
			l.sort(Comparator.comparingLong((Map<String, String> o) -> -lng(o.get("last_login"))));
			if (name.startsWith("getRanking")) l.sort(Comparator.comparingInt((Map<String, String> o) -> -goodCnt(o.get("user_id"))));
			List<JSONObject> all = new ArrayList<>();
			for (Map<String, String> o : l) {
				JSONObject c = card(o, p);
				c.put("talk_img", o.get("user_img"));
				c.put("user_status", "Y");
				c.put("user_score", c.get("good_cnt"));
				since(c, o.get("last_login"));
				all.add(c);
			}
			if (name.startsWith("getRanking")) {
				JSONArray a = new JSONArray();
				a.addAll(all);
				return res("01", "result", a);
			}
			return res("01", "bbsCount", String.valueOf(all.size()), "result", page(all, p, 20));
		}
		case "messageWrite.do": {
			String from = s(p, "from_user_id").isEmpty() ? id : p.get("from_user_id"), to = s(p, "to_user_id"), memo = s(p, "memo");
			Map<String, String> fu = users.get(from), tu = users.get(to);
			if (!active(fu) || memo.trim().isEmpty() || from.equals(to)) return res("00", "errorCode", "0001");
			if (tu == null || "N".equals(tu.get("use_yn"))) return res("00", "errorCode", "0002");
			if (!active(tu) || blocked(to, from) || blocked(from, to)) return res("00", "errorCode", "0003");
			Map<String, String> room = null;
			for (Map<String, String> r : rooms) if (!"Y".equals(r.get("deleted")) && isIn(r, from) && isIn(r, to)) room = r;
			if (room == null) {
				int out = male(fu) ? num(conf.get("talk_msg_out_point")) : 0;
				if (num(fu.get("user_point")) < out) return res("00", "errorCode", "0004");
				add(fu, "user_point", -out);
				String pu = users.containsKey(s(p, "point_user_id")) ? p.get("point_user_id") : to;
				room = row("seq", next(), "user_a", from, "user_b", to, "point_user_id", pu, "chat_point", users.get(pu).get("user_bbs_point"),
						"mode", s(p, "friend_mode").isEmpty() ? "N" : p.get("friend_mode"), "deleted", "N", "reg_date", now());
				rooms.add(room);
			}
			addMsg(room, from, to, memo);
			return res("01", "message_key", room.get("seq"), "memo", memo);
		}
		case "myMsgList.do": {
			List<Map<String, String>> l = new ArrayList<>();
			for (Map<String, String> r : rooms) if (!"Y".equals(r.get("deleted")) && isIn(r, id) && users.containsKey(other(r, id))) l.add(r);
			l.sort(Comparator.comparingLong((Map<String, String> r) -> -lng(r.get("last_time"))));
			JSONArray a = new JSONArray();
			for (Map<String, String> r : l) {
				JSONObject c = card(users.get(other(r, id)), p);
				boolean unread = false;
				for (Map<String, String> m : msgs)
					unread |= r.get("seq").equals(m.get("message_key")) && id.equals(m.get("to_user_id")) && "N".equals(m.get("read_yn"));
				c.put("seq", r.get("seq"));
				c.put("confirm", unread ? "N" : "Y");
				c.put("memo", s(r, "last_memo"));
				c.put("chat_point", r.get("chat_point"));
				c.put("point_user_id", r.get("point_user_id"));
				c.put("mode", r.get("mode"));
				c.put("talk_img", "");
				c.put("cam_img", "");
				since(c, r.get("last_time"));
				a.add(c);
			}
			return res("01", "result", a);
		}
		case "getChatPoint.json": {
			Map<String, String> r = room(s(p, "seq"));
			if (r == null || "Y".equals(r.get("deleted"))) return res("00");
			return res("01", "chat_point", r.get("chat_point"));
		}
		case "chatMsgUpdate.do": {
			// The caller sends only the room: every message in it counts as read.
			Map<String, String> r = room(s(p, "message_key"));
			if (r == null) return res("00");
			for (Map<String, String> m : msgs) if (r.get("seq").equals(m.get("message_key"))) m.put("read_yn", "Y");
			return res("01");
		}
		case "insertChatMsg.do":
		case "insertChatMsg.json": {
			Map<String, String> r = room(s(p, "message_key"));
			String from = s(p, "from_user_id");
			Map<String, String> fu = users.get(from);
			if (r == null || "Y".equals(r.get("deleted"))) return res("02");
			if (!active(fu) || !isIn(r, from) || (name.endsWith(".json") && file == null)) return res("00", "errorCode", "0001");
			String to = other(r, from);
			if (blocked(to, from) || blocked(from, to)) return res("00", "errorCode", "0003");
			int price = male(fu) && !from.equals(r.get("point_user_id")) ? num(r.get("chat_point")) : 0;
			if (num(fu.get("user_point")) < price) return res("00", "errorCode", "0002");
			add(fu, "user_point", -price);
			Map<String, String> pu = users.get(r.get("point_user_id"));
			if (price > 0 && pu != null) add(pu, "user_r", price);
			if (name.endsWith(".do")) {
				addMsg(r, from, to, s(p, "memo"));
				return res("01");
			}
			String f = store(from, s(p, "user_file"), file);
			addMsg(r, from, to, "[FILE]" + HOME_URL + "upload/talk/" + from + "/thum/thum_" + f);
			return res("01", "file_name", f);
		}
		case "messageDelete.do": {
			Map<String, String> r = room(s(p, "seq"));
			String to = s(p, "to_user_id");
			if (r == null || !isIn(r, to)) return res("00");
			if (!"Y".equals(r.get("deleted"))) deleteRoom(r, other(r, to));
			return res("01");
		}
		case "messageAllDelete.do":
			if (u == null) return res("00");
			for (Map<String, String> r : rooms) if (!"Y".equals(r.get("deleted")) && isIn(r, id)) deleteRoom(r, id);
			return res("01");
		case "getBlackList.json":
			return blocked(id, s(p, "black_user_id")) ? res("01") : res("00");
		case "insertBlackList.do": {
			String b = s(p, "black_user_id");
			if (u == null || !users.containsKey(b) || b.equals(id)) return res("00");
			if (!blocked(id, b)) {
				blocks.add(row("seq", next(), "user_id", id, "black_user_id", b, "message_key", s(p, "message_key"), "reg_date", now()));
				push(b, id, "msg_cmd", "USER_BLOCK", "seq", s(p, "message_key"), "to_user_id", id);
			}
			return res("01");
		}
		case "deleteBlackList.do": {
			String b = s(p, "black_user_id");
			return blocks.removeIf(m -> id.equals(m.get("user_id")) && b.equals(m.get("black_user_id"))) ? res("01") : res("00");
		}
		case "myBlackList.do": {
			List<JSONObject> all = new ArrayList<>();
			for (int i = blocks.size() - 1; i >= 0; i--) {
				Map<String, String> b = blocks.get(i), bu = users.get(b.get("black_user_id"));
				if (!id.equals(b.get("user_id")) || bu == null) continue;
				JSONObject c = card(bu, p);
				c.put("seq", b.get("seq"));
				c.put("user_id", id);
				c.put("black_user_id", b.get("black_user_id"));
				all.add(c);
			}
			return res("01", "result", page(all, p, 20));
		}
		case "insertMyFriend.do": {
			String me = s(p, "my_id");
			if (!users.containsKey(me) || u == null || me.equals(id)) return res("00");
			for (Map<String, String> f : friends) if (me.equals(f.get("my_id")) && id.equals(f.get("user_id"))) return res("01");
			friends.add(row("seq", next(), "my_id", me, "user_id", id, "user_name", s(p, "user_name"), "reg_date", now()));
			return res("01");
		}
		case "myFriendList.do": {
			List<JSONObject> all = new ArrayList<>();
			for (int i = friends.size() - 1; i >= 0; i--) {
				Map<String, String> f = friends.get(i), fu = users.get(f.get("user_id"));
				if (!id.equals(f.get("my_id")) || fu == null) continue;
				JSONObject c = card(fu, p), o = copy(f, "seq", "my_id", "reg_date");
				for (String k : new String[] {"user_name", "user_id", "user_sex", "user_age", "locale", "locale_name"}) o.put("to_" + k, c.get(k));
				for (String k : new String[] {"lat", "lon", "km", "title", "user_bbs_point"}) o.put(k, c.get(k));
				o.put("user_file", fu.get("user_img"));
				all.add(o);
			}
			return res("01", "result", page(all, p, 20));
		}
		case "myFriendDelete.do":
			return friends.remove(find(friends, "seq", s(p, "seq"))) ? res("01") : res("00");
		case "insertReport.do":
			if (u == null) return res("00");
			reports.add(row("seq", next(), "user_id", id, "to_user_id", s(p, "to_user_id"), "to_user_name", s(p, "to_user_name"),
					"memo", s(p, "memo"), "memo_type", s(p, "memo_type"), "reg_date", now()));
			return res("01");
		default:
			// NaoService declares a few paths with no caller in the app (userList, getPhotoTalkView[New]).
			System.err.println("backend stand-in: no endpoint api/talk/" + name);
			return res("00", "result", new JSONArray());
		}
	}
}
