/*
 * Loads the photo talk list page by page for the Paging library, choosing the request by
 * superApp.photoSearchMode: "ALL" sends the user's sex and order filters to photoTalkList, "MY"
 * sends only the user and location to photoTalkMyList, and any other value sends nothing.
 * loadInitial asks for page FIRST_PAGE and loadAfter for the key the previous page returned, each
 * next key being one more than the page just loaded. Each reply is converted from Gson's
 * JsonObject to json-simple and checked for Result.isSuccess equal to "01", and each entry of
 * Result.result becomes one HashMap row. The shared dialog is shown and dismissed only around the
 * initial ALL request.
 */
package com.pritelor.chinsotalk.viewdatasource;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.paging.PageKeyedDataSource;

import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.nao.NaoService;
import com.pritelor.chinsotalk.util.DLog;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Keys are page numbers as Long, and each item is a raw HashMap of the fields copied from one list
 * entry.
 */
public class PhotoTalkDataSource extends PageKeyedDataSource<Long, HashMap> {

    private static final String DEBUG_TAG = "##PhotoTalkDataSource";
    private SuperApplication superApp = null;
    private Context mContext;
    /**
     * Page number of the first request; because it is public, static and not final, changing it
     * moves both the first pageNum sent and the next key handed back, which is always FIRST_PAGE +
     * 1.
     */
    public static long FIRST_PAGE = 1;
    public static int PAGE_SIZE = 15;
    /**
     * Dialog handed in by the factory, may be null; every use below is null-checked.
     */
    public Dialog mDialog;

    /**
     * Both context fields come from the application context, so the Application class must be a
     * SuperApplication or the cast throws ClassCastException.
     */
    public  PhotoTalkDataSource(Application application, Dialog dialog) {

        mContext = application.getApplicationContext();
        superApp  = (SuperApplication)application.getApplicationContext();
        mDialog = dialog;
    }

    /**
     * Fetches the first page for this data source; the result is delivered later from the Retrofit
     * callback, and when the mode matches neither branch or the reply is not a success, callback
     * receives no result and no first page is produced.
     */
    @Override
    public void loadInitial(@NonNull LoadInitialParams<Long> params, @NonNull LoadInitialCallback<Long, HashMap> callback) {

        DLog.d(DEBUG_TAG, "## superApp.photoSearchMode1 : " + superApp.photoSearchMode);

        // The mode is read on every load, so each page load uses whatever mode is set at that
        // moment rather than the mode of the first page.
        if("ALL".equals(superApp.photoSearchMode)) {

            // A new Retrofit client is built for each load; converter factories are consulted in
            // the order added, so String values go through the scalars converter before Gson is
            // tried, while the JsonObject reply is parsed by Gson.
            Retrofit retrofit = new Retrofit.Builder().baseUrl("http://203.0.113.1/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create()).build();

            NaoService naoService = retrofit.create(NaoService.class);

            // The request is a JSON object {"clientPara": {...}} sent as one string; the first ALL
            // request, for example, carries pageNum 1 and gps_yn "N" together with the stored user
            // id, filters and coordinates.
            org.json.simple.JSONObject clientObj = new org.json.simple.JSONObject();
            clientObj.put("user_id", superApp.myUserId);
            clientObj.put("pageNum", FIRST_PAGE);
            clientObj.put("search_photo_sex", superApp.photoSearchSex);
            clientObj.put("search_photo_top", superApp.photoSearchOrder);
            clientObj.put("gps_yn", "N");
            clientObj.put("my_lat", superApp.myLat);
            clientObj.put("my_lon", superApp.myLng);

            org.json.simple.JSONObject inputObj = new org.json.simple.JSONObject();
            inputObj.put("clientPara", clientObj);

            // loadInitial may run off the main thread, so showing the dialog is posted to the main
            // looper; the isShowing check avoids a second show call.
            Handler mHandler = new Handler(Looper.getMainLooper());
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                    if (mDialog != null && !mDialog.isShowing()) {
                        mDialog.show();
                    }
                }
            });

