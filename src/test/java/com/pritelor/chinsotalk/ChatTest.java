package com.pritelor.chinsotalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pritelor.chinsotalk.view.ChatActivity;
import com.pritelor.chinsotalk.view.ChatPhotoViewActivity;
import com.pritelor.chinsotalk.view.PointCheckActivity;
import com.pritelor.chinsotalk.view.ReportWriteActivity;
import com.stfalcon.chatkit.messages.MessageInput;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Talk;

/** Job 11: the chat (ChatActivity, ChatAdapter, db, receiver) and job 22: reporting its user (ReportWriteActivity). */
public class ChatTest extends AppTest {
    /**
     * The man (a), the woman (b) and their room's message_key. JUnit builds a new instance for
     * each test, so these start unset in every test.
     */
    private String a, b, seq;

    /** Man a and woman b have a room that a opened with a first message; a opens it from the message tab. */
    private ChatActivity chat() {
        a = man("a");
        b = woman("b");
        // a's 500 bought points pay for the first message and for what the test types;
        // chatPointCharge shows that a short balance leads to PointCheckActivity instead.
        buy(a);
        seq = message(a, b, "안녕하세요");
        return openChat(login(a), b);
    }

    /** A list the stand-in keeps without an endpoint that reads it back (reports). */
    @SuppressWarnings("unchecked")
    static List<Map<String, String>> held(String list) throws Exception {
        Field f = Talk.class.getDeclaredField(list);
        f.setAccessible(true);
        return (List<Map<String, String>>) f.get(server.talk());
    }

    private static void type(ChatActivity c, String text) {
        // MessageInput's children are taken by index: 1 is the text field, 2 the send button and 0
        // the attachment button, which menu() uses.
        MessageInput in = c.findViewById(R.id.msg_send_input);
        ((EditText) in.getChildAt(1)).setText(text);
        in.getChildAt(2).performClick();
        // Settling lets the send's request, push and DB write finish before the caller asserts on
        // them.
        settle();
    }

    /** The attachment sheet's item: 0 friend, 1 photo, 2 report. */
    private static void menu(ChatActivity c, int item) {
        ((MessageInput) c.findViewById(R.id.msg_send_input)).getChildAt(0).performClick();
        ((ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class::isInstance)).performItemClick(null, item, item);
        // The item's position is passed as its id too; settle lets the chosen action's request
        // answer.
        settle();
    }

    @Test
    public void chatSendsTextAndPhoto() throws Exception {
        ChatActivity c = chat();
        // The header joins the name with b's sex and age as join() gave them ("여", "30세").
        assertHas(name(b) + " [여30세]님과 채팅", texts(c.findViewById(R.id.chat_user_name)));
        type(c, "뭐 하세요?");
        assertEquals("뭐 하세요?", lastPush(b).get("memo"));
        assertHas("뭐 하세요?", shown(c));
        List<com.pritelor.chinsotalk.vo.ChatMsgVo> l = room(seq);
        assertEquals("뭐 하세요?", l.get(l.size() - 1).getMemo());

        // the picker shows the phone's pictures; tap the one there
        picture();
        menu(c, 1);
        ((GridView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), GridView.class::isInstance)).performItemClick(null, 0, 0);
        settle();
        l = room(seq);
        String memo = l.get(l.size() - 1).getMemo();
        assertHas("[FILE]http://203.0.113.10//upload/talk/" + a + "/thum/thum_", memo);
        assertHas(memo.substring(memo.indexOf("upload/")), (String) lastPush(b).get("memo"));
        assertNotNull(server.talk().file(memo.substring(memo.indexOf("upload/"))));

