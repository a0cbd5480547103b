/*
 * Collects sign-up details (Google account email, nickname, gender, age, three consent boxes and a
 * required profile photo) and sends them to the server. onCreate wires the views and, on API 23+,
 * opens the account chooser. onActivityResult stores the chosen account as the email. onClick
 * checks the fields in a fixed order and then calls setUserFile, which posts the form and the
 * saved photo path through NaoFile. The reply arrives on handler with what 100: it opens
 * MainActivity on success and otherwise shows a toast. The form strings are shared state, filled
 * by the dropdown listeners, the chooser result and the photo picker.
 */
package com.pritelor.chinsotalk.view;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapDropDown;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.pritelor.chinsotalk.MainActivity;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.nao.Nao;
import com.pritelor.chinsotalk.nao.NaoFile;
import com.pritelor.chinsotalk.util.CustomBootstrapStyle;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.Util;

import gun0912.tedbottompicker.TedBottomPicker;
import gun0912.tedbottompicker.TedBottomSheetDialogFragment;

import java.util.HashMap;

public class JoinActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String DEBUG_TAG = "##JoinActivity";

    private SuperApplication superApp;
    private Context mContext;

    private BootstrapEditText login_name, login_email;
    private CheckBox ykAll, yk1, yk2, yk3;
    private TextView yk1_text, yk2_text, yk3_text;
    private BootstrapDropDown user_gender, user_age;
    private BootstrapButton user_login_btn;

    private ImageView join_photo;

    /**
     * Form values start as empty strings so the emptiness checks in onClick reject any field not
     * yet chosen. user_nation_txt and my_nation_txt are sent as they are, since nothing in this
     * class assigns them.
     */
    private String user_email_txt = "";
    private String user_name_txt = "";
    private String user_age_txt = "";
    private String user_sex_txt = "";
    private String user_nation_txt = "";
    private String user_phone_txt = "";
    private String my_nation_txt = "";

    /**
     * Absolute path of the resized photo in the app's files directory. It stays null until the
     * picker returns an image, and it is sent as user_file.
     */
    private String newFilePath;

    /**
     * Receives the server reply posted by Nao or NaoFile. Both are built with 100, so what == 100
     * means a reply arrived. Any other value is treated as a request error that shows a toast and
     * leaves the form open.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg){
            if (msg.what == 100){
                String isSuccess = "00";
                Intent intent;
                try {
                    //Json 데이터를 파싱한다
                    isSuccess = Util.jsonParser(msg.obj.toString(), "Result", "isSuccess");

                    if ("01".equals(isSuccess)) {

                        intent = new Intent(mContext, MainActivity.class);
                        mContext.startActivity(intent);
                        overridePendingTransition(R.anim.fade, R.anim.hold);
                        finish();

                    } else if("02".equals(isSuccess)){
                        Toast.makeText(mContext, "닉네임 중복!!", Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(mContext, "중복가입유저!!", Toast.LENGTH_SHORT).show();
                        finish();
                    }

                }catch (Exception e){
                    Toast.makeText(mContext, "에러!!", Toast.LENGTH_SHORT).show();
                    finish();
                }
            } else{
                Toast.makeText(mContext, "에러!!", Toast.LENGTH_SHORT).show();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState){
        DLog.d(DEBUG_TAG, "#####onCreate");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.join);

        mContext = this;

        // The application object holds shared values: the theme colors used here, and the user id,
        // name, mail and push flag that are read or written later.
        superApp = (SuperApplication) getApplicationContext();

        Toolbar toolbar = (Toolbar) findViewById(R.id.join_toolbar);
        toolbar.setTitleTextColor(superApp.textColor);
        toolbar.setTitle("회원가입");
        toolbar.showOverflowMenu();
        setSupportActionBar(toolbar);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(superApp.actionBarColor));	//액션바 배경색
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);								//백버튼

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // getExtras() returns null for an intent without extras, so the launching screen must
        // supply user_phone_txt or this line throws.
        user_phone_txt = bundle.getString("user_phone_txt");




        login_name = findViewById(R.id.login_name);
        login_email = findViewById(R.id.login_email);


        join_photo = findViewById(R.id.join_photo);
        join_photo.setOnClickListener(this);


        CustomBootstrapStyle customBootstrapStyle;
        customBootstrapStyle = new CustomBootstrapStyle(mContext);

        user_login_btn = findViewById(R.id.user_login_btn);
        user_login_btn.setBootstrapBrand(customBootstrapStyle);
        user_login_btn.setOnClickListener(this);

        ykAll = findViewById(R.id.ykAll);
        yk1 = findViewById(R.id.yk1);
        yk2 = findViewById(R.id.yk2);
        yk3 = findViewById(R.id.yk3);

        yk1_text = findViewById(R.id.yk1_text);
        yk1_text.setOnClickListener(this);
        yk2_text = findViewById(R.id.yk2_text);
        yk2_text.setOnClickListener(this);
        yk3_text = findViewById(R.id.yk3_text);
        yk3_text.setOnClickListener(this);

        // Tapping the all-agree box copies its new state to the three consent boxes. Ticking a
        // single box does not change ykAll.
        ykAll.setOnClickListener(new CheckBox.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (((CheckBox) view).isChecked() == true) {
                    yk1.setChecked(true);
                    yk2.setChecked(true);
                    yk3.setChecked(true);
                } else {
                    yk1.setChecked(false);
                    yk2.setChecked(false);
                    yk3.setChecked(false);
                }
            }
        });


        //Gender Menu Setting
        final String[] genderArr = getResources().getStringArray(R.array.gender);

        user_gender = (BootstrapDropDown)findViewById(R.id.user_gender);
        user_gender.setOnDropDownItemClickListener(new BootstrapDropDown.OnDropDownItemClickListener() {

            @Override
            public void onItemClick(ViewGroup parent, View v, int id) {
                DLog.d(DEBUG_TAG, "gender onItemClick : " + genderArr[id]);
                user_gender.setText( genderArr[id] );

                // The array's placeholder entry clears the value, so onClick still asks the user
                // to choose a gender.
                if("성별".equals(genderArr[id]) ){
                    user_sex_txt = "";
                }else {
                    user_sex_txt = genderArr[id];
                }
            }
        });

        //age Menu Setting
        final String[] ageArr = getResources().getStringArray(R.array.age);

        user_age = findViewById(R.id.user_age);
        user_age.setOnDropDownItemClickListener(new BootstrapDropDown.OnDropDownItemClickListener() {

            @Override
            public void onItemClick(ViewGroup parent, View v, int id) {
                DLog.d(DEBUG_TAG, "age onItemClick : " + ageArr[id]);
                user_age.setText( ageArr[id] );

                // As with gender, picking the placeholder entry clears the age so validation
                // rejects it.
                if("나이".equals(ageArr[id]) ){
                    user_age_txt = "";
                }else {
                    user_age_txt = ageArr[id];
                }
            }
        });

        /*******************************************************************
         *		닉네임 글자수체크
         *********************************************************************
         *
         ********************************************************************
         */
        login_name.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                DLog.d(DEBUG_TAG, "age s.length() : " + s.length());

                // This only warns. Once the text reaches 10 characters, each further change shows
                // a toast, and the text is left as typed.
                if(s.length() >= 10){
                    Toast.makeText(mContext, "10자 이하로 등록 가능합니다", Toast.LENGTH_SHORT).show();
                }

            }
        });


        //API 23 이상은 구글 계정 선택 화면으로 이메일을 받는다
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            intent = AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null, null);
            ((Activity)mContext).startActivityForResult(intent, 1);
        }else {
            user_email_txt = Util.getEmail(this);
            superApp.myUserMail = user_email_txt;
            login_email.setText(user_email_txt);
        }
    }


    @Override
    public void onClick(View v) {

        Intent intent;
        String chk_txt;

        switch ( v.getId() ) {
            case R.id.user_login_btn:
                DLog.d(DEBUG_TAG, "#### onclick user_login_btn");

                user_name_txt = Util.trim(login_name.getText().toString());
                DLog.d(DEBUG_TAG, "#### user_name_txt : " + user_name_txt);
                DLog.d(DEBUG_TAG, "#### user_email_txt : " + user_email_txt);
                DLog.d(DEBUG_TAG, "#### y1 : " + yk1);

                // The checks run in a fixed order and stop at the first failure, so each tap shows
                // only one toast: email, nickname, gender, age, the three consents, then the
                // photo. A missing email also reopens the account chooser on API 23+.
                if ( "".equals(Util.trim(user_email_txt)) ) {
                    Toast.makeText(mContext, "이메일을 입력 하세요", Toast.LENGTH_SHORT).show();

                    //API 23 이상은 구글 계정 선택 화면을 다시 띄운다
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        intent = AccountManager.newChooseAccountIntent(null, null, new String[] {"com.google"}, null, null, null, null);
                        ((Activity)mContext).startActivityForResult(intent, 1);
                    }
                } else if ( "".equals(Util.trim(user_name_txt)) ) {
                    Toast.makeText(mContext, "닉네임을 입력 하세요", Toast.LENGTH_SHORT).show();
                } else if ( "".equals(Util.trim(user_sex_txt)) ) {
                    Toast.makeText(mContext, "성별을 선택 하세요", Toast.LENGTH_SHORT).show();
                } else if ( "".equals(Util.trim(user_age_txt)) ) {
                    Toast.makeText(mContext, "나이를 선택 하세요", Toast.LENGTH_SHORT).show();
                } else if ( ! yk1.isChecked()) {
                    Toast.makeText(mContext, "서비스 이용약관에 동의 하세요", Toast.LENGTH_SHORT).show();
                } else if (! yk2.isChecked()) {
                    Toast.makeText(mContext, "개인정보 취급방침에 동의 하세요", Toast.LENGTH_SHORT).show();
                } else if (! yk3.isChecked()) {
                    Toast.makeText(mContext, "위치정보 이용약관에 동의 하세요", Toast.LENGTH_SHORT).show();
                } else if ( "".equals(Util.trim(newFilePath)) ) {
                    DLog.d(DEBUG_TAG, "#### @@@@ newFilePath : " + newFilePath);
                    Toast.makeText(mContext, "사진등록은 필수 입니다", Toast.LENGTH_SHORT).show();
                }else {
                    // The name and the push flag "A" are stored in the application object before
                    // the request is sent, so they are set even if the server later rejects the
                    // sign-up.
                    superApp.myUserName = user_name_txt;
                    superApp.myPushYn = "A";

                    setUserFile();
                }

                break;

            case R.id.join_photo:
                DLog.d(DEBUG_TAG, "#### onclick theme_photo");

               TedBottomPicker.with(JoinActivity.this)
                        .setTitle("사진 등록")
                        .setEmptySelectionText("이미지가 선택되지 않았습니다")
                        .show(new TedBottomSheetDialogFragment.OnImageSelectedListener() {
                            @Override
                            public void onImageSelected(Uri uri) {
                                DLog.d(DEBUG_TAG, "#### TedBottomPicker uri1 : " + uri);
                                String getFile =  getFilesDir().getPath();
                                DLog.d(DEBUG_TAG, "#### TedBottomPicker getFile : " + getFile);

                                // Each pick gets a new name built from the current time, in the
                                // app's private files directory, so newFilePath always points at
                                // the latest picked image.
                                String newFileName = "theme_"+ Util.getCurrentDate("yyyyMMddHHmmssS") + ".jpg";
                                newFilePath = getFile + "/" + newFileName;

                                // The upload uses this resized copy rather than the picked image,
                                // and Glide below loads the same file as the preview.
                                Util.resizeImageSave(mContext, uri, 400, newFilePath);
                                DLog.d(DEBUG_TAG, "#### TedBottomPicker newFilePath : " + newFilePath);

                                // The preview is center-cropped with 20-pixel rounded corners; if
                                // the file cannot be loaded, the woman drawable is shown instead.
                                MultiTransformation multiTransformation = new MultiTransformation(new CenterCrop(), new RoundedCorners(20));

                                Glide.with(mContext)
                                    .load(newFilePath)
                                    .apply(RequestOptions.errorOf(R.drawable.woman))
                                    .apply(RequestOptions.bitmapTransform(multiTransformation))
                                    .into(join_photo);

                            }
                        });

                break;

            // Each consent label opens Yk with a mode string that tells it which text to show. The
            // third label passes "yk4".
            case R.id.yk1_text:
                DLog.d(DEBUG_TAG, "#### onclick yk1_text");

                chk_txt = "yk1";
                intent = new Intent(mContext, Yk.class);
                intent.putExtra("mode", chk_txt);
                startActivity(intent);

                break;

            case R.id.yk2_text:
                DLog.d(DEBUG_TAG, "#### onclick yk2_text");

                chk_txt = "yk2";
                intent = new Intent(mContext, Yk.class);
                intent.putExtra("mode", chk_txt);
                startActivity(intent);
                break;

            case R.id.yk3_text:
                DLog.d(DEBUG_TAG, "#### onclick yk3_text");

                chk_txt = "yk4";
                intent = new Intent(mContext, Yk.class);
                intent.putExtra("mode", chk_txt);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onResume(){
        super.onResume();

        DLog.d(DEBUG_TAG, "####onResume");
    }

    @Override
    protected void onNewIntent(Intent intent){
        DLog.d(DEBUG_TAG, "########## onNewIntent()");

        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent() calls see the newest one. onCreate has
        // already read the phone extra from the first intent.
        setIntent(intent);
    }



    /*********************************************************
     *   회원가입
     *********************************************************/
    public void setUser(){
        // Sends the same sign-up fields as setUserFile but without user_file, to the .do endpoint
        // through Nao instead of NaoFile. Its reply also lands in handler with what 100.
        HashMap<String, String> param;
        String bUrl = "http://203.0.113.10/" + "api/talk/insertUser.do";

        // Line breaks are removed from the nickname twice before it goes into the request, first
        // with an explicit CR/LF pattern and then with the platform line separator.
        user_name_txt = user_name_txt.replaceAll( "(\r\n|\r|\n|\n\r)", "" );
        user_name_txt = user_name_txt.replaceAll( System.getProperty("line.separator"), "" );

        param = new HashMap<String, String>();
        param.put( "user_id", superApp.myUserId );    //고유번호.
        param.put( "user_name", user_name_txt );    //이름.
        param.put( "user_memo", "" );    //별명.
        param.put( "agency_code", "" );	  //소속사코드
        param.put( "user_age", user_age_txt );    //나이.
        param.put( "user_sex", user_sex_txt );   //성별.
        param.put( "user_nation", user_nation_txt );   //국가.
        param.put( "user_phone", user_phone_txt );   //전화번호.
        param.put( "user_mail", user_email_txt );  //이메일.
        param.put( "save_type", "G" );     //가입경로.
        param.put( "app_type", "CS" );     //앱타입
        param.put( "locale", my_nation_txt );  //내국적
        param.put( "noti_yn", superApp.myPushYn );   //Push여부
        param.put( "version_code", Util.getVersionCode(mContext) );

        new Nao(handler, bUrl, this, 100, true).execute(param);
    }



    /*********************************************************
     *   회원가입 (프로필 이미지 포함)
     *********************************************************/
    public void setUserFile(){
        HashMap<String, String> param;
        // Called from onClick only after every check has passed. The text fields below are
        // therefore set, and newFilePath names the resized photo.
        String bUrl = "http://203.0.113.10/" + "api/talk/insertUser.json";

        user_name_txt = user_name_txt.replaceAll( "(\r\n|\r|\n|\n\r)", "" );
        user_name_txt = user_name_txt.replaceAll( System.getProperty("line.separator"), "" );

        param = new HashMap<String, String>();
        param.put( "user_id", superApp.myUserId );    //고유번호.
        param.put( "user_name", user_name_txt );    //이름.
        param.put( "user_memo", "" );    //별명.
        param.put( "agency_code", "" );	  //소속사코드
        param.put( "user_age", user_age_txt );    //나이.
        param.put( "user_sex", user_sex_txt );   //성별.
        param.put( "user_nation", user_nation_txt );   //국가.
        param.put( "user_phone", user_phone_txt );   //전화번호.
        param.put( "user_mail", user_email_txt );  //이메일.
        param.put( "save_type", "G" );     //가입경로.
        param.put( "app_type", "CS" );     //앱타입
        param.put( "locale", my_nation_txt );  //내국적
        param.put( "noti_yn", superApp.myPushYn );   //Push여부
        // The local file path goes to NaoFile together with the text fields.
        param.put( "user_file", newFilePath );
        param.put( "version_code", Util.getVersionCode(mContext) );

        // The argument order differs from Nao's, but the 100 here is still the what value that
        // handler checks.
        new NaoFile(handler, bUrl, this, true, 100).execute(param);
    }
    @Override
    public void finish() {
        DLog.d(DEBUG_TAG, "#### finish");

        super.finish();
    }

    @Override
    protected void onDestroy(){
        DLog.d(DEBUG_TAG, "#### onDestroy");
        super.onDestroy();
    }

    /**
     * Back does not return to an earlier screen. It asks for confirmation, then moves the task to
     * the background and, on API 21+, also finishes and removes the task. "아니오" only closes the
     * dialog.
     */
    public void onBackPressed(){
        new AlertDialog.Builder(this)
                .setMessage("어플을 종료합니다")
                .setPositiveButton("예", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        //어플 종료
                        moveTaskToBack(true);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            finishAndRemoveTask();
                        }
                    }
                })
                .setNegativeButton("아니오", null)
                .show();
    }

    /*
     * 구글 계정 선택 결과로 이메일을 설정한다
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DLog.d(DEBUG_TAG, "########## CamActivity onActivityResult() : " + requestCode+" / " + resultCode);

        // Only the account chooser's result is handled. Cancelling leaves user_email_txt empty,
        // and the next submit reopens the chooser. The chosen account name becomes the email, is
        // stored in the application object and is shown in the field.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String accountName = bundle.getString("authAccount");
            String accountType = bundle.getString("accountType");

            DLog.d(DEBUG_TAG, "Account Name: " + accountName);
            DLog.d(DEBUG_TAG, "Account Type: " + accountType);

            user_email_txt = accountName;
            superApp.myUserMail = accountName;
            login_email.setText(accountName);
        }
    }
}
