/*
 * Shows another member's profile, identified by the user_id extra, with a one-tab photo pager and
 * buttons to report, message or like that member. getUserInfo fetches the profile through
 * Retrofit, and its callback fills user_name, user_gender and user_bbs_point, which the click
 * listeners read later. Likes are posted through NaoJson, and handler turns the result into a
 * toast and, on success, RESULT_OK for the calling screen. Until the profile reply arrives, the
 * message button does nothing and the other fields keep their defaults.
 */
package com.pritelor.chinsotalk.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.adapter.UserAllViewAdapter;
import com.pritelor.chinsotalk.nao.NaoJson;
import com.pritelor.chinsotalk.nao.NaoService;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.Util;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class UserAllViewActivity extends AppCompatActivity {
	private static final String DEBUG_TAG = "##UserAllViewActivity";
	private Context mContext;
	private SuperApplication superApp;
	private ImageView user_all_view_profile_image = null;
	public LinearLayout user_warning_save = null;
	public LinearLayout user_message_btn = null;
	private LinearLayout user_good_btn = null;
	private TextView user_profile_text = null;
	private TextView user_all_view_good = null;

	/**
	 * Read from the launching intent's extras in onCreate and used both for the profile request
	 * and as the target of report, message and like actions.
	 */
	public String user_id = "";
	public String mode = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.user_all_view);
		mContext = UserAllViewActivity.this;
		superApp = (SuperApplication) getApplicationContext();
		user_id = getIntent().getExtras().getString("user_id");
		mode = getIntent().getExtras().getString("mode");

		Toolbar toolbar = findViewById(R.id.user_all_view_toolbar);
		toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
		toolbar.setTitle("");
		toolbar.showOverflowMenu();

		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 상단 프로필이미지 등
		user_all_view_profile_image = findViewById(R.id.user_all_view_profile_image);
		user_warning_save = findViewById(R.id.user_warning_save);
		user_message_btn = findViewById(R.id.user_message_btn);
		user_good_btn = findViewById(R.id.user_good_btn);
		user_profile_text = findViewById(R.id.user_profile_text);
		user_all_view_good = findViewById(R.id.user_all_view_good);

		// Tab 설정
		final TabLayout tabLayout = findViewById(R.id.user_all_view_tab_layout);
		tabLayout.addTab(tabLayout.newTab().setText("포토"));
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

		final ViewPager viewPager = findViewById(R.id.user_all_view_pager);
		// The adapter gets the tab count, one tab here, and the two listeners keep the tab
		// selection and pager position in step both ways.
		final UserAllViewAdapter adapter = new UserAllViewAdapter(getSupportFragmentManager(), tabLayout.getTabCount());
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				viewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});

		// The request is asynchronous, so the code below runs before any profile data is known.
		getUserInfo(user_id);

		viewPager.setCurrentItem(0);

		// 긴급신고하기!!
		user_warning_save.setOnClickListener(new View.OnClickListener() {
			Intent it;
			@Override
			public void onClick(View v) {
				DLog.d(DEBUG_TAG, "####user_warning_save onClick : " + viewPager.getCurrentItem());
				String memo_type = "프로필";
				// The report type is "프로필" unless the pager shows index 1, in which case it is
				// "포토".
				if(viewPager.getCurrentItem() == 1)	{
					memo_type = "포토";
				}

				Intent it = new Intent(mContext, ReportWriteActivity.class);
				it.putExtra("to_user_id", user_id);
				it.putExtra("to_user_name", user_name);
				it.putExtra("memo_type", memo_type);	// 신고내용 선택
				mContext.startActivity(it);
			}
		});

		// 대화하기
		user_message_btn.setOnClickListener(new View.OnClickListener() {
			Intent it;
			@Override
			public void onClick(View v) {
				if (user_gender == null) {
					return;	// 회원정보를 아직 받지 못했다
				}
				// Messaging is only offered between members whose sex values differ, compared as
				// strings against the signed-in member's.
				if (superApp.myUserSex.equals(user_gender)) {
					Toast.makeText(mContext, "같은 성별은 대화가 불가능 합니다!!", Toast.LENGTH_SHORT).show();
				} else {
					Intent it = new Intent(mContext, MessageSendActivity.class);
					it.putExtra("to_user_id", user_id);
					it.putExtra("to_user_name", user_name);

					// Passed as "0" if the profile reply never set it.
					it.putExtra("user_bbs_point", user_bbs_point);
					mContext.startActivity(it);
				}
			}
		});

		// 좋아요 완료!!
		user_good_btn.setOnClickListener(new View.OnClickListener() {
			Intent it;

			@Override
			public void onClick(View v) {
				DLog.d(DEBUG_TAG, "####user_good_btn onClick : " + viewPager.getCurrentItem());
				setGood();	// 좋아요 처리
			}
		});

	}

	/**
	 * Set only in the profile callback; user_gender stays null until a successful reply, which is
	 * what the message button checks.
	 */
	public String user_gender;
	public String user_name;
	private String user_bbs_point = "0";

	private void getUserInfo(String user_id) {
		// Retrofit uses the first converter that accepts a type, so the scalars converter sends
		// the String body as is, while the JsonObject reply, which it does not handle, falls to
		// Gson.
		Retrofit retrofit = new Retrofit.Builder()
				.baseUrl("http://203.0.113.10/")
				.addConverterFactory(ScalarsConverterFactory.create())
				.addConverterFactory(GsonConverterFactory.create()) //Gson
				.build();

		NaoService naoService = retrofit.create(NaoService.class);
		// Scalars 방법
		JSONObject jObj = new JSONObject();
		jObj.put("user_id", user_id);

		JSONObject jObjPara = new JSONObject();
		jObjPara.put("clientPara", jObj);

		// The request body is the JSON text {"clientPara":{"user_id":...}} sent as a plain string.
		String params = jObjPara.toString();
		Call<JsonObject> call = naoService.getUserInfo(params);

		// Retrofit on Android delivers these callbacks on the main thread, so they can update
		// views directly.
		call.enqueue(new retrofit2.Callback<JsonObject>() { // Retrofit standard async method
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				if (response.isSuccessful()) {
					JsonObject josnData = response.body();
					if (josnData != null) {
						// The Gson object is turned back into text and parsed again with
						// json-simple, to read the Result object the same way as the other
						// screens.
						JSONObject jsonData = (JSONObject) JSONValue.parse(String.valueOf(josnData));
						JSONObject user_info = (JSONObject) jsonData.get("Result");
						// Member No Exist or Not..
						String isSuccess = user_info.get("isSuccess").toString();

						// Only "01" fills the profile; any other code leaves the screen blank
						// without a message.
						if ("01".equals(isSuccess)) {
							user_name = user_info.get("user_name").toString();
							user_gender = user_info.get("user_sex").toString();
							String user_age = user_info.get("user_age").toString();
							String profile_image = user_info.get("user_img").toString();
							String good_cnt = user_info.get("good_cnt").toString();
							user_bbs_point = user_info.get("user_bbs_point").toString();
							getSupportActionBar().setTitle(Html.fromHtml("<small>" + user_name + "님 의 프로필</small>"));

							// 이미지 가져오기
							if ("".equals(profile_image)) {
								// With no stored image, a default picture is chosen by the sex
								// value: "여" gets the woman image and anything else the man image.
								if ("여".equals(user_gender)) {
									Glide.with(mContext).load(R.drawable.woman).into(user_all_view_profile_image);
								} else {
									Glide.with(mContext).load(R.drawable.man).into(user_all_view_profile_image);
								}
							} else {
								// The thumbnail path is built from the member id and the trimmed
								// file name with a thum_ prefix.
								String images = "http://203.0.113.10/upload/talk/" + user_id + "/thum/thum_" + Util.trim(profile_image);
								// Disk and memory caching are both off, so a thumbnail replaced
								// under the same name is fetched fresh each time; a load error
								// shows the woman image.
								Glide.with(mContext).load(images)
										.apply(RequestOptions.errorOf(R.drawable.woman))
										.diskCacheStrategy(DiskCacheStrategy.NONE)
										.skipMemoryCache(true)
										.into(user_all_view_profile_image);
							}

							getSupportActionBar().setDisplayHomeAsUpEnabled(true);
							Spanned str = Html.fromHtml("<b><font color='#FFFFFF'>" + user_name + " " + user_gender + " " + user_age + "</font>");
							user_profile_text.setText(str);

							// 좋아요 아이콘을 절반 크기로 표시
							Html.ImageGetter img = new Html.ImageGetter(){
								@Override
					      public Drawable getDrawable(String source) {
									// Only the source "good" is resolved; an icon with an
									// intrinsic size of 80 by 80 is drawn at 40 by 40.
									if (source.equals(("good"))) {
							        Drawable d = getResources().getDrawable(R.drawable.good);
							        d.setBounds(0, 0, (int)(d.getIntrinsicWidth() * 0.5), (int)(d.getIntrinsicHeight() * 0.5));
							        return d;
					        }
					        return null;
					      }
					    };
							// 좋아요 개수 표시
							user_all_view_good.setText(Html.fromHtml(" <img src='good'/> " + good_cnt, img, null));
						}
					}
				}
			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				DLog.d(DEBUG_TAG, "@@@@@@onFailure");
				Toast.makeText(mContext, "오류!!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	// 좋아요 버튼 눌렀을때 처리
	public void setGood() {
		try {
			JSONObject jObj = new JSONObject();
			JSONObject clientPara = new JSONObject();
			// Sends the viewed member's id and the signed-in member's id under clientPara; the
			// reply arrives in handler under code 100.
			String url = "http://203.0.113.10/" + "api/talk/updateGood.json";

			jObj.put("user_id", user_id);
			jObj.put("my_user_id", superApp.myUserId);
			clientPara.put("clientPara", jObj);

			new NaoJson(handler, url, mContext, false, 100).execute(clientPara);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			DLog.d(DEBUG_TAG, "handler : " + message);
			// Result code "01" is a new like, "02" means this member already liked, and any other
			// code or a parse failure shows an error toast.
			if (message.what == 100) {
				try{
					String suc = Util.jsonParser(message.obj.toString(), "Result", "isSuccess");
					if("01".equals(suc)){
						// 정상처리
						Toast.makeText(mContext, "좋아요~~", Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);	// 포토톡 목록이 좋아요 수를 다시 읽는다
					}else if("02".equals(suc)){
						// 중복방지 처리
						Toast.makeText(mContext, "좋아요는 1회만 가능합니다!!", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mContext, "등록 오류!!", Toast.LENGTH_SHORT).show();
					}
				}catch (Exception e){
					Toast.makeText(mContext, "등록 에러!!", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};

	@Override
	public void finish() {
		DLog.d(DEBUG_TAG, "#### finish");
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