        ListView lv = c.findViewById(R.id.chat_list);
        View photo = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv).findViewById(R.id.txt_chat_img_my);
        assertEquals(View.VISIBLE, photo.getVisibility());
        photo.performClick();
        Intent view = shadowOf(c).getNextStartedActivity();
        assertStarted(ChatPhotoViewActivity.class, view);
        String full = view.getStringExtra("fileName").replace("thum/thum_", "");    // what ChatPhotoViewActivity loads
        start(ChatPhotoViewActivity.class, view);
        assertNotNull(server.talk().file(full.substring(full.indexOf("upload/"))));
    }

    /** Her file that is no JPG shows as its text, also in a row that last showed her photo. */
    @Test
    public void partnersOtherFileShowsAsText() throws Exception {
        ChatActivity c = chat();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();   // the chat is on the screen
        top.topActivity = c.getComponentName();
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(top));
        relay(a);
        server.talk().call("insertChatMsg.json", form("message_key", seq, "from_user_id", b, "user_file", "b.jpg"), new byte[] {1, 2, 3});
        server.talk().call("insertChatMsg.json", form("message_key", seq, "from_user_id", b, "user_file", "b.png"), new byte[] {1, 2, 3});
        deliver();
        ListView lv = c.findViewById(R.id.chat_list);
        int n = lv.getAdapter().getCount();
        // Row n-2's view, which showed her JPG, is handed back as the convertView for row n-1, so
        // the check covers a reused view whose image must be hidden again.
        View row = lv.getAdapter().getView(n - 1, lv.getAdapter().getView(n - 2, null, lv), lv);
        assertEquals(View.GONE, row.findViewById(R.id.txt_chat_img_you).getVisibility());
        assertHas("/thum/thum_b.png", texts(row));
    }

    @Test
    public void chatBlockFriendAndDelete() {
        ChatActivity c = chat();
        TextView block = c.findViewById(R.id.chat_black_btn);
        block.performClick();
        settle();
        assertEquals("차단해제", block.getText().toString());
        assertEquals(View.VISIBLE, c.findViewById(R.id.msg_block_text).getVisibility());
        assertEquals(View.GONE, c.findViewById(R.id.msg_send_input).getVisibility());
        // getBlackList.json answers "01" while a blocks b and "00" once the block is lifted.
        assertEquals("01", call("getBlackList.json", "user_id", a, "black_user_id", b).get("isSuccess"));
        assertEquals("USER_BLOCK", lastPush(b).get("msg_cmd"));
        block.performClick();
        settle();
        assertEquals("차단", block.getText().toString());
        assertEquals(View.VISIBLE, c.findViewById(R.id.msg_send_input).getVisibility());
        assertEquals("00", call("getBlackList.json", "user_id", a, "black_user_id", b).get("isSuccess"));

        // Item 0 of the sheet adds b as a's friend; friends(a) then lists her first.
        menu(c, 0);
        assertEquals("찜등록완료!!", ShadowToast.getTextOfLatestToast());
        JSONObject f = (JSONObject) friends(a).get(0);
        assertEquals(b, f.get("to_user_id"));

        type(c, "잘 있어요");
        assertEquals(1, room(seq).size());
        c.findViewById(R.id.all_delete_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        assertEquals("msg_delete", shadowOf(c).getResultIntent().getStringExtra("result"));
        assertEquals(0, room(seq).size());
        assertEquals(0, rooms(a).size());
        assertEquals("MSG_DEL", lastPush(b).get("msg_cmd"));
    }

    /** A message typed before getChatPoint.json answered (its answer makes the list's adapter) still goes to b. */
    @Test
    public void messageBeforeTheRoomAnswered() {
        a = man("a");
        b = woman("b");
        buy(a);
        seq = message(a, b, "안녕하세요");
        app.myUserId = a;
        Intent it = new Intent(app, ChatActivity.class).putExtra("seq", seq).putExtra("to_user_id", b).putExtra("to_user_name", name(b))
                .putExtra("to_user_sex", "여").putExtra("to_user_age", "30세").putExtra("fileName", "").putExtra("point_user_id", b);
        ChatActivity c;
        synchronized (server.talk()) {                            // the stand-in answers nothing meanwhile
            c = start(ChatActivity.class, it);
            MessageInput in = c.findViewById(R.id.msg_send_input);
            ((EditText) in.getChildAt(1)).setText("hi");
            in.getChildAt(2).performClick();
            // While the lock is held nothing answers, so the send runs before the room's answer
            // has built the list's adapter; leaving the block frees those requests.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));    // the scroll to the last row
        }
        settle();
        assertEquals("hi", lastPush(b).get("memo"));
        assertHas("hi", shown(c));
    }

    /** A man pays the room's chat_point (the woman's user_bbs_point) per message; she earns it; short points go to PointCheckActivity. */
    @Test
    public void chatPointCharge() {
        a = man("a");
        b = woman("b");
        // b's user_bbs_point of 30 becomes what a pays per chat message.
        call("updateBbsPoint.do", "user_id", b, "user_bbs_point", "30");
        call("loginCheck.do", "user_id", a);                 // the day's 50 points
        seq = message(a, b, "안녕하세요");                   // costs those 50
        ChatActivity c = openChat(login(a), b);
        assertEquals("소모포인트 : 30P|", texts(c.findViewById(R.id.chat_user_bbs_point)));
        // a holds 0 points after the first message, less than the 30 a message costs, so the send
        // opens PointCheckActivity with "0" and "30" instead; no push or local message follows.
        type(c, "hi");
        Intent next = shadowOf(c).getNextStartedActivity();
        assertStarted(PointCheckActivity.class, next);
        assertEquals("0", next.getStringExtra("point"));
        assertEquals("30", next.getStringExtra("out_point"));
        assertEquals("안녕하세요", lastPush(b).get("memo"));
        assertEquals(0, room(seq).size());

        buy(a);
        type(c, "hello");
        assertEquals("hello", lastPush(b).get("memo"));
        // 500 bought points less one 30-point message leaves 470, and b's user_r grows by the same
        // 30.
        assertEquals(500 - 30, points(a));
        assertEquals("30", call("getR.json", "user_id", b).get("user_r"));
    }

    /** Job 22: report the chat's user from its menu (ReportWriteActivity, insertReport.do). */
    @Test
    public void reportUser() throws Exception {
        ChatActivity c = chat();
        menu(c, 2);
        assertTrue(c.isFinishing());
        Intent it = shadowOf(c).getNextStartedActivity();
        assertStarted(ReportWriteActivity.class, it);
        ReportWriteActivity r = start(ReportWriteActivity.class, it);
        assertEquals(name(b) + "|", texts(r.findViewById(R.id.report_user_str)));
        r.findViewById(R.id.report_yes_button).performClick();
        // With the report text empty the button only toasts and the activity stays open; the
        // second tap sends insertReport.do.
        assertEquals("신고 내용을 입력 하세요", ShadowToast.getTextOfLatestToast());
        ((EditText) r.findViewById(R.id.report_write_str)).setText("욕설을 했어요");
        r.findViewById(R.id.report_yes_button).performClick();
        settle();
        assertEquals("신고 완료", ShadowToast.getTextOfLatestToast());
        assertTrue(r.isFinishing());
        Map<String, String> rep = held("reports").get(held("reports").size() - 1);
        assertEquals(a, rep.get("user_id"));
        assertEquals(b, rep.get("to_user_id"));
        assertEquals("욕설을 했어요", rep.get("memo"));
        assertEquals("대화내용", rep.get("memo_type"));
    }
}
