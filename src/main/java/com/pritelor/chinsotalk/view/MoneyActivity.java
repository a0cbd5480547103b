/*
 * Shows the current user's money list as an endlessly scrolling RecyclerView, one page at a time.
 * getData posts pageNum and user_id to the server. The handler parses the reply, appends each row
 * as a HashMap to bankList and notifies the adapter, which shares that same list. When the scroll
 * listener asks for more, mCurrentPage is bumped and getData runs again. This stops once a page
 * comes back with fewer than serverItemMax rows.
 */
package com.pritelor.chinsotalk.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.adapter.MoneyAdapter;
import com.pritelor.chinsotalk.nao.NaoJson;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.EndlessRecyclerViewScrollListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class MoneyActivity  extends AppCompatActivity {
	private static final String DEBUG_TAG = "##MoneyActivity";
	private SuperApplication superApp = null;
	private Context mContext;
	private RecyclerView rv = null;

	private MoneyAdapter adapter = null;
	private ArrayList<HashMap> bankList = null;
	private LinearLayoutManager mLinearLayoutManager = null;
	/**
	 * One-based page number sent to the server. It is advanced only in onLoadMore, never reset.
	 */
	private int mCurrentPage = 1;
	/**
	 * Expected page size. A page shorter than this, for example 7 rows, sets isEnd; a full page of
	 * 20 allows another fetch.
	 */
	private int serverItemMax = 20;
	/**
	 * Once true, onLoadMore stops requesting pages.
	 */
	private boolean isEnd = false;
	private EndlessRecyclerViewScrollListener scrollListener = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested after super.onCreate but before setContentView, which the window feature
		// requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.money_list);
		superApp = (SuperApplication) getApplicationContext();
		mContext = this;

		Toolbar toolbar = (Toolbar) findViewById(R.id.money_list_toolbar);
		toolbar.setTitleTextColor(superApp.textColor);
		toolbar.setTitle("별 환급 목록");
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

		bankList = new ArrayList<>();
		mLinearLayoutManager = new LinearLayoutManager(this);
		mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		rv = (RecyclerView) findViewById(R.id.bank_rv);
		rv.setHasFixedSize(true);
		rv.setItemViewCacheSize(20);
		rv.setDrawingCacheEnabled(true);
		rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		rv.setLayoutManager(mLinearLayoutManager);
		scrollListener = new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {

			@Override
			public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
				if(!isEnd) {
					mCurrentPage = mCurrentPage+1;
					DLog.d(DEBUG_TAG, "mCurrentPage2 : "+mCurrentPage);
					getData();
				}
			}
		};
		rv.addOnScrollListener(scrollListener);
		// The adapter is given bankList itself, so rows the handler appends appear after
		// notifyDataSetChanged.
		adapter = new MoneyAdapter(mContext, bankList);
		rv.setAdapter(adapter);

		// Loads page 1. Later pages come only from the scroll listener.
		getData();
	}

	private void getData() {
		try{
			JSONObject baseJsonObj = new JSONObject();
			JSONObject jsonPara = new JSONObject();
			String url = "http://203.0.113.10/api/talk/myMoneyList.json";

			jsonPara.put("pageNum", mCurrentPage);
			jsonPara.put("user_id", superApp.myUserId);

			baseJsonObj.put("clientPara", jsonPara);
			// The reply is delivered to the handler with what 100.
			NaoJson naoJson = new NaoJson(handler, url, mContext, true, 100);
			naoJson.execute(baseJsonObj);
		} catch (Exception e) {}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			DLog.d(DEBUG_TAG, "handler : " + msg);
			if (msg.what == 100) {
				JSONObject baseJsonObj = (JSONObject) JSONValue.parse(msg.obj.toString());
				JSONObject jsonResult = (JSONObject) baseJsonObj.get("Result");
				// Success is Result.isSuccess equal to "01"; anything else shows a generic error
				// toast.
				if ("01".equals(jsonResult.get("isSuccess").toString())) {
					// A myMoneyCount of zero or less shows an "empty" toast, but the result array
					// is still processed.
					if(Integer.parseInt(jsonResult.get("myMoneyCount").toString()) <= 0) {
						Toast.makeText(mContext, "환급 신청이 없습니다.", Toast.LENGTH_SHORT).show();
					}
					JSONArray jsonList = (JSONArray) jsonResult.get("result");
					// End detection uses this reply's row count, before the rows are appended.
					if(jsonList.size() < serverItemMax) {
						isEnd = true;
					}

					for (int i = 0; i < jsonList.size(); i++) {
						JSONObject obj = (JSONObject) jsonList.get(i);
						DLog.d(DEBUG_TAG, "## name : " + obj.get("user_name"));
						DLog.d(DEBUG_TAG, "## user_id : " + obj.get("user_id"));
						// Only seven fields are copied per row into the map the adapter reads.
						HashMap map = new HashMap();
						map.put("bank_name",obj.get("bank_name"));
						map.put("bank",obj.get("bank"));
						map.put("bank_num",obj.get("bank_num"));
						map.put("out_point",obj.get("out_point"));
						map.put("stat",obj.get("stat"));
						map.put("reg_date",obj.get("reg_date"));
						map.put("end_date",obj.get("end_date"));
						bankList.add(map);
						// The adapter is notified once per appended row, not once per page.
						adapter.notifyDataSetChanged();
					}

				} else {
					Toast.makeText(mContext, "오류!!", Toast.LENGTH_SHORT).show();
				}
				DLog.e(DEBUG_TAG, "onCreate[moneyList] : "+bankList.size());
			}
		}
	};
}
