/*
 * Shows a single text for the mode passed in by the launching intent: onCreate reads the mode
 * extra and calls getData, which hands the URL and a one-entry params map to a Nao built around
 * handler; handler parses the message it receives as JSON and writes Result.yk into ykTextView or
 * shows an error toast.
 */
package com.pritelor.chinsotalk.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.nao.Nao;
import com.pritelor.chinsotalk.util.DLog;

import java.util.HashMap;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class Yk extends Activity {

	private static final String DEBUG_TAG = "##Yk";
	private SuperApplication app = null;
	private Context mContext;

	private TextView ykTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.yk);

		app = (SuperApplication)getApplicationContext();
		mContext = this;

		ykTextView = (TextView) findViewById(R.id.yk_text);

		final Intent i = getIntent();
		final Bundle bl = i.getExtras();
		String mode = bl.getString("mode");

		getData(mode);
	}

	/**
	 * Only messages with what code 100, the code getData gives Nao, are acted on; msg.obj is
	 * parsed as JSON text, and any isSuccess other than the string "01" gives the toast instead of
	 * the text.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			DLog.d(DEBUG_TAG, "handler : " + msg);

			if (msg.what == 100) {

				JSONObject obj = (JSONObject)JSONValue.parse(msg.obj.toString());
				JSONObject robj = (JSONObject) obj.get("Result");


				if("01".equals(robj.get("isSuccess").toString())){

					String yk = robj.get("yk").toString();
					ykTextView.setText(yk);

				}else{

					Toast.makeText(mContext, "오류!!", Toast.LENGTH_SHORT).show();

				}

			}
		}
	};

	private void getData(String mode) {

		String url = "http://203.0.113.1/" + "api/talk/yk.do";

		HashMap params = new HashMap();
		params.put("mode", mode);

		// The 100 passed here and the 100 checked in handler must change together.
		Nao nao = new Nao(handler, url, mContext, 100);
		nao.execute(params);
	}

	public void finish() {
		super.finish();
	}


	protected void onDestroy() {
		super.onDestroy();

	}

	public void onBackPressed() {
		finish();
		super.onBackPressed();
	}


}
