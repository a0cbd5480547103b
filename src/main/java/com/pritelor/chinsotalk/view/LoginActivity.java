/*
 * Logs a user in with an ID alone and, on success, loads point settings before opening the home
 * screen. onClick trims and checks the ID, and login sends the first request to NaoJson with code
 * 100. The handler's 100 branch checks the result and account state; for an active account it
 * fills shared SuperApplication fields and preferences, then calls getSetupPoint, which sends code
 * 200. The 200 branch stores point values, starts HomeActivity and finishes. Both requests report
 * back to one handler that branches on msg.what.
 */
package com.pritelor.chinsotalk.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.beardedhen.androidbootstrap.BootstrapEditText;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.nao.NaoJson;
import com.pritelor.chinsotalk.util.CustomBootstrapStyle;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.Util;
import com.preference.PowerPreference;
import com.preference.Preference;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
	private static final String DEBUG_TAG = "##LoginActivity";

	private Context				mContext;
	private SuperApplication	superApp;

	private BootstrapButton		login_btn, join_btn;

	private BootstrapEditText	start_user_id;

	private String				user_id_txt	= "";

	private int					versionCode	= 0;

	/*
	 * 로그인시도에 대한 results
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Login reply; msg.obj is treated as JSON text and re-parsed by Util.jsonParser for
			// each field read.
			if (msg.what == 100) {
				String isSuccess = Util.jsonParser(msg.obj.toString(), "Result", "isSuccess");
				DLog.d(DEBUG_TAG, "isSuccess : " + isSuccess);
				// Only "00" counts as failure; any other isSuccess value goes on to the use_yn
				// check.
				if ("00".equals(isSuccess)) {// 실패
					Toast.makeText(mContext, "계정을 확인 하세요(login error)", Toast.LENGTH_SHORT).show();
				} else {// 성공
					String use_yn = Util.jsonParser(msg.obj.toString(), "Result", "use_yn");
					// "N" and "X" only show a toast and keep the screen; "A" closes it; only "Y"
					// logs in; any other value does nothing.
					if ("N".equals(use_yn)) {
						Toast.makeText(mContext, "계정을 확인 하세요(login error)", Toast.LENGTH_SHORT).show();
					} else if ("X".equals(use_yn)) {
						Toast.makeText(mContext, "계정을 확인 하세요(login error)", Toast.LENGTH_SHORT).show();
					} else if ("A".equals(use_yn)) {// 관리자에 의해 차단
						Toast.makeText(mContext, "관리자에 의해 차단되었습니다", Toast.LENGTH_SHORT).show();
						((Activity) mContext).finish();
					} else if ("Y".equals(use_yn)) {
						superApp.isBlock = false;
						// Stores the ID typed in onClick, not a value from the reply;
						// getSetupPoint relies on this being set first.
						superApp.myUserId = user_id_txt;
						superApp.myUserName = Util.jsonParser(msg.obj.toString(), "Result", "user_name");
						superApp.myUserSex = Util.jsonParser(msg.obj.toString(), "Result", "user_sex");
						superApp.myUserAge = Util.jsonParser(msg.obj.toString(), "Result", "user_age");
						superApp.myPushYn = Util.jsonParser(msg.obj.toString(), "Result", "noti_yn");
						superApp.myConnectPush = Util.jsonParser(msg.obj.toString(), "Result", "connect_push");
						superApp.myInappCount = Util.jsonParser(msg.obj.toString(), "Result", "inapp_cnt");
						// FILTER is appended to, not replaced, so text from earlier logins in the
						// same process stays.
						SuperApplication.FILTER += Util.jsonParser(msg.obj.toString(), "Result", "filter_str");
						SuperApplication.MY_SMS_AUTH = Util.jsonParser(msg.obj.toString(), "Result", "sms_auth");

						// The search sex is set opposite to the user's own: "여" gives "남", and any
						// other value, including empty, gives "여".
						if ("여".equals(superApp.myUserSex)) {
							superApp.searchSex = "남";
							superApp.photoSearchSex = "남";
						} else {
							superApp.searchSex = "여";
							superApp.photoSearchSex = "여";
						}

						// These values are written to the default preference file so they persist
						// past this process; myUserSex is written whether or not it is empty.
						Preference preference = PowerPreference.getDefaultFile();
						preference.putString("myPushYn", superApp.myPushYn);
						preference.putString("myUserSex", superApp.myUserSex);
						preference.putString("myConnectPush", superApp.myConnectPush);
						preference.putString("myInappCount", superApp.myInappCount);

						// The point request starts only after a "Y" login, so myUserId is already
						// set.
						getSetupPoint();
					}
				}
			} else if (msg.what == 200) {
				// Each key read below must be present, or get(...).toString() throws a
				// NullPointerException inside the handler.
				JSONObject retJson = (JSONObject) JSONValue.parse(msg.obj.toString());
				JSONObject jsonMap = (JSONObject) retJson.get("Result");
				String isSuccess = jsonMap.get("isSuccess").toString();
				DLog.d(DEBUG_TAG, "=======isSuccess : " + isSuccess);
				// Only "01" proceeds; any other value leaves the login screen open with no
				// message.
				if ("01".equals(isSuccess)) {// 성공
					String user_point = jsonMap.get("user_point").toString();
					String user_bbs_point = jsonMap.get("user_bbs_point").toString();
					String talk_day_point = jsonMap.get("talk_day_point").toString();
					String day_login_point = jsonMap.get("day_login_point").toString();
					String day_limit_point = jsonMap.get("day_limit_point").toString();
					String talk_msg_out_point = jsonMap.get("talk_msg_out_point").toString();
					String photo_seq = jsonMap.get("photo_seq").toString();
					String my_sex = jsonMap.get("user_sex").toString();
					String sms_auth = jsonMap.get("sms_auth").toString();

					String user_image = jsonMap.get("user_image").toString();
					String user_memo = jsonMap.get("user_memo").toString();
					String talk_memo = jsonMap.get("talk_memo").toString();

					superApp.myUserSex = my_sex;
					superApp.myUserPoint = user_point;
					superApp.myMemo = user_memo;
					superApp.myTalkMemo = talk_memo;
					superApp.myUserBbsPoint = user_bbs_point;

					String savedSex = Util.trim(PowerPreference.getDefaultFile().getString("myUserSex"));

					// This fills the saved sex only when the login step stored an empty one.
					if ("".equals(savedSex)) {
						PowerPreference.getDefaultFile().putString("myUserSex", my_sex);
					}

					// Static fields, so these values are visible across the app without an
					// instance.
					SuperApplication.MY_POINT = user_point;
					SuperApplication.OUT_POINT = talk_msg_out_point;
					SuperApplication.TALK_DAY_POINT = talk_day_point;
					SuperApplication.DAY_LOGIN_POINT = day_login_point;
					SuperApplication.DAY_LIMIT_POINT = day_limit_point;
					SuperApplication.MY_PHOTO_SEQ = photo_seq;
					SuperApplication.MY_SMS_AUTH = sms_auth;

					Intent in = new Intent(mContext, HomeActivity.class);
					mContext.startActivity(in);
					overridePendingTransition(R.anim.fade, R.anim.hold);
					((Activity) mContext).finish();
				}
			} else {
				// Reached for any msg.what other than 100 or 200.
				Toast.makeText(mContext, "에러!!", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DLog.d(DEBUG_TAG, "#####onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		mContext = this;
		superApp = (SuperApplication) getApplicationContext();

		Toolbar toolbar = (Toolbar) findViewById(R.id.login_toolbar);
		toolbar.setTitleTextColor(superApp.textColor);
		toolbar.setTitle("로그인");
		toolbar.showOverflowMenu();
		setSupportActionBar(toolbar);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(superApp.actionBarColor));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The navigation arrow replaces this screen with JoinStartOneActivity instead of
				// returning to a previous one.
				Intent in = new Intent(mContext, JoinStartOneActivity.class);
				mContext.startActivity(in);
				overridePendingTransition(R.anim.fade, R.anim.hold);
				((Activity) mContext).finish();
			}
		});

		// Util.getVersionCode must return a decimal string, or parseInt throws and onCreate fails.
		versionCode = Integer.parseInt(Util.getVersionCode(mContext));

		start_user_id = (BootstrapEditText) findViewById(R.id.start_user_id);

		CustomBootstrapStyle cs = new CustomBootstrapStyle(mContext);

		login_btn = (BootstrapButton) findViewById(R.id.login_btn);
		login_btn.setBootstrapBrand(cs);
		login_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.login_btn:
			DLog.d(DEBUG_TAG, "#### onclick login_btn");
			// Kept in a field because the handler later uses it as myUserId.
			user_id_txt = Util.trim(start_user_id.getText().toString());// id
			if ("".equals(Util.trim(user_id_txt))) {
				Toast.makeText(mContext, "ID를 입력 하세요", Toast.LENGTH_SHORT).show();
			}
			else {
				// This default is sent state only until a "Y" login overwrites myPushYn with
				// noti_yn.
				superApp.myPushYn = "A";

				login(user_id_txt);
			}
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		DLog.d(DEBUG_TAG, "####onResume");
	}

	/*
	 * id 를 가지고 login 을 시도한다.
	 */
	public void login(String id) {
		// The body is {"clientPara": {...}} with an empty user_mail, the version code as a string
		// and a fixed app_type.
		try {
			JSONObject jsonObject = new JSONObject();
			JSONObject jsonPara = new JSONObject();

			String webUrl = "http://203.0.113.10/" + "api/talk/getUser.json";

			jsonPara.put("user_id", id);
			jsonPara.put("user_mail", "");
			jsonPara.put("version_code", versionCode + "");
			jsonPara.put("app_type", "CS");

			jsonObject.put("clientPara", jsonPara);

			// user_id:아이디,user_mail: 메일주소
			new NaoJson(handler, webUrl, this, false, 100).execute(jsonObject);
		}
		catch (Exception e) {
		}
	}

	/*
	 * 포인트 정보를 가져오는 부분입니다 (로그인성공 메소드)
	 */
	public void getSetupPoint() {
		// Same envelope as login, carrying only the stored user ID; the reply returns through the
		// handler's 200 branch.
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonPara = new JSONObject();

		String webUrl = "http://203.0.113.10/" + "api/talk/getHomePoint.json";

		jsonPara.put("user_id", superApp.myUserId);

		jsonObject.put("clientPara", jsonPara);

		// user_id:아이디
		new NaoJson(handler, webUrl, this, false, 200).execute(jsonObject);
	}

	@Override
	public void finish() {
		DLog.d(DEBUG_TAG, "#### finish");
		super.finish();
	}

	@Override
	protected void onDestroy() {
		DLog.d(DEBUG_TAG, "#### onDestroy");
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		new AlertDialog.Builder(this).setMessage("어플을 종료합니다").setPositiveButton("예", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirming exit moves the task to the background and, on API 21 and later, also
				// finishes it and removes it from recents; "아니오" has no listener and only closes
				// the dialog.
				moveTaskToBack(true);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
					finishAndRemoveTask();
			}
		}).setNegativeButton("아니오", null).show();
	}
}
