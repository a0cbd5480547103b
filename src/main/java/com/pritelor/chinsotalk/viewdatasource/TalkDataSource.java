/*
 * Loads the talk list page by page from a remote service for the Paging library, turning each JSON
 * entry into a HashMap of its fields. loadInitial and loadAfter build the same request from the
 * filters and location held on the shared SuperApplication, send it asynchronously through
 * Retrofit, and hand the parsed rows back together with the next page number as the key. Page
 * numbers start at FIRST_PAGE and grow by one for each loaded page. loadInitial also shows the
 * given dialog while the first page is fetched and hides it when the call ends.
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Keys are page numbers and each row is a map of field name to the raw JSON value.
 */
public class TalkDataSource extends PageKeyedDataSource<Long, HashMap> {
    private static final String DEBUG_TAG = "##TalkDataSource";
    /**
     * Page number sent by loadInitial; each later request uses the key returned by the page before
     * it.
     */
    public static long FIRST_PAGE = 1L;
    /**
     * Read by TalkViewModel for its PagedList config; it is never sent in a request, so the server
     * decides how many rows a page holds.
     */
    public static int PAGE_SIZE = 20;

    private Context mContext;
    private SuperApplication superApp = null; // 어플리케이션 클래스
    private Dialog mDialog;

    /**
     * The Application must be a SuperApplication or the cast throws ClassCastException. The dialog
     * may be null, since every use of it checks for null first.
     */
    public TalkDataSource(Application mApplication, Dialog mDialog) {
        mContext = mApplication.getApplicationContext();
        superApp = (SuperApplication) mApplication;
        this.mDialog = mDialog;

    }

