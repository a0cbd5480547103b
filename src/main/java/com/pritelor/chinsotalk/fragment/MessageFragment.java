/*
 * Shows the user's conversation list in a RecyclerView, fetched from the server and rebuilt from
 * each reply. getData posts the user id and location through NaoJson, and the reply lands on
 * handler with what 100. The handler refills messageList, which MessageAdapter shares, and adds
 * each conversation's count from the local message database. The same handler takes code 300 from
 * the delete-all dialog and code 200 from other holders of the handler, such as the adapter that
 * receives it at construction; each refetches the list and updates the home badge. The fragment
 * registers on the EventBus in onCreateView, unregisters in onDestroyView and exposes itself
 * through the static mFragment while its view exists.
 */
package com.pritelor.chinsotalk.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.adapter.MessageAdapter;
import com.pritelor.chinsotalk.nao.Nao;
import com.pritelor.chinsotalk.nao.NaoJson;
import com.pritelor.chinsotalk.util.ActivityResultEvent;
import com.pritelor.chinsotalk.util.CustomBootstrapStyle;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.EventBus;
import com.pritelor.chinsotalk.util.Util;
import com.pritelor.chinsotalk.view.BlockListActivity;
import com.pritelor.chinsotalk.view.FriendListActivity;
import com.pritelor.chinsotalk.view.HomeActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * 메세지 목록
 */


public class MessageFragment extends Fragment implements View.OnClickListener {

    private static final String DEBUG_TAG = "##MessageFragment";
    private SuperApplication superApp = null;

    private Context mContext;

    /**
     * Set in onCreateView and cleared in onDestroyView only if it still points to this instance,
     * so a newer instance's reference is not wiped by an older instance's teardown.
     */
    public static Fragment mFragment;

