/*
 * Lets the user edit nickname, short intro and age, and pick a board point value, then sends the
 * changes to the server and copies them into SuperApplication. onCreateView wires the spinners and
 * the text field, then getUserInfo loads the current profile over Retrofit and fills both the
 * widgets and the user_* fields. Saving runs onClick, then updateUser, whose reply reaches the
 * handler with what 200; picking a point calls updateBbsPoint directly, and that reply arrives
 * with what 300. The user_* fields are shared state: spinner listeners, the load callback and
 * onClick all write them, and the handler copies them into the application on success.
 */
package com.pritelor.chinsotalk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.bumptech.glide.request.RequestOptions;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.nao.Nao;
import com.pritelor.chinsotalk.nao.NaoService;
import com.pritelor.chinsotalk.util.CustomBootstrapStyle;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.Util;
import com.pritelor.chinsotalk.view.MyAllViewActivity;
import com.google.gson.JsonObject;
import com.skydoves.powerspinner.OnSpinnerItemSelectedListener;
import com.skydoves.powerspinner.PowerSpinnerView;

import java.util.ArrayList;
import java.util.Arrays;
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

public class MyProfileFragment extends Fragment implements View.OnClickListener{
    private static final String DEBUG_TAG = "##MyProfileFragment";
    private Context mContext;
    private SuperApplication superApp = null;
    private BootstrapButton user_save_btn;
    private BootstrapEditText update_user_name;
    private PowerSpinnerView set_bbs_point;
    private PowerSpinnerView update_user_memo;
    private PowerSpinnerView update_user_age;
    private String[] memoArr = null;
    /**
     * Working copies of the profile values. Whichever writer ran last (a spinner pick, the load
     * reply or a save click) decides what updateUser sends and what the handler stores in the
     * application.
     */
    private String user_name = "";
    private String user_memo = "";
    private String user_age = "";
    private String user_bbs_point;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_all_view_profile, container, false);
        mContext = getActivity();
        superApp = (SuperApplication)getActivity().getApplication();
        LinearLayout user_bbs_point_text_area = (LinearLayout)v.findViewById(R.id.user_bbs_point_text_area);
        // The point section is hidden only when myUserSex equals the exact string compared here;
        // any other value, including null, leaves it visible.
        if ("남".equals(superApp.myUserSex)) {
            user_bbs_point_text_area.setVisibility(View.GONE);
        } else {
            user_bbs_point_text_area.setVisibility(View.VISIBLE);
        }
        // The listener indexes this array with the picked position, so it relies on the spinner
        // listing the same entries in the same order as R.array.age; a position past the array's
        // end would throw.
        final String[] ageArr = getResources().getStringArray(R.array.age);
        update_user_age = (PowerSpinnerView) v.findViewById(R.id.update_user_age);
        update_user_age.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String item) {
                DLog.d(DEBUG_TAG, "age onItemClick : " + ageArr[position]);
                update_user_age.setText(ageArr[position]);
                user_age = ageArr[position];
            }
        });
        CustomBootstrapStyle cb = new CustomBootstrapStyle(mContext);
        user_save_btn = (BootstrapButton) v.findViewById(R.id.user_profile_save_btn);
        user_save_btn.setBootstrapBrand(cb);
        user_save_btn.setOnClickListener(this);
        // Kept as a field because getUserInfo later checks the loaded intro against these same
        // entries.
        memoArr = getResources().getStringArray(R.array.talk_memo);
        update_user_memo = (PowerSpinnerView) v.findViewById(R.id.update_user_memo);
        update_user_memo.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String item) {
                DLog.d(DEBUG_TAG, "user memo onItemClick : " + memoArr[position]);
                update_user_memo.setText(memoArr[position]);
                user_memo = memoArr[position];
            }
        });
        update_user_name = (BootstrapEditText) v.findViewById(R.id.update_user_name);
        update_user_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                DLog.d(DEBUG_TAG, "age s.length() : " + s.length());
                // This only warns once the text reaches 10 characters. Nothing here cuts the text
                // or blocks typing, so a longer name can still reach updateUser.
                if (s.length() >= 10) {
                    Toast.makeText(mContext, "10자 이하로 등록 가능합니다", Toast.LENGTH_SHORT).show();
                }
            }
        });
        set_bbs_point = (PowerSpinnerView) v.findViewById(R.id.set_bbs_point);
        // Picking a point sends it to the server at once, without the save button. Every "P" is
        // stripped, so "30P" becomes "30". That number is both sent and kept in user_bbs_point,
        // and the handler shows and stores it once the server confirms.
        set_bbs_point.setOnSpinnerItemSelectedListener(new OnSpinnerItemSelectedListener<String>() {
            @Override
            public void onItemSelected(int position, String item) {
                DLog.d(DEBUG_TAG, "set_bbs_point item : " + item);
                updateBbsPoint(item.replaceAll("P",""));
                set_bbs_point.setText(item);
                user_bbs_point = item.replaceAll("P","");
            }
        });
        // The initial load runs after all listeners are attached, so the fields it fills are
        // already wired.
        getUserInfo(superApp.myUserId);
        return v;
    }
    /**
     * Builds a Retrofit client on every call, with the scalars converter ahead of Gson, and sends
     * the string {"clientPara":{"user_id":...}}. The Gson JsonObject reply is turned back into
     * text and reparsed with json-simple, so its Result object can be read as a map.
     */
    private void getUserInfo(String user_id) {
        final Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://203.0.113.10/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        final NaoService naoApiService = retrofit.create(NaoService.class);
        JSONObject clientPara = new JSONObject();
        clientPara.put("user_id", user_id);
        JSONObject resultJson = new JSONObject();
        resultJson.put("clientPara", clientPara);
        Call<JsonObject> call = naoApiService.getUserInfo(resultJson.toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Non-success HTTP statuses and empty bodies are dropped with no message; only
                // transport failures reach onFailure and its toast.
                if (response.isSuccessful()) {
                    JsonObject r = response.body();
                    if (r != null) {
                        DLog.d(DEBUG_TAG, "======================================");
                        JSONObject jsonObject = (JSONObject) JSONValue.parse(String.valueOf(r));
                        JSONObject Result = (JSONObject) jsonObject.get("Result");
                        // All four keys are read with toString, so each must be present in Result
                        // when isSuccess is "01".
                        if ("01".equals(Result.get("isSuccess").toString())) {
                            user_memo = Result.get("talk_contents").toString();
                            user_name = Result.get("user_name").toString();
                            user_age = Result.get("user_age").toString();
                            user_bbs_point = Result.get("user_bbs_point").toString();
                            update_user_name.setText(user_name);
                            update_user_age.setText(user_age);
                            set_bbs_point.setText(user_bbs_point+"P");
                            // Because containsAll is given a one-item list, this amounts to
                            // checking whether the loaded intro exactly equals one of the
                            // talk_memo entries. If it does not, the spinner shows a fixed default
                            // text, while user_memo keeps the server value until a pick or a save
                            // replaces it.
                            List<String> strList = new ArrayList<String>(Arrays.asList(memoArr));
                            if (strList.containsAll(Arrays.asList(user_memo))) {
                                update_user_memo.setText(Util.trim(user_memo));
                            } else {
                                update_user_memo.setText("친구가 필요해요");
                            }
                        } else {
                            // Any isSuccess value other than "01" only shows this toast, and the
                            // widgets keep their layout defaults.
                            Toast.makeText(mContext, "간단소개를 입력 하세요", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                DLog.d(DEBUG_TAG, "@@@@@@onFailure");
                Toast.makeText(mContext, "오류!!", Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Sends the name stored in the application as user_name and the edited one as user_name_new,
     * together with the intro and age. The 200 passed to Nao is the code the handler branches on,
     * so the two must stay in step.
     */
    public void updateUser() {
        String url = "http://203.0.113.10/" + "api/talk/updateUser.do";
        HashMap updateUserMap = new HashMap();
        updateUserMap.put("user_id", superApp.myUserId);
        updateUserMap.put("user_name", superApp.myUserName);
        updateUserMap.put("user_name_new", user_name);
        updateUserMap.put("user_memo", user_memo);
        updateUserMap.put("user_age", user_age);
        Nao nao = new Nao(handler,url,mContext, 200,true);
        nao.execute(updateUserMap);
    }
    /**
     * Uses code 300 for the handler; the caller has already set the label to the picked item
     * before any reply arrives.
     */
    public void updateBbsPoint(String user_bbs_point) {
        String url = "http://203.0.113.10/" + "api/talk/updateBbsPoint.do";
        HashMap updateBbsPointMap = new HashMap();
        updateBbsPointMap.put("user_id", superApp.myUserId);
        updateBbsPointMap.put("user_bbs_point", user_bbs_point);
        Nao nao = new Nao(handler,url,mContext, 300);
        nao.execute(updateBbsPointMap);
    }
    @Override
    public void onClick(View view) {
        // Reads the values from the widgets rather than from the fields, trims them, and checks
        // name, then intro, then age, stopping at the first failure with its own toast. The age is
        // rejected only when its text equals that exact fixed string. Only when all three checks
        // pass are the fields overwritten and updateUser sent.
        switch (view.getId()) {
            case R.id.user_profile_save_btn :
                String in_user_name = update_user_name.getText().toString();
                String in_user_memo = update_user_memo.getText().toString();
                String in_user_age = update_user_age.getText().toString();
                if ("".equals(Util.trim(in_user_name))) {
                    Toast.makeText(mContext, "닉네임을 입력 하세요", Toast.LENGTH_SHORT).show();
                } else if ("".equals(Util.trim(in_user_memo))) {
                    Toast.makeText(mContext, "간단소개를 입력 하세요", Toast.LENGTH_SHORT).show();
                } else if ("나이".equals(Util.trim(in_user_age))) {
                    Toast.makeText(mContext, "나이를 선택 하세요", Toast.LENGTH_SHORT).show();
                } else {
                    user_name = Util.trim(in_user_name);
                    user_memo = Util.trim(in_user_memo);
                    user_age = Util.trim(in_user_age);
                    updateUser();
                }
                break;
            default :
                break;
        }
    }
    /**
     * Handles replies from both Nao requests on the thread whose looper this Handler was created
     * with.
     */
    private Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                DLog.d(DEBUG_TAG,"handler : "+msg);
                RequestOptions options = new RequestOptions().placeholder(R.drawable.woman);
                // For a successful save, the fields are copied into SuperApplication and the host
                // activity is finished, which needs the context to be a MyAllViewActivity or the
                // cast throws. Otherwise errorCode "0002" gets the duplicate-nickname toast, and
                // anything else gets a generic error toast.
                if (msg.what == 200) {
                    if ("01".equals(Util.jsonParser(msg.obj.toString(), "Result", "isSuccess"))) {
                        superApp.myUserName = user_name;
                        superApp.myTalkMemo = user_memo;
                        superApp.myUserAge = user_age;
                        Toast.makeText(mContext, "수정완료", Toast.LENGTH_SHORT).show();
                        ((MyAllViewActivity) mContext).finish();
                    } else if ("0002".equals(Util.jsonParser(msg.obj.toString(), "Result", "errorCode"))) {
                        Toast.makeText(mContext, "닉네임 중복!! 다른 닉네임을 입력 하세요.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "오류!!", Toast.LENGTH_SHORT).show();
                    }
                } else if (msg.what == 300) {
                    if ("01".equals(Util.jsonParser(msg.obj.toString(), "Result", "isSuccess"))) {
                        DLog.d(DEBUG_TAG, "###########user_bbs_point : "+user_bbs_point);
                        set_bbs_point.setText(user_bbs_point+"P");
                        superApp.myUserBbsPoint = user_bbs_point;
                    }
                }
            }
    };
}
