/*
 * Dialog screen for one uploaded photo, given the "seq", "file_name" and "image_check_type"
 * extras. It shows the cropped thumbnail and offers cancel, view and confirm. Confirm either
 * deletes the photo (JSON request, code 100) or posts it as a profile photo or a talk post (form
 * request, code 200), depending on two checkboxes in the custom view. On a "01" reply the handler
 * returns the launching intent with "result" set to "delete", "photo" or "talk" and "user_img" set
 * to the file name, then finishes. View opens PhotoViewActivity, and cancelling the dialog returns
 * "cancel".
 */
package com.pritelor.chinsotalk.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.nao.Nao;
import com.pritelor.chinsotalk.nao.NaoJson;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.Util;
import com.gurutouchlabs.kenneth.elegantdialog.ElegantActionListeners;
import com.gurutouchlabs.kenneth.elegantdialog.ElegantDialog;

import java.util.HashMap;

import org.json.simple.JSONObject;

/*  [사진 등록,삭제,보기 다이얼로그]
*   체크박스(image_delete, image_profile_save)를 이용해서 확인 버튼을 눌렀을때 동작을 구분짓는다.
*   돌아갈때 result값을 보낸다.
* */

public class PhotoSaveActivity extends Activity {

    private static final String DEBUG_TAG = "##PhotoSaveActivity";
    private Context mContext;
    private SuperApplication superApp;

    //변수선언
    private ElegantDialog dialog;

    /**
     * Both checkboxes are assigned in setDialog only when the title icon view exists. The confirm
     * listener reads them.
     */
    private CheckBox image_delete;
    private CheckBox image_profile_save;

