package com.pritelor.chinsotalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pritelor.chinsotalk.db.DBScheme;
import com.pritelor.chinsotalk.fcm.MyFirebaseMessagingService;
import com.pritelor.chinsotalk.fragment.MessageFragment;
import com.pritelor.chinsotalk.view.ChatActivity;
import com.pritelor.chinsotalk.view.HomeActivity;
import com.pritelor.chinsotalk.vo.ChatMsgVo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import backend.PushRelay;

/** Base of the app's tests: the backend stand-in on the port that surefire's HTTP proxy setting names, and the tests' helpers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static BackendServer server;
    private static final List<HomeActivity> homes = new ArrayList<>();
    protected SuperApplication app;
    protected MyFirebaseMessagingService service;
    protected PushRelay relay;

    @Before
    public void startBackend() throws Exception {
        synchronized (AppTest.class) {
            if (server == null) server = BackendServer.start(Integer.getInteger("http.proxyPort"));
        }
        // On a phone Retrofit answers on the main thread; it tells a phone by the VM's name, once per sandbox: load it as on one.
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try { new retrofit2.Retrofit.Builder(); } finally { System.setProperty("java.vm.name", vm); }
        app = (SuperApplication) RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
    }

    /**
     * Lets the test's requests answer within it (an answer that came in a later test would close its progress dialog there),
     * then ends the HomeActivity screens the test started, so that their fragments and receivers hear nothing of later tests.
     */
    @After
    public void closeHomes() {
        settle();
        for (HomeActivity home : homes) {
            ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
            ShadowInstrumentation.getInstrumentation().callActivityOnStop(home);
            ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(home);
        }
        homes.clear();
    }

    static HashMap<String, String> form(String... keyValues) {
        HashMap<String, String> m = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) m.put(keyValues[i], keyValues[i + 1]);
        return m;
    }

    /** Calls an endpoint of the stand-in in-process, as another phone's request would; returns its Result. */
    protected static JSONObject call(String endpoint, String... keyValues) {
        return server.talk().call(endpoint, form(keyValues), null);
    }

    /** A user joined at the stand-in (by another install); returns the id. */
    protected static String join(String name, String sex) {
        String id = UUID.randomUUID().toString();
        assertEquals("01", call("insertUser.do", "user_id", id, "user_name", name + id.substring(0, 6), "user_sex", sex, "user_age", "30세").get("isSuccess"));
        return id;
    }

    static String man(String tag) { return join(tag, "남"); }
    static String woman(String tag) { return join(tag, "여"); }

    /** The name join() gave the user. */
    static String name(String id) {
        return (String) call("getUserInfo.json", "user_id", id).get("user_name");
    }

    /** The user's paid purchase of 500 points ("point"), credited by the stand-in as after PointActivity. */
    static void buy(String id) {
        assertEquals("01", call("saveInAppPointV3.do", "user_id", id, "product_id", "point", "point_key", UUID.randomUUID().toString(),
                "purchase_token", "t").get("isSuccess"));
    }

    static int points(String id) { return Integer.parseInt((String) call("getPoint.json", "user_id", id).get("point")); }

    /** A message sent from another phone, as MessageSendActivity sends the first one; returns the room (message_key). */
    static String message(String from, String to, String memo) {
        JSONObject r = call("messageWrite.do", "user_id", from, "from_user_id", from, "to_user_id", to, "memo", memo, "point_user_id", to,
                "friend_mode", "N");
        assertEquals("01", r.get("isSuccess"));
        return (String) r.get("message_key");
    }

    static JSONArray rooms(String id) { return (JSONArray) call("myMsgList.do", "user_id", id).get("result"); }

    static JSONArray friends(String id) { return (JSONArray) call("myFriendList.do", "user_id", id).get("result"); }

    /** The user uploads a photo (myPhotoWrite.json) and posts it to the feed (photoTalkWrite.do). */
    static void post(String id, String file) {
        assertEquals("01", server.talk().call("myPhotoWrite.json", form("user_id", id, "user_file", file), new byte[] {1, 2, 3}).get("isSuccess"));
        assertEquals("01", call("photoTalkWrite.do", "user_id", id, "user_file", file, "contents", "").get("isSuccess"));
    }

    /** A picture on the device, for the image picker. */
    static void picture() throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        try (FileOutputStream o = new FileOutputStream(new File(dir, "a.jpg"))) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    /** The message (msg_cmd JSON) of the last push queued for the user. */
    static JSONObject lastPush(String to) {
        List<Map<String, Object>> l = server.outbox().pushesFor(to, 0);
        return (JSONObject) JSONValue.parse(String.valueOf(((Map<?, ?>) l.get(l.size() - 1).get("data")).get("message")));
    }

    /** FCM for the user: deliver() hands the pushes queued for the user to the app's messaging service. */
    protected void relay(String id) {
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
        relay = new PushRelay(server.port(), id, service);
    }

    /** Delivers the pushes queued since the last delivery, lets the app handle them; returns how many. */
    protected int deliver() throws Exception {
        int n = relay.deliver();
        settle();
        return n;
    }

    /** The room's messages in the local DB. */
    List<ChatMsgVo> room(String seq) {
        HashMap<String, String> m = new HashMap<>();
        m.put(DBScheme.Message.MESSAGE_KEY, seq);
        return app.mDbManager.getMessageList(m);
    }

    /** This install starts as the user; returns the launcher. */
    protected MainActivity launch(String id) {
        app.getSharedPreferences("device_id.xml", 0).edit().putString("device_id", id).commit();
        app.myUserId = id;
        return start(MainActivity.class, null);
    }

    /** This install logs in as the user: the launcher runs until it starts HomeActivity, which is returned. */
    protected HomeActivity login(String id) {
        Intent home = waitForStarted(launch(id));
        assertStarted(HomeActivity.class, home);
        return start(HomeActivity.class, home);
    }

    /** Runs the main looper while background requests answer, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Runs the main looper until no AsyncTask or Retrofit call runs and nothing is queued, a few checks in a row, and at least ms have passed
     * (e.g. while a request that should change nothing answers).
     */
    static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = {0};
        waitFor(() -> {
            boolean q = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && !callInFlight() && shadowOf(Looper.getMainLooper()).isIdle();
            quiet[0] = q ? quiet[0] + 1 : 0;
            return quiet[0] >= 8 && System.currentTimeMillis() > end;
        });
    }

    static void settle() { settle(0); }

    /** Whether a call that Retrofit enqueued runs: OkHttp names its thread after the call's URL meanwhile. */
    private static boolean callInFlight() {
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().startsWith("OkHttp http")) return true;
        return false;
    }

    /** Waits for the activity to start another and returns that intent. */
    protected static Intent waitForStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Starts the activity; a HomeActivity is ended after the test. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        if (activity instanceof HomeActivity) homes.add((HomeActivity) activity);
        return activity;
    }

    /** Taps the tab and returns its fragment once its view exists. */
    protected static <T extends Fragment> T tab(HomeActivity home, int index, Class<T> type) {
        ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabAt(index).select();
        List<T> found = new ArrayList<>();
        waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null) found.add(type.cast(f));
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** Opens the chat with the user as MessageAdapter does: message tab, tap that row (startActivityForResult 5000). */
    static ChatActivity openChat(HomeActivity home, String other) {
        RecyclerView rv = tab(home, 3, MessageFragment.class).getView().findViewById(R.id.message_rv);
        row(rv, rowOf(rv, name(other))).findViewById(R.id.message_ll_view).performClick();
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(5000, started.requestCode);
        ChatActivity chat = start(ChatActivity.class, started.intent);
        shadowOf(chat).setCallingActivity(home.getComponentName());
        settle();
        return chat;
    }

    /** Row i of the list as shown: scrolled to, laid out. */
    static View row(RecyclerView rv, int i) {
        rv.scrollToPosition(i);
        RecyclerView.ViewHolder[] h = new RecyclerView.ViewHolder[1];
        waitFor(() -> (h[0] = rv.findViewHolderForAdapterPosition(i)) != null);
        return h[0].itemView;
    }

    /** Waits until a row of the list shows the text; returns its position. */
    static int rowOf(RecyclerView rv, String text) {
        int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; i < rv.getAdapter().getItemCount() && at[0] < 0; i++) if (texts(row(rv, i)).contains(text)) at[0] = i;
            return at[0] >= 0;
        });
        return at[0];
    }

    /** The value of the key in each row of the paged list loaded so far (none before its first page); scrolls to its end. */
    static List<Object> rows(RecyclerView rv, String key) {
        List<Object> values = new ArrayList<>();
        List<?> list = ((PagedListAdapter<?, ?>) rv.getAdapter()).getCurrentList();
        for (Object row : list == null ? Collections.emptyList() : list) values.add(((HashMap<?, ?>) row).get(key));
        rv.scrollToPosition(values.size() - 1);
        return values;
    }

    /** The number badge of a shown row ("" when hidden). */
    static String badge(View row) throws Exception {
        Object h = ((RecyclerView) row.getParent()).getChildViewHolder(row);
        Field f = h.getClass().getDeclaredField("badge");
        f.setAccessible(true);
        return texts((View) f.get(h)).replace("|", "");
    }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    /** The visible texts under v, each followed by "|". */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** The texts of the chat's rows as ChatAdapter shows them. */
    static String shown(ChatActivity c) {
        ListView lv = c.findViewById(R.id.chat_list);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) s.append(texts(lv.getAdapter().getView(i, null, lv)));
        return s.toString();
    }

    /** The first view under v (v itself included) that passes the test. */
    static View find(View v, Predicate<View> test) {
        if (test.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), test);
            if (f != null) return f;
        }
        return null;
    }

    /** Taps the view showing text under root (or the clickable view holding it). */
    static void click(View root, String text) {
        View v = find(root, t -> t instanceof TextView && text.equals(((TextView) t).getText().toString()));
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    static void assertStarted(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }

    static void assertHas(String what, String in) { assertTrue(in + " lacks " + what, in.contains(what)); }

    /** Hands owner's handler (a fragment's) an answer with the body, as NaoJson hands a reply; lets it run. */
    static void reply(Object owner, int what, String body) throws Exception {
        Field f = owner.getClass().getDeclaredField("handler");
        f.setAccessible(true);
        Handler h = (Handler) f.get(owner);
        h.sendMessage(h.obtainMessage(what, body));
        settle();
    }
}
