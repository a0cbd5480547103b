/*
 * Lets the signed-in user choose how chat notifications alert them, and lets them leave the
 * service. onCreate builds the toolbar and buttons, wires four linked checkboxes and calls
 * getData. getData posts the user id, and the reply reaches handler as what 100, which stores
 * noti_yn and recommend and ticks the matching boxes. Each checkbox click adjusts the other boxes;
 * setConfig then turns the box states into a one-letter code, and updateConfig sends it through
 * Retrofit, saving it locally only when the server answers "01". The withdrawal button confirms in
 * a dialog and posts to userOut.do; handler's what 300 branch clears stored messages and ends the
 * process.
 */
package com.pritelor.chinsotalk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapText;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.nao.Nao;
import com.pritelor.chinsotalk.nao.NaoJson;
import com.pritelor.chinsotalk.nao.NaoService;
import com.pritelor.chinsotalk.util.CustomBootstrapStyle;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.Util;
import com.google.gson.JsonObject;
import com.preference.PowerPreference;
import com.preference.Preference;

import java.util.HashMap;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Handles clicks for the version and withdrawal buttons itself; the toolbar and each checkbox use
 * their own anonymous listeners.
 */
public class ConfigActivity extends AppCompatActivity implements View.OnClickListener{

    private final static String DEBUG_TAG = "##ConfigActivity";

    private SuperApplication superApp;
    private Context mContext;

    private CheckBox check_ring;
    private CheckBox check_vibrator;
    private CheckBox check_none;
    private CheckBox check_no_sound;

