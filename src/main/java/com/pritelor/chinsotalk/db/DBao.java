/*
 * Loads the messages of one conversation off the main thread and hands them to a Handler. The
 * caller passes a map holding the message_key, and doInBackground queries through the
 * application's DBManager. onPostExecute then runs on the main thread and sends the list with what
 * set to the numeric type given to the constructor. On failure the handler instead receives
 * TYPE_TARGET_ERROR, and a toast asks the user to retry.
 */
package com.pritelor.chinsotalk.db;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.util.DLog;

import java.util.ArrayList;
import java.util.HashMap;

public class DBao extends AsyncTask<HashMap, Void, ArrayList> {
    private static final String DEBUG_TAG = "##DBao";

    private Handler mHandler;
    private Context context;
    private SuperApplication superApp;
    public int TYPE_TARGET_WHAT;
    public static final int TYPE_TARGET_ERROR = 9999;

    private boolean SUCCESS = true;

    public DBao(Handler handler, Context context, String type) {
        this.mHandler = handler;
        this.context = context;
        // type must be a decimal integer string, or parseInt throws NumberFormatException here.
        TYPE_TARGET_WHAT = Integer.parseInt(type);
        superApp = (SuperApplication)context.getApplicationContext();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    public ArrayList doInBackground(HashMap... hashMaps) {

        ArrayList resultList = null;

        try {
            HashMap hashMap = hashMaps[0];

            resultList = superApp.mDbManager.getMessageList(hashMap);
            DLog.d(DEBUG_TAG, "## resultList : " + resultList.size() );

        } catch (Exception e) {
            DLog.e(DEBUG_TAG, e.toString());

            // Set on the background thread and read in onPostExecute, which AsyncTask runs only
            // after doInBackground has returned.
            SUCCESS = false;

            Message m = Message.obtain();
            m.what = TYPE_TARGET_ERROR;
            mHandler.sendMessage(m);
        }

        return resultList;
    }

    @Override
    protected void onPostExecute(ArrayList data) {

        if (SUCCESS) {


            Message m = Message.obtain();
            m.what = TYPE_TARGET_WHAT;
            m.obj = data;
            mHandler.sendMessage(m);

        } else {
            Toast.makeText(context, "에러가 발생하였습니다. \n재시도해주세요.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
