/*
 * Tests the friend and block lists, each a paged RecyclerView whose rows can be deleted. The first
 * two tests reach the lists from the message tab, and the last two start them directly with
 * myUserId set; each seeds the server with call first. settle lets the lists load before they are
 * read. tasksHeld keeps later AsyncTasks waiting while a step inspects the screen between a delete
 * and its reload.
 */
package com.pritelor.chinsotalk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.chinsotalk.fragment.MessageFragment;
import com.pritelor.chinsotalk.view.BlockListActivity;
import com.pritelor.chinsotalk.view.FriendListActivity;
import com.pritelor.chinsotalk.view.HomeActivity;

import java.util.concurrent.CountDownLatch;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Job 23: friends (FriendListActivity, FriendAdapter) and blocks (BlockListActivity, BlockAdapter), opened from the message tab. */
public class FriendBlockTest extends AppTest {
    /**
     * Adds other to me's friend list under other's name.
     */
    private static void friend(String me, String other) {
        call("insertMyFriend.do", "my_id", me, "user_id", other, "user_name", name(other));
    }

    /** Runs step while the AsyncTasks started from now on wait (they run one by one): the one running ends first. */
    private static void tasksHeld(Runnable step) {
        // SERIAL_EXECUTOR runs one task at a time, so a task waiting on the latch blocks every
        // task queued after it until step has run. countDown sits in finally so the queue is
        // released even if step throws.
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { hold.await(); } catch (InterruptedException e) { throw new AssertionError(e); } });
        try { step.run(); } finally { hold.countDown(); }
    }

    @Test
    public void friendListShowsAndDeletes() {
        String a = man("a"), b = woman("b"), c = woman("c");
        friend(a, b);
        friend(a, c);
        HomeActivity home = login(a);
        tab(home, 3, MessageFragment.class);
        home.findViewById(R.id.btn_my_friend_list).performClick();
        ShadowActivity.IntentForResult it = shadowOf(home).getNextStartedActivityForResult();
        FriendListActivity f = start(FriendListActivity.class, it.intent);
        settle();
        RecyclerView rv = f.findViewById(R.id.friend_rv);
        assertEquals(2, rv.getAdapter().getItemCount());
        // The title adds sex and age in brackets after the name. c, added last, comes first.
        assertHas(name(c) + " [여 30세]", text(row(rv, 0), R.id.friend_tv_title));    // the newest first
        row(rv, 0).findViewById(R.id.btn_friend_delete).performClick();
        settle();
        assertEquals("삭제 했습니다", ShadowToast.getTextOfLatestToast());
        assertEquals(1, rv.getAdapter().getItemCount());
        assertHas(name(b), text(row(rv, 0), R.id.friend_tv_title));
        // After c's row is deleted, the server keeps b as a's only friend.
        assertEquals(b, ((JSONObject) friends(a).get(0)).get("to_user_id"));
        assertEquals(1, friends(a).size());
    }

    @Test
    public void blockListShowsAndDeletes() {
        String a = man("a"), b = woman("b"), c = woman("c");
        call("insertBlackList.do", "user_id", a, "black_user_id", b);
        call("insertBlackList.do", "user_id", a, "black_user_id", c);
        HomeActivity home = login(a);
        tab(home, 3, MessageFragment.class);
        home.findViewById(R.id.btn_block_list).performClick();
        BlockListActivity l = start(BlockListActivity.class, shadowOf(home).getNextStartedActivity());
        settle();
        RecyclerView rv = l.findViewById(R.id.block_rv);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertHas(name(c) + " [여 30세]", text(row(rv, 0), R.id.block_tv_title));
        row(rv, 0).findViewById(R.id.btn_block_delete).performClick();
        settle();
        assertEquals(1, rv.getAdapter().getItemCount());
        // Once c's row is deleted, getBlackList answers 00 for c and 01 for b, who is still
        // listed.
        assertEquals("00", call("getBlackList.json", "user_id", a, "black_user_id", c).get("isSuccess"));
        assertEquals("01", call("getBlackList.json", "user_id", a, "black_user_id", b).get("isSuccess"));
        row(rv, 0).findViewById(R.id.btn_block_delete).performClick();
        settle();
        assertEquals(0, rv.getAdapter().getItemCount());
        // Deleting the last row empties the list and shows the no-blocked-users toast.
        assertEquals("차단한 유저가 없습니다!!", ShadowToast.getTextOfLatestToast());
    }

    /** A delete reloads the list from its first page, also after the second page was shown. */
    @Test
    public void friendDeleteAfterSecondPageReloadsFromFirst() {
        String a = man("a");
        // 21 friends make a first page of 20 and a second page of one, which scrolling to row 19
        // loads.
        for (int i = 0; i < 21; i++) friend(a, woman("f"));
        app.myUserId = a;
        FriendListActivity f = start(FriendListActivity.class, new Intent(app, FriendListActivity.class));
        settle();
        RecyclerView rv = f.findViewById(R.id.friend_rv);
        assertEquals(20, rv.getAdapter().getItemCount());
        rv.scrollToPosition(19);
        settle();
        assertEquals(21, rv.getAdapter().getItemCount());
        row(rv, 0).findViewById(R.id.btn_friend_delete).performClick();
        tasksHeld(() -> {                                         // emptied, its reload held back: a scroll binds no stale row
            waitFor(() -> rv.getAdapter().getItemCount() == 0);
            rv.scrollBy(0, 500);
        });
        settle();
        // After the reload from page one, the server holds 20 friends and the list shows all 20.
        // Scrolling to the end then asks for an empty next page, and the count stays 20.
        assertEquals(20, friends(a).size());
        assertEquals(20, rv.getAdapter().getItemCount());
        rv.scrollToPosition(19);                                  // the next page is empty: the 20 stay
        settle();
        assertEquals(20, rv.getAdapter().getItemCount());
    }

    /** Exactly 20 blocked users: the empty next page keeps them; an unblock reloads the first page, a scroll meanwhile binds no stale row. */
    @Test
    public void twentyBlockedStayAndUnblockReloads() {
        String a = man("a");
        // Exactly 20 blocks fill one page, so scrolling to the end loads an empty next page that
        // must leave the 20 in place.
        for (int i = 0; i < 20; i++) call("insertBlackList.do", "user_id", a, "black_user_id", woman("b"));
        app.myUserId = a;
        BlockListActivity l = start(BlockListActivity.class, new Intent(app, BlockListActivity.class));
        settle();
        RecyclerView rv = l.findViewById(R.id.block_rv);
        rv.scrollToPosition(19);
        settle();
        assertEquals(20, rv.getAdapter().getItemCount());
        // The last row is unblocked. With the reload held, the list is seen empty before the
        // upward scroll, and the reload then shows the 19 that remain.
        row(rv, 19).findViewById(R.id.btn_block_delete).performClick();
        tasksHeld(() -> {
            waitFor(() -> rv.getAdapter().getItemCount() == 0);
            rv.scrollBy(0, -500);
        });
        settle();
        assertEquals(19, rv.getAdapter().getItemCount());
    }
}