    /**
     * One-letter alert mode set by setConfig or by the server reply: "A" ring and vibrate, "S"
     * ring only, "V" vibrate only, "N" the none box, "M" the no-sound box. It is empty until one
     * of those sets it.
     */
    private String noti_yn ="";
    /**
     * Not edited on this screen; it is sent back with every update. It starts as "Y" and takes the
     * server's value in handler's what 100 branch, so an update made before that reply sends "Y".
     */
    private String recommend ="Y";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.config_sub);

        mContext = this;
        superApp = (SuperApplication) getApplicationContext();
        // FLAG_SECURE keeps the window content out of screenshots and the recent-apps preview.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        Toolbar subToolbar = findViewById(R.id.config_toolbar);
        subToolbar.setTitleTextColor(Color.parseColor("#000000"));
        subToolbar.setTitle("설정");
        subToolbar.showOverflowMenu();
        setSupportActionBar(subToolbar);

        // Colour comes from the shared SuperApplication, so this bar matches the app's other
        // screens.
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(superApp.actionBarColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        subToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {finish();}
        });

        CustomBootstrapStyle customBootstrapStyle = new CustomBootstrapStyle(mContext);

        BootstrapButton config_version_btn = (BootstrapButton) findViewById(R.id.config_version_btn);
        config_version_btn.setBootstrapBrand(customBootstrapStyle);
        // The label embeds the installed version name read through Util.getVersionName.
        config_version_btn.setBootstrapText(new BootstrapText.Builder(mContext).addText("버전정보( Var." + Util.getVersionName(mContext) + " )").build());
        config_version_btn.setOnClickListener(this);

        BootstrapButton config_out_btn = (BootstrapButton) findViewById(R.id.config_out_btn);
        config_out_btn.setBootstrapBrand(customBootstrapStyle);
        config_out_btn.setOnClickListener(this);

        check_ring      = findViewById(R.id.config_ring);
        check_vibrator  = findViewById(R.id.config_vibrator);
        check_none      = findViewById(R.id.config_none);
        check_no_sound  = findViewById(R.id.config_no_sound);

        // Ticking ring clears none and no-sound. Unticking it while vibrate is also off ticks
        // none, so at least one box stays ticked.
        check_ring.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();
                if (checked) {
                    check_none.setChecked(false);
                    check_no_sound.setChecked(false);
                } else {
                    if(!check_vibrator.isChecked()) {
                        check_none.setChecked(true);
                    }
                }
                setConfig();
            }
        });

        // Mirror of the ring listener: unticking vibrate while ring is off falls back to none.
        check_vibrator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();
                if (checked) {
                    check_none.setChecked(false);
                    check_no_sound.setChecked(false);
                } else {
                    if(!check_ring.isChecked()) {
                        check_none.setChecked(true);
                    }

                }
                setConfig();
            }
        });

        // Ticking none clears every other box. Unticking it does not leave all boxes empty; it
        // restores ring plus vibrate, which setConfig sends as "A".
        check_none.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();
                if (checked) {
                    check_ring.setChecked(false);
                    check_vibrator.setChecked(false);
                    check_no_sound.setChecked(false);
                } else {
                    check_ring.setChecked(true);
                    check_vibrator.setChecked(true);
                    check_no_sound.setChecked(false);
                }

                setConfig();
            }
        });

        // Ticking no-sound clears the other three; unticking it also falls back to ring plus
        // vibrate ("A").
        check_no_sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();
                if (checked) {
                    check_ring.setChecked(false);
                    check_vibrator.setChecked(false);
                    check_none.setChecked(false);
                } else {
                    check_ring.setChecked(true);
                    check_vibrator.setChecked(true);
                    check_none.setChecked(false);
                }

                setConfig();
            }
        });

        // The stored setting loads asynchronously, so the boxes show their layout defaults until
        // the what 100 reply arrives.
        getData();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.config_out_btn:

                userOut();

                break;

            case R.id.config_version_btn:

                Intent versionIntent = new Intent(android.content.Intent.ACTION_VIEW);
                // The market: scheme opens the store page for the package named in
                // SuperApplication.STRPACKAGENAME.
                versionIntent.setData(Uri.parse("market://details?id=" + SuperApplication.STRPACKAGENAME));
                startActivity(versionIntent);

                break;

        }

    }

    /**
     * The checks run in order and a later match overwrites an earlier one, so none and no-sound
     * win over the ring and vibrate pair. For example, ring, vibrate and no-sound all ticked gives
     * "A" and then "M". If no box is ticked, nothing matches and noti_yn keeps its previous value.
     */
    public void setConfig(){

        if(check_ring.isChecked() && check_vibrator.isChecked()){
            noti_yn = "A";
        }
        if(!check_ring.isChecked() && check_vibrator.isChecked()){
            noti_yn = "V";
        }
        if(check_ring.isChecked() && !check_vibrator.isChecked()){
            noti_yn = "S";
        }
        if(check_none.isChecked()){
            noti_yn = "N";
        }
        if(check_no_sound.isChecked()){
            noti_yn = "M";
        }

        // Every checkbox click sends a request straight away.
        updateConfig();
    }

    /**
     * Builds a fresh Retrofit client on each call and posts user_id, noti_yn and recommend through
     * NaoService.updateConfig. The result comes back on the enqueue callback.
     */
    public void updateConfig(){

        String UPDATE_URL = "http://203.0.113.10/";
        Retrofit retrofit = new Retrofit.Builder().baseUrl(UPDATE_URL).addConverterFactory(GsonConverterFactory.create()).build();
        NaoService service = retrofit.create(NaoService.class);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("user_id", superApp.myUserId);
        params.put("noti_yn", noti_yn);
        params.put("recommend", recommend);

        service.updateConfig(params).enqueue(new retrofit2.Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject body = response.body();
                    if (null != body) {
                        // The Gson body is turned back into text and reparsed with json-simple so
                        // that Result.isSuccess can be read.
                        JSONObject allObject = (JSONObject) JSONValue.parse(String.valueOf(body));
                        JSONObject resultObject = (JSONObject) allObject.get("Result");

                        // Only "01" counts as success. The new code is then cached in
                        // superApp.myPushYn and in the "myPushYn" preference. A non-2xx response
                        // or an empty body produces no toast.
                        if ("01".equals(resultObject.get("isSuccess").toString())) {
                            superApp.myPushYn = noti_yn;
                            PowerPreference.getDefaultFile().putString("myPushYn", noti_yn);
                            Toast.makeText(mContext,"설정변경완료!!",Toast.LENGTH_SHORT).show();

                        } else {
                            DLog.e(DEBUG_TAG, "오류");
                            Toast.makeText(mContext,"오류!!",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                DLog.d(DEBUG_TAG, "@@@@@@onFailure");
                // 실패
                Toast.makeText(mContext,"오류!!",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends {"clientPara":{"user_id":...}} through NaoJson, whose reply reaches handler with what
     * 100.
     */
    private void getData() {

        try {
            JSONObject allObj = new JSONObject();
            JSONObject clientParaObj = new JSONObject();
            String url = "http://203.0.113.10/" + "api/talk/getUserInfo.json";

            clientParaObj.put("user_id",superApp.myUserId);

            allObj.put("clientPara", clientParaObj);
            new NaoJson(handler, url, mContext, false, 100).execute(allObj);

        } catch (Exception e) {
            // A failure while building or starting the request is only logged, so the boxes keep
            // their layout defaults.
            DLog.d(DEBUG_TAG, "error : " + e.getMessage());
        }
    }

    /**
     * Shows a toast and then a confirmation dialog. Only the positive button sends the request;
     * the negative button has a null listener and just closes the dialog.
     */
    public void userOut(){

        Toast.makeText(mContext,"탈퇴시 별,포인트는 소멸 되며 환불되지 않습니다.",Toast.LENGTH_SHORT).show();

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("회원 탈퇴 합니다.\n15일 후 재가입 가능합니다.")
                .setPositiveButton("예", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url  = "http://203.0.113.10/"+"api/talk/userOut.do";
                        HashMap<String, Object> userMap = new HashMap<>();
                        userMap.put("user_id",superApp.myUserId);
                        DLog.d(DEBUG_TAG, "#### userMap : " + userMap);
                        // Nao posts the map, and its reply reaches handler with what 300.
                        new Nao(handler, url, mContext, 300).execute(userMap);
                    }
                })
                .setNegativeButton("아니오", null)
                .show();

    }

    /**
     * Created with no looper argument while the activity is being built on the main thread, so
     * replies run on the UI thread. Each msg.obj holds reply JSON that is read through
     * Util.jsonParser by key path.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage (Message msg){
            DLog.d(DEBUG_TAG, "handler : " + msg);
            switch (msg.what) {
                case 100:
                    if ("01".equals(Util.jsonParser(msg.obj.toString(), "Result", "isSuccess"))) {
                        // The server values replace the fields, so later updateConfig calls send
                        // them back.
                        noti_yn = Util.jsonParser(msg.obj.toString(), "Result", "noti_yn");
                        recommend = Util.jsonParser(msg.obj.toString(), "Result", "recommend");

                        superApp.myPushYn = noti_yn;
                        Preference pref = PowerPreference.getDefaultFile();
                        pref.putString("myPushYn", superApp.myPushYn);
                        // myConnectPush is stored straight from superApp, and the server's
                        // recommend value is saved under "myAddrYn".
                        pref.putString("myConnectPush", superApp.myConnectPush);
                        pref.putString("myAddrYn", recommend);

                        // Each known code sets all four boxes explicitly, and an unknown code
                        // leaves them untouched. setChecked does not fire the OnClickListeners, so
                        // restoring the boxes sends no update.
                        if("N".equals(noti_yn)){
                            check_none.setChecked(true);
                            check_ring.setChecked(false);
                            check_vibrator.setChecked(false);
                            check_no_sound.setChecked(false);
                        }else if("A".equals(noti_yn)){
                            check_none.setChecked(false);
                            check_ring.setChecked(true);
                            check_vibrator.setChecked(true);
                            check_no_sound.setChecked(false);
                        }else if("S".equals(noti_yn)){
                            check_none.setChecked(false);
                            check_ring.setChecked(true);
                            check_vibrator.setChecked(false);
                            check_no_sound.setChecked(false);
                        }else if("V".equals(noti_yn)){
                            check_none.setChecked(false);
                            check_ring.setChecked(false);
                            check_vibrator.setChecked(true);
                            check_no_sound.setChecked(false);
                        }else if("M".equals(noti_yn)){
                            check_none.setChecked(false);
                            check_ring.setChecked(false);
                            check_vibrator.setChecked(false);
                            check_no_sound.setChecked(true);
                        }
                    }

                    break;

                case 300:
                    if ("01".equals(Util.jsonParser(msg.obj.toString(), "Result", "isSuccess"))) {
                        //db Delete
                        superApp.mDbManager.deleteAllMsg();
                        Toast.makeText(mContext,"회원 탈퇴 처리 완료!!",Toast.LENGTH_SHORT).show();
                        // finishAffinity closes this task's activities, then System.exit ends the
                        // process.
                        ActivityCompat.finishAffinity((Activity) mContext);

                        System.exit(0);


                    }else{
                        Toast.makeText(mContext,"오류!!",Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    @Override
    public void finish() {
        // Only logs before the normal finish.
        DLog.d(DEBUG_TAG, "#### finish");
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
