/*
 * Collects a payout request for the current user. onCreate builds the form and then calls getR,
 * whose server reply comes back on the handler with code 100; that reply stores the balance in
 * user_r, shows it, and sets the seek bar's range. The seek bar copies its value into the amount
 * field, and the bank dropdown stores the picked name in user_bank_str. The save click runs
 * onClick, which checks each field, checks the amount against user_r and the 5000 minimum, and
 * posts the form; that reply returns with code 300, and on success the activity closes with
 * RESULT_OK. user_r is the state shared between the two replies, so a click before reply 100
 * arrives parses an empty string and ends in the error toast.
 */
package com.pritelor.chinsotalk.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapDropDown;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.bumptech.glide.request.RequestOptions;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.nao.Nao;
import com.pritelor.chinsotalk.nao.NaoJson;
import com.pritelor.chinsotalk.util.CustomBootstrapStyle;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.Util;

import java.util.HashMap;

import org.json.simple.JSONObject;

/**
 * The activity is also the click listener for the save button, so every click on that button goes
 * through onClick below.
 */
public class MoneyWriteActivity extends AppCompatActivity implements View.OnClickListener{
    private final static String DEBUG_TAG = "##MoneyWriteActivity";

    private SuperApplication superApp;
    private Context mContext;

    private TextView user_out_point;
    private TextView user_out_point_notice;
    private EditText user_bank_num;
    private EditText user_bank_name;
    private EditText user_jumin1;
    private EditText user_jumin2;
    private EditText user_bank_addr;
    private BootstrapDropDown user_bank;

    private BootstrapButton user_money_save_btn;

    /**
     * Stays empty until a dropdown item is picked, and onClick refuses to send while it is empty.
     */
    private String user_bank_str = "";
    /**
     * The balance as text from reply 100; it is empty until that reply succeeds.
     */
    private String user_r = "";
    /**
     * Holds the same digits as user_r after a round trip through parseInt, shown in parentheses
     * next to it.
     */
    private String user_w = "";

    private BootstrapEditText user_bank_out_point;

    private SeekBar seekBar;

