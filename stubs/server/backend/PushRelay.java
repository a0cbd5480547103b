/*
 * Stand-in for FCM's delivery side, part of the backend stand-in: reads one user's pushes from the backend stand-in's
 * outbox over HTTP (GET http://127.0.0.1:PORT/outbox/push?user_id=...&after=<last id>) and hands each, oldest first,
 * to the app's FirebaseMessagingService as FCM would: onMessageReceived(RemoteMessage carrying the same data keys,
 * "message" and "sender"). The caller (a test or the app's start) creates the service, e.g. Robolectric.setupService.
 */
package backend;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class PushRelay {
	private final int port;
	private final String userId;
	private final FirebaseMessagingService service;
	private int lastId;
	private volatile Thread poller;

	public PushRelay(int port, String userId, FirebaseMessagingService service) {
		this.port = port;
		this.userId = userId;
		this.service = service;
	}

	/** The pushes queued for the user since the last fetch, as FCM messages. */
	public synchronized List<RemoteMessage> fetch() throws IOException {
		URL url = new URL("http://127.0.0.1:" + port + "/outbox/push?user_id=" + URLEncoder.encode(userId, StandardCharsets.UTF_8) + "&after=" + lastId);
		HttpURLConnection c = (HttpURLConnection) url.openConnection(Proxy.NO_PROXY);
		JSONObject r;
		try (InputStream in = c.getInputStream()) {
			r = (JSONObject) JSONValue.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		List<RemoteMessage> out = new ArrayList<>();
		for (Object o : (JSONArray) r.get("result")) {
			JSONObject push = (JSONObject) o;
			Map<String, String> data = new HashMap<>();
			for (Object e : ((JSONObject) push.get("data")).entrySet())
				data.put(String.valueOf(((Map.Entry<?, ?>) e).getKey()), String.valueOf(((Map.Entry<?, ?>) e).getValue()));
			out.add(new RemoteMessage.Builder((String) push.get("to")).setData(data).build());
			lastId = Integer.parseInt((String) push.get("id"));
		}
		return out;
	}

	/** Hands every push not yet delivered to the service on the calling thread; returns how many. */
	public int deliver() throws IOException {
		List<RemoteMessage> l = fetch();
		for (RemoteMessage m : l) service.onMessageReceived(m);
		return l.size();
	}

	/** Polls every intervalMs until stop(), handing each push to the service through deliverOn (e.g. the main looper's Handler::post). */
	public void start(long intervalMs, Executor deliverOn) {
		Thread t = new Thread(() -> {
			while (poller == Thread.currentThread()) {
				try {
					for (RemoteMessage m : fetch()) deliverOn.execute(() -> service.onMessageReceived(m));
				} catch (Exception e) {
					System.err.println("push relay: " + e);
				}
				try {
					Thread.sleep(intervalMs);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "push-relay-" + userId);
		t.setDaemon(true);
		poller = t;
		t.start();
	}

	public void stop() {
		Thread t = poller;
		poller = null;
		if (t != null) t.interrupt();
	}
}
