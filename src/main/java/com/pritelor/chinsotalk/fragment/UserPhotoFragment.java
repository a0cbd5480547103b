/*
 * Shows, in a three-column grid, the photos of the user whose id the hosting UserAllViewActivity
 * holds. onCreateView reads that id from the activity, wires the grid to photoList and requests
 * the list. getUserPhotoList sends both the viewed user's id and the app user's own id through
 * NaoJson. The handler then appends one map per returned photo and switches between the
 * empty-state area and the grid. Swipe-to-refresh empties photoList before it asks again, because
 * the handler only appends.
 */
package com.pritelor.chinsotalk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.adapter.PhotoTalkViewAdapter;
import com.pritelor.chinsotalk.nao.NaoJson;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.Util;
import com.pritelor.chinsotalk.view.UserAllViewActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class UserPhotoFragment extends Fragment implements View.OnClickListener {

	private static final String DEBUG_TAG = "##UserPhotoFragment";
	private Context mContext;
	private SuperApplication superApp = null;
	private RecyclerView rv;
	private PhotoTalkViewAdapter adapter = null;
	/**
	 * Backing list shared with PhotoTalkViewAdapter by reference. The handler appends to it and
	 * the refresh listener clears it.
	 */
	private ArrayList<HashMap> photoList = null;
	private LinearLayout user_photo_area_none;
	private LinearLayout user_photo_area_view;
	private String to_user_id;
	private String to_user_name;
	private String to_user_sex;
	private String seq;
	private String end_date;
	private String recommend_cnt;
	
	public UserPhotoFragment() {		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.user_photo_list, container, false);
		
		mContext = getActivity();
		superApp = (SuperApplication)getActivity().getApplication();
		
		// The cast requires the host activity to be UserAllViewActivity; any other host throws a
		// ClassCastException here. to_user_id must be set before getUserPhotoList runs, because it
		// is sent as user_id.
		to_user_id   = ((UserAllViewActivity)mContext).user_id;
		DLog.d(DEBUG_TAG, "#### to_user_id : " + to_user_id);
		user_photo_area_none  = (LinearLayout)rootView.findViewById(R.id.user_photo_area_none);
		user_photo_area_view  = (LinearLayout)rootView.findViewById(R.id.user_photo_area_view);
		rv = (RecyclerView)rootView.findViewById(R.id.user_photo_rv);
		// Shows three photos per row, with item change animations turned off.
		GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 3);
		rv.setLayoutManager(mLayoutManager);
		rv.setItemAnimator(null);
		photoList = new ArrayList<HashMap>();
		adapter = new PhotoTalkViewAdapter(mContext,photoList);
		rv.setAdapter(adapter);

		final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshUserPhoto);
		refreshLayout.setOnRefreshListener(
				new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						if(refreshLayout.isRefreshing()) {
							// Clearing before the request is needed because the handler only adds
							// rows; without it, each refresh would append the whole list again.
							photoList.clear();
							adapter.notifyDataSetChanged();
							getUserPhotoList();
							refreshLayout.setRefreshing(false);	
							DLog.d(DEBUG_TAG, "## refreshLayout : 1");
						}
					}
				}
		);
		
		getUserPhotoList();
		
		return rootView;
	}
	
	/**
	 * Builds {"clientPara": {"user_id": viewed user, "my_user_id": own id}} and sends it through
	 * NaoJson with request code 100; the reply arrives in the handler. An exception while building
	 * or starting the request is caught and its stack trace printed.
	 */
	public void getUserPhotoList(){		
		try{
			JSONObject infolist = new JSONObject();
			JSONObject clientPara = new JSONObject();
			String protocol = "http://";
			String domain ="203.0.113.10";
			String path ="/";
			String targetUrl= "api/talk/getUserPhotoList.json";
			String reqUrl = protocol+domain+path+targetUrl;	
			clientPara.put("user_id", to_user_id);
			clientPara.put("my_user_id", superApp.myUserId);
			infolist.put("clientPara", clientPara);
			NaoJson myJason = new NaoJson(handler, reqUrl, mContext, true, 100);	
			myJason.execute(infolist);
		}catch (Exception e) {
			e.printStackTrace();

		}
	}
	/**
	 * A what of 100 matches the request code in getUserPhotoList. Only a Result.isSuccess of "01"
	 * is parsed; any other reply changes nothing on screen.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DLog.d(DEBUG_TAG, "handler : " + msg);
			if(msg.what == 100) {
				String isSuccess=Util.jsonParser(msg.obj.toString(), "Result", "isSuccess");
				if("01".equals(isSuccess)) {
					JSONObject resultObject = (JSONObject) JSONValue.parse(msg.obj.toString());
					JSONObject msgObject = (JSONObject)resultObject.get("Result");
					JSONArray arrayResult=(JSONArray) msgObject.get("dataList");
					DLog.d(DEBUG_TAG, "#### arrayResult : " + arrayResult.size());
					
					// An empty dataList shows the empty-state area and leaves photoList as it is;
					// the refresh path has already cleared it.
					if(arrayResult.size() <= 0){
						user_photo_area_none.setVisibility(View.VISIBLE);
						user_photo_area_view.setVisibility(View.GONE);
					}else{
						user_photo_area_view.setVisibility(View.VISIBLE);
						user_photo_area_none.setVisibility(View.GONE);
						for (int i = 0; i < arrayResult.size(); i++){
							JSONObject object = (JSONObject) arrayResult.get(i);	
							DLog.d(DEBUG_TAG, "## board_key : " + object.get("board_key"));
							HashMap hashMap = new HashMap();
							hashMap.put("seq",object.get("seq"));
							hashMap.put("board_key",object.get("board_key"));
							hashMap.put("user_id",object.get("user_id"));
							hashMap.put("img_name",object.get("img_name"));
							hashMap.put("reg_date",object.get("reg_date"));
							hashMap.put("end_date",object.get("end_date"));
							// to_user_id comes from this fragment, not from the row. to_user_name
							// and to_user_sex are taken from the row's user_name and user_sex
							// keys.
							hashMap.put("to_user_id",to_user_id);
							hashMap.put("to_user_name",object.get("user_name"));
							hashMap.put("to_user_sex",object.get("user_sex"));
							photoList.add(hashMap);
							adapter.notifyDataSetChanged();
	        			}
					}
				}
			}
		}
	};
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		default:
			break;
		}
	}
	
}
