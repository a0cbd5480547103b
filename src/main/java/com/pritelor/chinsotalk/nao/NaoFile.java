/*
 * Uploads one JPEG together with string form fields as a multipart/form-data POST off the main
 * thread and reports the result to a Handler. The request map must hold the file path under
 * "user_file", and every other entry becomes a text part. onPreExecute optionally shows a progress
 * dialog, doInBackground performs the blocking upload, and onPostExecute hides the dialog and
 * sends the reply text under the caller's code. A failure instead sends TYPE_TARGET_ERROR and
 * clears SUCCESS so no second message follows.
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

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NaoFile extends AsyncTask<HashMap, Void, String> {

    private static final String DEBUG_TAG = "##NaoFile";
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

    public NaoFile(Handler mHandler, String target, Context context) {
        this.mHandler = mHandler;
        this.target = target;
        this.context = context;
    }

    public NaoFile(Handler mHandler, String target, Context context, int WHAT){
        this.mHandler = mHandler;
        this.target = target;
        this.context = context;
        this.TYPE_TARGET_WHAT = WHAT;
    }

    public NaoFile(Handler mHandler, String target, Context context, boolean isProgress) {
        this.mHandler = mHandler;
        this.target = target;
        this.context = context;
        this.isProgress = isProgress;
    }

    public NaoFile(Handler mHandler, String target, Context context, boolean isProgress, int WHAT){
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
    protected String doInBackground(HashMap... params) {

        try {
            HashMap REQUEST = params[0];
            // If the key is absent FILE is null and new File(null) throws NullPointerException,
            // which the catch reports as an error.
            String FILE = (String) REQUEST.get("user_file");

            // Connect, write and read each get 120 seconds instead of the client's default limits,
            // which gives a large image body time to be sent and answered.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .build();

            MultipartBody.Builder multiBuilder = new MultipartBody.Builder();
            // FORM makes the body multipart/form-data; without it the builder uses its default
            // multipart/mixed type.
            multiBuilder.setType(MultipartBody.FORM);

            // the file part is added separately below
            for (Map.Entry pairs : (Set<Map.Entry>) REQUEST.entrySet()) {
                // Remaining values must be Strings, or the cast throws ClassCastException and the
                // failure goes through the catch.
                if("user_file".equals(pairs.getKey())) {
                    continue;
                }
                multiBuilder.addFormDataPart((String) pairs.getKey(), (String) pairs.getValue());
            }

            File fileImage = new File(FILE);
            // The part's filename is the last path segment, so "/sdcard/a/photo.jpg" is sent as
            // "photo.jpg". The file is read only while the request is written, so a missing file
            // fails inside execute and is caught. The callers send the JPEGs that Util.resizeImageSave writes.
            multiBuilder.addFormDataPart("user_file", fileImage.getName(), RequestBody.create(MediaType.parse("image/jpeg"), fileImage));

            RequestBody requestBody = multiBuilder.build();

            Request request = new Request.Builder()
                    .url(target)
                    .post(requestBody)
                    .build();

            Response response = client.newCall(request).execute();
            // A non-2xx status is turned into an exception so it follows the error path; the
            // unread response is closed first.
            if (!response.isSuccessful()) { response.close(); throw new IOException("Unexpected code " + response.toString()); }

            // string() reads the whole reply into memory and closes the response.
            return response.body().string();

        } catch (Exception e){
            DLog.e(DEBUG_TAG, e.toString());

            if(isProgress && dialog.isShowing()) dialog.dismiss();

            SUCCESS = false;
            Message m = Message.obtain();
            m.what = TYPE_TARGET_ERROR;
            mHandler.sendMessage(m);
        }

        // Only reached after a failure; onPostExecute ignores this value because SUCCESS is false.
        return "";
    }

    @Override
    protected void onPostExecute(final String result) {
        // dialog is only created when isProgress is true, so the flag guards this call.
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
