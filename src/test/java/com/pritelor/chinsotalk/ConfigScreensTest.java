/*
 * Exercises the screens behind the config tab's menu, mostly by starting each activity with its
 * own intent. A notice is followed from the list into a detail dialog, and the notice popup's two
 * buttons are told apart by the preference they leave. A question is sent and listed, purchases
 * are handed straight to PointActivity.onPurchasesUpdated, and refunds go through RefundActivity's
 * consent check and MoneyWriteActivity's form. Most assertions compare a screen with what call
 * returns from the server. The static helpers purchase and earn build the purchases and a woman's
 * stars that the other tests rely on.
 */
package com.pritelor.chinsotalk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.pritelor.chinsotalk.util.Util;
import com.pritelor.chinsotalk.view.MoneyActivity;
import com.pritelor.chinsotalk.view.MoneyWriteActivity;
import com.pritelor.chinsotalk.view.NoticeActivity;
import com.pritelor.chinsotalk.view.NoticePopupActivity;
import com.pritelor.chinsotalk.view.NoticeViewActivity;
import com.pritelor.chinsotalk.view.PointActivity;
import com.pritelor.chinsotalk.view.QnAActivity;
import com.pritelor.chinsotalk.view.RefundActivity;
import com.preference.PowerPreference;

import java.util.Arrays;
import java.util.UUID;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 18-21, the screens of the config tab's menu: notices, questions, buying points, refunds. */
public class ConfigScreensTest extends AppTest {