    private MessageAdapter adapter;
    private RecyclerView rv;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Shared by reference with the adapter: the handler clears and refills this same object and
     * then notifies, so replacing it with a new list would leave the adapter showing the old one.
     */
    private ArrayList<HashMap> messageList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.message_list, container, false);
        DLog.d(DEBUG_TAG, "## onCreateView");
        EventBus.getInstance().register(this);
        mContext = getActivity();
        mFragment = this;
        superApp = (SuperApplication) getActivity().getApplication();

        rv = v.findViewById(R.id.message_rv);
        mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // Declares that content changes do not alter the RecyclerView's own size, letting it skip
        // relayout of itself on updates.
        rv.setHasFixedSize(true);

        // Keeps up to 20 off-screen item views ready before they are recycled.
        rv.setItemViewCacheSize(20);
        rv.setDrawingCacheEnabled(true);
        rv.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        rv.setLayoutManager(mLinearLayoutManager);

        // Created before the adapter so both hold the same list instance.
        messageList = new ArrayList<HashMap>();
        adapter = new MessageAdapter(mContext, handler, messageList);
        rv.setAdapter(adapter);

        SwipeRefreshLayout refreshLayout = v.findViewById(R.id.swipeRefreshMessage);
        // getData only starts an asynchronous request, so the spinner is turned off as soon as the
        // request is launched, not when the reply arrives.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                if (refreshLayout.isRefreshing()) {
                    getData();
                    refreshLayout.setRefreshing(false);
                    DLog.d(DEBUG_TAG, "## refreshLayout : 1");
                }
            }
        });

        // One style instance is applied to all three buttons.
        CustomBootstrapStyle customBootstrapStyle = new CustomBootstrapStyle(mContext);

        BootstrapButton btn_my_friend_list = v.findViewById(R.id.btn_my_friend_list);
        btn_my_friend_list.setBootstrapBrand(customBootstrapStyle);

        btn_my_friend_list.setOnClickListener(this);

        BootstrapButton btn_msg_all_delete = v.findViewById(R.id.btn_msg_all_delete);
        btn_msg_all_delete.setBootstrapBrand(customBootstrapStyle);

        btn_msg_all_delete.setOnClickListener(this);


        BootstrapButton btn_block_list = v.findViewById(R.id.btn_block_list);
        btn_block_list.setBootstrapBrand(customBootstrapStyle);

        btn_block_list.setOnClickListener(this);

        // Each view creation reloads the list and clears the launcher badge and the message
        // notification.
        getData();
        removeNotification();
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Builds {"clientPara": {user_id, gps_yn, my_lat, my_lon}} from SuperApplication and sends it
     * with request code 100. Any exception while building or launching is swallowed, leaving the
     * list unchanged and the user uninformed.
     */
    public void getData() {
        try {
            JSONObject jsonData = new JSONObject();
            JSONObject dataObj = new JSONObject();
            String url = "http://203.0.113.10/" + "api/talk/myMsgList.do";

            dataObj.put("user_id", superApp.myUserId);
            dataObj.put("gps_yn", superApp.myGpsYn);
            dataObj.put("my_lat", superApp.myLat);
            dataObj.put("my_lon", superApp.myLng);
            jsonData.put("clientPara", dataObj);

            new NaoJson(handler, url, mContext, true, 100).execute(jsonData);
        } catch (Exception ex) {
            // it doesn't matter
        }
    }

    //Event 처리
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            DLog.d(DEBUG_TAG, "handler : " + msg);

            switch (msg.what) {
                case 100:
                    //대화 리스트
                    if ("01".equals(Util.jsonParser(msg.obj.toString(), "Result", "isSuccess"))) {
                        // The reply is expected to carry a JSON array at Result.result; its size
                        // chooses between the empty and the filled branch.
                        JSONObject dataJson = (JSONObject) JSONValue.parse(msg.obj.toString());
                        JSONObject jsonObj = (JSONObject) dataJson.get("Result");
                        JSONArray arrayResult = (JSONArray) jsonObj.get("result");
                        DLog.d(DEBUG_TAG, "#########arrayResult : " + arrayResult.size());
                        // An empty server list clears the screen and also deletes every locally
                        // stored message before the home badge is recomputed, so local counts
                        // follow the server.
                        if (arrayResult.size() <= 0) {
                            //데이터 없음
                            messageList.clear();
                            adapter.notifyDataSetChanged();

                            //모두 삭제 처리
                            superApp.mDbManager.deleteAllMsg();
                            DLog.d(DEBUG_TAG, "#########myCnt : " + superApp.mDbManager.getMessageAllCnt());
                            ((HomeActivity) mContext).setBadge();

                        } else {
                            // The list is rebuilt from scratch in server order; each row copies 20
                            // named fields, and a field missing from the server object becomes a
                            // null value in the map.
                            messageList.clear();
                            for (int i = 0; i < arrayResult.size(); i++) {
                                JSONObject result = (JSONObject) arrayResult.get(i);
                                HashMap dataMap = new HashMap();
                                dataMap.put("user_name", result.get("user_name"));
                                dataMap.put("user_id", result.get("user_id"));
                                dataMap.put("user_sex", result.get("user_sex"));
                                dataMap.put("user_age", result.get("user_age"));
                                dataMap.put("seq", result.get("seq"));
                                dataMap.put("confirm", result.get("confirm"));
                                dataMap.put("memo", result.get("memo"));
                                dataMap.put("chat_point", result.get("chat_point"));
                                dataMap.put("point_user_id", result.get("point_user_id"));
                                dataMap.put("mode", result.get("mode"));
                                dataMap.put("user_img", result.get("user_img"));
                                dataMap.put("talk_img", result.get("talk_img"));
                                dataMap.put("cam_img", result.get("cam_img"));
                                dataMap.put("user_bbs_point", result.get("user_bbs_point"));
                                dataMap.put("days", result.get("days"));
                                dataMap.put("times", result.get("times"));
                                dataMap.put("locale", result.get("locale"));
                                dataMap.put("locale_name", result.get("locale_name"));
                                dataMap.put("lat", result.get("lat"));
                                dataMap.put("km", result.get("km"));
                                // The local count is looked up by seq turned into a string, e.g. a
                                // seq of 42 becomes "42"; a null seq becomes the string "null".
                                dataMap.put("msg_cnt", superApp.mDbManager.getMessageCnt("" + result.get("seq")));
                                messageList.add(dataMap);
                                // Notifying inside the loop redraws after every added row rather
                                // than once at the end.
                                adapter.notifyDataSetChanged();

                                DLog.d(DEBUG_TAG, "## dataMap : " + dataMap);
                            }
                        }
                    } else {
                        // A non-"01" reply keeps the current list and only shows an error toast.
                        Toast.makeText(mContext, "오류!!", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Single-conversation delete: the list is refetched only on success, but the badge
                // is updated in either case.
                case 200:
                    if ("01".equals(Util.jsonParser(msg.obj.toString(), "Result", "isSuccess"))) {
                        Toast.makeText(mContext, "선택한 대화가 삭제됨!!", Toast.LENGTH_SHORT).show();
                        getData();
                    }
                    ((HomeActivity) mContext).setBadge();
                    break;

                // Delete-all: on success the local messages are updated and then deleted before
                // the refetch; the badge is updated whether or not it succeeded.
                case 300:
                    //전체 대화 삭제처리
                    if ("01".equals(Util.jsonParser(msg.obj.toString(), "Result", "isSuccess"))) {
                        Toast.makeText(mContext, "전체 대화가 삭제됨!!", Toast.LENGTH_SHORT).show();
                        //모두 삭제 처리
                        superApp.mDbManager.updateAllMsg();
                        superApp.mDbManager.deleteAllMsg();
                        getData();
                    }
                    ((HomeActivity) mContext).setBadge();
                    break;

                default:
                    break;
            }
        }
    };


    /**
     * Dispatches by view id; buttons without a case do nothing.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;

        switch (v.getId()) {


            //전체 대화 삭제
            case R.id.btn_msg_all_delete:
                DLog.d(DEBUG_TAG, "#######btn_msg_all_delete");
                // Nothing is deleted here; the request is sent only if the user confirms in the
                // dialog.
                createMessage(superApp.myUserId);
                break;

            //친구 목록
            case R.id.btn_my_friend_list:
                DLog.d(DEBUG_TAG, "#######btn_my_friend_list");
                intent = new Intent(mContext, FriendListActivity.class);
                ((Activity) mContext).startActivityForResult(intent, 1);
                break;


            //차단목록
            case R.id.btn_block_list:
                DLog.d(DEBUG_TAG, "#######btn_block_list");
                intent = new Intent(mContext, BlockListActivity.class);
                mContext.startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Confirmation dialog for deleting every conversation. The positive button sends the user id
     * with request code 300 so the reply reaches the delete-all branch of handler; the negative
     * button only closes the dialog.
     */
    private void createMessage(final String user_id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("대화삭제");

        builder.setMessage("모든 대화가 삭제 됩니다");

        builder.setPositiveButton("예",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();


                        String url = "http://203.0.113.10/" + "api/talk/messageAllDelete.do";
                        HashMap<String, String> paraMap = new HashMap<String, String>();
                        paraMap.put("user_id", superApp.myUserId);
                        new Nao(handler, url, mContext, 300, true).execute(paraMap);
                    }
                });


        builder.setNegativeButton("아니오",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        builder.create();
        builder.show();
    }

    /**
     * Otto calls this for each ActivityResultEvent posted while registered and passes its three
     * fields on unchanged.
     */
    @Subscribe
    public void onActivityResultEvent(ActivityResultEvent event) {
        onActivityResult(event.getRequestCode(), event.getResultCode(), event.getData());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DLog.d(DEBUG_TAG, "########## MessageFragment onActivityResult() : " + requestCode + " / " + resultCode);
        // Only request code 5000 with RESULT_OK is handled, and data is read without a null check.
        // Both "chat_out" and "msg_delete" trigger a refetch; any other value is ignored.
        if (requestCode == 5000 && resultCode == Activity.RESULT_OK) {
            String chk = data.getStringExtra("result");
            DLog.d(DEBUG_TAG, "#### onActivityResult : " + chk);
            if ("chat_out".equals(chk)) {
                getData();
            } else if ("msg_delete".equals(chk)) {
                getData();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onDestroyView() {
        DLog.d(DEBUG_TAG, "####onDestroyView");
        EventBus.getInstance().unregister(this);
        // The identity check keeps a newer instance that already replaced mFragment from being
        // cleared.
        if (mFragment == this) mFragment = null;
        super.onDestroyView();
    }

    /**
     * Clears the launcher icon badge and cancels the single notification with the fixed id below;
     * other notifications are left in place.
     */
    public void removeNotification() {
        // Notification 제거
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        ShortcutBadger.removeCount(mContext);
        notificationManager.cancel(4097);  //<--  알림을 표시한 ID 사용
    }
}
