/*
 * Builds a settings screen whose buttons either open other activities or start a server request,
 * all routed through one onClick switch on the view id. onCreateView caches the host Context and
 * SuperApplication, registers the fragment on the shared EventBus and makes this fragment the
 * listener of every button; onDestroyView unregisters it, so the two calls must stay paired. The
 * attendance button sends a request through Nao, and the reply comes back on handler with what
 * 100. The handler turns that reply into a toast and, when points were saved, asks the hosting
 * HomeActivity to refresh its point display. Activity results reach the fragment as
 * ActivityResultEvent posts on the bus and are forwarded to onActivityResult.
 */
package com.pritelor.chinsotalk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.nao.Nao;
import com.pritelor.chinsotalk.util.ActivityResultEvent;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.EventBus;
import com.pritelor.chinsotalk.util.Util;
import com.pritelor.chinsotalk.view.ConfigActivity;
import com.pritelor.chinsotalk.view.HomeActivity;
import com.pritelor.chinsotalk.view.MyAllViewActivity;
import com.pritelor.chinsotalk.view.MyPhotoActivity;
import com.pritelor.chinsotalk.view.NoticeActivity;
import com.pritelor.chinsotalk.view.PointActivity;
import com.pritelor.chinsotalk.view.QnAActivity;
import com.pritelor.chinsotalk.view.RefundActivity;
import com.pritelor.chinsotalk.view.Yk;
import com.github.nikartm.button.FitButton;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

public class ConfigFragment extends Fragment implements View.OnClickListener {

    /**
     * Host activity captured in onCreateView; it stays null until then, and later casts to
     * Activity and HomeActivity rely on the fragment being hosted by such an activity.
     */
    private Context mContext;

    private FitButton config_yak1_btn;
    private FitButton config_yak2_btn;
    private FitButton config_yak3_btn;

    /**
     * Application-wide state; myUserSex and myUserId are read from it at click and reply time, not
     * copied, so values changed elsewhere are seen on the next click.
     */
    private SuperApplication superApp = null;
    private LinearLayout set_money_area = null;
    private FitButton set_profile_btn = null;
    private FitButton config_notice = null;
    private FitButton config_day_save = null;
    private FitButton config_qna = null;
    private FitButton config_go = null;
    private FitButton set_money_btn = null;
    private FitButton set_photo_btn = null;
    private FitButton config_point = null;

    private static final String DEBUG_TAG = "##ConfigFragment";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View v = inflater.inflate(R.layout.config, container, false);
        mContext = getActivity();
        superApp = (SuperApplication) getActivity().getApplication();
        // Registration lets @Subscribe methods below receive posted events; it must be balanced by
        // the unregister in onDestroyView, or the bus keeps delivering to a fragment whose view is
        // gone.
        EventBus.getInstance().register(this);

        config_notice = (FitButton) v.findViewById(R.id.config_notice);
        config_notice.setOnClickListener(this);

        config_day_save = (FitButton) v.findViewById(R.id.config_day_save);
        config_day_save.setOnClickListener(this);

        config_qna = (FitButton) v.findViewById(R.id.config_qna);
        config_qna.setOnClickListener(this);

        config_go = (FitButton) v.findViewById(R.id.config_go);
        config_go.setOnClickListener(this);

        set_money_area = (LinearLayout) v.findViewById(R.id.set_money_area);

        // Calling equals on the literal means a null myUserSex simply hides the area. Visibility
        // is decided once per view creation, so a later change of myUserSex shows only after the
        // view is rebuilt.
        if("여".equals(superApp.myUserSex)){
            set_money_area.setVisibility(View.VISIBLE);
        }else{
            set_money_area.setVisibility(View.GONE);
        }


        set_money_btn = (FitButton) v.findViewById(R.id.set_money_btn);
        set_money_btn.setOnClickListener(this);

        set_photo_btn = (FitButton) v.findViewById(R.id.set_photo_btn);
        set_photo_btn.setOnClickListener(this);

