package com.pritelor.chinsotalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pritelor.chinsotalk.fragment.MessageFragment;
import com.pritelor.chinsotalk.view.ChatActivity;
import com.pritelor.chinsotalk.view.HomeActivity;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

public class MessageFragmentTest extends AppTest {
    /** Job 9: my conversations with their unread counts; a row opens the chat, and its end reloads the list. */
    @Test
    public void conversationsWithUnreadCounts() throws Exception {
        String me = join("man", "남"), first = join("woman", "여"), second = join("woman", "여");
        message(first, me, "안녕하세요");
        message(first, me, "반가워요");
        message(second, me, "뭐해요?");
        HomeActivity home = login(me);
        relay(me);
        deliver();
        RecyclerView rv = tab(home, 3, MessageFragment.class).getView().findViewById(R.id.message_rv);
        View h = row(rv, rowOf(rv, name(first)));
        String shown = texts(h);
        assertTrue(shown, shown.matches(name(first) + ", 여, 30세, \\?Km\\|반가워요\\|(\\d\\d분 )?\\d\\d초전\\|무료\\|"));
        assertEquals("2", badge(h));
        assertEquals("1", badge(row(rv, rowOf(rv, name(second)))));
        assertEquals(3, ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabAt(3).getBadge().getNumber());

        h.findViewById(R.id.message_ll_view).performClick();
        ShadowActivity.IntentForResult chat = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(5000, chat.requestCode);
        assertStarted(ChatActivity.class, chat.intent);
        assertEquals(first, chat.intent.getStringExtra("to_user_id"));
        assertEquals(name(first), chat.intent.getStringExtra("to_user_name"));
        String room = chat.intent.getStringExtra("seq");
        assertEquals(room, ((Map<?, ?>) rooms(first).get(0)).get("seq"));
        start(ChatActivity.class, chat.intent);   // opening the room reads its 2 messages
        settle();
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(home);   // back on the home screen
        assertEquals(1, ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabAt(3).getBadge().getNumber());

        String third = join("woman", "여");
        message(third, me, "처음 뵙겠습니다");
        shadowOf(home).receiveResult(chat.intent, Activity.RESULT_OK, new Intent().putExtra("result", "chat_out"));
        rowOf(rv, name(third));
        reply(tab(home, 3, MessageFragment.class), 100, "<html><body>502 Bad Gateway</body></html>");   // an error page
        assertEquals("오류!!", ShadowToast.getTextOfLatestToast());
    }

    /** Deleting one conversation, then all: at the server, in the local DB and on the badge. */
    @Test
    public void deleteOneThenAll() throws Exception {
        String me = join("man", "남"), first = join("woman", "여"), second = join("woman", "여");
        message(first, me, "안녕하세요");
        message(second, me, "뭐해요?");
        HomeActivity home = login(me);
        relay(me);
        deliver();
        TabLayout tabs = home.findViewById(R.id.home_tab_layout);
        MessageFragment fragment = tab(home, 3, MessageFragment.class);
        RecyclerView rv = fragment.getView().findViewById(R.id.message_rv);
        View row = row(rv, rowOf(rv, name(first))).findViewById(R.id.message_ll_view);
        shadowOf(home).clearNextStartedActivities();
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));   // a long press, then the finger lifts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 1 && rooms(me).size() == 1);
        assertEquals(1, tabs.getTabAt(3).getBadge().getNumber());
        assertEquals("1", app.mDbManager.getMessageAllCnt());
        rowOf(rv, name(second));

        fragment.getView().findViewById(R.id.btn_msg_all_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> rv.getAdapter().getItemCount() == 0 && rooms(me).size() == 0);
        assertNull(tabs.getTabAt(3).getBadge());
        assertEquals("0", app.mDbManager.getMessageAllCnt());
    }
}
