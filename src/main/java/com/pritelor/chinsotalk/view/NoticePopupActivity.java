/*
 * Shows one notice as a popup, with its title and HTML memo taken from the launching intent's
 * title and memo extras. The memo is rendered once the window gains focus, using
 * PicassoImageGetter sized to popup_notice_view. Either button or back closes the popup, and the
 * day button also records today's date under NoticePopupEndDay.
 */
package com.pritelor.chinsotalk.view;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.PicassoImageGetter;
import com.pritelor.chinsotalk.util.Util;
import com.preference.PowerPreference;

public class NoticePopupActivity extends Activity implements View.OnClickListener {

    private static final String DEBUG_TAG = "##NoticePopupActivity";
    private SuperApplication superApp;
    private Context mContext;

    private TextView popup_notice_title;
    private TextView popup_notice_memo;
    private LinearLayout popup_notice_view;

    private String notice_str;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // requestWindowFeature has to run before setContentView, and it does here even though it
        // comes before super.onCreate.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.notice_popup);

        superApp = (SuperApplication) getApplicationContext();
        mContext = this;


        // getExtras returns null when the intent carries no extras, which would throw here, so
        // callers have to pass title and memo.
        String notice_title = getIntent().getExtras().getString("title");
        notice_str = getIntent().getExtras().getString("memo");

        popup_notice_view = (LinearLayout) findViewById(R.id.popup_notice_view);
        popup_notice_title = (TextView)findViewById(R.id.popup_notice_title);
        popup_notice_memo = (TextView)findViewById(R.id.popup_notice_memo);

        popup_notice_title.setText(notice_title);

        ((Button) findViewById(R.id.popup_day_no_button)).setOnClickListener(this);
        ((Button) findViewById(R.id.popup_no_button)).setOnClickListener(this);


    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        DLog.d(DEBUG_TAG, "memo : " + notice_str.indexOf("img src"));

        DLog.d(DEBUG_TAG, "popup_notice_view getWidth : " + popup_notice_view.getWidth());
        DLog.d(DEBUG_TAG, "popup_notice_view getHeight : " + popup_notice_view.getHeight());

        // Rendering waits for window focus because the container's width and height are still 0
        // before layout. This runs on every focus change, so the memo is parsed again each time.
        final Html.ImageGetter imgGetter = new PicassoImageGetter(popup_notice_memo, mContext, popup_notice_view.getWidth(), popup_notice_view.getHeight());

        Spannable html;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            html = (Spannable) Html.fromHtml(notice_str, Html.FROM_HTML_MODE_LEGACY, imgGetter, null);
        } else {
            //noinspection deprecation
            html = (Spannable) Html.fromHtml(notice_str, imgGetter, null);
        }

        popup_notice_memo.setText(html);
    }


    @Override
    public void finish() {
        super.finish();
        DLog.d(DEBUG_TAG, "finish");
    }

    @Override
    public void onBackPressed() {
        DLog.d(DEBUG_TAG, "onBackPressed");
        finish();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.popup_day_no_button:

                // Stores today's date as yyyy-MM-dd in the default PowerPreference file before
                // closing; the plain close button stores nothing.
                PowerPreference.getDefaultFile().putString("NoticePopupEndDay", Util.getCurrentDate("yyyy-MM-dd"));

                finish();

                break;

            case R.id.popup_no_button:
                finish();

                break;
        }

    }
}
