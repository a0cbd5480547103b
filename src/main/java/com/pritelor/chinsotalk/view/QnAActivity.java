/*
 * Shows the current user's question-and-answer entries as a list and lets the user post new
 * questions. On each resume, the list is emptied and getData requests the entries. The reply
 * reaches handler, which turns each JSON element into a map and appends it to mDataList, the list
 * given to the adapter. A question posted through sendMsg answers to the same handler under
 * another code, which starts a fresh clear-and-reload.
 */
package com.pritelor.chinsotalk.view;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.adapter.QnAAdapter;
import com.pritelor.chinsotalk.nao.Nao;
import com.pritelor.chinsotalk.nao.NaoJson;
import com.pritelor.chinsotalk.util.CustomBootstrapStyle;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class QnAActivity extends ListActivity implements View.OnClickListener {
	
	private static final String DEBUG_TAG = "##QandaActivity";	
	
	private SuperApplication superApp;	
	
	private Context mContext;	
	private QnAAdapter qnaAdapter;	
	/**
	 * One map per row, with keys question, answer, read_yn, question_date and answer_date, filled
	 * only by the handler's code-100 branch.
	 */
	private ArrayList<HashMap> mDataList;	
	private String nowTime = "";		
	
	@Override	
	public void onCreate(Bundle savedInstanceState) {	
		
		// Window features must be requested before content is set, so this comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 	
		super.onCreate(savedInstanceState);	
		
		setContentView(R.layout.qna);	
		superApp = (SuperApplication) getApplicationContext();	
		
		mContext = this;	
		CustomBootstrapStyle brand = new CustomBootstrapStyle(mContext);	
		BootstrapButton sendBtn = (BootstrapButton) findViewById(R.id.qna_send_btn);	
		sendBtn.setBootstrapBrand(brand);	
		sendBtn.setOnClickListener(this);	
		
		mDataList = new ArrayList<HashMap>();	
		qnaAdapter = new QnAAdapter(this, R.layout.qna_row, mDataList);	
		setListAdapter(qnaAdapter);	
	}	
	
	@Override	
	public void onResume() {	
		
		DLog.d(DEBUG_TAG, "########## onResume()");	
		
		// The handler appends rather than replaces, so clearing first keeps each resume from
		// duplicating rows already shown.
		mDataList.clear();	
		getData();	
		qnaAdapter.notifyDataSetChanged();	
		
		super.onResume();	
	}	
	
	/**
	 * Created during field initialisation on the thread that builds the activity, so replies are
	 * handled on the UI thread, where mDataList and the adapter may be touched.
	 */
	private Handler handler = new Handler() {	
		
		@SuppressWarnings("unchecked")	
		public void handleMessage(Message msg) {	
			
			// Code 100 is the list reply requested by getData; 200 is the reply to the post made
			// in sendMsg.
			if (msg.what == 100) {	
				
				String json = msg.obj.toString();	
				JSONObject allObject = (JSONObject) JSONValue.parse(json);	
				JSONObject obj = (JSONObject) allObject.get("Result");	
				String isSuccess = obj.get("isSuccess").toString();	
				// Only an isSuccess of "01" counts as success; any other value shows an error
				// toast and leaves the list as it was.
				if ("01".equals(isSuccess)) {	
					
					JSONArray jsonArray = (JSONArray) obj.get("result");	
					
					for (int i=0; i<jsonArray.size(); i++) {	
						
						JSONObject jo = (JSONObject) jsonArray.get(i);	
						DLog.d(DEBUG_TAG, "## name : " + jo.get("user_name"));	
						DLog.d(DEBUG_TAG, "## user_id : " + jo.get("user_id"));	
						
						
						// Only these five fields are kept for the row; user_name and user_id are
						// just logged.
						HashMap map = new HashMap();	
						map.put("question", jo.get("question"));	
						map.put("answer", jo.get("answer"));	
						map.put("read_yn", jo.get("read_yn"));	
						map.put("question_date", jo.get("question_date"));	
						map.put("answer_date", jo.get("answer_date"));	
						mDataList.add(map);	
						
						qnaAdapter.notifyDataSetChanged();	
					}	
				} else {	
					Toast.makeText(mContext, "오류!!", Toast.LENGTH_SHORT).show();	
				}		
				DLog.e(DEBUG_TAG, "mDataList : " + mDataList.size());	
			} else if (msg.what == 200) {	
				// After a post, the whole list is reloaded, so the new question appears as the
				// server returns it instead of being added locally.
				mDataList.clear();
				getData();	
			} else if (msg.what == 300) {	
				
			} else {	
				Toast.makeText(mContext, "error", Toast.LENGTH_SHORT).show();	
			}	
		}	
		
	};	
	
	private void getData() {	
		
		try {	
			
			JSONObject sendObj = new JSONObject();	
			JSONObject clientPara = new JSONObject();	
			String url = "http://203.0.113.10/" + "api/talk/qandaList.json";	
			
			clientPara.put("user_id", superApp.myUserId);	
			// Request body has the shape {"clientPara": {"user_id": ...}}, with the id taken from
			// the application object.
			sendObj.put("clientPara", clientPara);	
			
			NaoJson transportJson = new NaoJson(handler, url, mContext, false, 100);	
			transportJson.execute(sendObj);	
		}	catch (Exception e) {	
			
		}		
	}	
	
	public void onClick(View view) {	
		
		if (view.getId() == R.id.qna_send_btn) {	
			
			Log.d(DEBUG_TAG, "qna_send_btn click");	
			EditText msg = (EditText) findViewById(R.id.qna_message_txt);	
			String question = msg.getText().toString();	
			
			// Only a fully empty field is refused; the text is not trimmed, so input of spaces
			// alone is sent.
			if ("".equals(question)) {	
				Toast.makeText(mContext, "메세지를 입력 하세요!!", Toast.LENGTH_SHORT).show();	
			} else {	
				sendMsg(question);	
				// The field is cleared as soon as the send starts, before any reply arrives.
				msg.setText("");	
				DLog.e(DEBUG_TAG, "send msg list");	
			}	
		}	
	}	
	
	public void sendMsg(String msgTxt) {	
		
		try {	
			DLog.d(DEBUG_TAG, "sendMsg :" + msgTxt);	
			
			nowTime = Util.getCurrentDate("yyyy-MM-dd HH:mm:ss");	
			String inserturl = "http://203.0.113.10/" + "api/talk/insertQna.do";	
			
			HashMap<String, String> postData = new HashMap<String, String>();	
			postData.put("user_id", superApp.myUserId);	
			postData.put("question", msgTxt);	
			
			// Code 200 routes the reply to the handler branch that reloads the list.
			Nao postTransport = new Nao(handler, inserturl, this, 200, false);	
			postTransport.execute(postData);	
		}	catch (Exception e) {	
			Log.e(DEBUG_TAG, "send msg error : " + e.getMessage()); }	
	}	
	
	protected void onDestroy() {	
		
		Log.d(DEBUG_TAG, "#### onDestroy");	
		super.onDestroy();	
	}	
	
	public void finish() {	
		
		Log.d(DEBUG_TAG, "#### finish");	
		super.finish();	
	}	
	
	public void onPause() {	
		
		super.onPause();	
	}	
	
	@Override	
	public void onBackPressed() {	
		
		// Back does not leave at once: the positive button finishes the activity, and the negative
		// one only closes the dialog.
		new AlertDialog.Builder(this)		
		.setMessage("Q&A 종료").setPositiveButton("확인", new DialogInterface.OnClickListener() {		
			
			public void onClick(DialogInterface dialog, int which) {		
				
				finish();		
				
			}		
			
		})			
		.setNegativeButton("취소", null)			
		.show();	
	}	
}