            retrofit2.Call<JsonObject> jsonizeResponse = naoService.photoTalkList(inputObj.toString());

            // enqueue returns at once and the callbacks run later, on the main thread under
            // Retrofit's default Android executor, which is why the Toast and dismiss below need
            // no posting.
            jsonizeResponse.enqueue(new Callback<JsonObject>() {

                @Override
                public void onResponse(@NonNull retrofit2.Call<JsonObject> call, @NonNull Response<JsonObject> response) {

                    // Only a 2xx HTTP status passes; a null body or an isSuccess other than "01"
                    // skips the list without any message.
                    if (response.isSuccessful()) {

                        JsonObject jsonObj = response.body();

                        if (jsonObj != null) {

                            // The Gson tree is printed back to JSON text and reparsed with
                            // json-simple; the casts expect Result to be an object and
                            // Result.result an array, and a missing isSuccess or bbsCount throws
                            // NullPointerException on toString.
                            String jsonString = String.valueOf(jsonObj);
                            org.json.simple.JSONObject obj = (org.json.simple.JSONObject) JSONValue.parse(jsonString);
                            org.json.simple.JSONObject robj = (org.json.simple.JSONObject) obj.get("Result");

                            if ("01".equals(robj.get("isSuccess").toString())) {

                                // bbsCount is only logged; the number of rows comes from the
                                // length of Result.result.
                                DLog.d(DEBUG_TAG, "## bbsCount : " + robj.get("bbsCount").toString());

                                List talkList = new ArrayList<HashMap>();
                                JSONArray ja = (JSONArray) robj.get("result");

                                // An empty result array yields an empty page, still passed on with
                                // the next key set.
                                for (int i = 0; i < ja.size(); i++) {

                                    JSONObject item = (JSONObject) ja.get(i);
                                    // Declared with String types, but as a raw map it takes values
                                    // exactly as json-simple parsed them: text as String, whole
                                    // numbers as Long, decimals as Double, and a key absent from
                                    // the entry as null, so readers get those types rather than
                                    // String.
                                    HashMap hm = new HashMap<String, String>();

                                    hm.put("seq", item.get("seq"));
                                    hm.put("user_name", item.get("user_name"));
                                    hm.put("user_id", item.get("user_id"));
                                    hm.put("user_sex", item.get("user_sex"));
                                    hm.put("user_age", item.get("user_age"));
                                    hm.put("user_bbs_point", item.get("user_bbs_point"));
                                    hm.put("file_name", item.get("file_name"));
                                    hm.put("locale", item.get("locale"));
                                    hm.put("locale_name", item.get("locale_name"));
                                    hm.put("lat", item.get("lat"));
                                    hm.put("last_login_day", item.get("last_login_day"));
                                    hm.put("img_cnt", item.get("img_cnt"));
                                    hm.put("good_cnt", item.get("good_cnt"));
                                    hm.put("km", item.get("km"));
                                    hm.put("image_profile_reservation", item.get("image_profile_reservation"));

                                    talkList.add(hm);
                                }

                                // Null as the previous key tells the Paging library there is
                                // nothing before this page; the next key is FIRST_PAGE + 1, which
                                // is 2 with the default, and comes back as params.key in
                                // loadAfter.
                                callback.onResult(talkList, null, FIRST_PAGE + 1);

                            }

                        }

                    }else{

                        // Shown only for a non-2xx reply to the initial ALL request; the other
                        // three requests show nothing in that case.
                        Toast.makeText(mContext, "데이터가없습니다", Toast.LENGTH_SHORT).show();
                    }

                    // Dismissed after every response, success or not, so the dialog shown before
                    // the request does not stay up.
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }

                }

                @Override
                public void onFailure(@NonNull retrofit2.Call<JsonObject> call, @NonNull Throwable t) {

                    // Network or conversion errors end here; the dialog is dismissed but callback
                    // receives no result.
                    DLog.d(DEBUG_TAG, "@@@@@@onFailure");

                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }
            });

        }else if("MY".equals(superApp.photoSearchMode)){

            // Same flow as the ALL branch but for the user's own list: the request omits
            // search_photo_sex and search_photo_top, calls photoTalkMyList, and never shows or
            // dismisses mDialog.
            Retrofit retrofit = new Retrofit.Builder().baseUrl("http://203.0.113.1/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create()).build();

            NaoService naoService = retrofit.create(NaoService.class);

            org.json.simple.JSONObject clientObj = new org.json.simple.JSONObject();
            clientObj.put("user_id", superApp.myUserId);
            clientObj.put("pageNum", FIRST_PAGE);
            clientObj.put("gps_yn", "N");
            clientObj.put("my_lat", superApp.myLat);
            clientObj.put("my_lon", superApp.myLng);

            org.json.simple.JSONObject inputObj = new org.json.simple.JSONObject();
            inputObj.put("clientPara", clientObj);

            retrofit2.Call<JsonObject> jsonizeResponse = naoService.photoTalkMyList(inputObj.toString());

            jsonizeResponse.enqueue(new Callback<JsonObject>() {

                @Override
                public void onResponse(@NonNull retrofit2.Call<JsonObject> call, @NonNull Response<JsonObject> response) {

                    if (response.isSuccessful()) {

                        JsonObject jsonObj = response.body();

                        if (jsonObj != null) {

                            String jsonString = String.valueOf(jsonObj);
                            org.json.simple.JSONObject obj = (org.json.simple.JSONObject) JSONValue.parse(jsonString);
                            org.json.simple.JSONObject robj = (org.json.simple.JSONObject) obj.get("Result");

                            // Parsing and row building match the ALL branch field for field, so a
                            // field added to one of the four loops has to be added to the others
                            // to keep rows alike.
                            if ("01".equals(robj.get("isSuccess").toString())) {

                                DLog.d(DEBUG_TAG, "## bbsCount : " + robj.get("bbsCount").toString());

                                List talkList = new ArrayList<HashMap>();
                                JSONArray ja = (JSONArray) robj.get("result");

                                for (int i = 0; i < ja.size(); i++) {

                                    JSONObject item = (JSONObject) ja.get(i);
                                    HashMap hm = new HashMap<String, String>();

                                    hm.put("seq", item.get("seq"));
                                    hm.put("user_name", item.get("user_name"));
                                    hm.put("user_id", item.get("user_id"));
                                    hm.put("user_sex", item.get("user_sex"));
                                    hm.put("user_age", item.get("user_age"));
                                    hm.put("user_bbs_point", item.get("user_bbs_point"));
                                    hm.put("file_name", item.get("file_name"));
                                    hm.put("locale", item.get("locale"));
                                    hm.put("locale_name", item.get("locale_name"));
                                    hm.put("lat", item.get("lat"));
                                    hm.put("last_login_day", item.get("last_login_day"));
                                    hm.put("img_cnt", item.get("img_cnt"));
                                    hm.put("good_cnt", item.get("good_cnt"));
                                    hm.put("km", item.get("km"));
                                    hm.put("image_profile_reservation", item.get("image_profile_reservation"));

                                    talkList.add(hm);
                                }

                                // Same keys as in the ALL branch: no previous page, next key
                                // FIRST_PAGE + 1.
                                callback.onResult(talkList, null, FIRST_PAGE + 1);

                            }

                        }

                    }

                }

                @Override
                public void onFailure(@NonNull retrofit2.Call<JsonObject> call, @NonNull Throwable t) {

                    DLog.d(DEBUG_TAG, "@@@@@@onFailure");

                }
            });

        }



    }

    /**
     * Left empty; every onResult in loadInitial passes a null previous key, so the list only grows
     * forward.
     */
    @Override
    public void loadBefore(@NonNull LoadParams<Long> params, @NonNull LoadCallback<Long, HashMap> callback) {

    }

    /**
     * Called with the key the previous page returned; key 2, for example, sends pageNum 2 and on
     * success hands back 3, so the keys run 2, 3, 4 in order.
     */
    @Override
    public void loadAfter(@NonNull LoadParams<Long> params, @NonNull LoadCallback<Long, HashMap> callback) {

        DLog.d(DEBUG_TAG, "@@@@@@loadAfter params.key : " + String.valueOf(params.key));

        if("ALL".equals(superApp.photoSearchMode)) {

            Retrofit retrofit = new Retrofit.Builder().baseUrl("http://203.0.113.1/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create()).build();

            NaoService naoService = retrofit.create(NaoService.class);

            org.json.simple.JSONObject clientObj = new org.json.simple.JSONObject();
            clientObj.put("user_id", superApp.myUserId);
            // The page key goes out as pageNum; the sex and order filters are read again here, so
            // changing them mid-scroll affects later pages.
            clientObj.put("pageNum", params.key);
            clientObj.put("search_photo_sex", superApp.photoSearchSex);
            clientObj.put("search_photo_top", superApp.photoSearchOrder);
            clientObj.put("gps_yn", "N");
            clientObj.put("my_lat", superApp.myLat);
            clientObj.put("my_lon", superApp.myLng);

            org.json.simple.JSONObject inputObj = new org.json.simple.JSONObject();
            inputObj.put("clientPara", clientObj);

            // Unlike the initial load, no dialog is shown for following pages.
            retrofit2.Call<JsonObject> jsonizeResponse = naoService.photoTalkList(inputObj.toString());

            jsonizeResponse.enqueue(new Callback<JsonObject>() {

                @Override
                public void onResponse(@NonNull retrofit2.Call<JsonObject> call, @NonNull Response<JsonObject> response) {

                    // A non-2xx reply is ignored here, with no toast.
                    if (response.isSuccessful()) {

                        JsonObject jsonObj = response.body();

                        if (jsonObj != null) {

                            String jsonString = String.valueOf(jsonObj);
                            org.json.simple.JSONObject obj = (org.json.simple.JSONObject) JSONValue.parse(jsonString);
                            org.json.simple.JSONObject robj = (org.json.simple.JSONObject) obj.get("Result");

                            if ("01".equals(robj.get("isSuccess").toString())) {

                                DLog.d(DEBUG_TAG, "## bbsCount : " + robj.get("bbsCount").toString());

                                List talkList = new ArrayList<HashMap>();
                                JSONArray ja = (JSONArray) robj.get("result");

                                for (int i = 0; i < ja.size(); i++) {

                                    JSONObject item = (JSONObject) ja.get(i);
                                    HashMap hm = new HashMap<String, String>();

                                    hm.put("seq", item.get("seq"));
                                    hm.put("user_name", item.get("user_name"));
                                    hm.put("user_id", item.get("user_id"));
                                    hm.put("user_sex", item.get("user_sex"));
                                    hm.put("user_age", item.get("user_age"));
                                    hm.put("user_bbs_point", item.get("user_bbs_point"));
                                    hm.put("file_name", item.get("file_name"));
                                    hm.put("locale", item.get("locale"));
                                    hm.put("locale_name", item.get("locale_name"));
                                    hm.put("lat", item.get("lat"));
                                    hm.put("last_login_day", item.get("last_login_day"));
                                    hm.put("img_cnt", item.get("img_cnt"));
                                    hm.put("good_cnt", item.get("good_cnt"));
                                    hm.put("km", item.get("km"));
                                    hm.put("image_profile_reservation", item.get("image_profile_reservation"));

                                    talkList.add(hm);
                                }

                                // Only the next key is given for an appended page; it is
                                // params.key + 1, so key 5 leads to 6.
                                callback.onResult(talkList, params.key + 1);

                            }

                        }

                    }

                }

                @Override
                public void onFailure(@NonNull retrofit2.Call<JsonObject> call, @NonNull Throwable t) {

                    // A failed page is only logged, and no onResult follows for this key.
                    DLog.d(DEBUG_TAG, "@@@@@@onFailure");

                }
            });

        }else if("MY".equals(superApp.photoSearchMode)){

            // User's own list, paged the same way: pageNum is params.key and the filter fields are
            // left out.
            Retrofit retrofit = new Retrofit.Builder().baseUrl("http://203.0.113.1/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create()).build();

            NaoService naoService = retrofit.create(NaoService.class);

            org.json.simple.JSONObject clientObj = new org.json.simple.JSONObject();
            clientObj.put("user_id", superApp.myUserId);
            clientObj.put("pageNum", params.key);
            clientObj.put("gps_yn", "N");
            clientObj.put("my_lat", superApp.myLat);
            clientObj.put("my_lon", superApp.myLng);

            org.json.simple.JSONObject inputObj = new org.json.simple.JSONObject();
            inputObj.put("clientPara", clientObj);

            retrofit2.Call<JsonObject> jsonizeResponse = naoService.photoTalkMyList(inputObj.toString());

            jsonizeResponse.enqueue(new Callback<JsonObject>() {

                @Override
                public void onResponse(@NonNull retrofit2.Call<JsonObject> call, @NonNull Response<JsonObject> response) {

                    if (response.isSuccessful()) {

                        JsonObject jsonObj = response.body();

                        if (jsonObj != null) {

                            String jsonString = String.valueOf(jsonObj);
                            org.json.simple.JSONObject obj = (org.json.simple.JSONObject) JSONValue.parse(jsonString);
                            org.json.simple.JSONObject robj = (org.json.simple.JSONObject) obj.get("Result");

                            if ("01".equals(robj.get("isSuccess").toString())) {

                                DLog.d(DEBUG_TAG, "## bbsCount : " + robj.get("bbsCount").toString());

                                List talkList = new ArrayList<HashMap>();
                                // Result.result is cast to JSONArray, and each of its objects
                                // becomes one row in the order received.
                                JSONArray ja = (JSONArray) robj.get("result");

                                for (int i = 0; i < ja.size(); i++) {

                                    JSONObject item = (JSONObject) ja.get(i);
                                    HashMap hm = new HashMap<String, String>();

                                    hm.put("seq", item.get("seq"));
                                    hm.put("user_name", item.get("user_name"));
                                    hm.put("user_id", item.get("user_id"));
                                    hm.put("user_sex", item.get("user_sex"));
                                    hm.put("user_age", item.get("user_age"));
                                    hm.put("user_bbs_point", item.get("user_bbs_point"));
                                    hm.put("file_name", item.get("file_name"));
                                    hm.put("locale", item.get("locale"));
                                    hm.put("locale_name", item.get("locale_name"));
                                    hm.put("lat", item.get("lat"));
                                    hm.put("last_login_day", item.get("last_login_day"));
                                    hm.put("img_cnt", item.get("img_cnt"));
                                    hm.put("good_cnt", item.get("good_cnt"));
                                    hm.put("km", item.get("km"));
                                    hm.put("image_profile_reservation", item.get("image_profile_reservation"));

                                    talkList.add(hm);
                                }

                                // Next key is params.key + 1, as in the ALL branch.
                                callback.onResult(talkList, params.key + 1);

                            }

                        }

                    }

                }

                @Override
                public void onFailure(@NonNull retrofit2.Call<JsonObject> call, @NonNull Throwable t) {

                    // Only logged; there is no dialog to dismiss, since this branch never shows
                    // one.
                    DLog.d(DEBUG_TAG, "@@@@@@onFailure");

                }
            });

        }


    }



}
