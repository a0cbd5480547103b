/*
 * Runs a phone-number verification screen: the user enters a phone number, asks the server to send
 * a key, then types the key back to be checked. Button clicks in onClick start getSendKey or
 * getKeyWrite, which post JSON through NaoJson; the replies come back through handler under codes
 * 100 and 200. A successful send starts countDown, which shows the time left and, when it runs
 * out, disables key entry and calls deleteKey (code 300). A successful check opens JoinActivity
 * with the phone number captured at send time and closes this screen.
 */
package com.pritelor.chinsotalk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.nao.NaoJson;
import com.pritelor.chinsotalk.util.CustomBootstrapStyle;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.Util;

import org.json.simple.JSONObject;

public class SignActivity extends AppCompatActivity implements View.OnClickListener {
    private SuperApplication superApp;
    private static final String DEBUG_TAG = "##SignActivity";
    private Context mContext;
    private BootstrapEditText sign_phone, sign_key;
    private BootstrapButton sign_write_btn, sign_key_btn;
    private TextView sign_key_txt;
    private CountDownTimer countDownTimer;
    /**
     * Filled once in onCreate from the package label and sent with every key request; stays "" if
     * the label lookup fails.
     */
    private String app_name = "";
    /**
     * Set only in getSendKey, so the number handed to JoinActivity is the one the key was sent to,
     * even if the field was edited afterwards.
     */
    private String sign_phone_txt = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, so this and the
        // fullscreen flag have to stay above the layout call.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.sign);

        superApp = (SuperApplication) getApplicationContext();

        mContext = SignActivity.this;
        Toolbar toolbar = (Toolbar) findViewById(R.id.sign_toolbar);
        toolbar.setTitleTextColor(superApp.textColor);
        toolbar.setTitle("전화번호인증");
        toolbar.showOverflowMenu();

