/*
 * Shows the notice list. onCreate sets up the toolbar and a vertical RecyclerView bound to
 * noticeList through NoticeAdapter, then getNotice posts the user id to the notice-list endpoint.
 * The reply reaches handler as message code 100, which parses it with json-simple and appends one
 * row map per notice. No other code reloads the list, so it reflects the single request made at
 * creation.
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
import com.pritelor.chinsotalk.adapter.NoticeAdapter;
import com.pritelor.chinsotalk.nao.NaoJson;
import com.pritelor.chinsotalk.util.DLog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class NoticeActivity extends AppCompatActivity {

    private static final String DEBUG_TAG = "##NoticeActivity";
    private SuperApplication superApp = null;
    private Context mContext;

    private LinearLayoutManager mLinearLayoutManager;
    private RecyclerView rv;
    private NoticeAdapter adapter = null;
    /**
     * Handed to NoticeAdapter and changed only inside handler, each time followed by
     * notifyDataSetChanged.
     */
    private ArrayList<HashMap> noticeList = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.notice_list);

        superApp = (SuperApplication) getApplicationContext();
        mContext = this;

        //타이틀바 설정
        Toolbar myToolbar = (Toolbar) findViewById(R.id.notice_view_toolbar);
        myToolbar.setTitleTextColor(superApp.textColor);
        myToolbar.setTitle("공지사항");
        myToolbar.showOverflowMenu();
        setSupportActionBar(myToolbar);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(superApp.actionBarColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        noticeList = new ArrayList<>();

        //리싸이클러 뷰
        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        rv = (RecyclerView) findViewById(R.id.notice_rv);
        rv.setHasFixedSize(true);
        rv.setItemViewCacheSize(20);
        rv.setDrawingCacheEnabled(true);
        rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        rv.setLayoutManager(mLinearLayoutManager);

        adapter = new NoticeAdapter(mContext, noticeList);

        rv.setAdapter(adapter);

        getNotice();


    }
    private void getNotice() {

        try {

            // The request body is {clientPara:{user_id}}. Errors while building or sending it are
            // only logged, and the list stays empty.
            JSONObject jsonObject = new JSONObject();
            JSONObject clientPara = new JSONObject();

            String url = "http://203.0.113.10/" + "api/talk/noticeList.json";

            clientPara.put("user_id", superApp.myUserId);
            jsonObject.put("clientPara", clientPara);

            new NaoJson(handler, url, mContext, true, 100).execute(jsonObject);

        } catch (Exception e) {
            DLog.d(DEBUG_TAG, "error : " + e.getMessage());
        }
    }
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DLog.d(DEBUG_TAG, "handler : " + msg);

            if (msg.what == 100) {

                try {
                    // A missing Result or isSuccess key yields null, which throws on the following
                    // get or toString. The catch below only logs it, so a malformed reply shows
                    // nothing.
                    JSONObject obj = (JSONObject) JSONValue.parse(msg.obj.toString());
                    JSONObject objResult = (JSONObject) obj.get("Result");

                    String isSuccess = objResult.get("isSuccess").toString();

                    if("01".equals(isSuccess)) {

                        JSONArray arrayResult = (JSONArray) objResult.get("result");

                        // An empty array shows a toast and clears the list. A non-empty array is
                        // appended without clearing, so its rows are added onto whatever
                        // noticeList already holds.
                        if(arrayResult.size() <= 0) {
                            Toast.makeText(mContext, "공지사항이 없습니다!!", Toast.LENGTH_SHORT).show();

                            noticeList.clear();
                            adapter.notifyDataSetChanged();
                        }

                        for (int i = 0; i < arrayResult.size(); i++) {

                            JSONObject jsonObj = (JSONObject) arrayResult.get(i);
                            // user_name and user_id are only logged; the row map keeps title,
                            // view_cnt, reg_date and seq.
                            DLog.d(DEBUG_TAG, "## name : " + jsonObj.get("user_name"));
                            DLog.d(DEBUG_TAG, "## user_id : " + jsonObj.get("user_id"));

                            HashMap dataMap = new HashMap();

                            dataMap.put("title", jsonObj.get("title"));
                            dataMap.put("view_cnt", jsonObj.get("view_cnt"));
                            dataMap.put("reg_date", jsonObj.get("reg_date"));
                            dataMap.put("seq", jsonObj.get("seq"));

                            noticeList.add(dataMap);
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    DLog.d(DEBUG_TAG, "error : " + e.getMessage());
                }
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
