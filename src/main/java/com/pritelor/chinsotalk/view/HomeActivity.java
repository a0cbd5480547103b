/*
 * Hosts the five home tabs and keeps the message-tab badge and the launcher badge equal to the
 * unread count in the local DB. It also routes notification intents to their screens. onCreate
 * builds the Retrofit NaoService, links TabLayout and ViewPager both ways and registers the badge
 * receiver, which onDestroy removes. It then fetches the notice and handles the launching intent;
 * onNewIntent runs checkMode again. Both server calls go through ResultCallback, and every
 * activity result is re-posted on the EventBus.
 */
package com.pritelor.chinsotalk.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.adapter.HomeAdapter;
import com.pritelor.chinsotalk.fragment.MessageFragment;
import com.pritelor.chinsotalk.nao.NaoService;
import com.pritelor.chinsotalk.util.ActivityResultEvent;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.EventBus;
import com.pritelor.chinsotalk.util.Util;
import com.preference.PowerPreference;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import me.leolin.shortcutbadger.ShortcutBadger;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class HomeActivity extends AppCompatActivity {
    private final static String DEBUG_TAG = "##HomeActivity";

    /**
     * Must match both the addTab order in onCreate and the position HomeAdapter gives
     * MessageFragment.
     */
    private static final int MESSAGE_TAB = 3;

    private Context mContext;
    private SuperApplication superApp;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private NaoService service;

    // 푸시 수신시 메세지 뱃지 갱신
    private BroadcastReceiver badgeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            DLog.d(DEBUG_TAG, "badgeReceiver : " + intent.getStringExtra("msgType"));
            setBadge();
            // MessageFragment.mFragment is read statically; the isAdded check keeps getData from
            // running on a fragment that is not attached.
            if (MessageFragment.mFragment != null && MessageFragment.mFragment.isAdded()) {
                ((MessageFragment) MessageFragment.mFragment).getData();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        mContext = this;
        superApp = ((SuperApplication) getApplicationContext());

        // Retrofit tries converters in the order added: String and primitive types go to the
        // scalars converter, and other types, such as the JsonObject responses, fall through to
        // Gson.
        service = new Retrofit.Builder()
                .baseUrl(SuperApplication.HOME_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(NaoService.class);

        tabLayout = (TabLayout) findViewById(R.id.home_tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("톡"));
        tabLayout.addTab(tabLayout.newTab().setText("포토톡"));
        tabLayout.addTab(tabLayout.newTab().setText("랭킹"));
        tabLayout.addTab(tabLayout.newTab().setText("메세지"));
        tabLayout.addTab(tabLayout.newTab().setText("설정"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) findViewById(R.id.home_pager);
        // The page count comes from the five tabs added above, so any tab added there needs a
        // matching case in HomeAdapter.
        viewPager.setAdapter(new HomeAdapter(getSupportFragmentManager(), tabLayout.getTabCount()));
        // The two listeners keep swipes and taps in step: swiping selects the tab, and tapping a
        // tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));

        // Stays registered until onDestroy, so badges keep updating while another activity is on
        // top of this one.
        LocalBroadcastManager.getInstance(this).registerReceiver(badgeReceiver, new IntentFilter(SuperApplication.ACTION_BADGE));

        getAppNotice();
        // Runs after the pager is set up, because TALK_NOTI moves it to the message tab.
        checkMode(getIntent());
    }

    // 대화방에서 읽은 메세지를 돌아올 때마다 뱃지에 반영
    @Override
    protected void onResume() {
        super.onResume();
        setBadge();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this notification intent instead of the one that
        // first started the activity.
        setIntent(intent);
        checkMode(intent);
    }

    // 알림에서 들어온 경우 해당 화면으로 이동
    private void checkMode(Intent intent) {
        // A missing mode becomes "" through Util.trim and matches no branch, so an ordinary launch
        // opens nothing.
        String mode = Util.trim(intent.getStringExtra("mode"));
        DLog.d(DEBUG_TAG, "mode : " + mode);
        Intent it = null;
        if ("TALK_NOTI".equals(mode)) {
            viewPager.setCurrentItem(MESSAGE_TAB);
        } else if ("BLOCK_NOTI".equals(mode)) {
            it = new Intent(mContext, BlockActivity.class);
            it.putExtra("message", intent.getStringExtra("message"));
        } else if ("QNA_NOTI".equals(mode)) {
            it = new Intent(mContext, QnAActivity.class);
        } else if ("MANAGER_NOTI".equals(mode) || "CONNECT_NOTI".equals(mode)) {
            it = new Intent(mContext, NoticePopupActivity.class);
            it.putExtra("title", intent.getStringExtra("title"));
            it.putExtra("memo", intent.getStringExtra("memo"));
        }
        if (it != null) {
            startActivity(it);
        }
    }

    // 읽지 않은 메세지 수를 메세지 탭과 앱 아이콘에 표시
    public void setBadge() {
        // The DB count comes back as text and is parsed once. The same number is then written to
        // SuperApplication, to preferences under "count", to the tab and to the launcher icon.
        int count = Integer.parseInt(superApp.mDbManager.getMessageAllCnt());
        DLog.d(DEBUG_TAG, "setBadge : " + count);
        superApp.iconBadgeCount = count;
        PowerPreference.getDefaultFile().putString("count", "" + count);
        TabLayout.Tab tab = tabLayout.getTabAt(MESSAGE_TAB);
        // A count of 0 removes the tab badge instead of showing 0.
        if (count > 0) {
            tab.getOrCreateBadge().setNumber(count);
        } else {
            tab.removeBadge();
        }
        ShortcutBadger.applyCount(mContext, count);
    }

    private String clientPara() {
        // Builds {"clientPara":{"user_id":…,"app_type":…}} as text; both server calls here send
        // this same value.
        JSONObject paraJson = new JSONObject();
        paraJson.put("user_id", superApp.myUserId);
        paraJson.put("app_type", SuperApplication.APP_TYPE);
        JSONObject Nparam = new JSONObject();
        Nparam.put("clientPara", paraJson);
        return Nparam.toString();
    }

    /**
     * onResult runs only for a successful HTTP response with a body whose Result.isSuccess trims
     * to "01". Any other reply is dropped silently, and a transport failure only writes a debug
     * log.
     */
    private abstract class ResultCallback implements Callback<JsonObject> {
        abstract void onResult(JSONObject result);

        @Override
        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
            if (response.isSuccessful() && response.body() != null) {
                // The Gson JsonObject is turned back into text and parsed again with json-simple,
                // so onResult can read fields as plain Java objects.
                JSONObject obj = (JSONObject) JSONValue.parse(String.valueOf(response.body()));
                JSONObject result = (JSONObject) obj.get("Result");
                if ("01".equals(Util.trim(result.get("isSuccess")))) {
                    onResult(result);
                }
            }
        }

        @Override
        public void onFailure(Call<JsonObject> call, Throwable t) {
            DLog.d(DEBUG_TAG, "@@@@@@onFailure");
        }
    }

    // 보유 포인트 갱신
    public void getHomePoint() {
        service.getHomePoint(clientPara()).enqueue(new ResultCallback() {
            @Override
            void onResult(JSONObject result) {
                // Points are kept both on the app instance and in SuperApplication's static
                // fields, with MY_POINT copying myUserPoint.
                superApp.myUserPoint = Util.trim(result.get("user_point"));
                superApp.myUserBbsPoint = Util.trim(result.get("user_bbs_point"));
                SuperApplication.MY_POINT = superApp.myUserPoint;
                SuperApplication.TALK_DAY_POINT = Util.trim(result.get("talk_day_point"));
                SuperApplication.DAY_LOGIN_POINT = Util.trim(result.get("day_login_point"));
                SuperApplication.DAY_LIMIT_POINT = Util.trim(result.get("day_limit_point"));
                SuperApplication.OUT_POINT = Util.trim(result.get("talk_msg_out_point"));
                DLog.d(DEBUG_TAG, "MY_POINT : " + SuperApplication.MY_POINT);
            }
        });
    }

    // 공지 팝업 (오늘 하루 보지 않기를 누른 날은 제외)
    private void getAppNotice() {
        service.getAppNotice(clientPara()).enqueue(new ResultCallback() {
            @Override
            void onResult(JSONObject result) {
                // Skips only when the stored value equals today's date in exactly the yyyy-MM-dd
                // form.
                if (Util.getCurrentDate("yyyy-MM-dd").equals(PowerPreference.getDefaultFile().getString("NoticePopupEndDay"))) {
                    return;
                }
                Intent it = new Intent(mContext, NoticePopupActivity.class);
                it.putExtra("title", Util.trim(result.get("title")));
                it.putExtra("memo", Util.trim(result.get("memo")));
                startActivity(it);
            }
        });
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(badgeReceiver);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is posted whatever request code started it, so each subscriber must filter
        // by getRequestCode; super still runs afterwards.
        EventBus.getInstance().post(ActivityResultEvent.create(requestCode, resultCode, data));
        super.onActivityResult(requestCode, resultCode, data);
    }
}
