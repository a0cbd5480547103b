/*
 * Lists the users the current user has blocked, fetched from the server one page at a time into a
 * RecyclerView. getData sends the page number in mCurrentPage through NaoJson, which reports back
 * to the handler with code 100. The handler appends each returned row to blockList, the same list
 * BlockAdapter draws. Scrolling near the end raises mCurrentPage and fetches again until isEnd is
 * set. getDelete sends an unblock request through Nao with code 200, and on success the handler
 * empties the list and reloads from page one.
 */
package com.pritelor.chinsotalk.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.adapter.BlockAdapter;
import com.pritelor.chinsotalk.nao.Nao;
import com.pritelor.chinsotalk.nao.NaoJson;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.EndlessRecyclerViewScrollListener;
import com.pritelor.chinsotalk.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class BlockListActivity extends AppCompatActivity {
    private static final String DEBUG_TAG = "##BlockListActivity";

	RecyclerView rv;
	LinearLayoutManager mLinearLayoutManager;
	private Context mContext;
	private BlockAdapter adapter = null;
	private SuperApplication superApp;
	ArrayList<HashMap> blockList = null;
	// 페이지 넘버
	private int mCurrentPage = 1; //current page number
	/**
	 * Page size the server is assumed to return; a shorter page means no more data. With 45
	 * blocked users the pages hold 20, 20 and 5 rows, and the third sets isEnd.
	 */
	private int serverItemMax = 20;
	/**
	 * Stops onLoadMore from asking for further pages; only reset after a successful unblock.
	 */
	private boolean isEnd = false;
	EndlessRecyclerViewScrollListener scrollListener = null;
	

	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.block_list);
        //전역 변수
		superApp = (SuperApplication) getApplicationContext();
		mContext = this;
		
		//화면 캡처 방지.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        //액션바 기본 설정
        Toolbar toolbar = findViewById(R.id.block_toolbar);
        toolbar.setTitleTextColor(superApp.textColor);
        toolbar.setTitle("차단목록");
		toolbar.showOverflowMenu();

		setSupportActionBar(toolbar);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(superApp.actionBarColor));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
				
		// Created before the adapter, which is given this same list, so rows added later show up
		// after notifyDataSetChanged.
		blockList = new ArrayList<HashMap>();
		
		mLinearLayoutManager = new LinearLayoutManager(mContext);
		mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rv = (RecyclerView) findViewById(R.id.block_rv);
		rv.setHasFixedSize(true);
		rv.setItemViewCacheSize(20);
		rv.setDrawingCacheEnabled(true);
		rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		rv.setLayoutManager(mLinearLayoutManager);
		
		// The listener's own page argument is ignored; paging relies on mCurrentPage so that the
		// unblock reset to 1 also controls later loads.
		scrollListener = new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {

			@Override
			public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
				// Get more data.
				
				if(!isEnd) {
					mCurrentPage++;
					DLog.d(DEBUG_TAG, "mCurrentPage2 : " + mCurrentPage);
					getData();

				}
			}
		};
		
		rv.addOnScrollListener(scrollListener);
		adapter = new BlockAdapter(mContext, blockList);
		rv.setAdapter(adapter);
		
		// Loads page one; further pages come only from scrolling.
		this.getData();
    }

	// 인터넷 통신 핸들러
	private Handler handler = new Handler() {
		// Runs on the main thread, so the list and adapter can be touched here directly.
		@Override
		public void handleMessage(Message msg) {
			DLog.d(DEBUG_TAG, "handler : " + msg);
			// 100 is the code getData gives NaoJson for a list page; 200 is the code getDelete
			// gives Nao for an unblock.
			if (msg.what == 100) {
				// Expects a body like {"Result":{"isSuccess":"01","result":[...]}}; the toString
				// call needs isSuccess to be present.
				JSONObject jObject = (JSONObject)JSONValue.parse(msg.obj.toString());
				JSONObject Result = (JSONObject) jObject.get("Result");
				if("01".equals(Result.get("isSuccess").toString())) {
					JSONArray result = (JSONArray) Result.get("result");
					//마지막 데이터인지 아닌지 확인 하는 변수. 
					if(result.size() < serverItemMax) {
						isEnd = true;
					}
					// Only an empty first page means there are no blocked users; an empty later
					// page just ends paging.
					if(result.size() <= 0 && mCurrentPage == 1) {
							Toast.makeText(mContext, "차단한 유저가 없습니다!!", Toast.LENGTH_SHORT).show();
							blockList.clear();
							adapter.notifyDataSetChanged();
						
					}
					// Each row is copied into a map under fixed keys the adapter reads; note the
					// image field user_img is stored under "user_file".
					for(int i=0; i<result.size(); i++){
						JSONObject obj = (JSONObject)result.get(i);
						HashMap map = new HashMap();
						map.put("seq", obj.get("seq"));
						map.put("user_id", obj.get("user_id"));
						map.put("black_user_id", obj.get("black_user_id"));
						map.put("user_name", obj.get("user_name"));
					    map.put("user_sex", obj.get("user_sex"));
						map.put("user_age", obj.get("user_age"));
						map.put("user_file", obj.get("user_img"));
						map.put("locale", obj.get("locale"));
						map.put("user_bbs_point", obj.get("user_bbs_point"));
						map.put("locale_name", obj.get("locale_name"));
						map.put("km", obj.get("km"));
						map.put("lat", obj.get("lat"));
						map.put("title", obj.get("title"));
					    blockList.add(map);
					    // Runs once per row, so a full page refreshes the whole list 20 times.
					    adapter.notifyDataSetChanged();
					}


				}else {
					Toast.makeText(mContext, "오류!!", Toast.LENGTH_SHORT).show();
				}
			}else 
		     if(msg.what == 200){
		    	// Only the isSuccess value is checked, pulled out of the reply by Util.jsonParser
		    	// using the "Result" and "isSuccess" keys.
		    	if("01".equals(Util.jsonParser(msg.obj.toString(),"Result","isSuccess"))) {
					Toast.makeText(mContext, "차단을 해제 했습니다", Toast.LENGTH_SHORT).show();
					blockList.clear();
					adapter.notifyDataSetChanged();
					// 목록을 처음부터 다시 불러온다
					mCurrentPage = 1;
					isEnd = false;
					// Restarts from page one because removing a row shifts every later row back a
					// place on the server's pages.
					getData();
				}else {
					Toast.makeText(mContext, "해제오류!!", Toast.LENGTH_SHORT).show();
				 }
			}else {
				// Reached for any message code other than 100 or 200.
				Toast.makeText(mContext, "오류!!", Toast.LENGTH_SHORT).show();
			}
		}

	
	};
	


	/**
	 * Sends {"clientPara":{pageNum, user_id, gps_yn "N", my_lat, my_lon}}, with the id and
	 * position taken from SuperApplication, for the page held in mCurrentPage.
	 */
	public void getData() {
		try {
			JSONObject jObject = new JSONObject();
			JSONObject clientPara = new JSONObject();
			String getUrl = "http://203.0.113.10/" + "api/talk/myBlackList.do";
			

			clientPara.put("pageNum", mCurrentPage);
			clientPara.put("user_id", superApp.myUserId);
			clientPara.put("gps_yn", "N");
			clientPara.put("my_lat", superApp.myLat);
			clientPara.put("my_lon", superApp.myLng);
                       
            jObject.put("clientPara", clientPara);

            NaoJson task = new NaoJson(handler, getUrl, mContext, true, 100);
    		task.execute(jObject);
    	} catch (Exception e) {
			
		}
	}


	
	/**
	 * Asks the server to remove the block between user_id and black_user_id; the reply comes to
	 * the handler with code 200.
	 */
	public void getDelete(String user_id, String black_user_id) {
		try {
			String getUrl = "http://203.0.113.10/" + "api/talk/deleteBlackList.do";
			HashMap hashMap = new HashMap();
			hashMap.put("user_id", user_id);
			hashMap.put("black_user_id", black_user_id);
			Nao task = new Nao(handler, getUrl, mContext, 200, true);
    		task.execute(hashMap);
    	} catch (Exception e) {
			
		}
	}


    @Override
    public void onBackPressed() {
   	 // Skips the default back handling so the fade transition in finish is used.
   	 finish();
    }
    
    @Override
    public void finish() {
        super.finish();
        //백스텍에서 현재 액티비티 없애기
    
    	 blockList.clear();
    	 // Called after super.finish so the fade replaces the default closing animation.
    	 overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
	
}
