/*
 * Shows a ranking of users fetched from the server. onCreateView builds an auto-cycling top slider
 * and a vertical full list, each backed by a list the fragment owns, then calls getData. getData
 * sends the user's id, GPS settings and the searched sex to the ranking endpoint through NaoJson,
 * which reports back to the handler with what code 100. The handler parses the reply, copies each
 * ranked user into a map, puts the first three into the slider list and every user into the full
 * list, or shows the empty-state area when the array is empty. The searched sex lives in
 * SuperApplication while the view exists and is cleared in onDestroyView.
 */
package com.pritelor.chinsotalk.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.adapter.RankingAdapter;
import com.pritelor.chinsotalk.adapter.RankingTopAdapter;
import com.pritelor.chinsotalk.nao.NaoJson;
import com.pritelor.chinsotalk.util.ActivityResultEvent;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.EventBus;
import com.pritelor.chinsotalk.util.Util;
import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;
import com.smarteist.autoimageslider.SliderAnimations;
import com.smarteist.autoimageslider.SliderView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class RankingFragment  extends Fragment {
	private static final String DEBUG_TAG = "##RankingFragment";
	private Context mContext;
	private SuperApplication superApp = null;
	private RankingTopAdapter topAdapter = null;
	private RankingAdapter adapter = null;
	/**
	 * Backing list for the slider adapter. It holds at most the first three users of a reply,
	 * because the handler adds only indices 0 to 2.
	 */
	private ArrayList<HashMap> rankingTopList = null;
	/**
	 * Backing list for the vertical RecyclerView, holding every user of the reply in server order.
	 * The first three maps are the same objects that rankingTopList holds.
	 */
	private ArrayList<HashMap> rankingList = null;
	private RecyclerView rv;
	private LinearLayoutManager mLinearLayoutManager;
	private SliderView sliderView;
	/**
	 * The empty-state area and the list area; the handler shows one of them and hides the other,
	 * depending on whether the reply array is empty.
	 */
	private LinearLayout ranking_area_none;
	private LinearLayout ranking_area_view;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(R.layout.ranking_list, container, false);
		DLog.d(DEBUG_TAG, "## onCreateView");
		
		// Registered here and unregistered in onDestroyView, so onActivityResultEvent receives bus
		// events only while this view exists.
		EventBus.getInstance().register(this);
		
		mContext = getActivity();
		superApp = (SuperApplication)getActivity().getApplication();
		
		// The searched sex is the opposite of the user's own. A myUserSex of "여" gives "남", and
		// any other value, including empty or null, gives "여". getData sends this value as
		// search_sex, so it must be set before the getData call at the end of this method.
		if("여".equals(superApp.myUserSex)){
			superApp.rankingSex = "남";
		}else{
			superApp.rankingSex = "여";
		}
		
		TextView ranking_notice  = (TextView)rootView.findViewById(R.id.ranking_notice);
		if("여".equals(superApp.myUserSex)){
			ranking_notice.setVisibility(View.GONE);
			ranking_notice.setText("");
		}else{
			ranking_notice.setVisibility(View.GONE);
		}

		rankingTopList = new ArrayList<HashMap>();

		sliderView = (SliderView)rootView.findViewById(R.id.ranking_image_slider);

		// The adapter keeps rankingTopList by reference, so the handler fills the slider by adding
		// to that list and notifying, not by building a new adapter.
		topAdapter = new RankingTopAdapter(mContext,rankingTopList);
		sliderView.setSliderAdapter(topAdapter);

		sliderView.setIndicatorAnimation(IndicatorAnimationType.WORM); //set indicator animation by using IndicatorAnimationType. :WORM or THIN_WORM or COLOR or DROP or FILL or NONE or SCALE or SCALE_DOWN or SLIDE
		sliderView.setSliderTransformAnimation(SliderAnimations.SIMPLETRANSFORMATION);
		sliderView.setAutoCycleDirection(2);
		sliderView.setIndicatorSelectedColor(Color.WHITE);
		sliderView.setIndicatorUnselectedColor(Color.GRAY);
		sliderView.setScrollTimeInSec(3); //set scroll delay in seconds :
		sliderView.setAutoCycle(true);
		sliderView.startAutoCycle();

		rankingList = new ArrayList<HashMap>();

		mLinearLayoutManager = new LinearLayoutManager(mContext);
		mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

		rv = (RecyclerView)rootView.findViewById(R.id.ranking_rv);
		// Item changes won't resize the RecyclerView itself. The 20-entry view cache keeps rows
		// that scroll off screen bound, so they show again without rebinding.
		rv.setHasFixedSize(true);
		rv.setItemViewCacheSize(20);
		rv.setDrawingCacheEnabled(true);
		rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		rv.setLayoutManager(mLinearLayoutManager);

		adapter = new RankingAdapter(mContext,rankingList);

		rv.setAdapter(adapter);
		
		ranking_area_none  = (LinearLayout)rootView.findViewById(R.id.ranking_area_none);
		ranking_area_view  = (LinearLayout)rootView.findViewById(R.id.ranking_area_view);

		// This runs last because it needs superApp.rankingSex set above. The adapters and area
		// views that the handler touches must also exist before the reply can arrive.
		getData();
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Receives the NaoJson reply. A what of 100 matches the request code passed in getData, and
	 * the response body is read through msg.obj.toString().
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DLog.d(DEBUG_TAG, "handler : " + msg);
			if(msg.what == 100) {
				// Util.jsonParser pulls Result.isSuccess from the body. Only "01" takes the parse
				// path; any other value, including a missing one, shows the error toast.
				String isSuccess = Util.jsonParser(msg.obj.toString(), "Result", "isSuccess");
				if("01".equals(isSuccess)) {
					JSONObject resultObject = (JSONObject)JSONValue.parse(msg.obj.toString());
					JSONObject msgObject = (JSONObject)resultObject.get("Result");
					JSONArray arrayResult=(JSONArray) msgObject.get("result");
					DLog.d(DEBUG_TAG, "#########arrayResult : " + arrayResult.size());	
						
						// An empty array clears both lists and shows the empty-state area. Of the
						// two adapters, only the full-list adapter is notified here.
						if(arrayResult.size() <= 0){
							rankingTopList.clear();
							rankingList.clear();
							adapter.notifyDataSetChanged();
							ranking_area_none.setVisibility(View.VISIBLE);
							ranking_area_view.setVisibility(View.GONE);
						}else{
							ranking_area_none.setVisibility(View.GONE);
							ranking_area_view.setVisibility(View.VISIBLE);
							// Each element is copied field by field into a new map. A key absent
							// from the element is stored with a null value, because json-simple's
							// JSONObject is a HashMap.
							for (int i = 0; i < arrayResult.size(); i++){
								JSONObject user = (JSONObject) arrayResult.get(i);	
								HashMap hashMap = new HashMap();
								hashMap.put("user_id",user.get("user_id"));
								hashMap.put("user_name",user.get("user_name"));
								hashMap.put("user_status",user.get("user_status"));
								hashMap.put("user_sex",user.get("user_sex"));
								hashMap.put("user_age",user.get("user_age"));
								hashMap.put("user_img",user.get("user_img"));
								
								hashMap.put("user_score",user.get("user_score"));
								hashMap.put("good_cnt",user.get("good_cnt"));
								hashMap.put("locale",user.get("locale"));
								hashMap.put("user_bbs_point",user.get("user_bbs_point"));
								hashMap.put("locale_name",user.get("locale_name"));
								hashMap.put("km",user.get("km"));
								hashMap.put("lat",user.get("lat"));
								hashMap.put("title",user.get("title"));
								// Indices 0, 1 and 2 also go to the slider, so a reply of 10 users
								// gives 3 slides and 10 rows.
								if (i <= 2){
									rankingTopList.add(hashMap);
									topAdapter.notifyDataSetChanged();
								}
								rankingList.add(hashMap);
								adapter.notifyDataSetChanged();
							}
						}
					
				} else {
					Toast.makeText(mContext,"오류!!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};


	/**
	 * Builds {"clientPara": {...}} from the user's id, the searched sex, the GPS flag and the
	 * coordinates. It hands this to NaoJson with this fragment's handler and request code 100; the
	 * reply arrives later in handleMessage.
	 */
	public void getData(){		
		try{
			JSONObject infolist = new JSONObject();
			JSONObject clientPara = new JSONObject();
			String protocol = "http://";
			String domain ="203.0.113.10";
			String path ="/";
			String targetUrl= "api/talk/getRanking.json";
			
			String reqUrl = protocol+domain+path+targetUrl;
			clientPara.put("user_id", superApp.myUserId);
			clientPara.put("search_sex", superApp.rankingSex);
			clientPara.put("gps_yn", superApp.myGpsYn);
			clientPara.put("my_lat", superApp.myLat);
			clientPara.put("my_lon", superApp.myLng);
			infolist.put("clientPara", clientPara);		
			NaoJson myJason = new NaoJson(handler, reqUrl, mContext, true, 100);	
			myJason.execute(infolist);
		}catch (Exception e) {
		}
	}
	/**
	 * Otto delivers ActivityResultEvent posts from the shared bus here while the fragment is
	 * registered. It forwards them to onActivityResult, which here only logs the codes.
	 */
	@Subscribe
	public void onActivityResultEvent(ActivityResultEvent event){
		onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		DLog.d(DEBUG_TAG, "########## MessageFragment onActivityResult() : "+ requestCode + " / " + resultCode);
	}
	
	@Override
	public void onDestroyView() {		
		DLog.d(DEBUG_TAG, "####onDestroyView");
		EventBus.getInstance().unregister(this);
		// After this, SuperApplication holds no searched sex once this view is gone; onCreateView
		// sets it again before the next request.
		superApp.rankingSex= "";
		super.onDestroyView();
	}
}