    /**
     * Receives both server replies: msg.what is 100 for the balance from getR and 300 for the save
     * from onClick, and msg.obj's string form is parsed as JSON, reading Result.isSuccess.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DLog.d(DEBUG_TAG, "handler : " + msg);
            RequestOptions myOptions = new RequestOptions()
                    .placeholder(R.drawable.woman);

            if (msg.what == 100) {

                // Only "01" counts as success; any other value changes nothing, so the label and
                // seek bar keep their layout state.
                if("01".equals(Util.jsonParser(msg.obj.toString(), "Result", "isSuccess"))) {

                    user_r = Util.jsonParser(msg.obj.toString(), "Result", "user_r");
                    user_w = Integer.parseInt(user_r) + "";

                    user_out_point.setText("환급가능 별 : " + user_r + "개" + "("+user_w+"원" + ")");

                    // Example: a balance of 3200 shows the notice and disables the seek bar. A
                    // balance of 12000 sets max and progress to 12000, and when that changes the
                    // progress, onProgressChanged writes "12000" into the amount field, so the
                    // full balance is the default request.
                    if(Integer.parseInt(user_r) < 5000) {
                        user_out_point_notice.setVisibility(View.VISIBLE);
                        user_out_point_notice.setText("별은 5,000개(5,000원) 부터 환급 가능합니다");

                        seekBar.setEnabled(false);
                    } else {
                        user_out_point_notice.setVisibility(View.GONE);
                        seekBar.setMax(Integer.parseInt(user_r));
                        seekBar.setProgress(Integer.parseInt(user_r));
                    }

                }
            } else if (msg.what == 300) {

                // Any exception while reading the save reply falls to the error toast instead of
                // crashing the handler.
                try {
                    String isSuccess = Util.jsonParser(msg.obj.toString(), "Result", "isSuccess");
                    if("01".equals(isSuccess)) {
                        // Hands the launching intent back as the result data, so the caller's
                        // onActivityResult sees RESULT_OK.
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        finish();
                        Toast.makeText(mContext, "환급신청완료!!", Toast.LENGTH_SHORT).show();
                    } else if("00".equals(isSuccess)) {
                        Toast.makeText(mContext, "별이 부족 합니다.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "오류", Toast.LENGTH_SHORT).show();
                    }

                } catch(Exception e) {
                    Toast.makeText(mContext, "등록 에러!!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.money_write);

        superApp = ((SuperApplication) getApplicationContext());
        mContext = this;

        Toolbar toolbar = findViewById(R.id.money_toolbar);
        toolbar.setTitleTextColor(superApp.textColor);
        toolbar.setTitle("별 환급 신청");
        toolbar.showOverflowMenu();

        // The toolbar has to be set as the action bar before getSupportActionBar can return it.
        setSupportActionBar(toolbar);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(superApp.actionBarColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        user_out_point = findViewById(R.id.user_out_point);
        user_out_point_notice = findViewById(R.id.user_out_point_notice);
        user_bank_num = findViewById(R.id.user_bank_num);
        user_bank_name = findViewById(R.id.user_bank_name);
        user_jumin1 = findViewById(R.id.user_jumin1);
        user_jumin2 = findViewById(R.id.user_jumin2);
        user_bank_addr = findViewById(R.id.user_bank_addr);

        CustomBootstrapStyle customBootstrapStyle = new CustomBootstrapStyle(mContext);
        user_money_save_btn = (BootstrapButton) findViewById(R.id.user_money_save_btn);
        user_money_save_btn.setBootstrapBrand(customBootstrapStyle);
        user_money_save_btn.setOnClickListener(this);


        user_bank_out_point = (BootstrapEditText) findViewById(R.id.user_bank_out_point);
        seekBar = findViewById(R.id.seekBar1);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Mirrors the seek bar into the amount field and moves the cursor to the end. The
                // field can still be edited by hand, so onClick parses its text rather than
                // reading the seek bar.
                user_bank_out_point.setText(progress + "");
                user_bank_out_point.setSelection(user_bank_out_point.getText().length());
            }
        });

        // The dropdown's click id is used as an index into this array, so the dropdown's item
        // order has to match R.array.bank.
        final String[] bankArr = getResources().getStringArray(R.array.bank);
        user_bank = (BootstrapDropDown) findViewById(R.id.user_bank);
        user_bank.setOnDropDownItemClickListener(new BootstrapDropDown.OnDropDownItemClickListener() {
            @Override
            public void onItemClick(ViewGroup v, View v1, int id) {
                DLog.d(DEBUG_TAG, "bank onItemClick : " + bankArr[id]);
                user_bank.setText(bankArr[id]);
                user_bank_str = bankArr[id];
            }
        });

        // Runs after every view is bound, because reply 100 writes to the label, the notice and
        // the seek bar.
        getR();
    }


    /**
     * Sends {"clientPara":{"user_id":...}} through NaoJson with code 100; the reply reaches the
     * handler. Failures while building the request are only printed.
     */
    public void getR() {

        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject clientPara = new JSONObject();

            String url = "http://203.0.113.10/" + "api/talk/getR.json";

            clientPara.put("user_id", superApp.myUserId);
            jsonObject.put("clientPara", clientPara);

            new NaoJson(handler, url, mContext, false, 100)
                    .execute(jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {

        // Fields are checked in a fixed order, and only the first empty one gets a toast; nothing
        // is sent until all are filled.
        if (view.getId() == R.id.user_money_save_btn) {
            String user_bank_num_str = Util.trim(user_bank_num.getText().toString());
            String user_bank_name_str = Util.trim(user_bank_name.getText().toString());
            String user_jumin1_str = Util.trim(user_jumin1.getText().toString());
            String user_jumin2_str = Util.trim(user_jumin2.getText().toString());
            String user_bank_addr_str = Util.trim(user_bank_addr.getText().toString());
            String user_bank_out_point_str = Util.trim(user_bank_out_point.getText().toString());

            DLog.d(DEBUG_TAG, "user_bank_out_point_str : " + user_bank_out_point_str);
            DLog.d(DEBUG_TAG, "user_bank_str : " + user_bank_str);

            if ("".equals(Util.trim(user_bank_out_point_str))) {
                Toast.makeText(mContext, "환급액을 입력 하세요", Toast.LENGTH_SHORT).show();
            } else if ("".equals(Util.trim(user_bank_str))) {
                Toast.makeText(mContext, "입금 받을 은행을 선택 하세요", Toast.LENGTH_SHORT).show();
            } else if ("".equals(Util.trim(user_bank_num_str))) {
                Toast.makeText(mContext, "계좌번호를 입력 하세요", Toast.LENGTH_SHORT).show();
            } else if ("".equals(Util.trim(user_bank_name_str))) {
                Toast.makeText(mContext, "예금주를 입력 하세요", Toast.LENGTH_SHORT).show();
            } else if ("".equals(Util.trim(user_jumin1_str))) {
                Toast.makeText(mContext, "주민번호를 입력 하세요", Toast.LENGTH_SHORT).show();
            } else if ("".equals(Util.trim(user_jumin2_str))) {
                Toast.makeText(mContext, "주민번호를 입력 하세요", Toast.LENGTH_SHORT).show();
            } else if ("".equals(Util.trim(user_bank_addr_str))) {
                Toast.makeText(mContext, "주소를 입력 하세요", Toast.LENGTH_SHORT).show();
            } else {

                // 콤마, 문자제거
                String out_r = user_bank_out_point_str.replaceAll("R","").replaceAll(" ", "").replaceAll(",","");

                DLog.d(DEBUG_TAG, "user_r : " + user_r);
                DLog.d(DEBUG_TAG, "out_r : " + out_r);

                // out_r has had "R", spaces and commas removed, e.g. "12,000 R" becomes "12000".
                // An empty user_r or a non-numeric amount makes parseInt throw, which lands in the
                // catch.
                try {
                    // The balance check runs before the minimum. Example with a balance of 8000: a
                    // request of 9000 gets the balance toast, 4000 gets the minimum toast, and
                    // 6000 is sent.
                    if(Integer.parseInt(user_r) < Integer.parseInt(out_r)) {
                            Toast.makeText(mContext, "보유한 별이 부족 합니다..", Toast.LENGTH_SHORT).show();
                    } else if(Integer.parseInt(out_r) < 5000) {
                        Toast.makeText(mContext, "별 5,000개 이상 환급 가능합니다..", Toast.LENGTH_SHORT).show();
                    } else {

                        String url = "http://203.0.113.10/" + "api/talk/insertBank.do";
                        // Every value is sent as trimmed text; out_point is the stripped out_r,
                        // not the raw field.
                        HashMap<String, String> paramMap = new HashMap<String, String>();

                        paramMap.put("user_id", superApp.myUserId);
                        paramMap.put("bank", user_bank_str);
                        paramMap.put("bank_num", user_bank_num_str);
                        paramMap.put("bank_name", user_bank_name_str);
                        paramMap.put("jumin1", user_jumin1_str);
                        paramMap.put("jumin2", user_jumin2_str);
                        paramMap.put("user_addr", user_bank_addr_str);
                        paramMap.put("out_point", out_r);

                        // Posts the form with code 300, so the reply is handled by the second
                        // branch of the handler.
                        new Nao(handler, url, mContext, 300, true)
                                .execute(paramMap);
                    }
                } catch (NumberFormatException e) {
                    Toast.makeText(mContext, "등록 에러!!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Routes back through finish so the fade animation also applies here.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so that the closing transition uses the fade animations.
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
