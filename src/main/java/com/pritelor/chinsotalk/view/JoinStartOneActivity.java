/*
 * First sign-up screen: the user taps join_y to go on to SignActivity or join_n to go to
 * LoginActivity. Either choice finishes this activity so it is not left under the next screen.
 * Back asks before sending the app to the background.
 */
package com.pritelor.chinsotalk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.util.DLog;

public class JoinStartOneActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String DEBUG_TAG = "##JoinStartOneActivity";

    private SuperApplication superApp;
    private Context mContext;

    private TextView join_y, join_n;


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.join_start);

        mContext = this;

        superApp = (SuperApplication) getApplicationContext();

        join_y = findViewById(R.id.join_y);
        join_y.setOnClickListener(this);

        join_n = findViewById(R.id.join_n);
        join_n.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        Intent intent;

        switch ( v.getId() ) {

            // The fade/hold animation pair is applied right after startActivity, so the next
            // screen fades in over this one before finish removes it.
            case R.id.join_y:
                intent = new Intent(mContext, SignActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fade, R.anim.hold);
                finish();
                break;

            // Declining leads to the login screen, and this screen closes the same way as on
            // join_y.
            case R.id.join_n:
                intent = new Intent(mContext, LoginActivity.class);
                mContext.startActivity( intent );
                overridePendingTransition(R.anim.fade, R.anim.hold);
                finish();
                break;

        }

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
     * Same exit dialog as the join form: confirming moves the task to the background and, on API
     * 21+, finishes and removes it.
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
}
