package com.pritelor.chinsotalk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;

import com.pritelor.chinsotalk.fragment.ConfigFragment;
import com.pritelor.chinsotalk.view.ConfigActivity;
import com.pritelor.chinsotalk.view.HomeActivity;
import com.preference.PowerPreference;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowToast;

public class ConfigActivityTest extends AppTest {
    /** Job 17: the push mode the boxes make is saved at the server and for the push service. */
    @Test
    public void pushModeSaved() {
        String me = join("man", "남");
        call("updateConfig.do", "user_id", me, "noti_yn", "S");
        ConfigActivity config = open(me);
        CheckBox ring = config.findViewById(R.id.config_ring), vibrator = config.findViewById(R.id.config_vibrator);
        waitFor(() -> ring.isChecked() && !vibrator.isChecked());
        int[] taps = {R.id.config_vibrator, R.id.config_ring, R.id.config_vibrator, R.id.config_no_sound, R.id.config_no_sound};
        String[] modes = {"A", "V", "N", "M", "A"};
        for (int i = 0; i < taps.length; i++) {
            config.findViewById(taps[i]).performClick();
            String mode = modes[i];
            waitFor(() -> mode.equals(call("getUserInfo.json", "user_id", me).get("noti_yn")));
            waitFor(() -> mode.equals(PowerPreference.getDefaultFile().getString("myPushYn")));   // what the push service reads
        }
    }

    /** Withdrawing asks first, then the server marks the user out (the app then ends itself with System.exit). */
    @Test
    public void withdrawMarksUserOut() {
        String me = join("man", "남");
        ConfigActivity config = open(me);
        config.findViewById(R.id.config_out_btn).performClick();
        assertEquals("탈퇴시 별,포인트는 소멸 되며 환불되지 않습니다.", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("회원 탈퇴 합니다.\n15일 후 재가입 가능합니다.", shadowOf(dialog).getMessage().toString());
        assertEquals("Y", call("getUser.json", "user_id", me).get("use_yn"));

        // "예": the request runs at once; its answer, which ends in System.exit, stays queued and is dropped unrun
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 20 && "Y".equals(call("getUser.json", "user_id", me).get("use_yn")); i++) shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals("N", call("getUser.json", "user_id", me).get("use_yn"));
        ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
    }

    /** Opens the settings from the config tab, as the user does. */
    private ConfigActivity open(String id) {
        HomeActivity home = login(id);
        tab(home, 4, ConfigFragment.class).getView().findViewById(R.id.config_go).performClick();
        return start(ConfigActivity.class, waitForStarted(home));
    }
}
