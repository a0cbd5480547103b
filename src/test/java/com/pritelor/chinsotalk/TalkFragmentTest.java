package com.pritelor.chinsotalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.chinsotalk.fragment.TalkFragment;
import com.pritelor.chinsotalk.view.HomeActivity;
import com.pritelor.chinsotalk.view.MessageSendActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.json.simple.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class TalkFragmentTest extends AppTest {
    /** Job 6: other users' talk rows, and the send button of a row opens the first message to her. */
    @Test
    public void talkRowOpensFirstMessage() {
        String her = join("woman", "여"), other = join("man", "남");
        call("updateUser.do", "user_id", her, "user_name", name(her), "user_memo", "커피 한잔 해요");
        HomeActivity home = login(join("man", "남"));
        RecyclerView rv = tab(home, 0, TalkFragment.class).getView().findViewById(R.id.rv);
        View row = row(rv, rowOf(rv, name(her)));
        String shown = texts(row);
        assertTrue(shown, shown.matches(name(her) + " \\(여, 30세\\) \\|커피 한잔 해요\\|(\\d\\d분 )?\\d\\d초전 \\?Km\\|무료\\|"));
        row.findViewById(R.id.btn_send_talk).performClick();
        Intent it = waitForStarted(home);
        assertStarted(MessageSendActivity.class, it);
        assertEquals(her, it.getStringExtra("to_user_id"));
        assertEquals(name(her), it.getStringExtra("to_user_name"));
        assertEquals("0", it.getStringExtra("user_bbs_point"));
        assertFalse(rows(rv, "user_id").contains(other));
    }

    /** After the screen is made anew (e.g. turned), a reload shows its progress on the new screen, not on the ended one. */
    @Test
    public void reloadAfterRecreateShowsProgressOnNewScreen() {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, waitForStarted(launch(join("man", "남")))).setup();
        tab(c.get(), 0, TalkFragment.class);
        settle();
        HomeActivity home = c.recreate().get();
        tab(home, 0, TalkFragment.class).getView().findViewById(R.id.area_all).performClick();
        settle();
        Context shownOn = ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext();
        c.pause().stop().destroy();
        assertSame(home, shownOn);
    }

    /** All pages of the list arrive in the server's order; the age filter keeps only the user's age. */
    @Test
    public void pagesAndAgeFilter() {
        for (int i = 0; i < 21; i++) join("woman", "여");
        String young = UUID.randomUUID().toString();
        call("insertUser.do", "user_id", young, "user_name", "young" + young.substring(0, 6), "user_sex", "여", "user_age", "20세");
        HomeActivity home = login(join("man", "남"));
        RecyclerView rv = tab(home, 0, TalkFragment.class).getView().findViewById(R.id.rv);
        List<Object> all = new ArrayList<>();
        for (int page = 1; all.size() == (page - 1) * 20; page++)
            for (Object o : (JSONArray) call("talkGpsList.json", "search_sex", "여", "pageNum", "" + page).get("result")) all.add(((HashMap<?, ?>) o).get("user_id"));
        waitFor(() -> rows(rv, "user_id").size() >= all.size());   // rows() scrolls to the end: the next page loads
        rows(rv, "user_id");
        settle(1000);   // at the end, the page after the last one adds nothing
        assertEquals(all, rows(rv, "user_id"));

        home.findViewById(R.id.area_three).performClick();
        waitFor(() -> !rows(rv, "user_id").contains(young) && !rows(rv, "user_id").isEmpty());
        assertEquals(Collections.singleton("30세"), new HashSet<>(rows(rv, "user_age")));
        home.findViewById(R.id.area_all).performClick();
        waitFor(() -> rows(rv, "user_id").contains(young));
    }
}
