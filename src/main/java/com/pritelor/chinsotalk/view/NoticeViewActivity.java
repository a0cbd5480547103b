/*
 * Fetches one notice by the "seq" extra and shows it in a styled dialog. onCreate posts a JSON
 * request tagged with code 100. The reply comes back to the handler, which reads title, memo and
 * reg_date from the "Result" object and passes them to setDialog, which builds and fills the
 * dialog. The dialog field is set only once a reply arrives. The got-it and cancel listeners and
 * the back key close the dialog and then the activity.
 */
package com.pritelor.chinsotalk.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.nao.NaoJson;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.Util;
import com.gurutouchlabs.kenneth.elegantdialog.ElegantActionListeners;
import com.gurutouchlabs.kenneth.elegantdialog.ElegantDialog;

import org.json.simple.JSONObject;

public class NoticeViewActivity extends Activity {
    private static final String DEBUG_TAG = "##NoticeViewActivity";
    private Context mContext;
    private SuperApplication superApp;
    //변수선언
    private ElegantDialog dialog;


    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs on the
     * UI thread, where the dialog can be built.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            DLog.d(DEBUG_TAG , "handler : "+msg);

            // Code 100 is the request code given to NaoJson in onCreate; replies with any other
            // code are ignored.
            if(msg.what == 100) {
                // The notice is shown for any isSuccess value other than "00". Each field is
                // parsed separately from the same reply string under "Result".
                if(!"00".equals(Util.jsonParser(msg.obj.toString(), "Result", "isSuccess"))){
                    String title = Util.jsonParser(msg.obj.toString(), "Result", "title");
                    String memo = Util.jsonParser(msg.obj.toString(), "Result", "memo");
                    String rege_date = Util.jsonParser(msg.obj.toString(), "Result", "reg_date");

                    // The date goes into setDialog's second parameter and the memo into its third,
                    // so the order differs from the lines above.
                    setDialog(title, rege_date ,memo);
                }
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The same layout is used as this screen's content and as the dialog's custom view.
        setContentView(R.layout.notice_view_dialog);
        superApp = (SuperApplication)this.getApplicationContext();
        mContext = this;

        Bundle extras = getIntent().getExtras();
        // The launching intent must carry extras, because they are read without a null check.
        String seq = extras.getString("seq");

        try {
            JSONObject data = new JSONObject();
            JSONObject param = new JSONObject();

            String url = "http://203.0.113.1/"+"api/talk/getNotice.json";

            param.put("seq",seq);

            // The request body has the form {"clientPara":{"seq":<seq>}}.
            data.put("clientPara", param);

            // The last argument, 100, is the message code the handler matches.
            NaoJson nao = new NaoJson(handler, url, this, true, 100);

            nao.execute(data);
        } catch (Exception e) {
            // On failure the stack trace is only printed; no request goes out and no dialog
            // appears.
            e.printStackTrace();
        }
    }



    //다이알로그 정보 셋팅
    public void setDialog(String title, String rge_date, String memo){
        // Each call builds a new dialog and replaces the field, so the listeners and onBackPressed
        // act on the latest one.
        dialog = new ElegantDialog(mContext);
        // The dialog is shown first and its views are filled afterwards.
        dialog.setTitleIconBackgroundColor(Color.parseColor("#FFFFFF"))
                .setBackgroundTopColor(superApp.actionBarColor) //top
                .setBackgroundBottomColor(Color.parseColor("#FFFFFF"))
                .setCustomView(R.layout.notice_view_dialog)
                .setCornerRadius(50)
                .setCanceledOnTouchOutside(false) //화면밖 눌렀을때 닫기 여부
                .setTitleHidden(false)
                .setElegantActionClickListener(actionListener).show();

        // All text and button setup sits inside this check. If there is no title icon view, the
        // dialog stays unfilled.
        if(dialog.getTitleIconView() != null){

            RequestOptions options = new RequestOptions().circleCrop();

            // The speaker drawable is passed through Glide so the circle crop and cross-fade apply
            // to it.
            Drawable drawable = getResources().getDrawable(R.drawable.speaker);

            Glide
                .with(mContext).load(drawable)
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(options)
                .into(dialog.getTitleIconView());

            TextView memoView = dialog.getCustomView().findViewById(R.id.notice_memo);
            dialog.getTitleTextView().setText(title);
            memoView.setText(memo);

            TextView regDateView = dialog.getCustomView().findViewById(R.id.notice_reg_date);
            regDateView.setText(rge_date);


            // The got-it button is relabelled as the cancel button. The positive and negative
            // buttons are hidden below, so this is the only button left.
            dialog.getGotItButtonIconView().setImageDrawable(getResources().getDrawable(R.drawable.cancel_black_48dp));
            dialog.getGotItButtonIconView().setColorFilter(Color.parseColor("#000000"));
            dialog.getGotItButtonTextView().setText("취소");

            dialog.getNegativeButtonIconView().setVisibility(View.GONE);
            dialog.getNegativeButtonTextView().setVisibility(View.GONE);
            dialog.getPositiveButtonIconView().setVisibility(View.GONE);
            dialog.getPositiveButtonTextView().setVisibility(View.GONE);
        }
    }



    //다이알로그 이벤트 받기(버튼 셀렉트)
    public ElegantActionListeners actionListener = new ElegantActionListeners() {

        @Override
        public void onPositiveListener(ElegantDialog _elegantDialog) {
            // Its button is hidden, so this only logs.
            DLog.d(DEBUG_TAG, "onPositiveListener");
        }

        @Override
        public void onNegativeListener(ElegantDialog _elegantDialog) {
            DLog.d(DEBUG_TAG, "onNegativeListener");

        }

        //취소버튼
        @Override
        public void onGotItListener(ElegantDialog _elegantDialog) {
            DLog.d(DEBUG_TAG, "####onGotItListener");
            // The dialog is closed before the activity so it is not left attached to a finishing
            // window.
            dialog.dismiss();
            finish();
        }

        //다이얼로그 취소
        @Override
        public void onCancelListener(DialogInterface _dialog) {
            DLog.d(DEBUG_TAG, "onCancelListener");
            dialog.dismiss();
            // Unlike the got-it path, cancelling sets a custom exit animation.
            overridePendingTransition(R.anim.hold, R.anim.fade);
            finish();
        }
    };



    @Override
    public void finish(){
        super.finish();
        DLog.d(DEBUG_TAG,"finish");
    }


    @Override
    public void onBackPressed() {
        DLog.d(DEBUG_TAG,"onBackPressed");
        // The dialog is null if back is pressed before the reply arrives.
        if(dialog != null){
            dialog.dismiss();
        }

        finish();
    }

}
