package com.pritelor.chinsotalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.pritelor.chinsotalk.view.MessageSendActivity;
import com.pritelor.chinsotalk.view.PointCheckActivity;

import java.lang.reflect.Field;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 10: the first message (getPoint, getBlackList both ways, messageWrite.do; PointCheckActivity when points are short). */
public class MessageSendTest extends AppTest {

    /** Started as TalkAdapter starts it: to_user_id, to_user_name, user_bbs_point of the talk row. */
    private MessageSendActivity open(String to) {
        Intent it = new Intent(app, MessageSendActivity.class).putExtra("to_user_id", to).putExtra("to_user_name", name(to))
                .putExtra("user_bbs_point", "0");
        MessageSendActivity a = start(MessageSendActivity.class, it);
        waitFor(() -> point(a) != null);                          // getPoint.json's answer (Retrofit, not an AsyncTask)
        settle();
        return a;
    }

    private static Object point(MessageSendActivity a) {
        try {
            Field f = MessageSendActivity.class.getDeclaredField("point");
            f.setAccessible(true);
            return f.get(a);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private MessageSendActivity send(MessageSendActivity a, String memo) {
        ((EditText) a.findViewById(R.id.msg_write_str)).setText(memo);
        a.findViewById(R.id.msg_yes_button).performClick();
        settle();
        return a;
    }

    @Test
    public void firstMessageOpensRoomAndCharges() {
        String a = man("a"), b = woman("b");
        buy(a);
        login(a);
        MessageSendActivity s = send(open(b), "안녕하세요");
        assertTrue(s.isFinishing());
        assertEquals("쪽지 전송 완료", ShadowToast.getTextOfLatestToast());
        JSONObject r = (JSONObject) rooms(b).get(0);
        assertEquals(a, r.get("user_id"));
        assertEquals("안녕하세요", r.get("memo"));
        assertEquals("CHAT", lastPush(b).get("msg_cmd"));
        assertEquals(500 - 50, points(a));                         // talk_msg_out_point, once per room
        assertEquals("안녕하세요", room((String) r.get("seq")).get(0).getMemo());
    }

    /** Send tapped before getPoint.json answered: the screen says so and stays; once it answered, the message goes. */
    @Test
    public void sendBeforeThePointsArrived() {
        String a = man("a"), b = woman("b");
        buy(a);
        login(a);
        Intent it = new Intent(app, MessageSendActivity.class).putExtra("to_user_id", b).putExtra("to_user_name", name(b))
                .putExtra("user_bbs_point", "0");
        MessageSendActivity s;
        synchronized (server.talk()) {                            // the stand-in answers nothing meanwhile
            s = start(MessageSendActivity.class, it);
            ((EditText) s.findViewById(R.id.msg_write_str)).setText("안녕");
            s.findViewById(R.id.msg_yes_button).performClick();
        }
        assertEquals("포인트를 확인하지 못했습니다", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());
        waitFor(() -> point(s) != null);
        settle();
        assertTrue(send(s, "안녕").isFinishing());
        assertEquals("쪽지 전송 완료", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shortPointsGoToPointCheck() {
        String a = man("a"), b = woman("b");
        login(a);
        MessageSendActivity s = send(open(b), "안녕");
        Intent next = shadowOf(s).getNextStartedActivity();
        assertStarted(PointCheckActivity.class, next);
        assertEquals("0", next.getStringExtra("point"));
        assertEquals("50", next.getStringExtra("out_point"));
        assertTrue(s.isFinishing());
        assertEquals(0, rooms(b).size());
        start(PointCheckActivity.class, next);
        assertHas("0 포인트가 남아 있습니다.\n최소50 포인트가 필요 합니다.", texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    /** The block rule as the app sees it before a first message: asked both ways, then the stand-in refuses a withdrawn user. */
    @Test
    public void refusedFirstMessages() {
        String a = man("a"), b = woman("b"), c = woman("c"), d = woman("d");
        buy(a);
        call("insertBlackList.do", "user_id", b, "black_user_id", a);   // b blocked a
        call("insertBlackList.do", "user_id", a, "black_user_id", c);   // a blocked c
        call("userOut.do", "user_id", d);
        login(a);
        assertTrue(send(open(b), "안녕").isFinishing());
        assertEquals("상대가 차단 했습니다!!", ShadowToast.getTextOfLatestToast());
        assertTrue(send(open(c), "안녕").isFinishing());
        assertEquals("내가 차단 했습니다!!", ShadowToast.getTextOfLatestToast());
        MessageSendActivity s = send(open(d), "안녕");
        assertEquals("탈퇴한 회원 입니다", ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
        assertNull(shadowOf(s).getNextStartedActivity());
        assertEquals(0, rooms(a).size());
        assertEquals(500, points(a));
        assertFalse(app.isBlock);
    }
}
