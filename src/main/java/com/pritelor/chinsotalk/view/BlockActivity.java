/*
 * Shows a text message passed in the launching intent's "message" extra, on a screen that blocks
 * capture and takes its toolbar colours from the shared SuperApplication. Leaving it by the
 * toolbar arrow, the back key or any other finish() call closes every activity in the task and
 * then ends the process.
 */
package com.pritelor.chinsotalk.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;

public class BlockActivity extends AppCompatActivity {
    private static final String DEBUG_TAG = "##BlockActivity";

	private TextView textView;
	private Context mContext;
	private SuperApplication app = null;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, or the window feature request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.block);

        //전역 변수
        app = (SuperApplication) getApplicationContext();
		mContext = this;
		
		//화면 캡처 방지.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        Toolbar toolbar = findViewById(R.id.block_toolbar);
        toolbar.setTitleTextColor(app.textColor);
		toolbar.setTitle("관리자 전달 사항");
		toolbar.showOverflowMenu();

		setSupportActionBar(toolbar);
		// getSupportActionBar returns the toolbar only after setSupportActionBar on the line
		// above.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(app.actionBarColor));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//intent data 
		Bundle ext = getIntent().getExtras();
		// Requires the intent to carry extras, since getExtras returns null when none were put.
		String message = ext.getString("message");
		
		
		textView = (TextView)findViewById(R.id.block_text);
		
		textView.setText(message);
		
		
		
		
		
	}
    @Override
    public void finish() {

        super.finish();
        //Finish The Activity
		ActivityCompat.finishAffinity((Activity)mContext);
        // Kills the whole app process right after the task is closed.
        System.exit(0);
    }
    
    
    @Override
    protected void onDestroy() {

        super.onDestroy();
        
        
       
    }
    
    @Override
    public void onBackPressed() {
       
   	 // Goes through the overridden finish, which exits the process, so the super call below only
   	 // runs if that exit has not yet taken effect.
   	 finish();
        super.onBackPressed();
    }
	
  
	
}
