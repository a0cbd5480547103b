package com.pritelor.chinsotalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.pritelor.chinsotalk.db.DBScheme;
import com.pritelor.chinsotalk.view.ChatActivity;
import com.pritelor.chinsotalk.view.HomeActivity;
import com.pritelor.chinsotalk.vo.ChatMsgVo;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import backend.Talk;

/** Helpers of the chat, push, friend/block and first-message tests (jobs 10, 11, 12, 22, 23). */
public abstract class ChatTestBase extends AppTest {
    static String man(String tag) { return join(tag, "남"); }
    static String woman(String tag) { return join(tag, "여"); }
    /** The name join() gave the user. */
    static String name(String tag, String id) { return tag + id.substring(0, 6); }

    /** The user's paid purchase of 500 points ("point"), credited by the stand-in as after PointActivity. */
    static void buy(String id) {
        assertEquals("01", call("saveInAppPointV3.do", "user_id", id, "product_id", "point", "point_key", UUID.randomUUID().toString(),
                "purchase_token", "t").get("isSuccess"));
    }

    static int points(String id) { return Integer.parseInt((String) call("getPoint.json", "user_id", id).get("point")); }

    /** A first message sent from another phone, as MessageSendActivity sends it; returns the room (message_key). */
    static String firstMessage(String from, String to, String memo) {
        return (String) call("messageWrite.do", "user_id", from, "from_user_id", from, "to_user_id", to, "memo", memo,
                "point_user_id", to, "friend_mode", "N").get("message_key");
    }

    /** The message (msg_cmd JSON) of the last push queued for the user. */
    static JSONObject lastPush(String to) {
        List<Map<String, Object>> l = server.outbox().pushesFor(to, 0);
        return (JSONObject) JSONValue.parse(String.valueOf(((Map<?, ?>) l.get(l.size() - 1).get("data")).get("message")));
    }

    /** A list the stand-in keeps without an endpoint that reads it back (reports). */
    @SuppressWarnings("unchecked")
    static List<Map<String, String>> held(String list) throws Exception {
        Field f = Talk.class.getDeclaredField(list);
        f.setAccessible(true);
        return (List<Map<String, String>>) f.get(server.talk());
    }

    List<ChatMsgVo> room(String seq) {
        HashMap<String, String> m = new HashMap<>();
        m.put(DBScheme.Message.MESSAGE_KEY, seq);
        return app.mDbManager.getMessageList(m);
    }

    /** Runs the main looper until no AsyncTask runs and nothing is queued, a few checks in a row. */
    static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        int[] quiet = {0};
        waitFor(() -> {
            boolean q = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
            quiet[0] = q ? quiet[0] + 1 : 0;
            return quiet[0] >= 8;
        });
    }

    /** Binds row pos of a RecyclerView's adapter to a new holder, as the list would show it. */
    @SuppressWarnings("unchecked")
    static View row(RecyclerView rv, int pos) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = rv.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rv, a.getItemViewType(pos));
        a.bindViewHolder(h, pos);
        return h.itemView;
    }

    static String text(View v, int id) { return ((TextView) v.findViewById(id)).getText().toString(); }

    /** Every text shown under v, one per line. */
    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** The texts of the chat's rows as ChatAdapter shows them. */
    static String shown(ChatActivity c) {
        ListView lv = c.findViewById(R.id.chat_list);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) s.append(texts(lv.getAdapter().getView(i, null, lv)));
        return s.toString();
    }

    static String dialogTexts() { return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()); }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    static void messageTab(HomeActivity home) {
        ((ViewPager) home.findViewById(R.id.home_pager)).setCurrentItem(3);
        settle();
    }

    /** Opens the chat with the user as MessageAdapter does: message tab, tap that row (startActivityForResult 5000). */
    ChatActivity openChat(HomeActivity home, String tag, String other) {
        messageTab(home);
        RecyclerView rv = home.findViewById(R.id.message_rv);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View r = row(rv, i);
            if (text(r, R.id.msg_tv_name).contains(name(tag, other))) {
                r.findViewById(R.id.message_ll_view).performClick();
                ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
                assertEquals(5000, started.requestCode);
                ChatActivity chat = start(ChatActivity.class, started.intent);
                shadowOf(chat).setCallingActivity(home.getComponentName());
                settle();
                return chat;
            }
        }
        throw new AssertionError("no row for " + other);
    }

    /** The running task as the phone reports it, read by Util.getTopActivity. */
    void onTop(Class<?> activity) {
        ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
        t.topActivity = new ComponentName(app, activity);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(t));
    }

    static void assertHas(String what, String in) { assertTrue(in + " lacks " + what, in.contains(what)); }
}
