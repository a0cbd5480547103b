/*
 * Lets the signed-in user view and add their own photos. onCreate wires the toolbar, the consent
 * checkbox and a three-column staggered RecyclerView over galleryList, then getData posts the user
 * id to the photo-list endpoint. Replies come back through handler: code 100 rebuilds galleryList
 * and switches between the gallery and empty layouts, and code 200 (an upload reply) calls getData
 * again so the grid refreshes. The add button opens the image picker only once the consent box is
 * ticked, and the picked image is resized into app storage and uploaded. A child screen started
 * with request code 2 decides what this screen returns before it closes.
 */
package com.pritelor.chinsotalk.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.bumptech.glide.request.RequestOptions;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.adapter.MyPhotoAdapter;
import com.pritelor.chinsotalk.nao.NaoFile;
import com.pritelor.chinsotalk.nao.NaoJson;
import com.pritelor.chinsotalk.util.CustomBootstrapStyle;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.Util;
import com.gurutouchlabs.kenneth.elegantdialog.ElegantActionListeners;
import com.gurutouchlabs.kenneth.elegantdialog.ElegantDialog;

import gun0912.tedbottompicker.TedBottomPicker;
import gun0912.tedbottompicker.TedBottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPhotoActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String DEBUG_TAG = "##MyPhotoActivity";
    private Context mContext;
    private SuperApplication superApp;

    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView rv;
    private MyPhotoAdapter adapter = null;
    private BootstrapButton btn_image_add;
    /**
     * Handed to MyPhotoAdapter in onCreate, then cleared and refilled in place by handler, with
     * notifyDataSetChanged after each added row.
     */
    private ArrayList<HashMap> galleryList = null;
    private ElegantDialog dialog;

    private LinearLayout gallery_y, gallery_n;

    private CheckBox check_photo;

    private TextView check_photo_yk;

    /**
     * Path that actionListener's onGotItListener uploads as user_file.
     */
    private String bookingFile = "";
    /**
     * Read from the launching intent's image_check_type extra and passed to the adapter; it is
     * null if the caller set no such extra.
     */
    private String image_check_type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_photo);

        superApp = (SuperApplication) getApplicationContext();

        mContext = this;

        //타이틀바 설정
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_photo_toolbar);
        myToolbar.setTitleTextColor(superApp.textColor);
        myToolbar.setTitle("내 사진 관리");
        myToolbar.showOverflowMenu();
        setSupportActionBar(myToolbar);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(superApp.actionBarColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent myIntent = getIntent();
        image_check_type = myIntent.getStringExtra("image_check_type");

        //레이아웃 설정
        gallery_y = (LinearLayout) findViewById(R.id.gallery_y);
        gallery_n = (LinearLayout) findViewById(R.id.gallery_n);

        CustomBootstrapStyle style = new CustomBootstrapStyle(mContext);
        btn_image_add = (BootstrapButton) findViewById(R.id.btn_image_add);
        btn_image_add.setBootstrapBrand(style);
        btn_image_add.setOnClickListener(this);

        check_photo = (CheckBox) findViewById(R.id.check_photo);

        check_photo_yk = (TextView) findViewById(R.id.check_photo_yk);

        galleryList = new ArrayList<>();

        //리싸이클러 뷰
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        rv = (RecyclerView) findViewById(R.id.gallery_rv);
        rv.setHasFixedSize(true);
        rv.setItemViewCacheSize(20);
        rv.setDrawingCacheEnabled(true);
        rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        rv.setLayoutManager(mLinearLayoutManager);

        adapter = new MyPhotoAdapter(mContext, galleryList, this, image_check_type);

        rv.setAdapter(adapter);


        // This replaces the vertical LinearLayoutManager set above, so the list is shown as three
        // staggered columns, and mLinearLayoutManager stays only as a field.
        StaggeredGridLayoutManager mStaggeredLayoutManager =
                new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);

        rv.setLayoutManager(mStaggeredLayoutManager);

        //데이타 로드
        getData();

        //약관으로 이동
        check_photo_yk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts Yk with the mode extra yk8, and the fade and hold animations replace the
                // default transition.
                Intent i = new Intent(mContext, Yk.class);
                i.putExtra("mode", "yk8");
                startActivity(i);
                overridePendingTransition(R.anim.fade,R.anim.hold);
            }
        });
    }

    //데이타 로드
    public void getData() {

        try {

            // Builds {clientPara:{user_id}} with json-simple objects and hands it to NaoJson. The
            // 100 passed below matches the handler branch that rebuilds the grid. Any exception
            // while building or starting the request is only printed, and the grid stays
            // unchanged.
            org.json.simple.JSONObject inObj = new org.json.simple.JSONObject();
            org.json.simple.JSONObject paraObj = new org.json.simple.JSONObject();

            String url = "http://203.0.113.10/" + "api/talk/getMyPhoto.json";

            paraObj.put("user_id", superApp.myUserId);

            inObj.put("clientPara", paraObj);

            NaoJson naoJson = new NaoJson(handler, url, mContext, false, 100);
            naoJson.execute(inObj);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_image_add:
                // While the consent checkbox is unticked, the button only shows a toast and no
                // picker opens.
                if (!check_photo.isChecked()) {
                    Toast.makeText(mContext, "사용자 제작 콘텐츠(UGC) 등록 약관에 동의 하세요.", Toast.LENGTH_SHORT).show();
                } else {
                    TedBottomPicker.with(this)
                            .setTitle("사진 등록, 검증 신청")
                            .setEmptySelectionText("이미지가 선택되지 않았습니다")
                            .show(new TedBottomSheetDialogFragment.OnImageSelectedListener() {
                                @Override
                                public void onImageSelected(Uri uri) {
                                    // here is selected image uri
                                    DLog.d(DEBUG_TAG, "#### TedBottomPicker uri1 : " + uri);

                                    // The resized copy is written under the app's private files
                                    // directory, named JPEG_ plus the current time in
                                    // yyyyMMddHHmmssS form.
                                    String filesDir = getFilesDir().getPath();

                                    DLog.d(DEBUG_TAG, "#### TedBottomPicker filesDir : " + filesDir);

                                    String currentDateTimeString = Util.getCurrentDate("yyyyMMddHHmmssS");
                                    String fileName = "JPEG_" + currentDateTimeString + ".jpg";
                                    String newFilePath = filesDir + "/" + fileName;

                                    // Writes a resized copy of the picked image to newFilePath.
                                    // The upload below sends that path, not the original uri, so
                                    // it relies on this call having written the file.
                                    Util.resizeImageSave(mContext, uri, 400, newFilePath);

                                    DLog.d(DEBUG_TAG, "#### TedBottomPicker newFilePath : " + newFilePath);

                                    String url = "http://203.0.113.10/" + "api/talk/myPhotoWrite.json";

                                    HashMap<String, String> jsonData = new HashMap<String, String>();

                                    jsonData.put("user_id", superApp.myUserId);
                                    jsonData.put("user_file", newFilePath);

                                    jsonData.put("image_cam_reservation", "false");
                                    jsonData.put("image_talk_reservation", "false");
                                    jsonData.put("image_profile_reservation", "false");

                                    // Uploads user_id, the saved file path and three reservation
                                    // flags, all set to the string false. The reply reaches
                                    // handler as code 200, which reloads the list on success.
                                    NaoFile naoFile = new NaoFile(handler, url, mContext, true, 200);
                                    naoFile.execute(jsonData);

                                }
                            });
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        DLog.d(DEBUG_TAG,"#### onActivityResult requestCode : " + requestCode);
        DLog.d(DEBUG_TAG,"#### onActivityResult resultCode : " + Activity.RESULT_OK);

        // Only request code 2 with RESULT_OK is handled, so any other code or a cancelled child
        // leaves this screen open.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {

            String result = data.getStringExtra("result");

            DLog.d(DEBUG_TAG,"#### onActivityResult2 : " + result);

            // The photo and cam branches behave the same way: the child's user_img is forwarded
            // with result set to save, and this screen closes.
            if ("photo".equals(result)) {
                String user_img = data.getStringExtra("user_img");

                Intent tempIntent = getIntent();
                tempIntent.putExtra("result", "save");
                tempIntent.putExtra("user_img", user_img);
                setResult(Activity.RESULT_OK, tempIntent);
                finish();
            }

            if ("cam".equals(result)) {
                String user_img = data.getStringExtra("user_img");
                Intent tempIntent = getIntent();
                tempIntent.putExtra("result", "save");
                tempIntent.putExtra("user_img", user_img);
                setResult(Activity.RESULT_OK, tempIntent);
                finish();
            }

            // The talk and more branches close without adding extras, so the caller gets the
            // launching intent as this screen holds it.
            if ("talk".equals(result)) {
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            }

            if ("more".equals(result)) {
                setResult(Activity.RESULT_OK, getIntent());
                finish();
            }

            // Forwards result=delete with no image path.
            if ("delete".equals(result)) {
                Intent tempIntent = getIntent();
                tempIntent.putExtra("result", "delete");
                setResult(Activity.RESULT_OK, tempIntent);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Every close, including the toolbar back arrow, reports RESULT_OK with the launching
        // intent. getIntent returns the same object the onActivityResult branches put extras on,
        // so those extras survive this second setResult.
        setResult(Activity.RESULT_OK, getIntent());
        super.finish();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the activity, the
     * main thread, so the views can be touched directly in handleMessage.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            DLog.d(DEBUG_TAG, "handler : " + msg);

            RequestOptions options = new RequestOptions().placeholder(R.drawable.woman);

            //내 사진 가져오기
            if (msg.what == 100) {

                // Only an isSuccess of 01 refreshes the grid. Any other value leaves galleryList
                // and both layouts as they were.
                if ("01".equals(Util.jsonParser(msg.obj.toString(), "Result", "isSuccess"))) {

                    galleryList.clear();

                    JSONArray arrayResult = Util.jsonArrayParser(msg.obj.toString(), "Result", "result");

                    DLog.d(DEBUG_TAG, "#### arrayResult.length : " + arrayResult.length());

                    // The layouts switch before the loop runs, so a parse failure later still
                    // leaves the gallery layout visible with whatever rows were added before the
                    // failure.
                    if (arrayResult.length() == 0) {
                        gallery_y.setVisibility(View.GONE);
                        gallery_n.setVisibility(View.VISIBLE);
                    } else {
                        gallery_y.setVisibility(View.VISIBLE);
                        gallery_n.setVisibility(View.GONE);
                    }

                    try {
                        for (int i = 0; i < arrayResult.length(); i++) {
                            JSONObject jsonObj = (JSONObject) arrayResult.get(i);
                            DLog.d(DEBUG_TAG, "#### jsonObj : " + jsonObj);

                            // Each row keeps only seq, user_img, view_yn and
                            // image_profile_reservation. If a key is missing, org.json's get
                            // throws, which lands in the catch below and stops the loop with the
                            // rows added so far.
                            HashMap dataMap = new HashMap();

                            dataMap.put("seq", jsonObj.get("seq"));
                            dataMap.put("user_img", jsonObj.get("user_img"));
                            dataMap.put("view_yn", jsonObj.get("view_yn"));
                            dataMap.put("image_profile_reservation", jsonObj.get("image_profile_reservation"));

                            DLog.d(DEBUG_TAG, "#### dataMap : " + dataMap);

                            galleryList.add(dataMap);
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        DLog.d(DEBUG_TAG,"#### Exception : " + e.getMessage());
                        Toast.makeText(mContext, "이미지 목록 로딩 오류1!!", Toast.LENGTH_SHORT).show();
                    }
                }

                //사진 등록, 검증 신청
            } else if (msg.what == 200) {
                try {
                    // Upload replies from both the picker path and actionListener land here.
                    // Success reloads via getData, while a non-01 reply or an exception only shows
                    // a toast.
                    if ("01".equals(Util.jsonParser(msg.obj.toString(), "Result", "isSuccess"))) {
                        getData();
                    } else {
                        Toast.makeText(mContext, "등록 오류!!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext, "등록 에러!!", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * Callbacks for the dialog field. Only the got-it button uploads; the negative button
     * dismisses, and the positive button and cancel only log.
     */
    public ElegantActionListeners actionListener = new ElegantActionListeners() {

        @Override
        public void onPositiveListener(ElegantDialog elegantDialog) {
            DLog.d(DEBUG_TAG, "onPositiveListener");
        }

        @Override
        public void onNegativeListener(ElegantDialog elegantDialog) {
            DLog.d(DEBUG_TAG, "onNegativeListener");
            dialog.dismiss();
        }

        @Override
        public void onGotItListener(ElegantDialog elegantDialog) {
            DLog.d(DEBUG_TAG, "####onGotItListener");
            dialog.dismiss();


            // The profile checkbox is read from the dialog's custom view, and its checked state is
            // sent as the string true or false.
            CheckBox image_profile_save = (CheckBox) dialog.getCustomView().findViewById(R.id.image_profile_save);

            String url = "http://203.0.113.10/" + "api/talk/myPhotoWrite.json";

            HashMap<String, String> jsonData = new HashMap<String, String>();

            jsonData.put("user_id", superApp.myUserId);
            jsonData.put("user_file", bookingFile);
            jsonData.put("image_profile_reservation", image_profile_save.isChecked() + "");

            NaoFile naoFile = new NaoFile(handler, url, mContext, true, 200);
            naoFile.execute(jsonData);

        }


        @Override
        public void onCancelListener(DialogInterface dialog) {
            DLog.d(DEBUG_TAG, "onCancelListener");

        }
    };
}
