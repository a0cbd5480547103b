package com.pritelor.chinsotalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.messaging.RemoteMessage;
import com.pritelor.chinsotalk.fragment.MessageFragment;
import com.pritelor.chinsotalk.view.ChatActivity;
import com.pritelor.chinsotalk.view.HomeActivity;
import com.pritelor.chinsotalk.vo.ChatMsgVo;
import com.preference.PowerPreference;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Job 12: the backend's pushes handed by PushRelay to MyFirebaseMessagingService as FCM would (issue 8). */
public class PushTest extends AppTest {
    private NotificationManager nm() { return app.getSystemService(NotificationManager.class); }

    private ChatMsgVo last(String seq) {
        List<ChatMsgVo> l = room(seq);
        return l.get(l.size() - 1);
    }

    /** The running task as the phone reports it, read by Util.getTopActivity. */
    void onTop(Class<?> activity) {
        ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
        t.topActivity = new ComponentName(app, activity);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(t));
    }

    /** Issue 8: b's message through the backend shows in a's open chat and lands in a's DB as read; c's (another room) only lands. */
    @Test
    public void chatPushShowsInOpenChat() throws Exception {
        String a = man("a"), b = woman("b"), c = woman("c");
        buy(a);
        String seq = message(a, b, "안녕하세요"), seqC = message(a, c, "안녕하세요");
        ChatActivity chat = openChat(login(a), b);
        onTop(ChatActivity.class);
        relay(a);
        call("insertChatMsg.do", "message_key", seq, "from_user_id", b, "to_user_id", a, "memo", "반가워요");
        assertEquals(1, deliver());
        assertHas("반가워요", shown(chat));
        for (Intent i : shadowOf(app).getBroadcastIntents()) assertEquals(app.getPackageName(), i.getPackage());   // kept inside the app
        assertEquals(b, last(seq).getFrom_user_id());
        assertEquals("Y", last(seq).getRead_yn());
        // b's photo, as her ChatActivity sends it
        server.talk().call("insertChatMsg.json", form("message_key", seq, "from_user_id", b, "user_file", "b.jpg"), new byte[] {1, 2, 3});
        deliver();
        ListView lv = chat.findViewById(R.id.chat_list);
        View photo = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.txt_chat_img_you);
        assertEquals(View.VISIBLE, photo.getVisibility());
        photo.performClick();
        assertEquals("http://203.0.113.10/upload/talk/" + b + "/thum/thum_b.jpg", shadowOf(chat).getNextStartedActivity().getStringExtra("fileName"));

        call("insertChatMsg.do", "message_key", seqC, "from_user_id", c, "memo", "저도 있어요");
        deliver();
        assertTrue(!shown(chat).contains("저도 있어요"));
        assertEquals("저도 있어요", last(seqC).getMemo());
        assertEquals("0", app.mDbManager.getMessageAllCnt());
        assertTrue(shadowOf(nm()).getAllNotifications().isEmpty());
    }

    /** Issue 8 with the chat closed: unread in the DB, the message tab's badge, a notification that opens HomeActivity's message tab. */
    @Test
    public void chatPushWithChatClosedNotifies() throws Exception {
        String a = man("a"), b = woman("b");
        String seq = message(b, a, "안녕하세요");
        HomeActivity home = login(a);
        onTop(HomeActivity.class);
        relay(a);
        assertEquals(1, deliver());
        assertEquals("N", last(seq).getRead_yn());
        assertEquals("안녕하세요", last(seq).getMemo());
        TabLayout tabs = home.findViewById(R.id.home_tab_layout);
        assertEquals(1, tabs.getTabAt(3).getBadge().getNumber());

        Notification n = shadowOf(nm()).getNotification(0x1001);
        assertEquals("신규 메세지가 있습니다", n.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertStarted(HomeActivity.class, open);
        HomeActivity opened = start(HomeActivity.class, open);
        assertEquals(3, ((ViewPager) opened.findViewById(R.id.home_pager)).getCurrentItem());
        openChat(opened, b);                                             // opening the room reads it
        assertEquals("0", app.mDbManager.getMessageCnt(seq));
    }

    /** A notice that comes while a chat push's sender image is still looked up: the chat is still notified. */
    @Test
    public void chatNotifiedAfterALaterNotice() throws Exception {
        String a = man("a"), b = woman("b");
        login(a);
        onTop(HomeActivity.class);
        relay(a);
        message(b, a, "안녕하세요");
        assertEquals(1, relay.deliver());                                 // the lookup's answer waits on the main looper
        service.onMessageReceived(new RemoteMessage.Builder(a).addData("sender", "admin")
                .addData("message", "{\"msg_cmd\":\"NOTICE\",\"title\":\"점검 안내\",\"memo\":\"내일 새벽 점검\"}").build());
        settle();
        assertEquals("신규 메세지가 있습니다", shadowOf(nm()).getNotification(0x1001).extras.getString(Notification.EXTRA_TITLE));
    }

    /** The other user deletes the room (MSG_DEL) or blocks (USER_BLOCK): the open chat closes, deleted messages leave the DB. */
    @Test
    public void deleteAndBlockPushesCloseTheChat() throws Exception {
        String a = man("a"), b = woman("b"), c = woman("c");
        buy(a);
        String seqB = message(a, b, "안녕하세요"), seqC = message(a, c, "안녕하세요");
        HomeActivity home = login(a);
        relay(a);
        ChatActivity chat = openChat(home, b);
        onTop(ChatActivity.class);
        call("insertChatMsg.do", "message_key", seqB, "from_user_id", b, "memo", "잘 지내요?");
        deliver();
        assertEquals(1, room(seqB).size());
        call("messageDelete.do", "seq", seqB, "to_user_id", a);          // b deletes it from her message list
        deliver();
        assertTrue(chat.isFinishing());
        assertEquals("상대방이 대화를 삭제했습니다!!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, room(seqB).size());
        RecyclerView rv = tab(home, 3, MessageFragment.class).getView().findViewById(R.id.message_rv);
        assertEquals(1, rv.getAdapter().getItemCount());   // the badge broadcast reloaded the list without b's room

        chat = openChat(home, c);
        call("insertBlackList.do", "user_id", c, "black_user_id", a, "message_key", seqC);
        deliver();
        assertTrue(chat.isFinishing());
        assertEquals("상대방이 대화를 차단했습니다!!", ShadowToast.getTextOfLatestToast());
        assertTrue(app.isBlock);
        for (Intent i : shadowOf(app).getBroadcastIntents()) assertEquals(app.getPackageName(), i.getPackage());
    }

    /** CONNECT and NOTICE notifications; with pushes turned off (myPushYn N) a chat is only stored. */
    @Test
    public void connectAndNoticeNotifications() throws Exception {
        String a = man("a"), b = woman("b");
        login(a);
        relay(a);
        call("sendPush.json", "user_id", b);                                 // b comes online
        deliver();
        Notification n = shadowOf(nm()).getNotification(0x1002);
        assertEquals("새로운 유저가 접속했습니다", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(name(b) + ",여,30세 유저님이 접속 했습니다", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("CONNECT_NOTI", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("mode"));

        service.onMessageReceived(new RemoteMessage.Builder(a).addData("sender", "admin")
                .addData("message", "{\"msg_cmd\":\"NOTICE\",\"title\":\"점검 안내\",\"memo\":\"내일 새벽 점검\"}").build());
        n = shadowOf(nm()).getNotification(0x1002);
        assertEquals("점검 안내", n.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("MANAGER_NOTI", open.getStringExtra("mode"));
        assertEquals("내일 새벽 점검", open.getStringExtra("memo"));

        nm().cancelAll();
        PowerPreference.getDefaultFile().putString("myPushYn", "N");
        String seq = message(b, a, "안녕하세요");
        deliver();
        assertEquals("N", last(seq).getRead_yn());
        assertTrue(shadowOf(nm()).getAllNotifications().isEmpty());
    }

    /** onNewToken sends the token (updateToken.do): the backend then addresses a's pushes to it. */
    @Test
    public void newTokenIsRegistered() throws Exception {
        String a = man("a"), b = woman("b");
        app.myUserId = a;
        relay(a);
        service.onNewToken("token-of-a");
        message(b, a, "안녕하세요");
        List<RemoteMessage> l = relay.fetch();
        assertEquals("token-of-a", l.get(0).getTo());
    }
}
