package com.pritelor.chinsotalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.pritelor.chinsotalk.view.HomeActivity;
import com.pritelor.chinsotalk.view.JoinStartOneActivity;
import com.pritelor.chinsotalk.util.Util;
import com.pritelor.chinsotalk.view.LoginActivity;

import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {
    private LoginActivity loginScreen() {
        JoinStartOneActivity first = start(JoinStartOneActivity.class, new Intent());
        first.findViewById(R.id.join_n).performClick();
        return start(LoginActivity.class, shadowOf(first).getNextStartedActivity());
    }

    private static void logIn(LoginActivity login, String id) {
        ((EditText) login.findViewById(R.id.start_user_id)).setText(" " + id + " ");
        login.findViewById(R.id.login_btn).performClick();
    }

    @Test
    public void logInWithAnIdReachesHome() {
        String id = join("woman", "여");
        LoginActivity login = loginScreen();
        logIn(login, id);
        assertStarted(HomeActivity.class, waitForStarted(login));
        assertEquals(id, app.myUserId);
        assertEquals(name(id), app.myUserName);
        assertEquals("남", app.searchSex);   // a woman looks for men
        assertEquals(call("getHomePoint.json", "user_id", id).get("user_point"), SuperApplication.MY_POINT);
        assertEquals("** ** ***", Util.filterText(SuperApplication.FILTER, "캬뚝 씨발 폰번호"));   // the operator's words join the app's
    }

    @Test
    public void unknownOrWithdrawnIdStaysOut() {
        String before = app.myUserId, out = join("gone", "남");
        call("userOut.do", "user_id", out);
        LoginActivity login = loginScreen();
        logIn(login, "");
        assertEquals("ID를 입력 하세요", ShadowToast.getTextOfLatestToast());
        for (String id : new String[] {UUID.randomUUID().toString(), out}) {
            ShadowToast.reset();
            logIn(login, id);
            waitForToast("계정을 확인 하세요(login error)");
        }
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals(before, app.myUserId);
    }
}
