/*
 * Sends a json-simple JSONObject as a JSON POST body off the main thread and passes the reply text
 * to a Handler. onPreExecute optionally shows a progress dialog, and doInBackground serialises the
 * object and makes the blocking call. onPostExecute hides the dialog and sends the reply under the
 * caller's code. A failure sends TYPE_TARGET_ERROR from the background thread and clears SUCCESS
 * so onPostExecute sends nothing more.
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

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.simple.JSONObject;

public class NaoJson extends AsyncTask<JSONObject, Void, String> {

    private static final String DEBUG_TAG = "##NaoJson";
    /**
     * Unlike the other tasks this code is an instance constant rather than static, so it is read
     * through an instance; its value is still 9999.
     */
    public final int TYPE_TARGET_ERROR = 9999;

    public int TYPE_TARGET_WHAT = 0;

    private boolean SUCCESS = true;

    Context context;
    Dialog dialog;

    Handler mHandler;
    String target = "";
    private boolean isProgress = false;

    public NaoJson(Handler mHandler, String target, Context context) {
        this.mHandler = mHandler;
        this.target = target;
        this.context = context;
    }

    public NaoJson(Handler mHandler, String target, Context context, int WHAT){
        this.mHandler = mHandler;
        this.target = target;
        this.context = context;
        this.TYPE_TARGET_WHAT = WHAT;
    }

    public NaoJson(Handler mHandler, String target, Context context, boolean isProgress) {
        this.mHandler = mHandler;
        this.target = target;
        this.context = context;
        this.isProgress = isProgress;
    }

    public NaoJson(Handler mHandler, String target, Context context, boolean isProgress, int WHAT){
        this.mHandler = mHandler;
        this.target = target;
        this.context = context;
        this.isProgress = isProgress;
        this.TYPE_TARGET_WHAT = WHAT;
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
    protected String doInBackground(JSONObject... params) {

        // The media type also fixes UTF-8 as the encoding of the JSON text.
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

        try {

            JSONObject JSON_PARAMS = params[0];

            // toString yields the JSON text, so a map holding id=7 becomes {"id":7}; a null
            // params[0] throws NullPointerException here, which the catch reports.
            String reqJson = JSON_PARAMS.toString();

            OkHttpClient client = new OkHttpClient();
            RequestBody body = RequestBody.create(JSON, reqJson);

            // The added content-type header repeats the body's media type.
            Request request = new Request.Builder()
                    .url(target)
                    .post(body)
                    .addHeader("content-type", "application/json; charset=utf-8")
                    .build();

            Response response = client.newCall(request).execute();
            // A non-2xx status becomes an exception so it takes the error path; the unread
            // response is closed first.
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

        // Only reached after a failure; onPostExecute drops it because SUCCESS is false.
        return "";

    }


    @Override
    protected void onPostExecute(final String result) {
        // The dialog only exists when isProgress is true.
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
        // After a cancel onPostExecute does not run, so no success message is sent.
        super.onCancelled();
    }

}