        config_point = (FitButton) v.findViewById(R.id.config_point);
        config_point.setOnClickListener(this);

        //이용약관
        config_yak1_btn = (FitButton) v.findViewById(R.id.config_yak1_btn);
        config_yak1_btn.setOnClickListener(this);

        //개인정보 취급방침
        config_yak2_btn = (FitButton) v.findViewById(R.id.config_yak2_btn);
        config_yak2_btn.setOnClickListener(this);

        //위치기반서비스 이용약관
        config_yak3_btn = (FitButton) v.findViewById(R.id.config_yak3_btn);
        config_yak3_btn.setOnClickListener(this);

        set_profile_btn = (FitButton) v.findViewById(R.id.set_profile_btn);
        set_profile_btn.setOnClickListener(this);
        return v;
    }


    /**
     * Bound to the Looper of the thread that constructs the fragment. msg.what carries the request
     * code given to Nao, so 100 here must match the code in loginCheck; any other code is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DLog.d(DEBUG_TAG, "handler : " + msg);

            switch (msg.what) {
                case 100:
                    // Only an isSuccess of "01" is acted on; any other value drops the reply with
                    // no message to the user.
                    if ("01".equals(Util.jsonParser(msg.obj.toString(), "Result", "isSuccess"))) {
                        // point_save picks the outcome: "Y1" means points were added, "Y2" that
                        // nothing was added and the toast quotes SuperApplication.DAY_LIMIT_POINT,
                        // "N" that attendance was already recorded; any other value shows nothing.
                        String point_save = Util.jsonParser(msg.obj.toString(), "Result", "point_save");
                        // On "Y1" the toast goes only to users whose myUserSex is "남", but the
                        // HomeActivity point refresh runs for everyone.
                        if("Y1".equals(point_save)){
                            if("남".equals(superApp.myUserSex)){
                                Toast.makeText(mContext, "출석 체크 포인트가 적립 되었습니다", Toast.LENGTH_SHORT).show();
                            }
                            ((HomeActivity) mContext).getHomePoint();
                        }else if("Y2".equals(point_save)){
                            if("남".equals(superApp.myUserSex)){
                                Toast.makeText(mContext, "보유한 포인트가 " + SuperApplication.DAY_LIMIT_POINT + " 이하일때 적립 가능합니다", Toast.LENGTH_SHORT).show();
                            }
                        }else if("N".equals(point_save)){
                            Toast.makeText(mContext, "이미 출석 체크를 했습니다", Toast.LENGTH_SHORT).show();
                        }
                    }

                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Sends the daily attendance request: user id, the fixed point type "day_login_point" and the
     * device's current date formatted as year-month-day with hyphens. It is only reached from
     * onClick for "남" users; the answer arrives asynchronously on handler.
     */
    public void loginCheck() {


        String url = "http://203.0.113.10/" + "api/talk/loginCheck.do";
        HashMap<String, String> userDataMap = new HashMap<String, String>();
        userDataMap.put("user_id", superApp.myUserId);
        userDataMap.put("user_point_type", "day_login_point");
        userDataMap.put("now_date", Util.getCurrentDate("yyyy-MM-dd"));



        // Request code 100 is what routes the reply to case 100 of handler.
        new Nao(handler, url, mContext, 100).execute(userDataMap);
    }

    /**
     * One listener serves every button; the shared intent variable is filled per case, and ids
     * without a case fall to default and do nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {

            //공지사항
            case R.id.config_notice:
                DLog.d(DEBUG_TAG, "@@@@@@config_notice click");
                intent = new Intent(mContext, NoticeActivity.class);
                mContext.startActivity(intent);
                break;


            //출석 체크
            case R.id.config_day_save:
                DLog.d(DEBUG_TAG, "@@@@@@config_day_save click");
                // Only "남" users send the attendance request; everyone else gets a toast and no
                // network call.
                if("남".equals(superApp.myUserSex)){
                    loginCheck();
                }else{
                    Toast.makeText(mContext, "여성은 무료입니다.", Toast.LENGTH_SHORT).show();
                }

                break;


            //Q&A
            case R.id.config_qna:
                DLog.d(DEBUG_TAG, "@@@@@@config_qna click");
                intent = new Intent(mContext, QnAActivity.class);
                mContext.startActivity(intent);
                break;

            case R.id.config_go:
                DLog.d(DEBUG_TAG, "@@@@@@config_go click");
                intent = new Intent(mContext, ConfigActivity.class);
                mContext.startActivity(intent);
                break;

            //정산하기
            case R.id.set_money_btn:
                DLog.d(DEBUG_TAG, "@@@@@@set_money_btn click");
                intent = new Intent(mContext, RefundActivity.class);
                mContext.startActivity(intent);
                break;

            //사진등록
            case R.id.set_photo_btn:
                DLog.d(DEBUG_TAG, "@@@@@@set_photo_btn click");
                // Started through the host activity with request code 1, so Android delivers the
                // result to the activity, not to this fragment; it can only reach onActivityResult
                // here through the ActivityResultEvent subscriber below.
                intent = new Intent(mContext, MyPhotoActivity.class);
                intent.putExtra("image_check_type", "profile");
                ((Activity) mContext).startActivityForResult(intent, 1);
                break;

            case R.id.set_profile_btn:
                DLog.d(DEBUG_TAG, "@@@@@@config_user_image_btn click");
                intent = new Intent(mContext, MyAllViewActivity.class);
                ((Activity) mContext).startActivityForResult(intent, 1);
                break;

            //포인트 정책
            case R.id.config_point:
                DLog.d(DEBUG_TAG, "@@@@@@config_point click");
                // Request code 100 here is an activity request code and is unrelated to what 100
                // in handler. Users other than "남" get a toast instead.
                if("남".equals(superApp.myUserSex)){
                    intent = new Intent(mContext, PointActivity.class);
                    ((Activity) mContext).startActivityForResult(intent, 100);
                }else{
                    Toast.makeText(mContext, "여성은 무료입니다.", Toast.LENGTH_SHORT).show();
                }

                break;

            //이용약관
            case R.id.config_yak1_btn:
                DLog.d(DEBUG_TAG, "@@@@@@config_yak1_btn click");
                // All three terms buttons open Yk and differ only in the "mode" extra: "yk1",
                // "yk2" and, for the third button, "yk4". These cases use the fragment's own
                // startActivity rather than mContext.
                intent = new Intent(mContext, Yk.class);
                intent.putExtra("mode", "yk1");
                startActivity(intent);
                break;

            //개인정보 취급방침
            case R.id.config_yak2_btn:
                DLog.d(DEBUG_TAG, "@@@@@@config_yak2_btn click");
                intent = new Intent(mContext, Yk.class);
                intent.putExtra("mode", "yk2");
                startActivity(intent);
                break;

            //위치기반서비스 이용약관
            case R.id.config_yak3_btn:
                DLog.d(DEBUG_TAG, "@@@@@@config_yak3_btn click");
                intent = new Intent(mContext, Yk.class);
                intent.putExtra("mode", "yk4");
                startActivity(intent);
                break;


            default:
                break;
        }
    }

    /**
     * Unregistering before super keeps events from arriving while the view is being torn down.
     */
    @Override
    public void onDestroyView() {
        DLog.d(DEBUG_TAG, "####onDestroyView");
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }

    /**
     * Otto calls this for every ActivityResultEvent posted while the fragment is registered; which
     * results arrive depends on whoever posts them.
     */
    @Subscribe
    public void onActivityResultEvent(ActivityResultEvent event) {
        onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
    }

    /**
     * Only logs the request code; no result triggers any action in this fragment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(DEBUG_TAG, "#### onActivityResult requestCode : " + requestCode);
    }
}
