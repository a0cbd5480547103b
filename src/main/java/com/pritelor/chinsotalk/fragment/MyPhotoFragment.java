/*
 * Shows the current user's photos in a three-column staggered grid, loaded from the server when
 * the view is created and again when a request-code-1 result arrives with RESULT_OK. onCreateView
 * builds galleryList and hands that same list to the adapter, so the handler refills the list in
 * place and only has to notify the adapter. getData posts a JSON body through NaoJson, and the
 * reply comes back to the handler as a message with what equal to 100. Activity results arrive
 * either through the normal fragment callback or through the event bus, which is registered in
 * onCreateView and unregistered in onDestroyView.
 */
package com.pritelor.chinsotalk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.request.RequestOptions;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.adapter.MyPhotoFragmentAdapter;
import com.pritelor.chinsotalk.nao.NaoJson;
import com.pritelor.chinsotalk.util.ActivityResultEvent;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.EventBus;
import com.pritelor.chinsotalk.util.Util;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyPhotoFragment extends Fragment {
    private static final String DEBUG_TAG = "##MyPhotoFragment";
    private Context mContext;
    private SuperApplication superApp = null;
    private RecyclerView rv;
    private MyPhotoFragmentAdapter adapter = null;
    /**
     * Created once per view and shared by reference with the adapter; it is cleared and refilled
     * on each successful load rather than replaced, so the adapter keeps reading the same list.
     */
    private ArrayList<HashMap> galleryList = null;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * After a successful reply only one of these two layouts is visible: gallery_y when the result
     * array has entries, gallery_n when it is empty.
     */
    private LinearLayout gallery_y;
    private LinearLayout gallery_n;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.my_photo_fragment, container, false);
        // Pairs with the unregister in onDestroyView, so bus events reach onActivityResultEvent
        // only while this view exists.
        EventBus.getInstance().register(this);
        mContext = getActivity();
        superApp = (SuperApplication)getActivity().getApplication();
        gallery_y = (LinearLayout) v.findViewById(R.id.my_photo_gallery_y);
        gallery_n = (LinearLayout) v.findViewById(R.id.my_photo_gallery_n);
        // The list must exist before the adapter is built, because the adapter is given this exact
        // instance.
        galleryList = new ArrayList<HashMap>();
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(mLinearLayoutManager.VERTICAL);
        rv = (RecyclerView)v.findViewById(R.id.my_photo_gallery_rv);
        rv.setHasFixedSize(true);
        rv.setItemViewCacheSize(20);
        rv.setDrawingCacheEnabled(true);
        rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        rv.setLayoutManager(mLinearLayoutManager);
        adapter = new MyPhotoFragmentAdapter(mContext,galleryList);
        rv.setAdapter(adapter);
        // This three-span vertical staggered grid replaces the linear manager set above, so it is
        // the layout the list is drawn with.
        rv.setLayoutManager(new StaggeredGridLayoutManager(3,StaggeredGridLayoutManager.VERTICAL));
        // Runs after the adapter is attached, so the handler's notify calls reach an adapter bound
        // to the RecyclerView.
        getData();
        return v;
    }
    /**
     * Sends {"clientPara": {"user_id": myUserId}} through NaoJson; the 100 given here is the
     * message code the handler tests, so the two values must match. Any exception while building
     * or starting the request is only printed, and the current list stays as it was.
     */
    public void getData() {
        try {
            org.json.simple.JSONObject resultJson = new org.json.simple.JSONObject();
            org.json.simple.JSONObject dataJSON = new org.json.simple.JSONObject();
            String url = "http://203.0.113.10/" + "api/talk/getMyPhoto.json";
            dataJSON.put("user_id",superApp.myUserId);
            resultJson.put("clientPara", dataJSON);
            NaoJson naoJson = new NaoJson(handler, url, mContext, false, 100);
            naoJson.execute(resultJson);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }
    @Subscribe
    public void onActivityResultEvent(ActivityResultEvent activityResultEvent) {
        onActivityResult(activityResultEvent.getRequestCode(), activityResultEvent.getResultCode(), activityResultEvent.getData());
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        DLog.d(DEBUG_TAG, "########## MyPhotoFragment onActivityResult() : " + requestCode + " / " + resultCode);
        // Only request code 1 with RESULT_OK reloads; any other code or a cancelled result is just
        // logged.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                getData();
            }
        }
    }
    @Override
    public void onDestroyView() {
        DLog.d(DEBUG_TAG, "####onDestroyView1");
        EventBus.getInstance().unregister(this);
        super.onDestroyView();
    }
    /**
     * Handles the NaoJson reply on the thread whose looper the no-argument Handler picked up when
     * the fragment was built. Messages other than 100, and replies whose Result.isSuccess is not
     * "01", are ignored, which leaves the list and the visible layout unchanged.
     */
    private Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                DLog.d(DEBUG_TAG,"handler : "+msg);
                RequestOptions options = new RequestOptions().placeholder(R.drawable.woman);
                if (msg.what == 100) {
                    if ("01".equals(Util.jsonParser(msg.obj.toString(), "Result", "isSuccess"))) {
                        // Clearing before parsing means a successful reply with an empty array
                        // leaves the grid empty and shows gallery_n.
                        galleryList.clear();
                        JSONArray arrayResult = Util.jsonArrayParser(msg.obj.toString(), "Result", "result");
                        DLog.d(DEBUG_TAG,"#### arrayResult.length : "+arrayResult.length());
                        if (arrayResult.length() == 0) {
                            gallery_y.setVisibility(View.GONE);
                            gallery_n.setVisibility(View.VISIBLE);
                        } else {
                            gallery_y.setVisibility(View.VISIBLE);
                            gallery_n.setVisibility(View.GONE);
                        }
                        try {
                            // Each element becomes a map with the keys seq, user_img, view_yn and
                            // image_profile_reservation. If an element lacks one of these keys,
                            // JSONObject.get throws, the catch shows a toast, and rows added
                            // before it stay in the list.
                            for (int i = 0; i < arrayResult.length(); i++) {
                                JSONObject jsonObj = (JSONObject)arrayResult.get(i);
                                DLog.d(DEBUG_TAG,"#### jsonObj : "+jsonObj);
                                HashMap dataMap = new HashMap();
                                dataMap.put("seq", jsonObj.get("seq"));
                                dataMap.put("user_img", jsonObj.get("user_img"));
                                dataMap.put("view_yn", jsonObj.get("view_yn"));
                                dataMap.put("image_profile_reservation", jsonObj.get("image_profile_reservation"));
                                DLog.d(DEBUG_TAG,"#### dataMap : "+dataMap);
                                galleryList.add(dataMap);
                                // The adapter is notified after every added row, so the rows added
                                // before a failure are already on screen.
                                adapter.notifyDataSetChanged();
                            }
                        } catch(Exception e) {
                            DLog.d(DEBUG_TAG,"#### Exception : "+e.getMessage());
                            Toast.makeText(mContext, "이미지 목록 로딩 오류1!!", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
    };
}