    /**
     * Used for the thumbnail URL, the viewer URL and both upload requests, and returned as
     * "user_img".
     */
    private String file_name;
    private String image_check_type;
    /**
     * Sent only with the delete request.
     */
    private String seq;

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            DLog.d(DEBUG_TAG , "handler : "+msg);
            // Code 100 comes from deleteImg and code 200 from both upload requests in
            // onGotItListener.
            if(msg.what == 100) {                               //삭제
                // Only "01" counts as success. Any other value shows an error toast, and the
                // activity stays open.
                if ("01".equals(Util.jsonParser(msg.obj.toString(), "Result", "isSuccess"))) {
                    // The launching intent is reused as the result, so the caller gets its own
                    // extras back along with "result" and "user_img".
                    Intent intent = getIntent();
                    intent.putExtra("result", "delete");
                    intent.putExtra("user_img",file_name);
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    Toast.makeText(mContext, "오류!!", Toast.LENGTH_SHORT).show();
                }
            }else if(msg.what == 200){                          //등록
                if ("01".equals(Util.jsonParser(msg.obj.toString(), "Result", "isSuccess"))) {
                    Intent intent = getIntent();
                    // The profile checkbox is read again when the reply arrives, to tell the
                    // profile update apart from the talk post.
                    intent.putExtra("result", image_profile_save.isChecked() ? "photo" : "talk");
                    intent.putExtra("user_img",file_name);
                    setResult(RESULT_OK, intent);
                    finish();
                }else{
                    Toast.makeText(mContext, "오류!!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, or Android throws when the feature is requested.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.photo_save);
        superApp = (SuperApplication)this.getApplicationContext();
        mContext = this;

        Bundle extras = getIntent().getExtras();
        seq = extras.getString("seq");
        file_name = extras.getString("file_name");
        // May be null; only the value "profile" changes the dialog.
        image_check_type = getIntent().getStringExtra("image_check_type");
        DLog.d(DEBUG_TAG, "## image_check_type : "+image_check_type);

        // Created here so the field is non-null for onBackPressed even before setDialog finishes.
        dialog = new ElegantDialog(mContext);
        setDialog();
    }

    //다이얼로그 정보 셋팅
    public void setDialog(){
        dialog.setBackgroundTopColor(superApp.actionBarColor)
                .setBackgroundBottomColor(Color.parseColor("#FFFFFF"))
                .setCustomView(R.layout.photo_save_dialog)
                .setCornerRadius(50)
                .setCanceledOnTouchOutside(false) //화면밖 눌렀을때 닫기 여부
                .setTitleHidden(false)
                .setElegantActionClickListener(actionListener).show();

        if(dialog.getTitleIconView() != null){

            RequestOptions options = new RequestOptions().circleCrop();

            // With an empty file name there is no thumbnail to show, so the dialog and the
            // activity are closed.
            if("".equals(file_name)) {  //파일명이 없을때
                DLog.d(DEBUG_TAG, "## file_name : " + file_name);
                dialog.dismiss();
                finish();
            }else {
                // For example, user "u1" and file "a.jpg" give .../upload/talk/u1/thum/crop_a.jpg.
                String Imgurl = "http://203.0.113.1/upload/talk/" + superApp.myUserId + "/thum/crop_" + file_name;
                Glide.with(mContext)
                        .load(Imgurl)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(options)
                        .into(dialog.getTitleIconView());
            }
            // Button roles: positive is cancel, negative is view, got-it is confirm. This matches
            // the listener below.
            dialog.getTitleTextView().setText("사진 등록, 삭제, 보기");
            dialog.getPositiveButtonIconView().setImageDrawable(getResources().getDrawable(R.drawable.cancel_black_48dp));
            dialog.getPositiveButtonIconView().setColorFilter(Color.parseColor("#000000")); //검정
            dialog.getPositiveButtonTextView().setText("취소");

            dialog.getNegativeButtonIconView().setImageDrawable(getResources().getDrawable(R.drawable.baseline_image_search_black_48dp));
            dialog.getNegativeButtonIconView().setColorFilter(Color.parseColor("#000000")); //검정
            dialog.getNegativeButtonTextView().setText("보기");
            dialog.getGotItButtonIconView().setImageDrawable(getResources().getDrawable(R.drawable.baseline_save_black_48dp));
            dialog.getGotItButtonIconView().setColorFilter(Color.parseColor("#CC3D3D"));
            dialog.getGotItButtonTextView().setText("확인");

            image_delete = dialog.getCustomView().findViewById(R.id.image_delete);
            image_profile_save = dialog.getCustomView().findViewById(R.id.image_profile_save);


            // For "profile" the save box is shown and pre-checked. Otherwise it keeps the
            // visibility and state from the layout.
            if("profile".equals(image_check_type)) {
                image_profile_save.setVisibility(View.VISIBLE);
                image_profile_save.setChecked(true);

            }

            // Checking either box unchecks the other, so a click never leaves both checked.
            // Unchecking a box leaves the other unchanged.
            image_profile_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(((CheckBox)v).isChecked()==true){
                        image_delete.setChecked(false);
                    }
                }
            });

            image_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(((CheckBox)v).isChecked()==true){
                        image_profile_save.setChecked(false);
                    }
                }
            });
        }
    }



    //다이알로그 이벤트 받기(버튼 셀렉트)
    public ElegantActionListeners actionListener = new ElegantActionListeners() {

        //취소 버튼
        @Override
        public void onPositiveListener(ElegantDialog _elegantDialog) {
            DLog.d(DEBUG_TAG, "onPositiveListener");
            // No result is set on this path, so the caller receives RESULT_CANCELED.
            dialog.dismiss();
            overridePendingTransition(R.anim.hold, R.anim.fade);
            finish();
        }

        //보기 버튼
        @Override
        public void onNegativeListener(ElegantDialog _elegantDialog) {
            DLog.d(DEBUG_TAG, "onNegativeListener");

            // Built the same way as the thumbnail URL in setDialog.
            String imgUrl = "http://203.0.113.1/upload/talk/"+superApp.myUserId+"/thum/crop_"+file_name;

            dialog.dismiss();

            Intent intent = new Intent(mContext,PhotoViewActivity.class);
            intent.putExtra("user_id", superApp.myUserId);
            intent.putExtra("file_name", imgUrl);
            // Started as a plain activity, not for a result. This screen then finishes, so the
            // viewer replaces it.
            mContext.startActivity(intent);
            overridePendingTransition(R.anim.fadein,R.anim.fadeout);
            finish();
        }

        //확인 버튼
        @Override
        public void onGotItListener(ElegantDialog _elegantDialog) {
            DLog.d(DEBUG_TAG, "#### onGotItListener");
            dialog.dismiss();

            // Delete takes priority. It sends the seq, not the file name.
            if(image_delete.isChecked()){
                deleteImg(seq);
            }else {
                // The toast appears when the request is sent, before any reply.
                Toast.makeText(mContext, "이미지 등록!!", Toast.LENGTH_SHORT).show();
                DLog.d(DEBUG_TAG, "image_profile_save : " + image_profile_save.isChecked());

                // Profile checked: updateImg.do. Otherwise photoTalkWrite.do with empty contents.
                // Both use code 200, and the handler picks the result text.
                if (image_profile_save.isChecked()) {
                    DLog.d(DEBUG_TAG, "#### onActivityResult user_img2 : " + file_name);

                    String url = "http://203.0.113.1/" + "api/talk/updateImg.do";
                    HashMap<String, String> nameValuePair;
                    nameValuePair = new HashMap<>();

                    nameValuePair.put("user_id", superApp.myUserId);
                    nameValuePair.put("user_file", file_name);
                    // Inside this branch the value sent is always "true".
                    nameValuePair.put("image_profile_save", image_profile_save.isChecked() + "");

                    Nao task = new Nao(handler, url, mContext, 200, true);
                    task.execute(nameValuePair);
                } else {
                    DLog.d(DEBUG_TAG, "#### onActivityResult user_img1 : " + file_name);

                    HashMap<String, String> nameValuePair;
                    nameValuePair = new HashMap<>();
                    String url = "http://203.0.113.1/" + "api/talk/photoTalkWrite.do";

                    nameValuePair.put("user_id", superApp.myUserId);
                    nameValuePair.put("contents", "");
                    nameValuePair.put("user_file", file_name);

                    Nao task = new Nao(handler, url, mContext, 200, true);
                    task.execute(nameValuePair);
                }
            }
        }
        //다이얼로그 취소
        @Override
        public void onCancelListener(DialogInterface _dialog) {
            DLog.d(DEBUG_TAG, "onCancelListener");
            dialog.dismiss();

            // Unlike the cancel button, this path reports RESULT_OK with result "cancel".
            Intent intent = getIntent();
            intent.putExtra("result", "cancel");
            setResult(RESULT_OK, intent);
            finish();
            // Called after finish so that the exit animation applies to this activity.
            overridePendingTransition(R.anim.hold, R.anim.fade);
        }
    };


    //이미지 삭제 함수
    public void deleteImg(String seq) {
        try {
            JSONObject data = new JSONObject();
            JSONObject param = new JSONObject();

            String url = "http://203.0.113.1/" + "api/talk/deleteMyPhoto.json";

            // The request body has the form {"clientPara":{"seq":<seq>}}.
            param.put("seq", seq);

            data.put("clientPara", param);

            // Code 100 routes the reply to the delete branch of the handler.
            NaoJson nao = new NaoJson(handler, url, mContext, false, 100);

            nao.execute(data);
        } catch (Exception e) {
            // On an exception no request is sent and no result is set, and the dialog is already
            // closed.
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        DLog.d(DEBUG_TAG, "onDestroy");
        super.onDestroy();
    }


    //백키
    @Override
    public void onBackPressed() {
        DLog.d(DEBUG_TAG,"onBackPressed");
        // Guarded, although onCreate already creates the dialog.
        if(dialog != null){
            dialog.dismiss();
        }
        finish();
    }


    @Override
    public void finish(){
        super.finish();
        DLog.d(DEBUG_TAG,"finish");
    }
}
