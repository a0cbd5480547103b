package com.pritelor.chinsotalk;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.pritelor.chinsotalk.view.HomeActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.robolectric.shadows.ShadowInstrumentation;

/** Helpers for the tests of HomeActivity's tabs: rows of a list as the user sees them. */
public abstract class HomeTabTest extends AppTest {
    protected final List<HomeActivity> homes = new ArrayList<>();

    @Override
    protected HomeActivity login(String id) {
        HomeActivity home = super.login(id);
        homes.add(home);
        return home;
    }

    /** Ends the screens, so that their fragments and receivers hear nothing of later tests. */
    @After
    public void closeHomes() {
        for (HomeActivity home : homes) {
            ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
            ShadowInstrumentation.getInstrumentation().callActivityOnStop(home);
            ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(home);
        }
    }

    /** Taps the tab and returns its fragment once its view exists. */
    protected static <T extends Fragment> T tab(HomeActivity home, int index, Class<T> type) {
        ((TabLayout) home.findViewById(R.id.home_tab_layout)).getTabAt(index).select();
        List<T> found = new ArrayList<>();
        waitFor(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null) found.add(type.cast(f));
            return !found.isEmpty();
        });
        return found.get(0);
    }

    /** Row i of the list as shown: scrolled to, laid out. */
    protected static RecyclerView.ViewHolder row(RecyclerView rv, int i) {
        rv.scrollToPosition(i);
        RecyclerView.ViewHolder[] h = new RecyclerView.ViewHolder[1];
        waitFor(() -> (h[0] = rv.findViewHolderForAdapterPosition(i)) != null);
        return h[0];
    }

    /** The visible texts under v, each followed by "|". */
    protected static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(texts(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    /** Waits until a row of the list shows the text; returns its position. */
    protected static int rowOf(RecyclerView rv, String text) {
        int[] at = {-1};
        waitFor(() -> {
            for (int i = 0; i < rv.getAdapter().getItemCount() && at[0] < 0; i++) if (texts(row(rv, i).itemView).contains(text)) at[0] = i;
            return at[0] >= 0;
        });
        return at[0];
    }

    /** The value of the key in each row of the paged list loaded so far; scrolls to its end. */
    protected static List<Object> rows(RecyclerView rv, String key) {
        List<Object> values = new ArrayList<>();
        for (Object row : ((PagedListAdapter<?, ?>) rv.getAdapter()).getCurrentList()) values.add(((HashMap<?, ?>) row).get(key));
        rv.scrollToPosition(values.size() - 1);
        return values;
    }

    /** Runs the main looper for the time, e.g. while a request that should change nothing answers. */
    protected static void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** The number badge of a row ("" when hidden). */
    protected static String badge(RecyclerView.ViewHolder h) throws Exception {
        Field f = h.getClass().getDeclaredField("badge");
        f.setAccessible(true);
        return texts((View) f.get(h)).replace("|", "");
    }

    /** The name join() gave the user. */
    protected static String name(String id) {
        return (String) call("getUserInfo.json", "user_id", id).get("user_name");
    }

    protected static void assertStarted(Class<?> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
    }
}