        setSupportActionBar(toolbar);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(superApp.actionBarColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The toolbar's up arrow goes back to JoinStartOneActivity and closes this screen, unlike
        // the back key, which offers to leave the app.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent it = new Intent(mContext, JoinStartOneActivity.class);
                mContext.startActivity(it);
                overridePendingTransition(R.anim.fade, R.anim.hold);
                ((Activity) mContext).finish();
            }
        });

        sign_phone = (BootstrapEditText) findViewById(R.id.sign_phone);
        sign_key = (BootstrapEditText) findViewById(R.id.sign_key);

        CustomBootstrapStyle customBootstrapStyle = new CustomBootstrapStyle(mContext);

        sign_key_btn = (BootstrapButton) findViewById(R.id.sign_key_btn);
        sign_key_btn.setBootstrapBrand(customBootstrapStyle);
        sign_key_btn.setOnClickListener(this);

        sign_write_btn = (BootstrapButton) findViewById(R.id.sign_write_btn);
        sign_write_btn.setBootstrapBrand(customBootstrapStyle);
        sign_write_btn.setOnClickListener(this);
        // Stays disabled until the server reports a sent key, so a check cannot be submitted
        // before a key exists.
        sign_write_btn.setEnabled(false);

        sign_key_txt = (TextView) findViewById(R.id.sign_key_txt);

        app_name = getAppName(mContext);
        DLog.d(DEBUG_TAG, "app_name : " + app_name);
    }

    /**
     * Created with the no-argument constructor while the activity is built on the main thread, so
     * it is bound to that looper and its branches can update views directly. Each branch reads
     * Result.isSuccess from the reply text, and "01" means success.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            DLog.d(DEBUG_TAG, "handler : " + message);
            if (message.what == 100) { //응답받은 인증번호 세팅
                try{
                    // A failed send or a parse error re-enables the request button, so the user
                    // can ask again, while the check button stays disabled from the click.
                    String suc = Util.jsonParser(message.obj.toString(), "Result", "isSuccess");
                    if("01".equals(suc)){
                        sign_key_txt.setVisibility(View.VISIBLE);
                        // The six characters are read as HHMMSS, so "000180" gives 0 hours, 1
                        // minute and 80 seconds, which countDown turns into 140000 ms.
                        countDown("000180");
                        sign_write_btn.setEnabled(true);
                    }else{
                        sign_key_btn.setEnabled(true);
                        Toast.makeText(mContext, "인증번호 전송 오류!!", Toast.LENGTH_SHORT).show();
                    }

                }catch (Exception e){
                    sign_key_btn.setEnabled(true);
                    Toast.makeText(mContext, "인증 에러!!", Toast.LENGTH_SHORT).show();
                }
                // The key field is cleared after every send reply, success or not, so a stale key
                // is never resubmitted.
                sign_key.setText("");
            }else if (message.what == 200) { //인증완료처리
                try{
                    String suc = Util.jsonParser(message.obj.toString(), "Result", "isSuccess");
                    if("01".equals(suc)){
                        // On success the phone from the send step goes to JoinActivity as
                        // user_phone_txt, and this activity finishes so back does not return here.
                        Toast.makeText(mContext, "인증완료", Toast.LENGTH_SHORT).show();
                        // 가입 화면으로 넘기고 자기 자신은 종료
                        Intent it = new Intent(mContext, JoinActivity.class);
                        it.putExtra("user_phone_txt", sign_phone_txt);
                        mContext.startActivity(it);
                        overridePendingTransition(R.anim.fade, R.anim.hold);
                        ((Activity) mContext).finish();
                    }else{
                        // After a rejected key the user must request a new one: the check button
                        // is disabled and the request button re-enabled. The running timer is not
                        // stopped here.
                        sign_key_btn.setEnabled(true);
                        sign_write_btn.setEnabled(false);
                        Toast.makeText(mContext, "인증 오류!!", Toast.LENGTH_SHORT).show();
                    }

                }catch (Exception e){
                    // A parse error here leaves both buttons in their current state, so the user
                    // can retry the same check.
                    Toast.makeText(mContext, "인증 에러!!", Toast.LENGTH_SHORT).show();
                }
                sign_key.setText("");
            }else if (message.what == 300) { //삭제처리
                // 삭제 결과는 사용하지 않음
                Util.jsonParser(message.obj.toString(), "Result", "isSuccess");
            }
        }
    };

    // 핸드폰번호로 인증번호 보내기
    public void getSendKey() {
        // Sends the user id, the typed phone number and the app label, wrapped under clientPara.
        try {
            JSONObject jObj = new JSONObject();
            JSONObject clientInfoJObj = new JSONObject();
            String url = "http://203.0.113.10/" + "api/talk/signKeySend.do";

            clientInfoJObj.put("user_id", superApp.myUserId);
            sign_phone_txt = sign_phone.getText().toString();
            clientInfoJObj.put("sign_phone", sign_phone_txt);
            clientInfoJObj.put("app_name", app_name);
            jObj.put("clientPara", clientInfoJObj);

            // The last argument is the code that handler switches on, 100 being the send-reply
            // branch.
            new NaoJson(handler, url, mContext, true, 100).execute(jObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 인증번호 및 전화번호 입력후 인증요청
    public void getKeyWrite() {
        try {
            JSONObject jObj = new JSONObject();
            JSONObject clientInfoJObj = new JSONObject();
            // Only the user id and the typed key go to the server; the phone number is not sent
            // again at this step.
            String url = "http://203.0.113.10/" + "api/talk/getSignKey.do";

            clientInfoJObj.put("user_id", superApp.myUserId);
            clientInfoJObj.put("user_key", sign_key.getText().toString());
            jObj.put("clientPara", clientInfoJObj);

            // Code 200 routes the reply to the branch that opens JoinActivity on success.
            new NaoJson(handler, url, mContext, true, 200).execute(jObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sign_key_btn:
                // 인증번호 요청버튼
                if (sign_phone.length() <= 0) {
                    Toast.makeText(mContext, "전번이 없습니다. 인증 불가.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "인증번호 요청 완료.", Toast.LENGTH_SHORT).show();
                    // Both buttons are disabled until the reply arrives, which blocks duplicate
                    // send requests.
                    sign_write_btn.setEnabled(false);
                    sign_key_btn.setEnabled(false);
                    getSendKey();
                }
                break;
            case R.id.sign_write_btn:
                // 인증번호 입력 확인버튼
                DLog.d(DEBUG_TAG, "sign_key.length() : " + sign_key.length());
                // An empty key is refused locally, with no request made.
                if (sign_key.length() <= 0) {
                    Toast.makeText(mContext, "인증 번호를 입력하세요.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, "인증 요청 완료.", Toast.LENGTH_SHORT).show();
                    getKeyWrite();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        DLog.d(DEBUG_TAG, "#### onDestroy");
        // Cancelling stops onFinish from running after the screen is gone, which would otherwise
        // touch views and call deleteKey.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        new AlertDialog.Builder(this).setMessage("어플을 종료합니다")
                .setPositiveButton("예", new DialogInterface.OnClickListener() { // 확인버튼
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The task is moved to the background first; on API 21 and up it is also
                        // finished and removed from recents, while older versions only move it
                        // back.
                        moveTaskToBack(true);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            finishAndRemoveTask();
                        }
                    }
                }).setNegativeButton("아니오", null).show();
    }

    /**
     * Takes a six-character HHMMSS string and starts a one-second countdown that shows the time
     * left in sign_key_txt; a string shorter than six characters throws from substring.
     */
    public void countDown(String count){

        //원하는 시간들을 String Literal 그대로 넣기 위해서 각각의 값을 String을 잘라서 객체에 셋팅한다.
        String strHour = count.substring(0, 2);
        String strMin = count.substring(2, 4);
        String strSec = count.substring(4, 6);

        //Hour, min, sec의 앞자리가 0 일경우 0을 빼버린다.
        if(strHour.substring(0, 1) == "0"){
            strHour = strHour.substring(1, 2);
        }
        if(strMin.substring(0, 1) == "0"){
            strMin = strMin.substring(1, 2);
        }
        if(strSec.substring(0, 1) == "0"){
            strSec = strSec.substring(1,2);
        }

        //모든 시간을 밀리세컨으로 변환한다.
        long millisInFuture = Long.valueOf(strHour) * (1000 * 60 * 60) + Long.valueOf(strMin) * (1000 * 60) + Long.valueOf(strSec) * (1000);

        //그리고 카운트다운 인터벌은 1초로 한다.
        long countDownInterval = 1000;

        // A new send replaces any timer still running, so only one countdown updates the text and
        // calls deleteKey.
        if (countDownTimer != null) countDownTimer.cancel();
        countDownTimer = new CountDownTimer(millisInFuture, countDownInterval){
            @Override
            public void onTick(long millisUntilFinished) {
                //시간단위 그대로 대입하기위해 시간을 1시간으로 나눠준다.
                long hour = millisUntilFinished / (1000 * 60 * 60);
                String strHour = String.valueOf(hour);

                //분단위 그대로 대입하기위해 분을 1분으로 나눠준다. 시간을 나눠준것은 제외하고..
                long rest = millisUntilFinished - hour * (1000 * 60 * 60);
                String strMin = String.valueOf(rest / (1000 * 60));

                //초단위는 분을 나눈 나머지를 이용한다
                long secRest = rest % (1000 * 60);
                String strSec = String.valueOf(secRest / (1000));
                String.valueOf(secRest % 1000);

                //예외처리 시작
                if(strHour.length() == 1){
                    strHour = "0" + strHour;
                }
                if(strMin.length() == 1){
                    strMin = "0" + strMin;
                }
                if(strSec.length() == 1){
                    strSec = "0" + strSec;
                }
                //예외처리 완료

                sign_key_txt.setText(strHour + ":" + strMin + ":" + strSec);
            }

            @Override
            public void onFinish() {
                // When time runs out, the check button is disabled and the request button
                // re-enabled, so a new key must be requested.
                sign_key_txt.setText("인증제한시간 종료!!");
                sign_write_btn.setEnabled(false);
                sign_key_btn.setEnabled(true);
                sign_key.setText("");
                // The server is told to drop the expired key; its reply reaches handler under code
                // 300 and is parsed but not acted on.
                deleteKey();
            }
        };
        countDownTimer.start();
    }

    // 인증번호 및 전화번호 삭제
    public void deleteKey() {
        try {
            JSONObject jObj = new JSONObject();
            JSONObject clientInfoJObj = new JSONObject();
            String url = "http://203.0.113.10/" + "api/talk/deleteSignKey.do";

            clientInfoJObj.put("user_id", superApp.myUserId);
            jObj.put("clientPara", clientInfoJObj);

            // Code 300 selects the handler branch that ignores the result.
            new NaoJson(handler, url, mContext, true, 300).execute(jObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // App Name 얻기
    public String getAppName(Context pContext){
        String applicationName = "";
        try {
            final PackageManager pm = pContext.getPackageManager();
            // The label is a CharSequence, and concatenating it with "" turns it into a String. A
            // NameNotFoundException leaves the name as "".
            applicationName = "" + pm.getPackageInfo(pContext.getPackageName(), 0).applicationInfo.loadLabel(pm);
        } catch (final PackageManager.NameNotFoundException e) {
        }
        return applicationName;
    }
}
