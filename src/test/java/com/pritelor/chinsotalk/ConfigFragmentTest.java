/*
 * Exercises the config tab's daily attendance credit, the cases that refuse it, and the menu
 * buttons that start other screens. Each test gets a user id from join, logs in, and opens tab
 * index 4 to reach the ConfigFragment's view. Clicks go to that view, and the intents they start
 * are read back from the HomeActivity that hosts it. Server balances come from call, so each
 * assertion compares the screen and the app's fields with what the backend reports.
 */
package com.pritelor.chinsotalk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.pritelor.chinsotalk.fragment.ConfigFragment;
import com.pritelor.chinsotalk.view.ConfigActivity;
import com.pritelor.chinsotalk.view.HomeActivity;
import com.pritelor.chinsotalk.view.MyAllViewActivity;
import com.pritelor.chinsotalk.view.MyPhotoActivity;
import com.pritelor.chinsotalk.view.NoticeActivity;
import com.pritelor.chinsotalk.view.PointActivity;
import com.pritelor.chinsotalk.view.QnAActivity;
import com.pritelor.chinsotalk.view.RefundActivity;
import com.pritelor.chinsotalk.view.Yk;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ConfigFragmentTest extends AppTest {
    /** Job 16: a man's attendance check credits the day's points once; the home screen's points follow. */
    @Test
    public void attendanceCreditsOncePerDay() {
        String me = join("man", "남");
        HomeActivity home = login(me);
        View config = tab(home, 4, ConfigFragment.class).getView();
        // The balance starts at zero, so the later credit shows as exactly "50" in every place it
        // is read.
        assertEquals("0", app.myUserPoint);
        config.findViewById(R.id.config_day_save).performClick();
        waitForToast("출석 체크 포인트가 적립 되었습니다");
        // The toast can appear before the in-memory field changes, so the field is waited on
        // rather than asserted at once. Once it holds 50, the static SuperApplication.MY_POINT and
        // the server's getPoint answer must agree with it.
        waitFor(() -> "50".equals(app.myUserPoint));
        assertEquals("50", SuperApplication.MY_POINT);
        assertEquals("50", call("getPoint.json", "user_id", me).get("point"));

        // A second tap on the same day is refused with a different toast, and the server balance
        // stays at 50 rather than reaching 100.
        config.findViewById(R.id.config_day_save).performClick();
        waitForToast("이미 출석 체크를 했습니다");
        assertEquals("50", call("getPoint.json", "user_id", me).get("point"));
    }

    /** No points above the limit; a woman has nothing to check but a refund menu. */
    @Test
    public void attendanceLimitAndWomen() {
        String rich = join("man", "남");
        // After buy, the server reports 500 points for this man, above the 100-point ceiling the
        // toast names. The check must therefore credit nothing, and the balance stays 500.
        buy(rich);
        View config = tab(login(rich), 4, ConfigFragment.class).getView();
        // A man's config view hides the refund area. The woman later in this test reaches
        // RefundActivity through set_money_btn.
        assertEquals(View.GONE, config.findViewById(R.id.set_money_area).getVisibility());
        config.findViewById(R.id.config_day_save).performClick();
        waitForToast("보유한 포인트가 100 이하일때 적립 가능합니다");
        assertEquals("500", call("getPoint.json", "user_id", rich).get("point"));

        // A second login in the same test switches the app to a woman. Her tap gives the
        // free-for-women toast instead of a credit.
        HomeActivity home = login(join("woman", "여"));
        config = tab(home, 4, ConfigFragment.class).getView();
        config.findViewById(R.id.config_day_save).performClick();
        assertEquals("여성은 무료입니다.", ShadowToast.getTextOfLatestToast());
        config.findViewById(R.id.set_money_btn).performClick();
        assertStarted(RefundActivity.class, waitForStarted(home));
    }

    /** The menu opens its screens. */
    @Test
    public void menuOpensItsScreens() {
        HomeActivity home = login(join("man", "남"));
        View config = tab(home, 4, ConfigFragment.class).getView();
        // The three arrays are parallel: index i pairs a button with the activity it must start
        // and with the mode extra that intent carries, or null where none is set. The three terms
        // buttons share Yk and differ only by mode.
        int[] buttons = {R.id.config_notice, R.id.config_qna, R.id.config_go, R.id.set_profile_btn, R.id.config_yak1_btn, R.id.config_yak2_btn, R.id.config_yak3_btn};
        Class<?>[] screens = {NoticeActivity.class, QnAActivity.class, ConfigActivity.class, MyAllViewActivity.class, Yk.class, Yk.class, Yk.class};
        String[] modes = {null, null, null, null, "yk1", "yk2", "yk4"};
        for (int i = 0; i < buttons.length; i++) {
            config.findViewById(buttons[i]).performClick();
            // Each click's intent is read right after the click, so the arrays' order is the order
            // in which the intents are expected.
            Intent it = waitForStarted(home);
            assertStarted(screens[i], it);
            assertEquals(modes[i], it.getStringExtra("mode"));
        }
        // The photo and point buttons start their activities for a result, so their intents come
        // from the for-result queue. The photo screen is told to pick a profile image, and
        // PointActivity gets request code 100.
        config.findViewById(R.id.set_photo_btn).performClick();
        ShadowActivity.IntentForResult photo = shadowOf(home).getNextStartedActivityForResult();
        assertStarted(MyPhotoActivity.class, photo.intent);
        assertEquals("profile", photo.intent.getStringExtra("image_check_type"));
        config.findViewById(R.id.config_point).performClick();
        photo = shadowOf(home).getNextStartedActivityForResult();
        assertStarted(PointActivity.class, photo.intent);
        assertEquals(100, photo.requestCode);
    }
}
