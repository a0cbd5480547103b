/*
 * Shows one image full screen. The image URL comes in the "file_name" extra. onCreate hides the
 * status and navigation bars, loads the image with Glide into the view, and falls back to a
 * drawable on error. The out button and the back key both finish the activity.
 */
package com.pritelor.chinsotalk.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.util.DLog;

/*      사진 크게 보여주는 액티비티                       */
public class PhotoViewActivity extends Activity implements View.OnClickListener{

    private static final String DEBUG_TAG = "##PhotoViewActivity";
    private Context mContext;
    private SuperApplication superApp;
    private ImageView img_view = null;



    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.photo_view);
        superApp = (SuperApplication)this.getApplicationContext();
        mContext = this;

        Bundle extras = getIntent().getExtras();
        // Only logged.
        String user_id = extras.getString("user_id");
        String file_name = extras.getString("file_name");

        DLog.d(DEBUG_TAG, "user_id : "+user_id);
        DLog.d(DEBUG_TAG, "file_name : "+file_name);



        // The target for the Glide load below.
        img_view = (ImageView) findViewById(R.id.viewFile);

        ImageView btn_view_out = (ImageView) findViewById(R.id.btn_view_out);
        btn_view_out.setOnClickListener(this);

        // Runs during onCreate, so the bars are hidden from the first frame of this screen.
        hideSoftkey();

        RequestOptions options = new RequestOptions().placeholder(R.drawable.woman);

        Glide
                .with(mContext)
                .load(file_name.replace("thum/thum_",""))
                .apply(RequestOptions.errorOf(R.drawable.woman))
                .into(img_view);
    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_view_out:
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //상단 상태바와 내비게이션 바 감추기/보이기 전환
    private void hideSoftkey(){
        View decorView = getWindow().getDecorView();
        int uiOptions = decorView.getSystemUiVisibility();
        // OR-ing the flag leaves the value unchanged only if the flag is already set, so this
        // tests whether immersive mode is on.
        boolean ImmersiveModeEnabled =  ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);


        if(ImmersiveModeEnabled) {
            DLog.d(DEBUG_TAG,"###Turning immersive mode mode off................ ");

        } else {
            DLog.d(DEBUG_TAG,"###Turning immersive mode mode on................");
        }

        // XOR toggles the three flags, so bars that are shown get hidden and bars that are hidden
        // get shown. The log above reports the state before the toggle.
        uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }


}