    @Override
    public void loadInitial(@NonNull LoadInitialParams<Long> params, @NonNull LoadInitialCallback<Long, HashMap> callback) {
        // Converter factories are tried in the order they are added, so String values are handled
        // by the scalars converter before Gson, while the JsonObject response is read by Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://203.0.113.10/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // define the adapter
        NaoService service = retrofit.create(NaoService.class);

        JSONObject clientPara = new JSONObject();

        // These checks overwrite the shared SuperApplication fields, not a local copy, so the
        // change lasts for later requests and for anyone else reading them. For example, a
        // searchSex of "전체" is sent as "", and an empty searchArea is sent as "전체".
        if("전체".equals(superApp.searchSex)){
            superApp.searchSex = "";
        }

        if("".equals(superApp.searchArea)){
            superApp.searchArea = "전체";
        }

        DLog.d(DEBUG_TAG, "## @@@@@@@@@@@@@ searchArea : " + superApp.searchArea);

        clientPara.put("app_type", "CS");
        clientPara.put("user_id", superApp.myUserId);
        // The first load always asks for page 1, whatever requestedLoadSize the Paging library
        // passes.
        clientPara.put("pageNum", FIRST_PAGE);
        clientPara.put("search_sex", superApp.searchSex);
        clientPara.put("search_age", "");
        clientPara.put("search_area", superApp.searchArea);
        // A put on an existing key replaces the value, so search_age carries superApp.searchAge
        // and the empty string above is never sent.
        clientPara.put("search_age", superApp.searchAge);

        clientPara.put("gps_yn", superApp.myGpsYn);
        clientPara.put("my_lat", superApp.myLat);
        clientPara.put("my_lon", superApp.myLng);

        JSONObject dataBody = new JSONObject();
        dataBody.put("clientPara", clientPara);


        // Paging calls loadInitial off the main thread, and a Dialog must be shown on the main
        // thread, so the show is posted to the main looper. It is skipped if the dialog is already
        // showing.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post( new Runnable() {
            @Override
            public void run() {
                if(mDialog != null && !mDialog.isShowing()){
                    mDialog.show();
                }
            }
        } );

        // enqueue returns at once. The initial load only completes when the callback below calls
        // onResult.
        Call<JsonObject> call = service.talkGpsList(dataBody.toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if(response.isSuccessful()) {
                    JsonObject resBody = response.body();

                    if(resBody != null){
                        // The Gson JsonObject is turned back into text and reparsed with
                        // json-simple. The response must contain a "Result" object with
                        // "isSuccess" and "bbsCount", because they are dereferenced without null
                        // checks.
                        JSONObject resData = (JSONObject) JSONValue.parse(String.valueOf(resBody));
                        JSONObject resPara = (JSONObject) resData.get("Result");

                        // 성공여부로 분기처리
                        if("01".equals(resPara.get("isSuccess").toString())) {
                            DLog.d(DEBUG_TAG, "## bbsCount : " + resPara.get("bbsCount").toString());

                            List<HashMap> items = new ArrayList<>();

                            // An empty array produces an empty item list. A field that is missing
                            // from an entry is stored as null, because json-simple's get returns
                            // null for an absent key.
                            JSONArray resItems = (JSONArray) resPara.get("result");

                            for(int i = 0; i < resItems.size(); i++){
                                JSONObject resItem = (JSONObject) resItems.get(i);
                                HashMap map = new HashMap();

                                map.put("user_name", resItem.get("user_name"));
                                map.put("title", resItem.get("title"));
                                map.put("user_id", resItem.get("user_id"));
                                map.put("user_sex", resItem.get("user_sex"));
                                map.put("user_area", resItem.get("user_area"));
                                map.put("user_age", resItem.get("user_age"));
                                map.put("user_bbs_point", resItem.get("user_bbs_point"));
                                map.put("talk_img", resItem.get("talk_img"));
                                map.put("user_img", resItem.get("user_img"));
                                map.put("lat", resItem.get("lat"));
                                map.put("km", resItem.get("km"));
                                map.put("days", resItem.get("days"));
                                map.put("times", resItem.get("times"));
                                map.put("last_login_day", resItem.get("last_login_day"));
                                items.add(map);
                            }
                            // A null previous key tells Paging there is nothing before page 1. The
                            // next key is 1 + 1 = 2, which becomes params.key in the first
                            // loadAfter.
                            callback.onResult(items, null, FIRST_PAGE + 1);
                        }

                    }
                }

                // This runs for every HTTP reply, including error statuses and an isSuccess other
                // than "01". In those cases no result is delivered, but the dialog is still
                // hidden. On Android, Retrofit runs this callback on the main thread.
                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                }

            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure delivers no result to Paging and only hides the dialog.
                DLog.d(DEBUG_TAG, "@@@@@@loadInitial onFailure");


                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void loadBefore(@NonNull LoadParams<Long> params, @NonNull LoadCallback<Long, HashMap> callback) {

    }

    @Override
    public void loadAfter(@NonNull LoadParams<Long> params, @NonNull LoadCallback<Long, HashMap> callback) {

        // params.key is the next key returned by the previous load, starting at 2.
        DLog.d(DEBUG_TAG, "@@@@@@loadAfter params.key : " + String.valueOf(params.key));

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://203.0.113.10/")
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        // define the adapter
        NaoService service = retrofit.create(NaoService.class);

        JSONObject clientPara = new JSONObject();

        if("전체".equals(superApp.searchSex)){
            superApp.searchSex = "";
        }

        if("".equals(superApp.searchArea)){
            superApp.searchArea = "전체";
        }

        clientPara.put("app_type", "CS");
        clientPara.put("user_id", superApp.myUserId);
        // For example, key 2 sends pageNum 2, and a successful reply hands back 3 as the next key.
        clientPara.put("pageNum", params.key);
        clientPara.put("search_sex", superApp.searchSex);
        clientPara.put("search_age", "");
        clientPara.put("search_area", superApp.searchArea);
        clientPara.put("search_age", superApp.searchAge);

        clientPara.put("gps_yn", superApp.myGpsYn);
        clientPara.put("my_lat", superApp.myLat);
        clientPara.put("my_lon", superApp.myLng);

        JSONObject dataBody = new JSONObject();
        dataBody.put("clientPara", clientPara);


        // Unlike loadInitial, later pages show no dialog while loading.
        Call<JsonObject> call = service.talkGpsList(dataBody.toString());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if(response.isSuccessful()) {
                    JsonObject resBody = response.body();

                    if(resBody != null){
                        JSONObject resData = (JSONObject) JSONValue.parse(String.valueOf(resBody));
                        JSONObject resPara = (JSONObject) resData.get("Result");

                        // 성공여부로 분기처리
                        if("01".equals(resPara.get("isSuccess").toString())) {
                            DLog.d(DEBUG_TAG, "## bbsCount : " + resPara.get("bbsCount").toString());

                            List<HashMap> items = new ArrayList<>();

                            JSONArray resItems = (JSONArray) resPara.get("result");

                            for(int i = 0; i < resItems.size(); i++){
                                JSONObject resItem = (JSONObject) resItems.get(i);
                                HashMap map = new HashMap();

                                map.put("user_name", resItem.get("user_name"));
                                map.put("title", resItem.get("title"));
                                map.put("user_id", resItem.get("user_id"));
                                map.put("user_sex", resItem.get("user_sex"));
                                map.put("user_area", resItem.get("user_area"));
                                map.put("user_age", resItem.get("user_age"));
                                map.put("user_bbs_point", resItem.get("user_bbs_point"));
                                map.put("talk_img", resItem.get("talk_img"));
                                map.put("user_img", resItem.get("user_img"));
                                map.put("lat", resItem.get("lat"));
                                map.put("km", resItem.get("km"));
                                map.put("days", resItem.get("days"));
                                map.put("times", resItem.get("times"));
                                map.put("last_login_day", resItem.get("last_login_day"));
                                items.add(map);
                            }

                            DLog.d(DEBUG_TAG, "@@@@@@params.key" + (params.key + 1) );
                            // Each successful page moves the key forward by one. A reply whose
                            // isSuccess is not "01" delivers nothing, so no further page is
                            // requested from this chain.
                            callback.onResult(items, params.key + 1);
                        }

                    } else {
                        // The toast shows only for a successful HTTP status with an empty body. It
                        // uses the application context, so it does not depend on any screen.
                        Toast.makeText(mContext, "오류!!", Toast.LENGTH_SHORT).show();
                    }


                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // The failure is only logged, and no result is delivered for this key.
                DLog.d(DEBUG_TAG, "@@@@@@loadAfter onFailure");
            }
        });
    }
}
