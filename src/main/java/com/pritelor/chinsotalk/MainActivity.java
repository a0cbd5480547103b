/*
 * Decides which screen the app opens at launch: after a connectivity check it runs a chain of
 * server requests and ends by opening the home, join, block or update screen, or by closing
 * itself. Requests built here go out through NaoJson or Nao with a numeric code. The single
 * handler below branches on msg.what, and those values match the codes passed with each request.
 * The normal order is 300 identity check, then 100 version check, then permissions, then 200
 * login, then 500 point setup, with 400 inserted when a withdrawn user rejoins. Block lookup and
 * connect push use Retrofit calls to NaoService instead, and results are stored in
 * SuperApplication fields, its statics and PowerPreference for later screens.
 */
package com.pritelor.chinsotalk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pritelor.chinsotalk.nao.Nao;
import com.pritelor.chinsotalk.nao.NaoJson;
import com.pritelor.chinsotalk.nao.NaoService;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.Util;
import com.pritelor.chinsotalk.view.BlockActivity;
import com.pritelor.chinsotalk.view.HomeActivity;
import com.pritelor.chinsotalk.view.JoinStartOneActivity;
import com.pritelor.chinsotalk.view.JoinStartZeroActivity;
import com.google.gson.JsonObject;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.preference.PowerPreference;
import com.preference.Preference;

