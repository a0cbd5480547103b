/*
 * Tells the user in a dialog how many points they have and the minimum they need, using the
 * "point" and "out_point" intent extras. The charge button opens PointActivity and finishes this
 * screen. The cancel button and the back key only finish it.
 */
package com.pritelor.chinsotalk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.util.DLog;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

public class PointCheckActivity extends Activity {

    private static final String DEBUG_TAG = "##PointCheckActivity";

    private MaterialDialog    mDialog;
    private SuperApplication  superApp;
    private Context mContext;


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.point_check);
        superApp = (SuperApplication)getApplicationContext();
        mContext = this;

        // The caller must supply both extras, since getExtras() is dereferenced without a null
        // check.
        String my_point = getIntent().getExtras().getString("point");
        String deduct_point = getIntent().getExtras().getString("out_point");

        String msg = my_point+" 포인트가 남아 있습니다.\n최소"+deduct_point+" 포인트가 필요 합니다.";
        String title = "포인트가 부족 합니다.";

        // setCancelable(false) stops outside taps from closing the dialog, so the two buttons and
        // the back key decide how the screen ends.
        mDialog = new MaterialDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton("충전", R.drawable.point_save, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        // PointActivity is started before finish, so the user lands on the charge
                        // screen rather than on whatever launched this check.
                        Intent intent = new Intent(mContext, PointActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton("취소", R.drawable.close, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        finish();
                    }
                })
                .build();
        mDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        mDialog.dismiss();
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        DLog.d(DEBUG_TAG, "finish");
    }
}
