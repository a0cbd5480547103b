/*
 * Covers three screens: another user's profile (UserAllViewActivity), the user's own profile
 * (MyAllViewActivity), and the photo picker (MyPhotoActivity) with its per-photo dialog
 * (PhotoSaveActivity). Each test sets up users and data through the backend helpers, drives the
 * screens with clicks, and checks both the screen and the server. For example, it checks like
 * counts, the message price, nickname checks and where a saved photo ends up. Activity results are
 * not delivered automatically here, so choose and the tests pass each child's result code and
 * intent back to the parent by hand. upload() and choose() are shared steps: the first adds one
 * picture to MyPhotoActivity's list, the second works the dialog for the first photo.
 */
package com.pritelor.chinsotalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.pritelor.chinsotalk.view.MessageSendActivity;
import com.pritelor.chinsotalk.view.MyAllViewActivity;
import com.pritelor.chinsotalk.view.MyPhotoActivity;
import com.pritelor.chinsotalk.view.PhotoSaveActivity;
import com.pritelor.chinsotalk.view.PhotoViewActivity;
import com.pritelor.chinsotalk.view.ReportWriteActivity;
import com.pritelor.chinsotalk.view.UserAllViewActivity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13-15: a user's profile, my profile, my photos. */
public class ProfileTest extends AppTest {

