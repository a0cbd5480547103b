/*
 * Checks the ranking tab as seen by a man. Women given five, four and three likes must fill the
 * top three rows in that order, and the slider must show the leader with her name masked. A row
 * tap must open her profile, and an HTML error page must bring up the error toast.
 */
package com.pritelor.chinsotalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.chinsotalk.fragment.RankingFragment;
import com.pritelor.chinsotalk.view.HomeActivity;
import com.pritelor.chinsotalk.view.UserAllViewActivity;

import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RankingFragmentTest extends AppTest {
    /** Job 8: the other sex ranked by likes, the first three also in the slider, a row opens the profile. */
    @Test
    public void rankedByLikes() {
        // Six digits taken after "0." of a random number (0.4821937 gives 482193) make the
        // leader's name unique, so rowOf finds only her.
        String top = UUID.randomUUID().toString(), digits = ("" + Math.random()).substring(2, 8);
        call("insertUser.do", "user_id", top, "user_name", "바보Mina" + digits, "user_sex", "여", "user_age", "30세");
        String second = join("woman", "여"), third = join("woman", "여");
        // Each pass uses a new man, so every like comes from a different user: passes 0 to 4 like
        // top (5), passes 0 to 3 like second (4) and passes 0 to 2 like third (3).
        for (int i = 0; i < 5; i++) {
            String fan = join("man", "남");
            call("updateGood.json", "user_id", top, "my_user_id", fan);
            if (i < 4) call("updateGood.json", "user_id", second, "my_user_id", fan);
            if (i < 3) call("updateGood.json", "user_id", third, "my_user_id", fan);
        }
        // The viewer is yet another new man, so the women above are the other sex he is ranked
        // against.
        HomeActivity home = login(join("man", "남"));
        View view = tab(home, 2, RankingFragment.class).getView();
        RecyclerView rv = view.findViewById(R.id.ranking_rv);
        assertEquals(0, rowOf(rv, "바보Mina" + digits + ", 30세, 여"));
        assertEquals("1|바보Mina" + digits + ", 30세, 여|\uD83D\uDC97 5점|", texts(row(rv, 0)));
        assertEquals("2|" + name(second) + ", 30세, 여|\uD83D\uDC97 4점|", texts(row(rv, 1)));
        assertEquals("3|" + name(third) + ", 30세, 여|\uD83D\uDC97 3점|", texts(row(rv, 2)));
        // the slider shows the first three, names filtered and latin letters masked
        String slider = texts(view.findViewById(R.id.ranking_image_slider));
        assertTrue(slider, slider.startsWith("1|******" + digits + " 여 30세|\uFFFC 5|2|"));

        row(rv, 0).performClick();
        Intent it = waitForStarted(home);
        assertStarted(UserAllViewActivity.class, it);
        assertEquals(top, it.getStringExtra("user_id"));
        assertEquals("cam", it.getStringExtra("mode"));
        assertEquals("?Km", it.getStringExtra("km"));
    }

    /** An answer that is no JSON (an error page) shows the error. */
    @Test
    public void errorPageShowsError() throws Exception {
        reply(tab(login(join("man", "남")), 2, RankingFragment.class), 100, "<html><body>502 Bad Gateway</body></html>");
        assertEquals("오류!!", ShadowToast.getTextOfLatestToast());
    }
}
