/*
 * Dialog-style screen for filing a report against a user. onCreate sizes and dims the window and
 * reads the target and memo_type from the launching intent. It prefills the target field, or
 * leaves it for the user when the name is "all". The yes button checks both fields and calls
 * sendReport. Its reply reaches handler under code 100: success closes the dialog, and failure
 * keeps it open.
 */
package com.pritelor.chinsotalk.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.nao.Nao;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.Util;

import java.util.HashMap;

public class ReportWriteActivity extends Activity implements View.OnClickListener {
	
	private static final String DEBUG_TAG = "##ReportWriteActivity";	
	
	private SuperApplication superApp;	
	private InputMethodManager imm;	
	private Context mContext;	
	
	private String to_user_id;	
	private String to_user_name;	
	private String memo_type;	
	
	private EditText report_user_str;	
	private EditText report_write_str;	
	
	public void onCreate(Bundle savedInstanceState) {	
		
		requestWindowFeature(Window.FEATURE_NO_TITLE); 	
		
		// For example, a display 1080 pixels wide gives (int)(1080 * 0.9) = 972.
		int width = (int) (((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth()*0.9);
		
		WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();	
		// Dims whatever lies beneath to half brightness so this window reads as a dialog.
		layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;	
		layoutParams.dimAmount = 0.5f;
		getWindow().setAttributes(layoutParams); 	
		
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.report_write);	
		
		// dialog width: 90% of the screen
		getWindow().getAttributes().width = width;
		
		superApp = (SuperApplication) getApplicationContext();	
		
		mContext = this;	
		
		
		// The launching intent must carry extras, since getExtras() is dereferenced directly; all
		// three values are later sent by sendReport.
		to_user_id = getIntent().getExtras().getString("to_user_id");	
		to_user_name = getIntent().getExtras().getString("to_user_name");	
		memo_type = getIntent().getExtras().getString("memo_type");	
		
		report_user_str = (EditText) findViewById(R.id.report_user_str);	
		report_write_str = (EditText) findViewById(R.id.report_write_str);	
		
		if ("all".equals(to_user_name)) {	
			report_user_str.setHint("신고 대상을 입력하세요.");	
			report_write_str.setHint("신고 내용을 입력하세요.");	
		} else {	
			report_user_str.setText(to_user_name);	
			report_write_str.setHint("신고 내용을 입력하세요.");	
		}	
		
		Button LeftButton = (Button) findViewById(R.id.report_no_button);	
		Button RightButton = (Button) findViewById(R.id.report_yes_button);	
		LeftButton.setOnClickListener(this);	
		RightButton.setOnClickListener(this);	
		
		imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);	
	}	
	
	public void onClick(View v) {	
		switch (v.getId()) {	
			
			case R.id.report_yes_button:	
				imm.hideSoftInputFromWindow(report_write_str.getWindowToken(), 0);	
				
				String memo = Util.trim(report_write_str.getText().toString());	
				
				// Both checks use trimmed text, so fields holding only spaces are refused; the
				// target is checked first.
				if ("".equals(Util.trim(report_user_str.getText().toString()))) {	
					Toast.makeText(mContext, "신고 대상을 입력 하세요", Toast.LENGTH_SHORT).show();	
				} else if ("".equals(memo)) {	
					Toast.makeText(mContext, "신고 내용을 입력 하세요", Toast.LENGTH_SHORT).show();	
				} else {	
					
					// In "all" mode the typed target is folded into the memo: for target "abc" and
					// memo "spam", the sent memo is a fixed label, "abc", a suffix, then
					// "<br/>spam". Either way to_user_name is sent empty.
					if ("all".equals(getIntent().getExtras().getString("to_user_name"))) {	
						memo = "신고대상 : " + report_user_str.getText().toString() + " - 설정에서 입력<br/>" + memo;	
						to_user_name = "";	
					} else {	
						to_user_name = "";	
					}	
					sendReport(memo);	
					
				}	
				break;	
			
			case R.id.report_no_button:	
				
				imm.hideSoftInputFromWindow(report_write_str.getWindowToken(), 0);	
				
				// Close animation: this window fades out while the one beneath holds.
				overridePendingTransition(R.anim.hold, R.anim.fade);	
				finish();	
				
				break;	
		}	
	}	
	
	public void sendReport(String memo) {	
		
		String url = "http://203.0.113.10/" + "api/talk/insertReport.do";	
		
		HashMap<String, String> postData = new HashMap<String, String>();	
		postData.put("user_id", superApp.myUserId);	
		postData.put("to_user_id", to_user_id);	
		postData.put("to_user_name", to_user_name);	
		postData.put("memo", memo);	
		postData.put("memo_type", memo_type);	
		
		Nao postTransport = new Nao(handler, url, mContext, 100, true);	
		postTransport.execute(postData);	
	}	
	
	private Handler handler = new Handler() {	
		
		@Override	
		public void handleMessage(Message msg) {	
			
			DLog.d(DEBUG_TAG, "handler : " + msg);	
			
			if (msg.what == 100) {	
				
				// Asks for the isSuccess value nested under Result in the reply text.
				String isSuccess = Util.jsonParser(msg.obj.toString(), "Result", "isSuccess");	
				
				// On failure the dialog stays open with its text intact, so the report can be sent
				// again.
				if (!"01".equals(isSuccess)) {	
					
					Toast.makeText(mContext, "오류!!", Toast.LENGTH_SHORT).show();	
				}	else {	
					
					Toast.makeText(mContext, "신고 완료", Toast.LENGTH_SHORT).show();	
					finish();	
				}	
			}	
		}	
	};	
	
	@Override	
	protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {	
		
		super.onApplyThemeResource(theme, resid, first);	
		
		// Layers the platform panel style over the activity's theme whenever a theme resource is
		// applied.
		theme.applyStyle(android.R.style.Theme_Panel, true);	
	}	
	
	@Override	
	protected void onDestroy() {	
		
		// Hides the keyboard again as the window goes away, so it does not stay over the screen
		// beneath; imm is fetched anew from mContext.
		imm = (InputMethodManager) mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);	
		imm.hideSoftInputFromWindow(report_write_str.getWindowToken(), 0);	
		
		super.onDestroy();	
	}	
	
	@Override	
	public void onBackPressed() {	
		// Back closes the dialog directly, without the fade used by the no button.
		finish();	
	}	
}
