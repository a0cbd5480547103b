/*
 * Shows one chat image full screen, with capture blocked and the system bars toggled by
 * hideSoftkey. The image address comes in the "fileName" extra, and every "thum/thum_" part is
 * removed before Glide loads it, so ".../thum/thum_a.jpg" loads ".../a.jpg". A placeholder
 * drawable is shown until the image arrives. The close button and the back key both just finish
 * the activity.
 */
package com.pritelor.chinsotalk.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.util.DLog;

public class ChatPhotoViewActivity extends Activity implements View.OnClickListener {
    private static final String DEBUG_TAG = "##ChatPhotoViewActivity";
	private ProgressDialog dialog = null;
	private ImageView img_view = null;
	private SuperApplication superApp;
	private Context mContext;
	

	
	


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        setContentView(R.layout.photo_view);
   	 
        //화면 캡처 방지
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        superApp = (SuperApplication) getApplicationContext();
		mContext = this;
		String fileName = getIntent().getExtras().getString("fileName");
        img_view = (ImageView) findViewById(R.id.viewFile);
        
        ImageView btn_out = (ImageView) findViewById(R.id.btn_view_out);
		btn_out.setOnClickListener(this);
		// Called once on a fresh window, so the flag toggles in hideSoftkey end up hiding the
		// bars.
		hideSoftkey();
		
		RequestOptions requestOptions = new RequestOptions();
		requestOptions.placeholder(R.drawable.woman);
		
		Glide.with(mContext)
                .load(fileName.replace("thum/thum_",""))
                .apply(requestOptions)
                .into(img_view);
    }

	@Override
	public void onClick(View v) {
		// Only the close button is registered with this listener; any other id is ignored.
		switch (v.getId()) {
			case R.id.btn_view_out:
				this.finish();
				break;
			default:
				break;
		}
	}

    @Override
    public void onBackPressed() {
       
   	 finish();
    }
    
    /**
     * XOR flips each flag, so when none are set it hides the navigation and status bars in
     * immersive mode, and a second call would show them again.
     */
    private void hideSoftkey() {
    	final View decorView = getWindow().getDecorView();
    	
    	int uiOptions = decorView.getSystemUiVisibility();
    	
    	int newUiOptions = uiOptions;     
    	// OR-ing in the IMMERSIVE bit leaves the value unchanged only if that bit is already set;
    	// this result only picks which log line is written.
    	boolean isImmersiveModeEnabled = ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE) == uiOptions);
    	if (isImmersiveModeEnabled) {
    	    DLog.d(DEBUG_TAG, "###Turning immersive mode mode off................ ");
    	} else {
    	    DLog.d(DEBUG_TAG, "###Turning immersive mode mode on................");
    	}
    	// 내비게이션 바, 상태바, 몰입 모드 플래그를 뒤집는다
    	newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    	newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
    	newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE;
    	decorView.setSystemUiVisibility(newUiOptions);
    }
}
