package com.pritelor.chinsotalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.beardedhen.androidbootstrap.BootstrapDropDown;
import com.pritelor.chinsotalk.view.HomeActivity;
import com.pritelor.chinsotalk.view.JoinActivity;
import com.pritelor.chinsotalk.view.JoinStartOneActivity;
import com.pritelor.chinsotalk.view.SignActivity;
import com.pritelor.chinsotalk.view.Yk;

import java.time.Duration;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Job 2 (sign up) and job 4 (terms text, from the join screen). */
public class JoinTest extends AppTest {
    private static final String PHONE = "010-1234-5678";

    /** Chooses an item of a dropdown as a finger would. */
    static void pick(Activity a, int dropDown, String item) {
        a.findViewById(dropDown).performClick();
        click(shadowOf(a.getApplication()).getLatestPopupWindow().getContentView(), item);
        assertEquals(item, ((BootstrapDropDown) a.findViewById(dropDown)).getText().toString());
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Asks a sign code for the phone; returns the code the stand-in "sent" by SMS. */
    private static String askCode(SignActivity sign) {
        type(sign, R.id.sign_phone, PHONE);
        sign.findViewById(R.id.sign_key_btn).performClick();
        waitFor(() -> sign.findViewById(R.id.sign_write_btn).isEnabled());
        return server.outbox().lastCode("01012345678");
    }

    /** The join screen as SignActivity starts it, with the Google account chosen. */
    private JoinActivity joinScreen(Intent intent) {
        JoinActivity join = start(JoinActivity.class, intent);
        ShadowActivity.IntentForResult chooser = shadowOf(join).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        shadowOf(join).getNextStartedActivity();   // the same start, in the list of all starts
        shadowOf(join).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra("authAccount", "friend@example.com").putExtra("accountType", "com.google"));
        return join;
    }

    private void fill(JoinActivity join, String name) throws Exception {
        type(join, R.id.login_name, name);
        pick(join, R.id.user_gender, "여");
        pick(join, R.id.user_age, "25세");
        join.findViewById(R.id.ykAll).performClick();
        picture();
        join.findViewById(R.id.join_photo).performClick();
        GridView grid = (GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        grid.performItemClick(null, 0, 0);
    }

    @Test
    public void signUpWithVerifiedPhoneAndPhoto() throws Exception {
        JoinStartOneActivity first = start(JoinStartOneActivity.class, new Intent());
        first.findViewById(R.id.join_y).performClick();
        ActivityController<SignActivity> signing = Robolectric.buildActivity(SignActivity.class, shadowOf(first).getNextStartedActivity()).setup();
        SignActivity sign = signing.get();
        type(sign, R.id.sign_key, askCode(sign));
        type(sign, R.id.sign_phone, "010-9999-0000");   // edited after the code was sent: the code's number is the one verified
        sign.findViewById(R.id.sign_write_btn).performClick();
        Intent joinIntent = waitForStarted(sign);
        assertEquals(PHONE, joinIntent.getStringExtra("user_phone_txt"));
        signing.pause().stop().destroy();   // the finished screen ends: its countdown opens no deleteSignKey dialog later
        int dialogs = ShadowDialog.getShownDialogs().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

        JoinActivity join = joinScreen(joinIntent);
        fill(join, "새친구");
        join.findViewById(R.id.user_login_btn).performClick();
        Intent main = waitForStarted(join);
        assertStarted(MainActivity.class, main);

        String id = app.myUserId;
        JSONObject user = call("getUser.json", "user_id", id);
        assertEquals("새친구", user.get("user_name"));
        assertEquals("여", user.get("user_sex"));
        assertEquals("25세", user.get("user_age"));
        assertEquals("Y", user.get("sms_auth"));   // the verified phone is the one joined with
        String img = (String) call("getUserImg.json", "user_id", id).get("user_img");
        assertNotEquals("NO", img);
        assertNotNull(server.talk().file(img));
        assertStarted(HomeActivity.class, waitForStarted(start(MainActivity.class, main)));
    }

    @Test
    public void wrongOrExpiredSignCodeDoesNotPass() {
        SignActivity sign = start(SignActivity.class, new Intent());
        type(sign, R.id.sign_phone, "-");   // no digits: the stand-in sends no code, and another number can be tried
        sign.findViewById(R.id.sign_key_btn).performClick();
        waitForToast("인증번호 전송 오류!!");
        assertTrue(sign.findViewById(R.id.sign_key_btn).isEnabled());
        String code = askCode(sign);
        type(sign, R.id.sign_key, code.charAt(0) == '1' ? "2" + code.substring(1) : "1" + code.substring(1));
        sign.findViewById(R.id.sign_write_btn).performClick();
        waitForToast("인증 오류!!");
        assertTrue(sign.findViewById(R.id.sign_key_btn).isEnabled());
        assertNull(shadowOf(sign).getNextStartedActivity());

        // a new code, asked 100 s later, keeps its full time: the first countdown no longer ends it at 180 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        code = askCode(sign);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        assertTrue(sign.findViewById(R.id.sign_write_btn).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(81));   // the 3 minutes run out
        assertEquals("인증제한시간 종료!!", ((TextView) sign.findViewById(R.id.sign_key_txt)).getText().toString());
        assertFalse(sign.findViewById(R.id.sign_write_btn).isEnabled());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());   // deleteSignKey answered
        assertEquals("00", call("getSignKey.do", "user_id", app.myUserId, "user_key", code).get("isSuccess"));
    }

    @Test
    public void takenNicknameIsRefused() throws Exception {
        String taken = name(join("twin", "여"));
        JoinActivity join = joinScreen(new Intent().putExtra("user_phone_txt", PHONE));
        fill(join, taken);
        join.findViewById(R.id.user_login_btn).performClick();
        waitForToast("닉네임 중복!!");
        assertFalse(join.isFinishing());
        assertEquals("00", call("getUser.json", "user_id", app.myUserId).get("isSuccess"));
    }

    @Test
    public void termsTextFromTheJoinScreen() {
        JoinActivity join = joinScreen(new Intent().putExtra("user_phone_txt", PHONE));
        join.findViewById(R.id.yk3_text).performClick();
        Intent terms = shadowOf(join).getNextStartedActivity();
        assertEquals("yk4", terms.getStringExtra("mode"));
        Yk yk = start(Yk.class, terms);
        TextView text = yk.findViewById(R.id.yk_text);
        waitFor(() -> text.getText().length() > 0);
        assertEquals(call("yk.do", "mode", "yk4").get("yk"), text.getText().toString());

        start(Yk.class, new Intent().putExtra("mode", "yk9"));   // no such terms
        waitForToast("오류!!");
    }
}
