/*
 * Stand-in for the app's HTTP backend (http://203.0.113.1/ and http://203.0.113.10/, one shared state), written from
 * the app's calls. The app reaches it through the JVM's HTTP proxy setting (-Dhttp.proxyHost=127.0.0.1
 * -Dhttp.proxyPort=PORT), so requests arrive in absolute form and are answered by their path ("//upload" = "/upload").
 *   POST /api/talk/<name>.json|.do   the API (Talk); the body is read by its Content-Type: JSON {"clientPara":{...}},
 *                                    multipart/form-data (file part user_file) or a url-encoded form
 *   GET  /upload/talk/<user>/[thum/thum_|thum/crop_]<file>   uploaded images;  GET /resources/nation_flag/<x>.gif
 *   GET  /outbox/sms?phone=<digits>                  the sign codes "sent" to a phone   {"result":[{id,phone,user_id,code,text,time}]}
 *   GET  /outbox/push?user_id=<id>[&after=<id>]      the FCM pushes queued for a user   {"result":[{id,user_id,to,data:{message,sender},time}]}
 * In-process: BackendServer.start(port) (0 = any free port) ... port(), talk(), outbox(), stop().
 * Alone: java -cp <classes>:<json-simple jar> backend.BackendServer [port]   (default 18089, the pom's backend.port)
 */
package backend;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class BackendServer {
	public static final int DEFAULT_PORT = 18089;
	/** A 1x1 transparent GIF, the operator's flag image for any locale. */
	private static final byte[] FLAG = Base64.getDecoder().decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7");
	static boolean verbose;

	private final Talk talk = new Talk();
	private final HttpServer http;
	private final ExecutorService pool;

	private BackendServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend-stand-in"); t.setDaemon(true); return t; });
		http.setExecutor(pool);
		http.start();
	}

	/** Starts the stand-in on 127.0.0.1:port (0 = a free port) with a fresh state. */
	public static BackendServer start(int port) throws IOException { return new BackendServer(port); }

	public int port() { return http.getAddress().getPort(); }
	public Talk talk() { return talk; }
	public Outbox outbox() { return talk.outbox; }

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		verbose = true;
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("backend stand-in on http://127.0.0.1:" + s.port() + "/ (use it as the HTTP proxy)");
	}

	/** The request's path: absolute form or origin form, "//" collapsed, percent-decoded. */
	static String path(URI u) {
		String p = u.getPath() == null ? "" : u.getPath();
		if (u.getScheme() == null && u.getAuthority() != null) p = "/" + u.getAuthority() + p;   // origin form "//upload/..."
		return p.replaceAll("/{2,}", "/");
	}

	static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	static String attr(String headers, String name) {
		Matcher m = Pattern.compile("(?i)(?<![a-z])" + name + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? new String(m.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8) : null;
	}

	/** Text parts go into p; the file part's name goes into p under its field name, its bytes are returned. */
	static byte[] multipart(byte[] body, String boundary, Map<String, String> p) {
		String s = new String(body, StandardCharsets.ISO_8859_1), delim = "--" + boundary;
		byte[] file = null;
		int pos = s.indexOf(delim);
		while (pos >= 0 && !s.startsWith("--", pos + delim.length())) {
			int start = s.indexOf("\r\n", pos) + 2, end = s.indexOf("\r\n" + delim, start), head = s.indexOf("\r\n\r\n", start);
			if (start < 2 || end < 0 || head < 0 || head > end) break;
			String headers = s.substring(start, head), name = attr(headers, "name"), filename = attr(headers, "filename");
			byte[] content = Arrays.copyOfRange(body, head + 4, end);
			if (name != null && filename != null) {
				p.put(name, filename);
				file = content;
			} else if (name != null) {
				p.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = end + 2;
		}
		return file;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = path(uri), type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> p = new HashMap<>();
			form(uri.getRawQuery(), p);
			byte[] file = null;
			if (type.contains("json")) {
				Object o = JSONValue.parse(new String(body, StandardCharsets.UTF_8));
				if (o instanceof JSONObject && ((JSONObject) o).get("clientPara") instanceof JSONObject) o = ((JSONObject) o).get("clientPara");
				if (o instanceof JSONObject)
					for (Object e : ((JSONObject) o).entrySet()) {
						Map.Entry<?, ?> kv = (Map.Entry<?, ?>) e;
						p.put(String.valueOf(kv.getKey()), kv.getValue() == null ? "" : kv.getValue().toString());
					}
			} else if (type.startsWith("multipart/")) {
				Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ex.getRequestHeaders().getFirst("Content-Type"));
				if (m.find()) file = multipart(body, m.group(1), p);
			} else {
				form(new String(body, StandardCharsets.UTF_8), p);
			}
			if (verbose) System.out.println(ex.getRequestMethod() + " " + path + " " + p + (file == null ? "" : " +" + file.length + " bytes"));

			if (path.startsWith("/api/talk/")) {
				JSONObject r = new JSONObject();
				r.put("Result", talk.call(path.substring("/api/talk/".length()), p, file));
				send(ex, 200, "application/json; charset=utf-8", r.toJSONString().getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/outbox/sms") || path.equals("/outbox/push")) {
				JSONObject r = new JSONObject();
				JSONArray a = new JSONArray();
				a.addAll(path.endsWith("sms") ? talk.outbox.smsFor(Talk.digits(p.get("phone")))
						: talk.outbox.pushesFor(Talk.s(p, "user_id"), Talk.num(Talk.s(p, "after"))));
				r.put("result", a);
				send(ex, 200, "application/json; charset=utf-8", r.toJSONString().getBytes(StandardCharsets.UTF_8));
			} else if (path.matches("/resources/nation_flag/[^/]*\\.gif")) {
				send(ex, 200, "image/gif", FLAG);
			} else {
				byte[] f = talk.file(path.substring(1));
				if (f == null) send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".gif") ? "image/gif" : "image/jpeg", f);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 200, "application/json; charset=utf-8", "{\"Result\":{\"isSuccess\":\"00\"}}".getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equals(ex.getRequestMethod());
		ex.sendResponseHeaders(code, head || b.length == 0 ? -1 : b.length);
		if (!head) try (OutputStream o = ex.getResponseBody()) { o.write(b); }
	}
}
