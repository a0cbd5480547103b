/*
 * A dialog-sized activity for writing a message to one other user and sending it to the server.
 * onCreate reads the recipient from the intent extras. It then starts three async lookups: the
 * current user's point balance (getPoint), whether the recipient has blocked the user (what 200),
 * and, chained from that reply, whether the user has blocked the recipient (what 300). Their
 * results land in point, isBlackList and isMyBlackList. The send button checks those fields,
 * superApp.isBlock, empty text and checkPoint before sendMessage posts the message. The handler's
 * what 100 branch then shows an error or stores a ChatMsgVo locally and closes.
 */
package com.pritelor.chinsotalk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.nao.Nao;
import com.pritelor.chinsotalk.nao.NaoJson;
import com.pritelor.chinsotalk.nao.NaoService;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.Util;
import com.pritelor.chinsotalk.vo.ChatMsgVo;
import com.google.gson.JsonObject;
import com.preference.PowerPreference;

import java.util.HashMap;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class MessageSendActivity extends Activity implements View.OnClickListener {
	private static final String DEBUG_TAG = "##MessageSendActivity";
	private SuperApplication superApp = null;
	private InputMethodManager imm = null;
	private EditText msg_write_str = null;
	private Context mContext;
	private String to_user_id = "";
	private String to_user_name = "";
	/**
	 * Per-conversation point cost from the launching intent. "0" selects the notice saying later
	 * chats are free.
	 */
	private String user_bbs_point = "0";	//게시글 chat_point
	private TextView message_notice = null;
	/**
	 * Balance as a string. It stays null until getPoint gets a reply whose Result.isSuccess is
	 * "01", and checkPoint refuses to send while it is null.
	 */
	private String point = null;
	/**
	 * True when the recipient has blocked the current user. Set only by the handler's what 200
	 * reply.
	 */
	private boolean isBlackList = false;
	/**
	 * True when the current user has blocked the recipient. Set only by the handler's what 300
	 * reply.
	 */
	private boolean isMyBlackList = false;

	public void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Permits every thread-policy operation, so disk or network work on the main thread is not
		// flagged.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		// The window width becomes 90% of the display, for example 1080 px × 0.9 = 972. It is
		// applied after setContentView.
		double w = (double) display.getWidth() * 0.9;
		int nWidth = (int) w;

		// A fresh LayoutParams with FLAG_DIM_BEHIND and dimAmount 0.5 half-darkens whatever is
		// behind this window.
		WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
		lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lpWindow.dimAmount = 0.5f;
		getWindow().setAttributes(lpWindow);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_send);
		getWindow().getAttributes().width = nWidth;
		superApp = (SuperApplication) getApplicationContext();
		mContext = this;

		// The launching intent must carry extras; otherwise getExtras() returns null and onCreate
		// throws.
		to_user_id = getIntent().getExtras().getString("to_user_id");
		to_user_name = getIntent().getExtras().getString("to_user_name");
		user_bbs_point = getIntent().getExtras().getString("user_bbs_point");
		// Both calls return at once. Their results arrive later through callbacks, so the send
		// button can be tapped before the flags or point are known.
		getPoint();
		getBlackList();

		Button msg_no_button = (Button) findViewById(R.id.msg_no_button);
		Button msg_yes_button = (Button) findViewById(R.id.msg_yes_button);

		msg_no_button.setOnClickListener(this);
		msg_yes_button.setOnClickListener(this);

		message_notice = (TextView) findViewById(R.id.message_notice);
		msg_write_str = (EditText) findViewById(R.id.msg_write_str);
		msg_write_str.requestFocus();

		// Prefills the editor with the last text sendMessage saved under "myEndMsg", when that
		// text is non-empty after trimming.
		if (!"".equals(Util.trim(PowerPreference.getDefaultFile().getString("myEndMsg")))) {
			msg_write_str.setText(Util.trim(PowerPreference.getDefaultFile().getString("myEndMsg")));
		}

		//대화시 포인트 차감 안내 메세지
		if ("남".equals(superApp.myUserSex)) {
			// The cost notice is shown only when myUserSex matches this literal; otherwise it is
			// hidden. The first send costs OUT_POINT, and each later chat costs user_bbs_point
			// unless that is "0".
			message_notice.setVisibility(View.VISIBLE);
			String message_str = "";
			if("0".equals(user_bbs_point)) {
				message_str = "메세지 전송시 최초 "+SuperApplication.OUT_POINT+"P가 차감됩니다\n이후 대화는 무료 입니다";
			} else {
				message_str = "메세지 전송시 최초 "+SuperApplication.OUT_POINT+"P가 차감됩니다\n이후 대화 마다 "+user_bbs_point+"P가 소모됩니다";
			}
			message_notice.setText(message_str);
		} else {
			message_notice.setVisibility(View.GONE);
		}

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.msg_no_button: {
				// Hides the soft keyboard before closing, with a hold/fade transition set before
				// finish().
				imm.hideSoftInputFromWindow(msg_write_str.getWindowToken(), 0);
				overridePendingTransition(R.anim.hold, R.anim.fade);
				finish();
				break;
			}

			case R.id.msg_yes_button: {
				// Checks run in a fixed order: recipient block, own block, superApp.isBlock, empty
				// text, then points. Only when all pass is the message sent.
				imm.hideSoftInputFromWindow(msg_write_str.getWindowToken(), 0);
				DLog.d(DEBUG_TAG,"superApp.isBlock : "+superApp.isBlock);
				String friend_write_str = Util.trim(msg_write_str.getText().toString());
				if(isBlackList){
					Toast.makeText(mContext, "상대가 차단 했습니다!!", Toast.LENGTH_SHORT).show();
					finish();
				} else if(isMyBlackList){
					Toast.makeText(mContext, "내가 차단 했습니다!!", Toast.LENGTH_SHORT).show();
					finish();
				} else {
					if (!superApp.isBlock) {
						if ("".equals(friend_write_str)) {
							Toast.makeText(mContext, "내용을 입력 하세요", Toast.LENGTH_SHORT).show();
						} else {
							if (checkPoint()) {
								// The same trimmed text is passed as both the saved text and the
								// memo.
								sendMessage(friend_write_str, friend_write_str);
							}
						}
					} else {
						Toast.makeText(mContext, "차단 상태인 회원 입니다", Toast.LENGTH_SHORT).show();
						finish();
					}
				}
				break;
			}
		}
	}

	private void getPoint() {
		// Retrofit with scalar and Gson converters. The request body is the JSON string
		// {"clientPara":{"user_id":...}}.
		Retrofit retrofit = new Retrofit.Builder().baseUrl("http://203.0.113.10/").addConverterFactory(ScalarsConverterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();
		NaoService Service = retrofit.create(NaoService.class);

		JSONObject baseJsonObj = new JSONObject();
		baseJsonObj.put("user_id" , superApp.myUserId);

		JSONObject jsonPara = new JSONObject();
		jsonPara.put("clientPara", baseJsonObj);

		Call<JsonObject> call = Service.getPoint(jsonPara.toString());
		call.enqueue(new retrofit2.Callback<JsonObject>() {
			@Override
			public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
				if (response.isSuccessful()) {
					JsonObject jsonObject = response.body();
					if (jsonObject != null) {
						DLog.d(DEBUG_TAG ,"======================================");
						// The Gson body is turned into a string and reparsed with json-simple to
						// read Result.
						JSONObject jsonBody = (JSONObject)JSONValue.parse(String .valueOf(jsonObject));

						JSONObject jsonResult = (JSONObject)jsonBody.get("Result");
						// Only isSuccess "01" stores the balance. Any other reply, or onFailure,
						// leaves point null.
						if("01".equals(jsonResult.get("isSuccess").toString())){
							point = jsonResult.get("point").toString();
						}
					}
				}
			}

			@Override
			public void onFailure(Call<JsonObject> call, Throwable t) {
				DLog.d(DEBUG_TAG,"@@@@@@onFailure");
			}
		});
	}

	/*
	 * 쪽지 보내기
	 */
	private void sendMessage(String orgStr, String friendWriteStr) {
		String url = "http://203.0.113.10/api/talk/messageWrite.do";
		// The text is saved before the request is made, so it prefills the next dialog even if the
		// send fails.
		PowerPreference.getDefaultFile().putString("myEndMsg", orgStr);

		HashMap map = new HashMap();
		map.put("user_id", superApp.myUserId);
		map.put("from_user_id", superApp.myUserId);
		map.put("from_user_sex", superApp.myUserSex);
		map.put("to_user_id", to_user_id);
		map.put("to_user_name", to_user_name);
		map.put("memo", friendWriteStr);
		map.put("user_bbs_point", user_bbs_point);
		// The points field is keyed to the recipient's id.
		map.put("point_user_id", to_user_id);
		map.put("friend_mode", "N");

		// The reply is delivered to the handler with what 100.
		Nao nao = new Nao(handler, url, MessageSendActivity.this, 100, true);
		nao.execute(map);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			DLog.d(DEBUG_TAG, "handler : " + msg);
			if (msg.what == 100) {
				//메세지 전송
				if("00".equals(Util.jsonParser(msg.obj.toString(), "Result", "isSuccess"))) {
					String errorCode = Util.jsonParser(msg.obj.toString(), "Result", "errorCode");
					if("0002".equals(errorCode)) {
						Toast.makeText(mContext, "탈퇴한 회원 입니다", Toast.LENGTH_SHORT).show();
					} else if("0003".equals(errorCode)) {
						Toast.makeText(mContext, "차단 상태인 회원 입니다", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext, "오류!!", Toast.LENGTH_SHORT).show();
					}
					finish();
				} else {
					// Any other isSuccess counts as sent. The server's message_key and memo, plus
					// a local timestamp, are saved as a type-1 message in the local database.
					String message_key = Util.jsonParser(msg.obj.toString(), "Result", "message_key");
					String memo = Util.jsonParser(msg.obj.toString(), "Result", "memo");
					ChatMsgVo msgVo = new ChatMsgVo();
					msgVo.setMessage_key(message_key);
					msgVo.setType((byte) 1);
					msgVo.setMemo(memo);
					msgVo.setFrom_user_id(superApp.myUserId);
					msgVo.setReg_date(Util.getCurrentDate("yyyy-MM-dd HH:mm:ss"));
					msgVo.setTo_user_id(to_user_id);
					superApp.mDbManager.setMessage(msgVo);
					finish();
					Toast.makeText(mContext, "쪽지 전송 완료", Toast.LENGTH_SHORT).show();
					finish();
				}
			} else if (msg.what == 200) {
				// After recording whether the recipient blocked the user, this branch starts the
				// reverse check, so the two block lookups run one after the other.
				if("01".equals(Util.jsonParser(msg.obj.toString(), "Result", "isSuccess"))) {
					isBlackList = true;
				} else {
					isBlackList = false;
				}
				getMyBlackList();
			} else if (msg.what == 300) {
				if("01".equals(Util.jsonParser(msg.obj.toString(), "Result", "isSuccess"))) {
					isMyBlackList = true;
				} else {
					isMyBlackList = false;
				}
			}

		}
	};

	/**
	 * Asks the server whether the recipient (user_id) has the current user in their block list
	 * (black_user_id). The reply arrives with what 200, and exceptions while building the request
	 * are dropped.
	 */
	public void getBlackList() {
		try{
			JSONObject baseJsonObj = new JSONObject();
			JSONObject jsonPara = new JSONObject();
			String url = "http://203.0.113.10/api/talk/getBlackList.json";

			jsonPara.put("user_id", to_user_id);
			jsonPara.put("black_user_id", superApp.myUserId);

			baseJsonObj.put("clientPara", jsonPara);
			NaoJson naoJson = new NaoJson(handler, url, MessageSendActivity.this, false, 200);
			naoJson.execute(baseJsonObj);
		} catch (Exception e) {}
	}

	/**
	 * The reverse lookup: whether the current user has blocked the recipient. The reply arrives
	 * with what 300.
	 */
	public void getMyBlackList() {
		try{
			JSONObject baseJsonObj = new JSONObject();
			JSONObject jsonPara = new JSONObject();
			String url = "http://203.0.113.10/api/talk/getBlackList.json";

			jsonPara.put("user_id", superApp.myUserId);
			jsonPara.put("black_user_id", to_user_id);

			baseJsonObj.put("clientPara", jsonPara);
			NaoJson naoJson = new NaoJson(handler, url, MessageSendActivity.this, false, 300);
			naoJson.execute(baseJsonObj);
		} catch (Exception e) {}
	}

	protected void onDestroy() {
		DLog.d(DEBUG_TAG, "####onDestroy");
		super.onDestroy();
	}

	/**
	 * Back closes the dialog directly, without the keyboard hiding or transition used by the
	 * cancel button.
	 */
	public void onBackPressed() {
		finish();
	}

	/**
	 * Returns true only when a balance is known and is at least OUT_POINT. Both values must parse
	 * as integers, or parseInt throws.
	 */
	public boolean checkPoint() {
		int outPoint = Integer.parseInt(SuperApplication.OUT_POINT);
		DLog.e(DEBUG_TAG, "outPoint : "+outPoint);
		DLog.e(DEBUG_TAG, "point : "+point);
		boolean isPointEnough = true;
		if(point == null) {
			// getPoint의 응답 전이거나 실패
			Toast.makeText(mContext, "포인트를 확인하지 못했습니다", Toast.LENGTH_SHORT).show();
			return false;
		}
		// For example, point "30" with OUT_POINT "50" opens PointCheckActivity with both values,
		// closes this dialog and returns false.
		if(Integer.parseInt(point) < outPoint ){
			Intent intent = new Intent(mContext, PointCheckActivity.class);
			intent.putExtra("point", point);
			intent.putExtra("out_point", ""+outPoint);
			startActivity(intent);
			finish();
			isPointEnough = false;
		}
		return isPointEnough;
	}
}
