/*
 * Shows the current user's own profile: a header with image and name line, above a two-tab pager.
 * onCreate sets up the toolbar and hides the floating button. It then links tabs and pager in both
 * directions and calls getUserInfo. The tab listener records nowPosition and shows the button only
 * on the second tab, where a tap opens MyPhotoActivity with request code 1. getUserInfo fetches
 * the profile asynchronously through Retrofit and fills the header when the reply arrives; the
 * pending call is kept so onDestroy can cancel it. Every activity result is re-posted on EventBus.
 */
package com.pritelor.chinsotalk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.adapter.MyAllViewAdapter;
import com.pritelor.chinsotalk.nao.NaoService;
import com.pritelor.chinsotalk.util.ActivityResultEvent;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.EventBus;
import com.pritelor.chinsotalk.util.Util;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.melnykov.fab.FloatingActionButton;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class MyAllViewActivity extends AppCompatActivity {
    private final static String DEBUG_TAG = "##MyAllViewActivity";

    private Context mContext;
    private SuperApplication superApp;

    private ImageView user_all_view_profile_image = null;
    private TextView user_profile_text  = null;

    /**
     * Set from superApp.myUserId in onCreate and passed to getUserInfo.
     */
    public String user_id = "";
    private String user_name;
    private String user_gender;

    public FloatingActionButton my_fab;

    /**
     * Updated only by the tab listener; the floating button acts only when it is 1.
     */
    private int nowPosition = 0;

    /**
     * Kept only so that onDestroy can cancel a request still in flight.
     */
    private Call<JsonObject> userInfoCall;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.my_all_view);
        mContext = this;

        superApp = ((SuperApplication) getApplicationContext());

        // The window pans instead of resizing when the soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        user_id = superApp.myUserId;

        Toolbar toolbar = findViewById(R.id.my_all_view_toolbar);
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        toolbar.setTitle("프로필 수정");
        toolbar.showOverflowMenu();

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        user_all_view_profile_image = (ImageView) findViewById(R.id.my_all_view_profile_image);
        user_profile_text = (TextView) findViewById(R.id.my_profile_text);

        nowPosition = 0;


        my_fab = findViewById(R.id.my_fab);
        my_fab.setColorNormal(getResources().getColor(R.color.fabPrimary));
        // Hidden at start because the first tab, where the button has no action, is shown first.
        my_fab.hide();
        my_fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DLog.d(DEBUG_TAG, "####nowPosition : " + nowPosition);
                // Only the photo tab reacts. The result for request code 1 comes back through
                // onActivityResult and is posted on EventBus.
                if(nowPosition == 1) {
                    Intent it = new Intent(mContext, MyPhotoActivity.class);
                    it.putExtra("image_check_type", "profile");
                    ((Activity)mContext).startActivityForResult(it, 1);
                }
            }
        });


        TabLayout tabLayout = (TabLayout) findViewById(R.id.my_all_view_tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("상세프로필"));
        tabLayout.addTab(tabLayout.newTab().setText("내포토"));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.my_all_view_pager);
        // The adapter is given the tab count, two here, so it shows one page per tab.
        final MyAllViewAdapter adapter = new MyAllViewAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        // Swiping pages updates the selected tab, and the listener below moves the pager when a
        // tab is picked, keeping both in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());

                DLog.d(DEBUG_TAG, "========================tab.getPosition() : " + tab.getPosition());
                nowPosition = tab.getPosition();
                if(tab.getPosition() == 0) {
                    my_fab.hide();

                } else {
                    my_fab.show();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }


        });

        getUserInfo(user_id);
    }

    private void getUserInfo(final String user_id) {

        // The scalars converter is added first so the String request argument is sent as plain
        // text, and Gson turns the reply into a JsonObject.
        String url = "http://203.0.113.10/";

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        NaoService service = retrofit.create(NaoService.class);

        // The request body is {"clientPara":{"user_id":...}}, the same shape MoneyWriteActivity
        // sends.
        JSONObject paraJson = new JSONObject();
        paraJson.put("user_id", user_id);
        JSONObject Nparam = new JSONObject();
        Nparam.put("clientPara", paraJson);

        Call<JsonObject> call = service.getUserInfo(Nparam.toString());
        userInfoCall = call;

        // enqueue returns at once; Retrofit delivers onResponse or onFailure later on the main
        // thread, so the callbacks can touch views directly.
        call.enqueue(new Callback<JsonObject>() {
            JsonObject body;

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.isSuccessful()) {

                    body = response.body();

                    if (null != body) {
                        DLog.d(DEBUG_TAG, "======================================");
                        // The Gson object is turned back into JSON text and parsed with
                        // json-simple, so Result's fields are read as map entries.
                        JSONObject obj = (JSONObject) JSONValue.parse(String.valueOf(body));
                        JSONObject result = (JSONObject) obj.get("Result");

                        if ("01".equals(result.get("isSuccess").toString())) {

                            user_name = result.get("user_name").toString();
                            user_gender = result.get("user_sex").toString();
                            String user_age = result.get("user_age").toString();
                            String user_img = result.get("user_img").toString();

                            // An empty image name picks a built-in drawable by gender. Otherwise
                            // the thumbnail path is built as
                            // upload/talk/<user_id>/thum/thum_<trimmed name>, and the woman
                            // drawable is shown if loading fails.
                            if("".equals(user_img)) {
                                if("여".equals(user_gender)) {
                                    Glide.with(mContext).load(R.drawable.woman).into(user_all_view_profile_image);
                                } else {
                                    Glide.with(mContext).load(R.drawable.man).into(user_all_view_profile_image);
                                }
                            } else {
                                String path = "http://203.0.113.10/"+"upload/talk/"+ user_id +"/thum/thum_"+ Util.trim(user_img);
                                Glide.with(mContext).load(path).apply(RequestOptions.errorOf(R.drawable.woman)).into(user_all_view_profile_image);
                            }

                            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

                            String html = "";
                            // Only the gender's colour differs between the two branches; name and
                            // age are always white.
                            if("여".equals(user_gender)) {

                                html = "<b><font color='#FFFFFF'>"+user_name+", "+user_age+",</font><font color='#FF7012'>"+user_gender+"</font><b/>";
                            } else {
                                html = "<b><font color='#FFFFFF'>"+user_name+", "+user_age+",</font><font color='#8041D9'>"+user_gender+"</font><b/>";
                            }

                            // Html.fromHtml turns the markup into styled text for the name line.
                            Spanned span = Html.fromHtml(html);
                            user_profile_text.setText(span);

                            Html.ImageGetter imageGetter = new Html.ImageGetter() {
                                @Override
                                public Drawable getDrawable(String source) {
                                    if (source.equals("good")) {
                                        Drawable good = getResources().getDrawable(R.drawable.good);
                                        good.setBounds(0, 0, (int) (good.getIntrinsicWidth() * 0.5), (int) (good.getIntrinsicHeight() * 0.5));
                                        return good;
                                    } else {
                                        return null;
                                    }
                                }
                            };
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A failure is only logged, so the header keeps its layout defaults.
                DLog.d(DEBUG_TAG, "@@@@@@onFailure");
            }
        });
    }

    @Override
    public void finish() {
        DLog.d(DEBUG_TAG, "#### finish");
        super.finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a pending request so it no longer updates this activity's views;
        // Retrofit then reports it through onFailure, which only logs.
        if (userInfoCall != null) userInfoCall.cancel();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is posted, whatever its request code, before the base class handles it.
        EventBus.getInstance().post(ActivityResultEvent.create(requestCode, resultCode, data));
        super.onActivityResult(requestCode, resultCode, data);
    }

}
