/*
 * Declares the server endpoints as a Retrofit interface, and each method returns a Call whose
 * reply is parsed into a Gson JsonObject. Paths are relative and resolve against the base URL of
 * the Retrofit instance that builds the implementation. No request is made until the Call is
 * executed or enqueued. Most methods post a String that must already hold JSON text, under a fixed
 * JSON content type. updateConfig and getGeoData instead send URL-encoded fields taken from a map.
 */
package com.pritelor.chinsotalk.nao;

import com.google.gson.JsonObject;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * A Call is single-use, and executing it twice throws, so clone it to retry; for the two
 * form-encoded methods each map value is sent via toString, and a null key or value is rejected
 * with IllegalArgumentException.
 */
public interface NaoService {

    //로그인
    @Headers("Content-Type: application/json")
    @POST("api/talk/getUser.json")
    Call<JsonObject> login(@Body String data);

    //푸시 메세지
    @Headers("Content-Type: application/json")
    @POST("api/talk/sendPush.json")
    Call<JsonObject> pushMessage(@Body String data);

    // 유저 정보
    @Headers("Content-Type: application/json")
    @POST("api/talk/getUserInfo.json")
    Call<JsonObject> getUserInfo(@Body String data);

    //유저 차단 여뷰
    @Headers("Content-Type: application/json")
    @POST("api/talk/getUserBlock.json")
    Call<JsonObject> checkUserBlock(@Body String data);

    //노티공지리스트
    @Headers("Content-Type: application/json")
    @POST("api/talk/getAppNotice.json")
    Call<JsonObject> getAppNotice(@Body String data);

    // 버전 업데이트 여부
    @Headers("Content-Type: application/json")
    @POST("api/talk/versionCheck.json")
    Call<JsonObject> versionCheck(@Body String data);

    // 유저 리스트 보기
    @Headers("Content-Type: application/json")
    @POST("api/talk/userList.json")
    Call<JsonObject> userList(@Body String data);

    // 포인트 현황 보기
    @Headers("Content-Type: application/json")
    @POST("api/talk/getPoint.json")
    Call<JsonObject> getPoint(@Body String data);

    /**
     * Takes the same JSON-string body as getPoint but posts to getHomePoint.json, so it returns
     * that endpoint's JSON object.
     */
    @Headers("Content-Type: application/json")
    @POST("api/talk/getHomePoint.json")
    Call<JsonObject> getHomePoint(@Body String data);

    //메세지 읽기
    @Headers("Content-Type: application/json")
    @POST("api/talk/myMsgList.do")
    Call<JsonObject> getMsg(@Body String data);

    // conf 설정 업데이트
    @FormUrlEncoded
    @POST("api/talk/updateConfig.do")
    Call<JsonObject> updateConfig(@FieldMap HashMap<String, Object> data);

    // 위치 정보 전송
    @FormUrlEncoded
    @POST("api/talk/updateUserGps.do")
    Call<JsonObject> getGeoData(@FieldMap HashMap<String, Object> data);

    //공지리스트
    @Headers("Content-Type: application/json")
    @POST("api/talk/noticeList.json")
    Call<JsonObject> getNotice(@Body String data);

    //주변 떨톡 리스트
    @Headers("Content-Type: application/json")
    @POST("api/talk/talkGpsList.json")
    Call<JsonObject> talkGpsList(@Body String data);


    //메인 떨톡 리스트
    @Headers("Content-Type: application/json")
    @POST("api/talk/photoTalkList.json")
    Call<JsonObject> photoTalkList(@Body String data);

    /**
     * Posts to a .json path like most methods here, while getMsg, updateConfig and getGeoData post
     * to .do paths.
     */
    @Headers("Content-Type: application/json")
    @POST("api/talk/getPhotoTalkView.json")
    Call<JsonObject> photoTalkView(@Body String data);

    /**
     * Same body and return type as photoTalkView; the only difference is the
     * getPhotoTalkViewNew.json path.
     */
    @Headers("Content-Type: application/json")
    @POST("api/talk/getPhotoTalkViewNew.json")
    Call<JsonObject> photoTalkViewNew(@Body String data);


    //내가 쓴 떨톡 리스트
    @Headers("Content-Type: application/json")
    @POST("api/talk/photoTalkMyList.json")
    Call<JsonObject> photoTalkMyList(@Body String data);

}
