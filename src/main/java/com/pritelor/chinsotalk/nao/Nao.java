/*
 * Posts a map of string pairs as a URL-encoded form to one URL off the main thread and reports the
 * outcome to a Handler. The constructors only store the handler, URL, context, success message
 * code and progress choice. onPreExecute shows the optional dialog, doInBackground makes the
 * blocking call, and onPostExecute hides the dialog and sends the reply text. A failure clears
 * SUCCESS, which stops onPostExecute from sending a success message after the error message.
 */
package com.pritelor.chinsotalk.nao;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;

import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.util.DLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Nao extends AsyncTask<HashMap, Void, String>{

    private static final String DEBUG_TAG = "##Nao";
    /**
     * Sent as Message.what with no obj on any failure, so callers tell failure from success only
     * by this code.
     */
    public static final int TYPE_TARGET_ERROR = 9999;
    /**
     * Stays 0 when a constructor without WHAT is used.
     */
    public int TYPE_TARGET_WHAT;

    private boolean SUCCESS = true;

    Context context;
    Dialog dialog;

    Handler mHandler;
    String target = "";
    private boolean isProgress = false;

    public Nao(Handler mHandler, String target, Context context) {
        this.mHandler = mHandler;
        this.target = target;
        this.context = context;
    }

    public Nao(Handler mHandler, String target, Context context, int WHAT){
        this.mHandler = mHandler;
        this.target = target;
        this.context = context;
        TYPE_TARGET_WHAT = WHAT;
    }

    public Nao(Handler mHandler, String target, Context context, boolean isProgress) {
        this.mHandler = mHandler;
        this.target = target;
        this.context = context;
        this.isProgress = isProgress;
    }

    public Nao(Handler mHandler, String target, Context context, int WHAT, boolean isProgress){
        this.mHandler = mHandler;
        this.target = target;
        this.context = context;
        this.TYPE_TARGET_WHAT = WHAT;
        this.isProgress = isProgress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(isProgress){
            dialog = new Dialog(context, R.style.NewDialog);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.progress_circle, null);
            dialog.setContentView(layout);
            dialog.show();
        }
    }

    @Override
    protected String doInBackground(HashMap... params) {
        try {
            HashMap REQUEST = params[0];
            OkHttpClient client = new OkHttpClient();

            FormBody.Builder formBuilder = new FormBody.Builder();

            // Each key and value must be a String, or the cast throws ClassCastException and the
            // catch reports an error; HashMap has no fixed order, so field order varies, and an
            // empty map sends an empty form.
            for (Map.Entry pairs : (Set<Map.Entry>) REQUEST.entrySet()) {
                formBuilder.add((String) pairs.getKey(), (String) pairs.getValue());
            }

            FormBody formBody = formBuilder.build();

            Request request = new Request.Builder()
                    .url(target)
                    .post(formBody)
                    .build();

            Response response = client.newCall(request).execute();

            // A non-2xx status becomes an exception so it takes the same error path as a network
            // failure; the response is closed first because its body is never read.
            if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response.toString()); }

            return response.body().string();

        } catch (Exception e) {

            DLog.e(DEBUG_TAG, e.toString());

            if(isProgress && dialog.isShowing()) dialog.dismiss();

            SUCCESS = false;

            Message m = Message.obtain();
            m.what = TYPE_TARGET_ERROR;
            mHandler.sendMessage(m);
        }

        // Reached only after a failure; onPostExecute still receives this empty string but drops
        // it because SUCCESS is false.
        return "";
    }

    @Override
    protected void onPostExecute(final String result) {
        // dialog exists only when isProgress is true, so the flag is checked first.
        if(isProgress && dialog.isShowing()) dialog.dismiss();

        if(SUCCESS) {
            Message m = Message.obtain();
            m.what = TYPE_TARGET_WHAT;
            m.obj = result;
            mHandler.sendMessage(m);
        }
    }


    @Override
    protected void onCancelled() {
        // After a cancel onPostExecute is not run, so no success message is sent.
        super.onCancelled();
    }

}
