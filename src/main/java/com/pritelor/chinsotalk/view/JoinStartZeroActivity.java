/*
 * Shows the required access-permission consent screen and reports the user's choice to whoever
 * started it. The "no" button closes the screen at once. The "yes" button opens a confirmation
 * dialog that cannot be dismissed by back or an outside touch. Only that dialog's positive choice
 * sets RESULT_OK, carrying back the intent that launched this activity. Every other way out leaves
 * the default canceled result.
 */
package com.pritelor.chinsotalk.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.util.CustomBootstrapStyle;
import com.pritelor.chinsotalk.util.DLog;

public class JoinStartZeroActivity extends AppCompatActivity implements View.OnClickListener {
	private static final String	DEBUG_TAG	= "##JoinStartZeroActivity";

	private Context				mContext;
	private SuperApplication	superApp;

	private BootstrapButton		join_no_btn;
	private BootstrapButton		join_yes_btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.join_zero);

		mContext = this;
		// The cast requires the manifest's application class to be SuperApplication, which
		// supplies the toolbar colors used below.
		superApp = (SuperApplication) getApplicationContext();

		Toolbar toolbar = (Toolbar) findViewById(R.id.join_zero_toolbar);
		toolbar.setTitleTextColor(superApp.textColor);
		toolbar.setTitle("필수 접근 권한 동의");
		toolbar.showOverflowMenu();
		setSupportActionBar(toolbar);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(superApp.actionBarColor));
		// There is no up arrow, so the user leaves through the no button, the dialog or the system
		// back key.
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);

		// One style object is shared by both buttons, so they look the same.
		CustomBootstrapStyle cs = new CustomBootstrapStyle(mContext);

		join_no_btn = (BootstrapButton) this.findViewById(R.id.join_zero_no_btn);
		join_no_btn.setBootstrapBrand(cs);
		join_no_btn.setOnClickListener(this);

		join_yes_btn = (BootstrapButton) this.findViewById(R.id.join_zero_yes_btn);
		join_yes_btn.setBootstrapBrand(cs);
		join_yes_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.join_zero_no_btn:
			// No setResult call is made, so the caller receives RESULT_CANCELED.
			finish();
			break;

		case R.id.join_zero_yes_btn:
			createOk("필수 접근 권한 동의 확인", "표시된 필수 접근 권한에 동의 합니다");
			break;
		}
	}

	private void createOk(String title, String message) {
		final AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title);
		dialog.setMessage(message);

		dialog.setPositiveButton("예", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int which) {
				Intent intent = getIntent();
				// Hands back the launching intent unchanged, so the caller gets back any extras it
				// sent.
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		dialog.setNegativeButton("아니오", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				// Declining in the dialog closes the whole screen, the same outcome as the no
				// button, not a return to the consent page.
				finish();
			}
		});

		// The user must choose yes or no; back and outside touches are ignored.
		dialog.setCancelable(false);
		dialog.create();
		dialog.show();
	}

	@Override
	public void finish() {
		// Only adds a debug log; every exit path above passes through here.
		DLog.d(DEBUG_TAG, "#### finish");
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
