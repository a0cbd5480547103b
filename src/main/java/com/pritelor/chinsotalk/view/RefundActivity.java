/*
 * Sets up a toolbar and two buttons, loads a piece of text from the server into bank_yk_txt on
 * creation, and opens the bank-transfer form only after a consent checkbox is ticked. getData
 * posts a single field. Its reply reaches handler under code 100, which fills the text view only
 * when isSuccess is "01". The other button opens MoneyActivity with no check.
 */
package com.pritelor.chinsotalk.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.nao.Nao;
import com.pritelor.chinsotalk.util.CustomBootstrapStyle;
import com.pritelor.chinsotalk.util.DLog;

import java.util.HashMap;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class RefundActivity extends AppCompatActivity implements View.OnClickListener {
	
	private static final String DEBUG_TAG = "##RefundActivity";	
	
	private SuperApplication superApp;	
	private Context mContext;	
	
	/**
	 * Consent checkbox; user_bank_btn opens the write screen only while it is checked.
	 */
	private CheckBox bank_yk;	
	private TextView bank_yk_txt;	
	
	
	public void onCreate(Bundle savedInstanceState) {	
		
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.refund);	
		
		mContext = this;	
		superApp = (SuperApplication) getApplicationContext();	
		
		Toolbar refund_toolbar = (Toolbar) findViewById(R.id.refund_toolbar);	
		refund_toolbar.setTitleTextColor(superApp.textColor);	
		refund_toolbar.setTitle("별 환급신청");	
		refund_toolbar.showOverflowMenu();	
		
		// Installs the toolbar as the action bar, which the getSupportActionBar calls below depend
		// on.
		setSupportActionBar(refund_toolbar);	
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(superApp.actionBarColor));	
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);	
		// The navigation icon just finishes this activity rather than navigating to a parent
		// screen.
		refund_toolbar.setNavigationOnClickListener(new View.OnClickListener() {	
			@Override	
			public void onClick(View v) {	
				finish();	
			}	
		});	
		
		CustomBootstrapStyle brand = new CustomBootstrapStyle(mContext);	
		BootstrapButton user_money_btn = (BootstrapButton) findViewById(R.id.user_money_btn);	
		user_money_btn.setBootstrapBrand(brand);	
		user_money_btn.setOnClickListener(this);	
		
		BootstrapButton user_bank_btn = (BootstrapButton) findViewById(R.id.user_bank_btn);	
		user_bank_btn.setBootstrapBrand(brand);	
		user_bank_btn.setOnClickListener(this);	
		
		bank_yk = (CheckBox) findViewById(R.id.bank_yk);	
		bank_yk_txt = (TextView) findViewById(R.id.bank_yk_txt);	
		
		// Requested once per creation, not on resume, so the text is not refreshed when the user
		// returns from the screens opened below.
		getData();	
	}	
	
	public void onClick(View v) {	
		
		switch (v.getId()) {	
			
			case R.id.user_money_btn:	
				DLog.d(DEBUG_TAG, "#### user_money_btn Click");	
				
				Intent moneyIntent = new Intent(mContext, MoneyActivity.class);	
				startActivity(moneyIntent);	
				// Replaces the default transition: the new screen fades in while this one holds.
				overridePendingTransition(R.anim.fade, R.anim.hold);	
				break;	
			
			case R.id.user_bank_btn:	
				DLog.d(DEBUG_TAG, "#### user_bank_btn Click");	
				
				// An unchecked box shows a toast, and nothing is opened.
				if (!bank_yk.isChecked()) {	
					Toast.makeText(mContext, "환급에 필요한 개인정보 수집 및 활용에 동의 하세요", Toast.LENGTH_SHORT).show();	
				} else {	
					Intent intent = new Intent(mContext, MoneyWriteActivity.class);	
					startActivity(intent);	
					overridePendingTransition(R.anim.fade, R.anim.hold);	
				}	
				break;	
		}	
	}		
	
	private void getData() {	
		
		String url = "http://203.0.113.10/" + "api/talk/yk.do";	
		HashMap<String, String> postData = new HashMap<String, String>();	
		
		// Mode is the only field sent; the reply's Result.yk value is what ends up on screen.
		postData.put("mode", "yk3");	
		
		Nao postTransport = new Nao(handler, url, mContext, 100, true);	
		postTransport.execute(postData);	
	}	
	
	/**
	 * Bound to the thread that creates the activity, so bank_yk_txt is updated on the UI thread;
	 * messages with any code other than 100 are only logged.
	 */
	private Handler handler = new Handler() {	
		
		@SuppressWarnings("unchecked")	
		public void handleMessage(Message msg) {	
			
			DLog.d(DEBUG_TAG, "handler : " + msg);	
			
			if (msg.what == 100) {	
				JSONObject allObject = (JSONObject) JSONValue.parse(msg.obj.toString());	
				JSONObject jo = (JSONObject) allObject.get("Result");	
				String isSuccess = jo.get("isSuccess").toString();	
				
				// Any isSuccess other than "01" leaves the text view unchanged and shows an error
				// toast.
				if ("01".equals(isSuccess)) {	
					
					String res = jo.get("yk").toString();	
					
					bank_yk_txt.setText(res);	
				}	else {	
					Toast.makeText(mContext, "오류!!", Toast.LENGTH_SHORT).show();	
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
