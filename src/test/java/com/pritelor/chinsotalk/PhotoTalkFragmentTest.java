/*
 * Drives HomeActivity's photo feed, which is tab 1 and shown by PhotoTalkFragment. Posters are
 * created first through the test's backend helpers, then a user of the other sex logs in and reads
 * the feed. One test follows a row into the poster's photos, the photo viewer and back, where a
 * like reloads the feed. One checks that a reload after the activity is recreated shows its
 * progress on the new instance. One checks the row order, one row per poster, the photo count, and
 * that the order switch ranks by likes.
 */
package com.pritelor.chinsotalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.chinsotalk.fragment.PhotoTalkFragment;
import com.pritelor.chinsotalk.view.HomeActivity;
import com.pritelor.chinsotalk.view.PhotoViewActivity;
import com.pritelor.chinsotalk.view.UserAllViewActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class PhotoTalkFragmentTest extends AppTest {
    /** Job 7: a posted photo shows in the feed; it opens the poster's photos, and a photo opens the viewer. */
    @Test
    public void postedPhotoOpensPostersPhotos() throws Exception {
        String her = join("woman", "여");
        post(her, "sea.jpg");
        HomeActivity home = login(join("man", "남"));
        RecyclerView rv = tab(home, 1, PhotoTalkFragment.class).getView().findViewById(R.id.photo_rv);
        View h = row(rv, rowOf(rv, name(her)));
        // The joined row text is the name with sex and age, then the like count, which is 0
        // because no one has liked her yet.
        assertEquals(name(her) + "(여, 30세)|\uD83D\uDC97 0|", texts(h));
        // The badge counts her photos, which is 1 after her single post.
        assertEquals("1", badge(h));

        h.findViewById(R.id.photo_tv_imageView).performClick();
        ShadowActivity.IntentForResult profile = shadowOf(home).getNextStartedActivityForResult();
        // HomeActivity receives the profile's result under request code 2; the like check at the
        // end depends on that.
        assertEquals(2, profile.requestCode);
        assertStarted(UserAllViewActivity.class, profile.intent);
        assertEquals(her, profile.intent.getStringExtra("user_id"));
        assertEquals("photo", profile.intent.getStringExtra("mode"));
        UserAllViewActivity user = start(UserAllViewActivity.class, profile.intent);
        RecyclerView photos = user.findViewById(R.id.user_photo_rv);
        waitFor(() -> photos.getAdapter().getItemCount() == 1);
        row(photos, 0).findViewById(R.id.photo_view_tv_imageView).performClick();
        Intent viewer = waitForStarted(user);
        assertStarted(PhotoViewActivity.class, viewer);
        assertEquals("http://203.0.113.10/upload/talk/" + her + "/thum/thum_sea.jpg", viewer.getStringExtra("file_name"));

        // a like on the profile: it answers RESULT_OK, HomeActivity hands that on, the feed reloads with the new count
        user.findViewById(R.id.user_good_btn).performClick();
        waitForToast("좋아요~~");
        // Robolectric does not deliver activity results by itself, so the profile's result code is
        // handed to HomeActivity by hand.
        shadowOf(home).receiveResult(profile.intent, shadowOf(user).getResultCode(), null);
        // The row is searched again on each poll, because the reload rebinds the list and the
        // earlier row view goes stale.
        waitFor(() -> texts(row(rv, rowOf(rv, name(her)))).contains("\uD83D\uDC97 1"));
    }

    /** After the screen is made anew (e.g. turned), a reload shows its progress on the new screen, not on the ended one. */
    @Test
    public void reloadAfterRecreateShowsProgressOnNewScreen() {
        // HomeActivity is built from the intent that the launch flow started, so it has the same
        // extras as a real login; setup() runs create, start and resume.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, waitForStarted(launch(join("man", "남")))).setup();
        tab(c.get(), 1, PhotoTalkFragment.class);
        settle();
        // recreate() ends the first instance and returns a new one with its own fragment, and the
        // controller now holds that new one.
        HomeActivity home = c.recreate().get();
        // A tap on photo_search_top reloads the feed and shows a progress dialog.
        tab(home, 1, PhotoTalkFragment.class).getView().findViewById(R.id.photo_search_top).performClick();
        settle();
        // The dialog's context is a ContextWrapper, so its base context is unwrapped before it is
        // compared with the activity.
        Context shownOn = ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext();
        // The new instance is ended only after the dialog's context has been read.
        c.pause().stop().destroy();
        assertSame(home, shownOn);
    }

    /** Newest posters first, most liked first after the switch; one row per poster of the other sex. */
    @Test
    public void orderSwitchAndSex() {
        // Three posters are set up: one who will be liked and posts twice, one who posts later,
        // and a man whose post a male viewer must not see.
        String liked = join("woman", "여"), newer = join("woman", "여"), man = join("man", "남");
        post(liked, "a.jpg");
        post(liked, "b.jpg");
        post(newer, "c.jpg");
        post(man, "d.jpg");
        // One like from the man makes the first woman the most liked.
        call("updateGood.json", "user_id", liked, "my_user_id", man);
        HomeActivity home = login(join("man", "남"));
        RecyclerView rv = tab(home, 1, PhotoTalkFragment.class).getView().findViewById(R.id.photo_rv);
        // The feed loads in the background, so the test waits for the liked poster's row before
        // reading the order.
        waitFor(() -> rows(rv, "user_id").contains(liked));
        List<Object> ids = rows(rv, "user_id");
        // By default the newest poster comes first: the second woman posted after the first.
        assertTrue(ids.indexOf(newer) < ids.indexOf(liked));
        // The first woman posted twice but has a single row, whose img_cnt is 2.
        assertEquals(ids.indexOf(liked), ids.lastIndexOf(liked));
        assertEquals("2", rows(rv, "img_cnt").get(ids.indexOf(liked)));
        assertFalse(ids.contains(man));

        home.findViewById(R.id.photo_search_top).performClick();
        // After the switch the liked poster, with 1 like, must come before the newer one with 0;
        // the rows are read again on each poll.
        waitFor(() -> rows(rv, "user_id").indexOf(liked) >= 0 && rows(rv, "user_id").indexOf(liked) < rows(rv, "user_id").indexOf(newer));
    }
}