    /** Picks the item at position from a PowerSpinnerView's drop-down, as a tap would. */
    void pick(View spinner, int position) {
        // The spinner's click opens a ListPopupWindow, which Robolectric exposes as the latest
        // one; idling the main looper lets the selection listener run before the next assertion.
        spinner.performClick();
        shadowOf(app).getLatestListPopupWindow().performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void userProfile() {
        String woman = join("woman", "여");
        post(woman, "p.jpg");
        login(join("man", "남"));
        // These are the same two extras the photo feed puts on its profile intent.
        Intent it = new Intent(app, UserAllViewActivity.class).putExtra("user_id", woman).putExtra("mode", "photo");
        UserAllViewActivity a = start(UserAllViewActivity.class, it);
        TextView text = a.findViewById(R.id.user_profile_text);
        // The profile loads in the background; the display name begins with the prefix given to
        // join.
        waitFor(() -> text.getText().toString().startsWith("woman"));
        RecyclerView rv = a.findViewById(R.id.user_photo_rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);

        a.findViewById(R.id.user_good_btn).performClick();
        waitForToast("좋아요~~");
        // The like is checked on the server, where good_cnt comes back as a string.
        assertEquals("1", call("getUserInfo.json", "user_id", woman).get("good_cnt"));

        a.findViewById(R.id.user_message_btn).performClick();
        Intent send = shadowOf(a).getNextStartedActivity();
        assertStarted(MessageSendActivity.class, send);
        assertEquals(woman, send.getStringExtra("to_user_id"));

        a.findViewById(R.id.user_warning_save).performClick();
        Intent report = shadowOf(a).getNextStartedActivity();
        assertStarted(ReportWriteActivity.class, report);
        // memo_type tells the report screen the report is about a profile.
        assertEquals("프로필", report.getStringExtra("memo_type"));
    }

    /** A man's photo that can't be shown shows the man picture; pulling the grid down empties it at once, a scroll before the reply finds no stale rows. */
    @Test
    public void mansPhotosFailedPictureAndRefresh() throws Exception {
        String man = join("man", "남");
        // Thirty photos make the grid long enough to scroll.
        for (int i = 0; i < 30; i++) post(man, "m" + i + ".jpg");
        login(join("woman", "여"));
        UserAllViewActivity a = start(UserAllViewActivity.class, new Intent(app, UserAllViewActivity.class).putExtra("user_id", man).putExtra("mode", "photo"));
        RecyclerView rv = a.findViewById(R.id.user_photo_rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 30);
        // m0 is deleted on the server while the grid still lists it, so its picture can no longer
        // load.
        for (Object o : (JSONArray) call("getMyPhoto.json", "user_id", man).get("result"))   // meanwhile he deletes his first photo
            if ("m0.jpg".equals(((JSONObject) o).get("user_img"))) call("deleteMyPhoto.json", "seq", String.valueOf(((JSONObject) o).get("seq")));
        // m0 was posted first and is shown last, at position 29; its failed load must fall back to
        // the man picture because the poster is a man.
        ImageView photo = row(rv, 29).findViewById(R.id.photo_view_tv_imageView);
        waitFor(() -> photo.getDrawable() != null);
        assertEquals(R.drawable.man, shadowOf(photo.getDrawable()).getCreatedFromResId());
        // The fragment is handed a what-100 answer whose body is an HTML error page, not JSON; the
        // test carries on after it, so the fragment must take it without throwing.
        reply(a.getSupportFragmentManager().getFragments().get(0), 100, "<html><body>502 Bad Gateway</body></html>");

        SwipeRefreshLayout pull = a.findViewById(R.id.swipeRefreshUserPhoto);
        // SwipeRefreshLayout offers no public way to fire its listener, so the private mListener
        // field is read by reflection and called as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // setRefreshing(true) comes first, as the widget itself does before calling onRefresh.
        pull.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // This scroll lands before the reload's reply, while the grid is already empty, so no
        // stale rows are bound.
        rv.scrollBy(0, -1000);
        // After the reload the grid holds 29 rows, because m0 is gone.
        waitFor(() -> rv.getAdapter().getItemCount() == 29);
    }

    @Test
    public void likeCountsOnceSameSexCannotTalkAndTheMessagePriceIsHandedOn() {
        String woman = join("woman", "여"), other = join("man", "남");
        // She sets 30 points as her price per message; the server answers "01" on success.
        assertEquals("01", call("updateBbsPoint.do", "user_id", woman, "user_bbs_point", "30").get("isSuccess"));
        String man = join("man", "남");
        // His like is recorded before he logs in, so his tap in the app is a second like.
        call("updateGood.json", "user_id", woman, "my_user_id", man);   // liked from his other phone
        login(man);
        UserAllViewActivity a = start(UserAllViewActivity.class, new Intent(app, UserAllViewActivity.class).putExtra("user_id", woman).putExtra("mode", "photo"));
        // Waits for the profile fields to load before the like is tapped.
        waitFor(() -> a.user_name != null);
        a.findViewById(R.id.user_good_btn).performClick();
        waitForToast("좋아요는 1회만 가능합니다!!");
        // The server count stays at 1, so a second like from the same user is refused.
        assertEquals("1", call("getUserInfo.json", "user_id", woman).get("good_cnt"));

        // the woman's price per message reaches the first-message screen, which tells the man what each message costs
        a.findViewById(R.id.user_message_btn).performClick();
        Intent send = shadowOf(a).getNextStartedActivity();
        // The price travels to the message screen as a string extra.
        assertEquals("30", send.getStringExtra("user_bbs_point"));
        MessageSendActivity s = start(MessageSendActivity.class, send);
        assertTrue(((TextView) s.findViewById(R.id.message_notice)).getText().toString().contains("이후 대화 마다 30P가 소모됩니다"));

        UserAllViewActivity b = start(UserAllViewActivity.class, new Intent(app, UserAllViewActivity.class).putExtra("user_id", other).putExtra("mode", "photo"));
        // The same-sex check uses the loaded gender, so the test waits for it.
        waitFor(() -> b.user_gender != null);
        b.findViewById(R.id.user_message_btn).performClick();
        assertEquals("같은 성별은 대화가 불가능 합니다!!", ShadowToast.getTextOfLatestToast());
        // No message screen is started for two men.
        assertNull(shadowOf(b).getNextStartedActivity());
    }

    @Test
    public void myProfile() {
        String woman = join("woman", "여");
        login(woman);
        MyAllViewActivity a = start(MyAllViewActivity.class, new Intent(app, MyAllViewActivity.class));
        EditText name = a.findViewById(R.id.update_user_name);
        waitFor(() -> name.getText().toString().startsWith("woman"));
        // Position 2 gives 20 points, as the assertions below show; picking it saves the price to
        // the server without the save button.
        pick(a.findViewById(R.id.set_bbs_point), 2);
        waitFor(() -> "20".equals(call("getUserInfo.json", "user_id", woman).get("user_bbs_point")));
        assertEquals("20P", ((TextView) a.findViewById(R.id.set_bbs_point)).getText().toString());

        String nick = "민지" + woman.substring(0, 4);
        name.setText(nick);
        // Position 0 is the placeholder, so saving must stop with a toast and the screen must stay
        // open.
        pick(a.findViewById(R.id.update_user_age), 0);   // "나이": no age chosen
        a.findViewById(R.id.user_profile_save_btn).performClick();
        assertEquals("나이를 선택 하세요", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        // Position 5 stores "24세" and memo position 1 stores its text, as the checks below show.
        pick(a.findViewById(R.id.update_user_age), 5);
        pick(a.findViewById(R.id.update_user_memo), 1);
        a.findViewById(R.id.user_profile_save_btn).performClick();
        // The screen finishes only after the save succeeds.
        waitFor(a::isFinishing);
        JSONObject u = call("getUserInfo.json", "user_id", woman);
        assertEquals(nick, u.get("user_name"));
        assertEquals("24세", u.get("user_age"));
        assertEquals("심심해요 대화해요", u.get("talk_contents"));
        // The app-wide name is updated as well as the server's.
        assertEquals(nick, app.myUserName);
    }

    /** The save's answer that comes after the screen was left (back meanwhile) still takes the new name. */
    @Test
    public void saveAnsweredAfterTheScreenEnded() {
        String woman = join("woman", "여");
        login(woman);
        MyAllViewActivity a = start(MyAllViewActivity.class, new Intent(app, MyAllViewActivity.class));
        EditText name = a.findViewById(R.id.update_user_name);
        waitFor(() -> name.getText().toString().startsWith("woman"));
        name.setText("지나" + woman.substring(0, 4));
        a.findViewById(R.id.user_profile_save_btn).performClick();
        // The activity is paused, stopped and destroyed without finishing, before the save's reply
        // is handled.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(a);
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(a);
        // Once settled, the late reply still sets the new name on the app.
        settle();
        assertEquals("지나" + woman.substring(0, 4), app.myUserName);
    }

    @Test
    public void myProfileLeftBeforeItLoads() {
        String me = join("woman", "여");
        CountDownLatch left = new CountDownLatch(1);
        // The server's record for her is swapped for a copy whose user_img lookup waits on the
        // latch, holding the profile reply until the screen has ended; the 60-second bound keeps
        // the test from hanging.
        server.talk().users.put(me, new HashMap<String, String>(server.talk().users.get(me)) {
            @Override public String get(Object key) {
                if ("user_img".equals(key)) try { left.await(60, TimeUnit.SECONDS); } catch (InterruptedException e) { throw new AssertionError(e); }
                return super.get(key);
            }
        });
        // The user id is set directly, with no login step.
        app.myUserId = me;
        Robolectric.buildActivity(MyAllViewActivity.class, new Intent(app, MyAllViewActivity.class)).setup().pause().stop().destroy();
        left.countDown();   // the profile answers after the screen ended: it loads no picture into it
        // The held reply then runs against an ended screen; the test passes if nothing throws.
        settle();
    }

    @Test
    public void takenNicknameIsRefusedAndMenSetNoPrice() {
        String taken = "taken" + join("x", "여").substring(0, 4);
        // Another woman takes the nickname first, so the man's save must be refused.
        call("updateUser.do", "user_id", join("y", "여"), "user_name_new", taken, "user_memo", "");
        String man = join("man", "남");
        login(man);
        MyAllViewActivity a = start(MyAllViewActivity.class, new Intent(app, MyAllViewActivity.class));
        EditText name = a.findViewById(R.id.update_user_name);
        waitFor(() -> name.getText().toString().startsWith("man"));
        // Men set no price, so the price area is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.user_bbs_point_text_area).getVisibility());
        name.setText(taken);
        a.findViewById(R.id.user_profile_save_btn).performClick();
        waitForToast("닉네임 중복!! 다른 닉네임을 입력 하세요.");
        assertFalse(a.isFinishing());
        // The server still has his old name, starting with the join prefix.
        assertTrue(((String) call("getUserInfo.json", "user_id", man).get("user_name")).startsWith("man"));
    }

    /** MyPhotoActivity uploads the device's picture; returns the list. */
    static RecyclerView upload(MyPhotoActivity mp) throws Exception {
        picture();
        ((CheckBox) mp.findViewById(R.id.check_photo)).setChecked(true);
        mp.findViewById(R.id.btn_image_add).performClick();
        ((GridView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 0, 0);
        RecyclerView rv = mp.findViewById(R.id.gallery_rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        return rv;
    }

    @Test
    public void myPhotos() throws Exception {
        String woman = join("woman", "여");
        login(woman);
        MyAllViewActivity all = start(MyAllViewActivity.class, new Intent(app, MyAllViewActivity.class));
        ((TabLayout) all.findViewById(R.id.my_all_view_tab_layout)).getTabAt(1).select();
        all.my_fab.performClick();
        ShadowActivity.IntentForResult add = shadowOf(all).getNextStartedActivityForResult();
        MyPhotoActivity mp = start(MyPhotoActivity.class, add.intent);
        RecyclerView rv = upload(mp);

        row(rv, 0).findViewById(R.id.imgChoicePhoto).performClick();
        ShadowActivity.IntentForResult save = shadowOf(mp).getNextStartedActivityForResult();
        PhotoSaveActivity ps = start(PhotoSaveActivity.class, save.intent);
        Dialog d = ShadowDialog.getLatestDialog();
        // When the dialog is opened from this path, its profile box starts ticked.
        assertTrue(((CheckBox) d.findViewById(R.id.image_profile_save)).isChecked());
        click(d.getWindow().getDecorView(), "확인");
        waitFor(ps::isFinishing);
        // PhotoSaveActivity's result is passed back to MyPhotoActivity by hand; MyPhotoActivity
        // then finishes with result "save" and the saved file name.
        shadowOf(mp).receiveResult(save.intent, shadowOf(ps).getResultCode(), shadowOf(ps).getResultIntent());
        assertTrue(mp.isFinishing());
        assertEquals("save", shadowOf(mp).getResultIntent().getStringExtra("result"));
        String file = shadowOf(mp).getResultIntent().getStringExtra("user_img");
        // With the profile box ticked, the saved file becomes her profile image on the server.
        assertEquals(file, call("getUserInfo.json", "user_id", woman).get("user_img"));

        // back on my profile, the photo tab reloads and marks the profile photo
        shadowOf(all).receiveResult(add.intent, shadowOf(mp).getResultCode(), shadowOf(mp).getResultIntent());
        RecyclerView mine = all.findViewById(R.id.my_photo_gallery_rv);
        // The tab reloads from the result handed on above and shows the one photo, marked as the
        // profile photo.
        waitFor(() -> mine.getAdapter().getItemCount() == 1);
        TextView status = row(mine, 0).findViewById(R.id.my_photo_status);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals("대표이미지", status.getText().toString());
    }

    /** Opens the first photo's dialog from MyPhotoActivity, taps the box (0: none) and the button (null: cancels), hands the result back. */
    static Intent choose(MyPhotoActivity mp, int box, String button) {
        row(mp.findViewById(R.id.gallery_rv), 0).findViewById(R.id.imgChoicePhoto).performClick();
        ShadowActivity.IntentForResult f = shadowOf(mp).getNextStartedActivityForResult();
        // The queue of started activities is cleared, so a later getNextStartedActivity sees only
        // what the dialog's result starts, such as the viewer.
        shadowOf(mp).clearNextStartedActivities();
        PhotoSaveActivity ps = start(PhotoSaveActivity.class, f.intent);
        Dialog d = ShadowDialog.getLatestDialog();
        if (box != 0) d.findViewById(box).performClick();
        // A null button cancels the dialog instead of clicking a button; either way
        // PhotoSaveActivity finishes.
        if (button == null) d.cancel(); else click(d.getWindow().getDecorView(), button);
        waitFor(ps::isFinishing);
        shadowOf(mp).receiveResult(f.intent, shadowOf(ps).getResultCode(), shadowOf(ps).getResultIntent());
        return shadowOf(ps).getResultIntent();
    }

    @Test
    public void photoPostedToTheFeedViewedDeletedOrLeft() throws Exception {
        String woman = join("woman", "여");
        login(woman);
        // This run starts with image_check_type "profile", as the profile screen's own flow would.
        MyPhotoActivity mp = start(MyPhotoActivity.class, new Intent(app, MyPhotoActivity.class).putExtra("image_check_type", "profile"));
        // The terms box is not ticked yet, so add is refused: only a toast shows and no picker
        // dialog opens.
        mp.findViewById(R.id.btn_image_add).performClick();
        assertEquals("사용자 제작 콘텐츠(UGC) 등록 약관에 동의 하세요.", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        upload(mp);

        // cancelling the dialog stays on the list; "보기" opens the viewer
        assertEquals("cancel", choose(mp, 0, null).getStringExtra("result"));
        assertFalse(mp.isFinishing());
        // "보기" opens the viewer from MyPhotoActivity, which stays open.
        choose(mp, 0, "보기");
        Intent view = shadowOf(mp).getNextStartedActivity();
        assertStarted(PhotoViewActivity.class, view);
        start(PhotoViewActivity.class, view);
        assertFalse(mp.isFinishing());

        // without "profile" ticked the photo goes to the photo feed
        assertEquals("talk", choose(mp, R.id.image_profile_save, "확인").getStringExtra("result"));
        assertTrue(mp.isFinishing());
        assertEquals(1, ((JSONArray) call("getUserPhotoList.json", "user_id", woman).get("dataList")).size());
        assertEquals("", call("getUserInfo.json", "user_id", woman).get("user_img"));

        // ticking "delete" unticks "profile"; the photo and its feed post go
        MyPhotoActivity again = start(MyPhotoActivity.class, new Intent(app, MyPhotoActivity.class).putExtra("image_check_type", "profile"));
        waitFor(() -> ((RecyclerView) again.findViewById(R.id.gallery_rv)).getAdapter().getItemCount() == 1);
        assertEquals("delete", choose(again, R.id.image_delete, "확인").getStringExtra("result"));
        // Ticking image_delete has unticked the profile box in the same dialog.
        assertFalse(((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.image_profile_save)).isChecked());
        assertEquals("delete", shadowOf(again).getResultIntent().getStringExtra("result"));
        // The deletion removes both the stored photo and its feed post.
        assertEquals(0, ((JSONArray) call("getMyPhoto.json", "user_id", woman).get("result")).size());
        assertEquals(0, ((JSONArray) call("getUserPhotoList.json", "user_id", woman).get("dataList")).size());
    }
}