import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class MainActivity extends AppCompatActivity {

    private static final String DEBUG_TAG = "##MainActivity";

    /**
     * Base for both the hand-built API paths and the Retrofit base URL; the trailing slash lets
     * paths such as "api/talk/getUser.json" be appended directly.
     */
    private static final String SERVER_URL = "http://203.0.113.1/";

    // 본인인증 화면 요청 코드
    private static final int REQUEST_JOIN_CODE = 5959;

    /**
     * Keeps its default 0 until the 300 reply or a successful join result reads it from
     * Util.getVersionCode. The 100 handler compares it with the server's app_version, and login
     * requests send it.
     */
    private int versionCode;
    private SuperApplication superApp;

    private Context mContext;

    /**
     * Filled only when the server reports a newer app_version; read by the yes button of the
     * update dialog.
     */
    private String app_url = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call and
        // the fullscreen flags come before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        superApp = (SuperApplication) getApplicationContext();
        mContext = this;

        setContentView(R.layout.main);

        //네트웍체크
        int netCheck = Util.netCheck(MainActivity.this);
        // Stores the Util.netCheck result as text, e.g. 1 becomes "1"; the online decision below
        // uses isOnline, not this value.
        superApp.netType = "" + netCheck;
        boolean iso = isOnline();
        // When offline no request is sent; the dialog cannot be cancelled and its only button
        // closes the activity.
        if(iso) {
            loginCheck();
        }else{
            createDialog("네트워크연결오류", "WiFi, 3G(LTE) 설정후 사용가능 합니다!!");
        }
    }

    /**
     * Returns true only when an active network exists and is connected or connecting; with no
     * active network getActiveNetworkInfo gives null and the result is false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netinfo = cm.getActiveNetworkInfo();
        return netinfo != null && netinfo.isConnectedOrConnecting();
    }

    /**
     * Second step of the chain. The body is {clientPara: {market_type, app_type}} and the reply
     * returns as what 100. An exception while building is swallowed, so no dialog is shown and the
     * screen just waits.
     */
    public void versionCheck() {
        try {
            JSONObject retJson = new JSONObject();
            JSONObject jsonObj = new JSONObject();

            String apiUrl = SERVER_URL + "api/talk/versionCheck.json";
            jsonObj.put("market_type", "G");
            jsonObj.put("app_type", "CS");
            retJson.put("clientPara", jsonObj);

            new NaoJson(handler, apiUrl, MainActivity.this, true, 100).execute(retJson);
        } catch (Exception e) {
        }
    }

    /**
     * First request after the connectivity check, with reply code 300. versionCode is assigned
     * only after this reply, so when called from onCreate it sends "0".
     */
    public void loginCheck() {
        try {
            JSONObject retJson = new JSONObject();
            JSONObject jsonObj = new JSONObject();

            String apiUrl = SERVER_URL + "api/talk/getUser.json";
            jsonObj.put("user_id", superApp.myUserId);
            jsonObj.put("user_mail", "");
            jsonObj.put("version_code", "" + versionCode);
            jsonObj.put("app_type", "CS");
            retJson.put("clientPara", jsonObj);

            new NaoJson(handler, apiUrl, MainActivity.this, false, 300).execute(retJson);
        } catch (Exception e) {
        }
    }

    /**
     * Same endpoint and body as loginCheck, but with code 200, so the reply is read as a login.
     * Called when permissions are granted, after a rejoin deletion succeeds, and when the block
     * lookup finds no active block.
     */
    public void login() {
        try {
            JSONObject retJson = new JSONObject();
            JSONObject jsonObj = new JSONObject();

            String apiUrl = SERVER_URL + "api/talk/getUser.json";
            jsonObj.put("user_id", superApp.myUserId);
            jsonObj.put("user_mail", "");
            jsonObj.put("version_code", "" + versionCode);
            jsonObj.put("app_type", "CS");
            retJson.put("clientPara", jsonObj);

            new NaoJson(handler, apiUrl, MainActivity.this, false, 200).execute(retJson);
        } catch (Exception e) {
        }
    }

    /**
     * A Handler built with no looper argument binds to the looper of the thread that creates it,
     * which is the main thread while the activity is constructed, so the UI work below is allowed.
     * Each msg.obj is read through toString() as JSON text with a Result object.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DLog.d(DEBUG_TAG, "handler : " + msg);
            // Example: versionCode 12 with app_version 14 and use_yn "Y" shows the update prompt,
            // while app_version 12 goes on to permissions. A use_yn other than "Y" skips the
            // comparison. parseInt throws if app_version is missing or not numeric.
            if (msg.what == 100) {// 버전 체크
                if ("01".equals(Util.jsonParser(msg.obj.toString(), "Result", "isSuccess"))) {
                    int app_version = Integer.parseInt(Util.jsonParser(msg.obj.toString(), "Result", "app_version"));
                    DLog.d(DEBUG_TAG, "#######app_version : " + app_version);
                     if("Y".equals(Util.jsonParser(msg.obj.toString(), "Result", "use_yn"))) {
                        if (versionCode >= app_version) {
                            permissionCheck();
                        } else if (versionCode < app_version) {
                            app_url = Util.jsonParser(msg.obj.toString(), "Result", "app_url");
                            DLog.d(DEBUG_TAG, "app_url : " + app_url);
                            createMessage("업데이트 알림", "최신 버전으로 업데이트하세요!!");
                        } else {
                            Toast.makeText(mContext, "버전 데이타 오류!!", Toast.LENGTH_SHORT).show();
                            ((Activity) mContext).finish();
                        }
                    }else{
                        permissionCheck();
                     }
                } else {
                    // Any isSuccess other than "01" is treated as a connection error and the
                    // screen closes.
                    Toast.makeText(mContext, "서버연결에러", Toast.LENGTH_SHORT).show();
                    ((Activity) mContext).finish();
                }

            } else if (msg.what == 200) {// 로그인
                String isSuccess = Util.jsonParser(msg.obj.toString(), "Result", "isSuccess");
                DLog.d(DEBUG_TAG, "isSuccess : " + isSuccess);
                // "00" means the server returned no user record for this id, so the first join
                // screen opens and this one closes.
                if ("00".equals(isSuccess)) {
                    // 최초
                    Intent intent = new Intent(mContext, JoinStartOneActivity.class);
                    mContext.startActivity(intent);
                    overridePendingTransition(R.anim.fade, R.anim.hold);
                    ((Activity) mContext).finish();
                } else {
                    String use_yn = Util.jsonParser(msg.obj.toString(), "Result", "use_yn");
                    if ("N".equals(use_yn)) {
                        // 탈퇴
                        String out_diff = Util.jsonParser(msg.obj.toString(), "Result", "out_diff");
                        DLog.d(DEBUG_TAG, "#######out_diff : " + out_diff);
                        // The wait shown is 15 minus out_diff days. Example: out_diff 4 gives "11일
                        // 후에", and the dialog's only button closes the app. An out_diff of 15 or
                        // more offers a rejoin instead. parseInt throws on a missing value.
                        if (Integer.parseInt(out_diff) < 15) {
                            // 보류중
                            createJoinOut("재 가입 신청", (15 - (Integer.parseInt(out_diff))) + "일 후에 재 가입 가능합니다?.");
                        } else {
                            // 재가입
                            createJoin("재 가입 신청", "탈퇴 회원입니다.\n재 가입을 하시겠습니까?.");
                        }
                    } else if ("X".equals(use_yn)) {//차단
                        // Blocked state: the Retrofit block lookup decides between the block
                        // screen and a new login attempt.
                        checkUserBlock();
                    } else if ("A".equals(use_yn)) {//관리자 차단
                        Toast.makeText(mContext, "관리자에 의해 차단되었습니다", Toast.LENGTH_SHORT).show();
                        ((Activity) mContext).finish();
                    } else if ("Y".equals(use_yn)) {//정상회원
                        superApp.isBlock = false;
                        superApp.myUserName = Util.jsonParser(msg.obj.toString(), "Result", "user_name");
                        superApp.myUserSex = Util.jsonParser(msg.obj.toString(), "Result", "user_sex");
                        superApp.myUserAge = Util.jsonParser(msg.obj.toString(), "Result", "user_age");

                        superApp.myPushYn = Util.jsonParser(msg.obj.toString(), "Result", "noti_yn");
                        superApp.myConnectPush = Util.jsonParser(msg.obj.toString(), "Result", "connect_push");
                        superApp.myInappCount = Util.jsonParser(msg.obj.toString(), "Result", "inapp_cnt");
                        // The static uses +=, so filter_str is appended to what it already holds;
                        // a second successful login in the same process appends it again.
                        SuperApplication.FILTER += Util.jsonParser(msg.obj.toString(), "Result", "filter_str");
                        SuperApplication.MY_SMS_AUTH = Util.jsonParser(msg.obj.toString(), "Result", "sms_auth");

                        // The search filters are set to the opposite sex. Any value other than
                        // "여", including an empty one, makes the search "여".
                        if ("여".equals(superApp.myUserSex)) {
                            superApp.searchSex = "남";
                            superApp.photoSearchSex = "남";
                        } else {
                            superApp.searchSex = "여";
                            superApp.photoSearchSex = "여";
                        }

                        //푸시 발송
                        DLog.d(DEBUG_TAG, "superApp.myConnectPush : " + superApp.myConnectPush);
                        // The push request runs without waiting; getSetupPoint below goes ahead
                        // whatever its outcome.
                        if ("Y".equals(superApp.myConnectPush)) {
                            pushMessage();
                        }

                        // Keeps these values in the default preference file so later screens and
                        // launches can read them without this reply.
                        Preference myPref = PowerPreference.getDefaultFile();
                        myPref.putString("myPushYn", superApp.myPushYn);
                        myPref.putString("myUserSex", superApp.myUserSex);
                        myPref.putString("myConnectPush", superApp.myConnectPush);
                        myPref.putString("myInappCount", superApp.myInappCount);

                        // Last step of login. The 500 reply decides whether the home screen opens.
                        getSetupPoint();
                    }
                }

            } else if (msg.what == 300) {// 본인인증 유무
                String isSuccess = Util.jsonParser(msg.obj.toString(), "Result", "isSuccess");
                DLog.d(DEBUG_TAG, "isSuccess : " + isSuccess);
                if ("00".equals(isSuccess)) {
                    // 최초
                    Intent intent = new Intent(mContext, JoinStartZeroActivity.class);
                    ((Activity) mContext).startActivityForResult(intent, REQUEST_JOIN_CODE);
                } else {
                    // Any answer other than "00" counts as already verified. This runs the same
                    // steps as onActivityResult after a successful join screen.
                    versionCode = Integer.parseInt(Util.getVersionCode(mContext));
                    versionCheck();

                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                }

            } else if (msg.what == 400) {// 회원탈퇴시 삭제
                // Reply to the withdrawn-account deletion. On success login() runs again, and the
                // 200 branch decides the next screen from its new reply.
                if ("01".equals(Util.jsonParser(msg.obj.toString(), "Result", "isSuccess"))) {
                    login();
                } else {
                    Toast.makeText(mContext, "서버에러", Toast.LENGTH_SHORT).show();
                    ((Activity) mContext).finish();
                }
            } else if (msg.what == 500) {// getSetupPoint

                // This reply is parsed with json-simple instead of Util.jsonParser. Every key
                // below is dereferenced with toString(), so a missing key throws
                // NullPointerException on the main thread.
                JSONObject retJson = (JSONObject) JSONValue.parse(msg.obj.toString());
                JSONObject jsonMap = (JSONObject) retJson.get("Result");

                String isSuccess = jsonMap.get("isSuccess").toString();
                DLog.d(DEBUG_TAG, "=======isSuccess : " + isSuccess);

                if ("01".equals(isSuccess)) {
                    String user_point = jsonMap.get("user_point").toString(); //보유 포인트
                    String user_bbs_point = jsonMap.get("user_bbs_point").toString(); //업로드 포인트
                    String talk_day_point = jsonMap.get("talk_day_point").toString(); //대화 포인트
                    String day_login_point = jsonMap.get("day_login_point").toString(); //접속 포인트
                    String day_limit_point = jsonMap.get("day_limit_point").toString();
                    String talk_msg_out_point = jsonMap.get("talk_msg_out_point").toString(); //메세지 포인트
                    String photo_seq = jsonMap.get("photo_seq").toString();
                    String user_sex = jsonMap.get("user_sex").toString();
                    String sms_auth = jsonMap.get("sms_auth").toString();
                    jsonMap.get("user_image").toString();
                    String user_memo = jsonMap.get("user_memo").toString();
                    String talk_memo = jsonMap.get("talk_memo").toString();

                    // Replaces the myUserSex set from the login reply with this reply's value.
                    superApp.myUserSex = user_sex;
                    superApp.myUserPoint = user_point;
                    superApp.myMemo = user_memo;
                    superApp.myTalkMemo = talk_memo;
                    superApp.myUserBbsPoint = user_bbs_point;

                    // The preference is written only when its stored value is empty after
                    // trimming. The login branch already stored one, so this only fills a blank
                    // entry.
                    if ("".equals(Util.trim(PowerPreference.getDefaultFile().getString("myUserSex"))))
                        PowerPreference.getDefaultFile().putString("myUserSex", user_sex);

                    SuperApplication.MY_POINT = user_point;
                    SuperApplication.OUT_POINT = talk_msg_out_point;
                    SuperApplication.TALK_DAY_POINT = talk_day_point;
                    SuperApplication.DAY_LOGIN_POINT = day_login_point;
                    SuperApplication.DAY_LIMIT_POINT = day_limit_point;
                    SuperApplication.MY_PHOTO_SEQ = photo_seq;
                    SuperApplication.MY_SMS_AUTH = sms_auth;

                    // The only path to the home screen; this launcher screen closes behind it.
                    Intent intent = new Intent(mContext, HomeActivity.class);
                    mContext.startActivity(intent);
                    overridePendingTransition(R.anim.fade, R.anim.hold);
                    ((Activity) mContext).finish();
                } else {
                    Toast.makeText(mContext, "서버연결에러", Toast.LENGTH_SHORT).show();
                    ((Activity) mContext).finish();
                }
            } else {
                // Any other msg.what value is treated as a connection error and closes the screen.
                Toast.makeText(mContext, "서버연결에러", Toast.LENGTH_SHORT).show();
                ((Activity) mContext).finish();
            }
        }
    };

    /**
     * Builds a Retrofit instance on each call. The scalars converter comes first, so the String
     * body is sent as is, and Gson turns the response into a JsonObject. The body is the text of
     * {clientPara: {user_id}}.
     */
    private void checkUserBlock() {

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SERVER_URL) //Retrofit2의 경우 baseUrl의 '/' 주의, @GET 등의 path에 '/'가 없는 경우 baseUrl에 '/'를 붙여주어야 한다.
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Retrofit 객체로 NaoService 객체 반환
        NaoService networkService = retrofit.create(NaoService.class);

        JSONObject jsonRetValue = new JSONObject();
        jsonRetValue.put("user_id", superApp.myUserId);
        JSONObject json = new JSONObject();
        json.put("clientPara", jsonRetValue);

        Call<JsonObject> getDataCall = networkService.checkUserBlock(json.toString());
        // On Android, Retrofit delivers enqueue callbacks on the main thread, so the Toast and
        // startActivity calls below run there.
        getDataCall.enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject jonsobj = response.body();
                    // 서버 통신 성공
                    if (jonsobj != null) {// 데이타가 있는 경우
                        DLog.d(DEBUG_TAG, "======================================");

                        JSONObject retJson = (JSONObject) JSONValue.parse(String.valueOf(jonsobj));
                        JSONObject jsonMap = (JSONObject) retJson.get("Result");

                        String isSuccess = jsonMap.get("isSuccess").toString();
                        // "01" means a block is active: BlockActivity opens with the end date and
                        // memo, and isBlock is set. This activity is not finished.
                        if ("01".equals(isSuccess)) {

                            String block_memo = jsonMap.get("block_memo").toString();
                            String end_date = jsonMap.get("end_date").toString();

                            Intent intent = new Intent(mContext, BlockActivity.class);
                            intent.putExtra("message", "차단이 끝나는 날자는 " + end_date + " 입니다.\n\n" + block_memo);
                            mContext.startActivity(intent);

                            superApp.isBlock = true;

                        } else {
                            // No active block: the flag is cleared and the normal login request is
                            // sent again.
                            superApp.isBlock = false;
                            login();
                        }
                    }
                }
                // An HTTP error or an empty body goes to onFailure with a null throwable. This is
                // safe to pass because onFailure never reads t. A successful reply with a body
                // does not reach it.
                if (!response.isSuccessful() || response.body() == null) onFailure(call, null);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                DLog.d(DEBUG_TAG, "@@@@@@onFailure");
                // Network failures and error replies end the same way: a toast, then the screen
                // closes.
                Toast.makeText(mContext, "서버연결에러", Toast.LENGTH_SHORT).show();
                ((Activity) mContext).finish();
            }
        });
    }

    /**
     * Non-cancellable alert, so Back cannot dismiss it; the confirm button is the only way out,
     * and it closes the activity.
     */
    private void createDialog(String title, String message) {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
        alert_confirm.setTitle(title);
        alert_confirm.setMessage(message);
        alert_confirm.setPositiveButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        alert_confirm.setCancelable(false);
        alert_confirm.create();
        alert_confirm.show();
    }

    /**
     * Update prompt. Yes closes this screen and passes app_url to whatever app handles ACTION_VIEW
     * for it. No only closes. Neither choice continues the startup chain.
     */
    private void createMessage(String title, String message) {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
        alert_confirm.setTitle(title);
        alert_confirm.setMessage(message);
        alert_confirm.setPositiveButton("예", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(app_url));
                startActivity(intent);
            }
        });

        alert_confirm.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        alert_confirm.setCancelable(false);
        alert_confirm.create();
        alert_confirm.show();
    }

    /**
     * Rejoin offer. Yes sends the deletion request (code 400), whose success triggers login again.
     * No closes the app.
     */
    private void createJoin(final String title, String message) {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
        alert_confirm.setTitle(title);
        alert_confirm.setMessage(message);
        alert_confirm.setPositiveButton("예", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                deleteUser();
            }
        });

        alert_confirm.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        alert_confirm.setCancelable(false);
        alert_confirm.create();
        alert_confirm.show();
    }

    /**
     * Shown while the rejoin wait is still running; its single button closes the app.
     */
    private void createJoinOut(String title, String message) {
        AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this);
        alert_confirm.setTitle(title);
        alert_confirm.setMessage(message);
        alert_confirm.setPositiveButton("예", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        });
        alert_confirm.setCancelable(false);
        alert_confirm.create();
        alert_confirm.show();
    }

    /**
     * Uses Nao with a plain string map instead of the JSON-wrapped NaoJson body. The reply comes
     * back as code 400.
     */
    public void deleteUser() {
        String apiUrl = SERVER_URL + "api/talk/outUserSave.do";
        HashMap<String, String> jsonObj = new HashMap<>();

        jsonObj.put("user_id", superApp.myUserId);
        new Nao(handler, apiUrl, MainActivity.this, 400).execute(jsonObj);
    }

    /**
     * Asks for the point and profile setup; the 500 handler stores the values and opens the home
     * screen.
     */
    public void getSetupPoint() {
        JSONObject retJson = new JSONObject();
        JSONObject jsonObj = new JSONObject();

        String apiUrl = SERVER_URL + "api/talk/getHomePoint.json";
        jsonObj.put("user_id", superApp.myUserId);
        retJson.put("clientPara", jsonObj);

        new NaoJson(handler, apiUrl, MainActivity.this, false, 500).execute(retJson);
    }

    /**
     * On API 30 (R) and newer it asks for READ_PHONE_NUMBERS; on older versions it asks for
     * READ_PHONE_STATE. The other seven permissions are the same in both lists. Granting all of
     * them calls login(). Any denial shows the denied list and closes the app.
     */
    private void checkPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            PermissionListener permissionlistener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    login();
                }

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                    Toast.makeText(mContext, "권한을 거부 하였습니다.\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();

                    finish();
                }
            };

            TedPermission.with(MainActivity.this).setPermissionListener(permissionlistener)
                    .setDeniedMessage("앱을 사용하기 위해서는 권한 허용이 필요합니다.\n설정 > 권한 > 권한 액세스 허용")
                    .setPermissions(
                            Manifest.permission.READ_PHONE_NUMBERS,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.CAMERA,
                            Manifest.permission.GET_ACCOUNTS,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .check();
        } else {
            PermissionListener permissionlistener = new PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    login();
                }

                @Override
                public void onPermissionDenied(List<String> deniedPermissions) {
                    Toast.makeText(mContext, "권한을 거부 하였습니다.\n" + deniedPermissions.toString(), Toast.LENGTH_SHORT).show();

                    finish();
                }
            };

            TedPermission.with(MainActivity.this).setPermissionListener(permissionlistener)
                    .setDeniedMessage("앱을 사용하기 위해서는 권한 허용이 필요합니다.\n설정 > 권한 > 권한 액세스 허용")
                    .setPermissions(
                            Manifest.permission.READ_PHONE_STATE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.CAMERA,
                            Manifest.permission.GET_ACCOUNTS,
                            Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .check();
        }
    }

    /**
     * runOnUiThread runs the check at once when already on the UI thread and otherwise posts it
     * there. Both callers are in the handler's 100 branch.
     */
    private void permissionCheck() {

        runOnUiThread(new Runnable() {@Override public void run() {checkPermission();}});
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        DLog.d(DEBUG_TAG, "#### onDestroy");

        super.onDestroy();
    }

    /**
     * Sends {clientPara: {user_id, app_type}}. The result and any failure are only logged, so the
     * startup flow never depends on this call.
     */
    private void pushMessage() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(SERVER_URL) //Retrofit2의 경우 baseUrl의 '/' 주의, @GET 등의 path에 '/'가 없는 경우 baseUrl에 '/'를 붙여주어야 한다.
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // Retrofit 객체로 NaoService 객체 반환
        NaoService networkService = retrofit.create(NaoService.class);

        JSONObject jsonRetValue = new JSONObject();
        jsonRetValue.put("user_id", superApp.myUserId);
        jsonRetValue.put("app_type", "CS");
        JSONObject json = new JSONObject();
        json.put("clientPara", jsonRetValue);

        Call<JsonObject> getDataCall = networkService.pushMessage(json.toString());
        getDataCall.enqueue(new Callback<JsonObject>() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.isSuccessful()) {
                    JsonObject jonsobj = response.body();
                    // 서버 통신 성공
                    if (jonsobj != null) {// 데이타가 있는 경우
                        JSONObject retJson = (JSONObject) JSONValue.parse(String.valueOf(jonsobj));
                        JSONObject jsonMap = (JSONObject) retJson.get("Result");

                        String isSuccess = jsonMap.get("isSuccess").toString();
                        if ("01".equals(isSuccess)) {
                            DLog.d(DEBUG_TAG, "완료");

                        } else {
                            DLog.d(DEBUG_TAG, "오류");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                DLog.d(DEBUG_TAG, "@@@@@@onFailure");
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DLog.d(DEBUG_TAG, "########## MainActivity onActivityResult() : " + requestCode + " / " + resultCode);
        // 결과값(Code, Data)를 가져오기
        if (requestCode == REQUEST_JOIN_CODE && resultCode == Activity.RESULT_OK) {// 본인인증후

            versionCode = Integer.parseInt(Util.getVersionCode(mContext));
            versionCheck();

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

        } else if (requestCode == REQUEST_JOIN_CODE && resultCode == Activity.RESULT_CANCELED) {
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
