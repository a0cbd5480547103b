package com.pritelor.chinsotalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pritelor.chinsotalk.view.BlockActivity;
import com.pritelor.chinsotalk.view.HomeActivity;
import com.pritelor.chinsotalk.view.JoinStartOneActivity;
import com.pritelor.chinsotalk.view.JoinStartZeroActivity;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {
    static AlertDialog dialog() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps the dialog's button; the dialog hands the tap on through the main looper. */
    static void tap(AlertDialog d, int button) {
        d.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The consent screen's answer as MainActivity gets it back (request 5959). */
    private static void consent(MainActivity main, int button) {
        assertStarted(JoinStartZeroActivity.class, waitForStarted(main));
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(5959, asked.requestCode);
        JoinStartZeroActivity zero = start(JoinStartZeroActivity.class, asked.intent);
        zero.findViewById(button).performClick();
        if (button == R.id.join_zero_yes_btn) tap(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertTrue(zero.isFinishing());
        shadowOf(main).receiveResult(asked.intent, shadowOf(zero).getResultCode(), shadowOf(zero).getResultIntent());
    }

    @Test
    public void newInstallConsentsThenJoins() {
        MainActivity main = start(MainActivity.class, null);
        consent(main, R.id.join_zero_yes_btn);
        assertStarted(JoinStartOneActivity.class, waitForStarted(main));
    }

    @Test
    public void declinedConsentCloses() {
        MainActivity main = start(MainActivity.class, null);
        consent(main, R.id.join_zero_no_btn);
        assertTrue(main.isFinishing());
    }

    @Test
    public void knownUserReachesHome() {
        login(join("man", "남"));
    }

    @Test
    public void withdrawnUserWaitsThenRejoins() {
        String id = join("out", "여");
        assertEquals("01", call("userOut.do", "user_id", id).get("isSuccess"));
        MainActivity main = launch(id);
        AlertDialog held = dialog();
        assertEquals("15일 후에 재 가입 가능합니다?.", shadowOf(held).getMessage().toString());
        tap(held, AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());

        server.talk().users.get(id).put("out_date", String.valueOf(System.currentTimeMillis() - 16 * 86400000L));
        main = launch(id);
        AlertDialog rejoin = dialog();
        assertEquals("탈퇴 회원입니다.\n재 가입을 하시겠습니까?.", shadowOf(rejoin).getMessage().toString());
        tap(rejoin, AlertDialog.BUTTON_POSITIVE);
        assertStarted(JoinStartOneActivity.class, waitForStarted(main));
        assertEquals("00", call("getUser.json", "user_id", id).get("isSuccess"));   // outUserSave.do let the id go
    }

    @Test
    public void blockedUserSeesWhy() {
        String id = join("bad", "남");
        Map<String, String> u = server.talk().users.get(id);
        u.put("use_yn", "X");
        u.put("block_memo", "욕설 신고 누적");
        u.put("end_date", "2030-01-31");
        Intent block = waitForStarted(launch(id));
        assertStarted(BlockActivity.class, block);
        waitFor(() -> app.isBlock);   // Retrofit answers on its own thread off Android
        TextView text = start(BlockActivity.class, block).findViewById(R.id.block_text);
        assertEquals("차단이 끝나는 날자는 2030-01-31 입니다.\n\n욕설 신고 누적", text.getText().toString());
    }

    @Test
    public void refusedPointsOrLostBlockCheckEndTheSplashWithAMessage() {
        Map<String, Map<String, String>> users = server.talk().users;
        String gone = join("gone", "남");
        users.put(gone, new HashMap<String, String>(users.get(gone)) {
            int logins;
            @Override public String put(String key, String value) {
                if ("last_login".equals(key) && ++logins == 2) users.remove(gone);   // let go after its login, before its points are asked
                return super.put(key, value);
            }
        });
        MainActivity main = launch(gone);
        waitForToast("서버연결에러");
        assertTrue(main.isFinishing());

        String bad = join("bad", "남");
        users.put(bad, new HashMap<String, String>(users.get(bad)) {
            @Override public String get(Object key) {
                if ("block_memo".equals(key)) throw new Error("the block check's connection drops unanswered");
                return super.get(key);
            }
        });
        users.get(bad).put("use_yn", "X");
        ShadowToast.reset();
        main = launch(bad);
        waitForToast("서버연결에러");
        assertTrue(main.isFinishing());
    }

    @Test
    public void outdatedVersionAsksForUpdateUnlessTheCheckIsOff() {
        String id = join("old", "여");
        Map<String, String> conf = server.talk().conf;
        conf.put("app_version", "7");
        try {
            MainActivity main = launch(id);
            AlertDialog update = dialog();
            assertEquals("최신 버전으로 업데이트하세요!!", shadowOf(update).getMessage().toString());
            tap(update, AlertDialog.BUTTON_POSITIVE);
            Intent market = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, market.getAction());
            assertEquals(conf.get("app_url"), market.getDataString());
            assertTrue(main.isFinishing());

            conf.put("use_yn", "N");
            assertStarted(HomeActivity.class, waitForStarted(launch(id)));
        } finally {
            conf.put("app_version", "6");
            conf.put("use_yn", "Y");
        }
    }
}