    /**
     * The list loads asynchronously, so the adapter count is awaited until it equals the whole
     * server list. Row 0 must show the server's first entry.
     */
    @Test
    public void notices() {
        login(join("man", "남"));
        NoticeActivity n = start(NoticeActivity.class, new Intent(app, NoticeActivity.class));
        JSONArray all = (JSONArray) call("noticeList.json").get("result");
        RecyclerView rv = n.findViewById(R.id.notice_rv);
        waitFor(() -> rv.getAdapter().getItemCount() == all.size());
        JSONObject newest = (JSONObject) all.get(0);
        View r = row(rv, 0);
        assertEquals(newest.get("title"), text(r, R.id.notice_tv_title));

        // Tapping a row starts NoticeViewActivity with the notice's seq. The memo appears in a
        // dialog, so the wait checks for the dialog, its memo view and the memo's text together.
        r.performClick();
        Intent it = shadowOf(n).getNextStartedActivity();
        assertEquals(newest.get("seq"), it.getStringExtra("seq"));
        NoticeViewActivity v = start(NoticeViewActivity.class, it);
        JSONObject notice = call("getNotice.json", "seq", (String) newest.get("seq"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.notice_memo) != null
                && notice.get("memo").equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.notice_memo)).getText().toString()));
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(notice.get("reg_date"), ((TextView) d.findViewById(R.id.notice_reg_date)).getText().toString());
        // Cancelling the dialog must end the activity as well, not only the dialog.
        click(d.getWindow().getDecorView(), "취소");
        assertTrue(v.isFinishing());
    }

    /**
     * The popup's plain close leaves NoticePopupEndDay empty. The close-for-today button stores
     * today's date as yyyy-MM-dd, the same form Util.getCurrentDate gives here.
     */
    @Test
    public void noticePopupDontShowTodayStoresTheDay() {
        Intent it = new Intent(app, NoticePopupActivity.class).putExtra("title", "점검 안내").putExtra("memo", "오늘 밤 <b>점검</b>이 있습니다");
        // the memo is laid out once the window has the focus (which Robolectric hands over on request)
        NoticePopupActivity p = Robolectric.buildActivity(NoticePopupActivity.class, it).setup().windowFocusChanged(true).get();
        assertEquals("점검 안내", ((TextView) p.findViewById(R.id.popup_notice_title)).getText().toString());
        // The memo carries HTML, and the view must show it rendered, so the bold tags are gone
        // from its text.
        assertEquals("오늘 밤 점검이 있습니다", ((TextView) p.findViewById(R.id.popup_notice_memo)).getText().toString());
        p.findViewById(R.id.popup_no_button).performClick();
        assertTrue(p.isFinishing());
        assertEquals("", PowerPreference.getDefaultFile().getString("NoticePopupEndDay"));

        // A second popup is started from the same intent because the first one has already
        // finished.
        NoticePopupActivity q = start(NoticePopupActivity.class, it);
        q.findViewById(R.id.popup_day_no_button).performClick();
        assertTrue(q.isFinishing());
        assertEquals(Util.getCurrentDate("yyyy-MM-dd"), PowerPreference.getDefaultFile().getString("NoticePopupEndDay"));
    }

    /**
     * Sending with an empty field is refused with a toast. A real message empties the field,
     * reaches the server's question list and appears as one row marked as the sender's own
     * question.
     */
    @Test
    public void questions() {
        String id = join("man", "남");
        login(id);
        QnAActivity q = start(QnAActivity.class, new Intent(app, QnAActivity.class));
        EditText text = q.findViewById(R.id.qna_message_txt);
        q.findViewById(R.id.qna_send_btn).performClick();
        assertEquals("메세지를 입력 하세요!!", ShadowToast.getTextOfLatestToast());

        text.setText("포인트가 안 들어왔어요");
        q.findViewById(R.id.qna_send_btn).performClick();
        assertEquals("", text.getText().toString());
        waitFor(() -> q.getListAdapter().getCount() == 1);
        JSONArray asked = (JSONArray) call("qandaList.json", "user_id", id).get("result");
        assertEquals("포인트가 안 들어왔어요", ((JSONObject) asked.get(0)).get("question"));
        View r = q.getListAdapter().getView(0, null, q.getListView());
        assertEquals("포인트가 안 들어왔어요", text(r, R.id.txt_qna_msg_my));
        assertEquals(View.VISIBLE, r.findViewById(R.id.qna_question).getVisibility());
    }

    /**
     * A new man's label reads 0 Point. A product button here finds no product details, so only the
     * progress dialog opens and then closes. The free-points button shows an alert saying no
     * offers exist, and dismissing it gives the end toast, with the balance still 0.
     */
    @Test
    public void buyingPointsAnswersUnpaidHere() {
        String man = join("man", "남");
        login(man);
        PointActivity p = start(PointActivity.class, new Intent(app, PointActivity.class));
        TextView points = p.findViewById(R.id.user_point);
        waitFor(() -> "0 Point".equals(points.getText().toString()));
        p.findViewById(R.id.point_2_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // no product details here: the progress dialog closes

        p.findViewById(R.id.point_free_btn).performClick();
        AlertDialog wall = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("현재 참여 가능한 무료 포인트 적립 광고가 없습니다.", shadowOf(wall).getMessage().toString());
        wall.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("무료 포인트 적립 종료", ShadowToast.getTextOfLatestToast());
        assertEquals("0", call("getPoint.json", "user_id", man).get("point"));
    }

    /**
     * Builds a Purchase from the JSON fields Play Billing reads. The token is derived from the
     * order id, so two calls with the same order describe the same purchase. The tests pass state
     * 4 for a pending purchase and 0 for a paid one.
     */
    static Purchase purchase(String order, String sku, int state) throws Exception {
        return new Purchase("{\"orderId\":\"" + order + "\",\"packageName\":\"com.pritelor.chinsotalk\",\"productId\":\"" + sku
                + "\",\"purchaseState\":" + state + ",\"purchaseToken\":\"token-" + order + "\"}", "signature");
    }

    /** Test code alone hands PointActivity what Play would report after a payment. */
    @Test
    public void aPaidPurchaseIsCreditedOnceAPendingOneNot() throws Exception {
        String man = join("man", "남");
        login(man);
        PointActivity p = start(PointActivity.class, new Intent(app, PointActivity.class));
        TextView points = p.findViewById(R.id.user_point);
        waitFor(() -> "0 Point".equals(points.getText().toString()));
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        // Random order ids keep each run's purchases distinct at the server.
        String a = "GPA." + UUID.randomUUID(), b = "GPA." + UUID.randomUUID(), c = "GPA." + UUID.randomUUID();

        // the saves run one after another: a pending purchase (not paid yet) before a paid one
        p.onPurchasesUpdated(ok, Arrays.asList(purchase(a, "point_1", 4), purchase(b, "point_0", 0)));
        // Only the paid point_0 purchase counts, giving 1000 points; the pending point_1 adds
        // nothing.
        waitFor(() -> !"0 Point".equals(points.getText().toString()));
        assertEquals("1000 Point", points.getText().toString());

        // once paid it counts; Play reporting the same purchase again credits nothing more
        p.onPurchasesUpdated(ok, Arrays.asList(purchase(a, "point_1", 0), purchase(a, "point_1", 0), purchase(c, "point", 0)));
        // In the second batch, a is now paid and reported twice, and c buys point. Together
        // point_1 and point add 3500, taking the balance from 1000 to 4500, and the repeat of a
        // adds nothing. The server total is awaited before the label that follows it.
        waitFor(() -> "4500".equals(call("getPoint.json", "user_id", man).get("point")));
        waitFor(() -> "4500 Point".equals(points.getText().toString()));

        // showDialog opens the progress dialog so it can be seen closing. A USER_CANCELED result
        // with a null list must close the dialog and credit nothing.
        p.showDialog();
        p.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.USER_CANCELED).build(), null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("4500", call("getPoint.json", "user_id", man).get("point"));
    }

    /** A man buys points and pays her price for each message: she earns 100 stars a message. */
    static void earn(String woman, int messages) {
        // Sets the woman's price to 100 per message, then has a new man buy point_4 and open a
        // conversation with her. Only the loop's messages count toward the totals: 50 give 5000
        // stars and 60 give 6000, the amounts the refund tests expect.
        call("updateBbsPoint.do", "user_id", woman, "user_bbs_point", "100");
        String man = join("man", "남");
        // A random point_key makes each call a new purchase.
        call("saveInAppPointV3.do", "user_id", man, "product_id", "point_4", "point_key", UUID.randomUUID().toString(), "purchase_token", "t");
        String key = message(man, woman, "안녕하세요");
        for (int i = 0; i < messages; i++) call("insertChatMsg.do", "message_key", key, "from_user_id", man, "memo", "반가워요");
    }

    /** Fills the bank form of MoneyWriteActivity once it shows the stars held. */
    void fill(MoneyWriteActivity m, String stars) {
        TextView held = m.findViewById(R.id.user_out_point);
        // The held-stars label fills asynchronously, so the form is touched only once the label
        // names the expected count.
        waitFor(() -> held.getText().toString().contains(stars + "개"));
        m.findViewById(R.id.user_bank).performClick();
        // The bank is picked from a popup window by clicking its label.
        click(shadowOf(app).getLatestPopupWindow().getContentView(), "신한은행");
        ((EditText) m.findViewById(R.id.user_bank_num)).setText("110-123-456789");
        ((EditText) m.findViewById(R.id.user_bank_name)).setText("김민지");
        ((EditText) m.findViewById(R.id.user_jumin1)).setText("950101");
        ((EditText) m.findViewById(R.id.user_jumin2)).setText("2345678");
        ((EditText) m.findViewById(R.id.user_bank_addr)).setText("서울시 중구");
    }

    @Test
    public void refund() {
        // The refund button shows a toast and starts nothing until the consent box is ticked. Once
        // ticked, it opens MoneyWriteActivity with the amount field preset to all 5000 stars.
        String woman = join("woman", "여");
        earn(woman, 50);
        login(woman);
        RefundActivity r = start(RefundActivity.class, new Intent(app, RefundActivity.class));
        TextView terms = r.findViewById(R.id.bank_yk_txt);
        waitFor(() -> terms.getText().toString().startsWith("[환급"));
        r.findViewById(R.id.user_bank_btn).performClick();
        assertEquals("환급에 필요한 개인정보 수집 및 활용에 동의 하세요", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(r).getNextStartedActivity());
        ((CheckBox) r.findViewById(R.id.bank_yk)).setChecked(true);
        r.findViewById(R.id.user_bank_btn).performClick();
        MoneyWriteActivity m = start(MoneyWriteActivity.class, shadowOf(r).getNextStartedActivity());
        fill(m, "5000");
        assertEquals("5000", ((EditText) m.findViewById(R.id.user_bank_out_point)).getText().toString());
        // Saving finishes the form, shows the success toast and leaves her with 0 stars at the
        // server.
        m.findViewById(R.id.user_money_save_btn).performClick();
        waitFor(m::isFinishing);
        assertEquals("환급신청완료!!", ShadowToast.getTextOfLatestToast());
        assertEquals("0", call("getR.json", "user_id", woman).get("user_r"));

        // The history holds the single request: bank, holder and account number, the amount in
        // stars, and a waiting-for-deposit status.
        r.findViewById(R.id.user_money_btn).performClick();
        MoneyActivity list = start(MoneyActivity.class, shadowOf(r).getNextStartedActivity());
        RecyclerView rv = list.findViewById(R.id.bank_rv);
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        String row = text(row(rv, 0), R.id.bank_tv_title);
        assertTrue(row, row.startsWith("신한은행(김민지-110-123-456789)") && row.contains("5000별"));
        assertTrue(text(row(rv, 0), R.id.bank_tv_date).contains("입금 대기중"));
    }

    @Test
    public void refundFromFiveThousandStarsUpToThoseHeld() {
        // With 6000 stars held, the amount is checked on the screen. Below 5000 is refused, and
        // above the holding is refused; "7,000" reaches that check, so the comma is accepted. A
        // value too large for the number type ends in the registration-error toast.
        String woman = join("woman", "여");
        earn(woman, 60);
        login(woman);
        MoneyWriteActivity m = start(MoneyWriteActivity.class, new Intent(app, MoneyWriteActivity.class));
        fill(m, "6000");
        EditText out = m.findViewById(R.id.user_bank_out_point);
        out.setText("4000");
        m.findViewById(R.id.user_money_save_btn).performClick();
        assertEquals("별 5,000개 이상 환급 가능합니다..", ShadowToast.getTextOfLatestToast());
        out.setText("7,000");
        m.findViewById(R.id.user_money_save_btn).performClick();
        assertEquals("보유한 별이 부족 합니다..", ShadowToast.getTextOfLatestToast());
        out.setText("10000000000");   // one 0 too many: more than a number of stars can hold
        m.findViewById(R.id.user_money_save_btn).performClick();
        assertEquals("등록 에러!!", ShadowToast.getTextOfLatestToast());

        // meanwhile her other phone asked for 5000 of them: the stand-in refuses what is no longer held
        assertEquals("01", call("insertBank.do", "user_id", woman, "out_point", "5000", "bank", "우리은행").get("isSuccess"));
        // Another request has taken 5000 directly at the server. A save of 6000 therefore passes
        // the screen's checks but is refused by the server, the form stays open and 1000 stars
        // remain.
        out.setText("6000");
        m.findViewById(R.id.user_money_save_btn).performClick();
        waitForToast("별이 부족 합니다.");
        assertFalse(m.isFinishing());
        assertEquals("1000", call("getR.json", "user_id", woman).get("user_r"));

        // A fresh form holding 1000 stars shows the minimum-refund notice and disables the slider,
        // since no amount can be refunded.
        MoneyWriteActivity again = start(MoneyWriteActivity.class, new Intent(app, MoneyWriteActivity.class));
        TextView notice = again.findViewById(R.id.user_out_point_notice);
        waitFor(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals("별은 5,000개(5,000원) 부터 환급 가능합니다", notice.getText().toString());
        assertFalse(((SeekBar) again.findViewById(R.id.seekBar1)).isEnabled());
    }
}
