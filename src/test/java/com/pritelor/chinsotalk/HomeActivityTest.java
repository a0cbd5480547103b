package com.pritelor.chinsotalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.pritelor.chinsotalk.view.BlockActivity;
import com.pritelor.chinsotalk.view.HomeActivity;
import com.pritelor.chinsotalk.view.NoticePopupActivity;
import com.pritelor.chinsotalk.view.QnAActivity;
import com.preference.PowerPreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowInstrumentation;

public class HomeActivityTest extends AppTest {
    /** Job 5: the five tabs; a chat push raises the unread count on the message tab. */
    @Test
    public void tabsShowUnreadCount() throws Exception {
        String me = join("man", "남"), her = join("woman", "여");
        HomeActivity home = login(me);
        TabLayout tabs = home.findViewById(R.id.home_tab_layout);
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) labels.append(tabs.getTabAt(i).getText()).append(' ');
        assertEquals("톡 포토톡 랭킹 메세지 설정 ", labels.toString());
        assertNull(tabs.getTabAt(3).getBadge());

        message(her, me, "안녕하세요");
        message(her, me, "반가워요");
        relay(me);
        deliver();
        waitFor(() -> tabs.getTabAt(3).getBadge() != null && tabs.getTabAt(3).getBadge().getNumber() == 2);
        assertEquals(2, app.iconBadgeCount);
        assertEquals("2", PowerPreference.getDefaultFile().getString("count"));
    }

    /** The push notices' mode opens its screen, at the start and in a running HomeActivity. */
    @Test
    public void pushModeOpensItsScreen() {
        HomeActivity home = login(join("man", "남"));
        Intent block = new Intent(app, HomeActivity.class).putExtra("mode", "BLOCK_NOTI").putExtra("message", "7일 이용 정지");
        HomeActivity cold = start(HomeActivity.class, block);
        Intent it = waitForStarted(cold);
        assertStarted(BlockActivity.class, it);
        assertEquals("7일 이용 정지", it.getStringExtra("message"));

        newIntent(home, new Intent(app, HomeActivity.class).putExtra("mode", "CONNECT_NOTI").putExtra("title", "유저접속알림").putExtra("memo", "민지,여,25세 유저님이 접속 했습니다"));
        it = waitForStarted(home);
        assertStarted(NoticePopupActivity.class, it);
        assertEquals("유저접속알림", it.getStringExtra("title"));
        assertEquals("민지,여,25세 유저님이 접속 했습니다", it.getStringExtra("memo"));
        newIntent(home, new Intent(app, HomeActivity.class).putExtra("mode", "QNA_NOTI"));
        assertStarted(QnAActivity.class, waitForStarted(home));
        newIntent(home, new Intent(app, HomeActivity.class).putExtra("mode", "TALK_NOTI"));
        assertEquals(3, ((ViewPager) home.findViewById(R.id.home_pager)).getCurrentItem());
    }

    /** The operator's popup notice shows at each start until "don't show today" is pressed. */
    @Test
    public void noticePopupUntilHiddenToday() {
        server.talk().conf.put("popup_title", "점검 안내");
        server.talk().conf.put("popup_memo", "오늘 밤 점검이 있습니다");
        try {
            String me = join("man", "남");
            Intent it = waitForStarted(login(me));
            assertStarted(NoticePopupActivity.class, it);
            assertEquals("점검 안내", it.getStringExtra("title"));
            assertEquals("오늘 밤 점검이 있습니다", it.getStringExtra("memo"));
            start(NoticePopupActivity.class, it).findViewById(R.id.popup_day_no_button).performClick();

            HomeActivity home = login(me);
            settle(2000);
            assertNull(shadowOf(home).getNextStartedActivity());
        } finally {
            server.talk().conf.put("popup_title", "");
            server.talk().conf.put("popup_memo", "");
        }
    }

    private static void newIntent(HomeActivity home, Intent intent) {
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(home, intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
