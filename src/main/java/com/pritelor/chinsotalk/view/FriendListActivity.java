/*
 * Shows the user's saved friends list one page at a time and deletes entries from it. getData
 * posts the current page, user id and position to myFriendList.do through NaoJson; handler's what
 * 100 branch maps each returned row into a HashMap appended to friendList, which FriendAdapter
 * displays. Scrolling near the end triggers onLoadMore, which moves mCurrentPage forward and
 * fetches again until a short page sets isEnd. getDelete posts a seq; on success the what 200
 * branch clears the list, resets paging and reloads from page one.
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
import com.pritelor.chinsotalk.adapter.FriendAdapter;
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

public class FriendListActivity extends AppCompatActivity {

    private final static String DEBUG_TAG = "##FriendListActivity";

    private SuperApplication superApp;
    private Context mContext;
    private RecyclerView rv;
    private FriendAdapter adapter = null;
    /**
     * The adapter is given this same list instance, so rows are added and cleared in place and
     * then notifyDataSetChanged is called.
     */
    private ArrayList<HashMap> friendList = null;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * 1-based page number sent as pageNum. It is advanced by onLoadMore and reset to 1 after a
     * delete.
     */
    private int mCurrentPage = 1;
    /**
     * Page size expected from the server; a page with fewer rows means no more pages. Example:
     * pages of 20, 20 and 7 rows, where the third sets isEnd.
     */
    private int serverItemMax = 20;
    /**
     * Once true, onLoadMore stops requesting pages until a delete resets it.
     */
    private boolean isEnd = false;
    private EndlessRecyclerViewScrollListener scrollListener = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.friend_list);
        superApp = (SuperApplication) getApplicationContext();
        mContext = this;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        Toolbar subToolbar = findViewById(R.id.friend_toolbar);
        subToolbar.setTitleTextColor(superApp.textColor);
        subToolbar.setTitle("찜목록");
        subToolbar.showOverflowMenu();
        setSupportActionBar(subToolbar);

        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(superApp.actionBarColor));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        subToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {finish();}
        });

        friendList = new ArrayList<>();
        mLinearLayoutManager = new LinearLayoutManager(mContext);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rv = (RecyclerView) findViewById(R.id.friend_rv);
        rv.setHasFixedSize(true);
        rv.setItemViewCacheSize(20);
        rv.setDrawingCacheEnabled(true);
        rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        rv.setLayoutManager(mLinearLayoutManager);

        // The listener's own page argument is ignored. Paging follows mCurrentPage, so the reset
        // after a delete restarts from page 1.
        scrollListener = new EndlessRecyclerViewScrollListener(mLinearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

                if(!isEnd) {
                    mCurrentPage = mCurrentPage + 1;
                    DLog.d(DEBUG_TAG, "mCurrentPage2 : " + mCurrentPage);
                    getData();
                }
            }
        };

        rv.addOnScrollListener(scrollListener);

        adapter = new FriendAdapter(mContext,friendList);
        rv.setAdapter(adapter);
        // Loads page 1; later pages come only from scrolling.
        getData();

    }

    /**
     * Builds {"clientPara":{...}} with gps_yn "N" and the cached superApp position; the reply
     * reaches handler as what 100.
     */
    public void getData() {
        try {
            JSONObject allObj = new JSONObject();
            JSONObject clientParaObj = new JSONObject();
            String url = "http://203.0.113.10/" + "api/talk/myFriendList.do";
            clientParaObj.put("pageNum",mCurrentPage);
            clientParaObj.put("user_id",superApp.myUserId);
            clientParaObj.put("gps_yn","N");
            clientParaObj.put("my_lat",superApp.myLat);
            clientParaObj.put("my_lon",superApp.myLng);

            allObj.put("clientPara", clientParaObj);

            new NaoJson(handler, url, mContext, true, 100).execute(allObj);
        } catch (Exception e) {}
    }

    /**
     * seq identifies the saved entry to remove; the reply reaches handler as what 200.
     */
    public void getDelete(String seq) {
        try {
            String url = "http://203.0.113.10/" + "api/talk/myFriendDelete.do";
            HashMap<String, Object> userMap = new HashMap<>();
            userMap.put("seq",seq);
            new Nao(handler, url, mContext, 200,true).execute(userMap);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Clears the shared list after finishing and swaps in a fade transition for leaving.
     */
    @Override
    public void finish() {
        super.finish();
        friendList.clear();
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DLog.d(DEBUG_TAG, "handler : " + msg);
            if (msg.what == 100) {
                // The reply carries Result.isSuccess and a Result.result array of rows.
                JSONObject allObject = (JSONObject) JSONValue.parse(msg.obj.toString());
                JSONObject resultObject = (JSONObject) allObject.get("Result");

                if ("01".equals(resultObject.get("isSuccess").toString())) {
                    JSONArray array = (JSONArray) resultObject.get("result");
                    // A short page marks the end, so no further request is made even if scrolling
                    // continues.
                    if (array.size() < serverItemMax) {
                        isEnd = true;
                    }
                    // An empty first page clears any shown rows so the list appears empty.
                    if(array.size() <= 0 && mCurrentPage == 1) {
                        friendList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    for (int j = 0; j < array.size(); j++) {
                        JSONObject job = (JSONObject) array.get(j);
                        // The server's to_user_* fields are stored under user_* keys; the other
                        // fields keep their names.
                        HashMap<String, Object> g = new HashMap<>();
                        g.put("seq", job.get("seq"));
                        g.put("my_id", job.get("my_id"));
                        g.put("user_name", job.get("to_user_name"));
                        g.put("user_id", job.get("to_user_id"));
                        g.put("user_sex", job.get("to_user_sex"));
                        g.put("user_age", job.get("to_user_age"));
                        g.put("user_file", job.get("user_file"));
                        g.put("locale", job.get("to_locale"));
                        g.put("locale_name", job.get("to_locale_name"));
                        g.put("lat", job.get("lat"));
                        g.put("lon", job.get("lon"));
                        g.put("km", job.get("km"));
                        g.put("title", job.get("title"));
                        g.put("user_bbs_point", job.get("user_bbs_point"));
                        friendList.add(g);

                        // Notifies once for each added row rather than once per page.
                        adapter.notifyDataSetChanged();
                    }

                } else {
                    Toast.makeText(mContext,"오류!!",Toast.LENGTH_SHORT).show();
                }

            }else if (msg.what == 200) {
                if ("01".equals(Util.jsonParser(msg.obj.toString(), "Result", "isSuccess"))) {
                    Toast.makeText(mContext,"삭제 했습니다",Toast.LENGTH_SHORT).show();
                    friendList.clear();
                    adapter.notifyDataSetChanged();
                    // Paging is reset before reloading, so the list is rebuilt from page 1 without
                    // the deleted entry.
                    mCurrentPage = 1;
                    isEnd = false;
                    getData();

                } else {
                    Toast.makeText(mContext,"삭제오류!!",Toast.LENGTH_SHORT).show();
                }

            } else {
                // Any other message code shows the generic error toast.
                Toast.makeText(mContext,"오류!!",Toast.LENGTH_SHORT).show();
            }
        }
    };
}
