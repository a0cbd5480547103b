/*
 * Receives Firebase Cloud Messaging token refreshes and data pushes for the chat app and turns
 * each push into database changes, in-app broadcasts and status-bar notifications. A new token is
 * posted to the server as a form together with the current user id. Each data push carries JSON
 * text whose msg_cmd selects a branch in setMessage. Chat messages are stored locally and either
 * handed to an open chat or cam screen by broadcast or, after an asynchronous image lookup whose
 * reply comes back through the handler, announced as a notification. Delete and block commands
 * update the database and application flags and broadcast to the app, and the remaining commands
 * post notifications at once through builders chosen by SDK level and by the push mode held on the
 * application object. Values flow to the builders through fields, so each entry point sets
 * superApp, mContext, mNotiManager and the large icon before a builder reads them.
 */
package com.pritelor.chinsotalk.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.nao.NaoJson;
import com.pritelor.chinsotalk.util.DLog;
import com.pritelor.chinsotalk.util.Util;
import com.pritelor.chinsotalk.view.HomeActivity;
import com.pritelor.chinsotalk.vo.ChatMsgVo;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.preference.PowerPreference;
import com.preference.Preference;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * One instance serves both callbacks, and its fields carry values from the entry points into the
 * notification helpers, so a helper reads whatever the most recent message on this instance left
 * there.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService
{
	private static final String DEBUG_TAG = "##MyFirebaseMessagingService";
	/**
	 * Notification id shared by the talk, block, Q&A, comment and manager notifications, so
	 * posting any of them replaces the entry currently shown under this id instead of adding a
	 * second one.
	 */
	private static final int NOTIFY_1 = 0x1001;
	/**
	 * Notification id for notice and user-connect notifications; as with NOTIFY_1, a later post
	 * under it replaces the earlier one.
	 */
	private static final int NOTIFY_2 = 0x1002;
	/**
	 * Overwritten with each push's msg_cmd in setMessage; the handler's callbacks test their own
	 * local value rather than this field.
	 */
	private String notiType = "";
	private String notiMessage = "";
	/**
	 * Assigned at the start of each entry point. setMessage, the broadcast helpers and all
	 * notification builders read the user id, push mode, badge count and channel settings from it,
	 * so none of them may run before onMessageReceived or onNewToken has set it.
	 */
	private SuperApplication superApp;
	/**
	 * Set to the service itself in onMessageReceived and used as the Context for Glide, the
	 * PendingIntents and the notification builders.
	 */
	private Context mContext;
	/**
	 * Assigned by each get*Noti method just before it calls a noti* builder, which posts through
	 * this field; a builder called without that step would find it unset on first use.
	 */
	private NotificationManager mNotiManager = null;
	/**
	 * Large icon attached to every notification built here. Only the CHAT and CONNECT paths set
	 * it, to a circular crop of a user's image or the app icon; other notification types show
	 * whatever an earlier message on this instance left, or no large icon if none has run.
	 */
	private Bitmap mChatLargeIcon;
	/**
	 * Holds the wake lock only between its creation and its release inside onMessageReceived.
	 */
	private PowerManager.WakeLock sCpuWakeLock;

	/**
	 * Default PowerPreference file; its count key holds the badge number as text, written by the
	 * image-lookup handler and parsed by notiOreo.
	 */
	Preference messageCount = PowerPreference.getDefaultFile();
	
	/**
	 * Called with a newly issued FCM token. The token is sent only when a user id is known
	 * (non-empty after trim), so before login nothing is sent from here, and any exception from
	 * the lookup or the request is swallowed so a token refresh never fails the service.
	 */
	@Override
	public void onNewToken(String token)
	{
		DLog.d(DEBUG_TAG, "FirebaseInstanceIDService : " + token);
		// The application object is fetched here because this callback can run before
		// onMessageReceived has ever set superApp.
		superApp = (SuperApplication)getApplicationContext();
        try {
        	if (!"".equals(Util.trim(superApp.myUserId))) {
        		sendRegistrationToServer(token);
        	}
        	
        } catch (Exception e) {
		}
    }
	
	/**
	 * Posts the token and user id as a form to the token-update endpoint. execute() is
	 * synchronous, so this blocks until the server answers or the call fails;
	 * FirebaseMessagingService delivers onNewToken off the main thread, where blocking network I/O
	 * is allowed.
	 */
	private void sendRegistrationToServer(String token)
	{ 
		OkHttpClient oKHttpClient = new OkHttpClient();

        // 사용자 파라메터 추가
        FormBody requestBody = new FormBody.Builder()
                .add("fcm_token", token)
                .add("user_id", superApp.myUserId)
        .build();

        Request tokenRequest = new Request.Builder()
        .url("http://203.0.113.10/" + "api/talk/updateToken.do")
        .post(requestBody)
        .build();
        try {
            // The response body is not needed, and closing it at once releases the connection back
            // to OkHttp.
            oKHttpClient.newCall(tokenRequest).execute().close();

        } catch (IOException e) {
            // A failed request is only logged and is not retried from this method.
            e.printStackTrace();
        }
    }
	
	/**
	 * Entry point for each FCM message: it refreshes the push mode, briefly wakes the screen and
	 * hands the data payload to setMessage. A message whose data map is empty does nothing beyond
	 * refreshing the mode.
	 */
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage)
	{
		superApp = (SuperApplication)getApplicationContext();
		mContext = this;
		DLog.d(DEBUG_TAG, "### myPushYn : " + PowerPreference.getDefaultFile().getString("myPushYn"));
		// A blank or unset myPushYn preference defaults to A, the mode that alerts with both sound
		// and vibration; otherwise the stored value (N, S, V, M or other) is copied to the
		// application object, where every helper below reads it.
		if ("".equals(Util.trim(PowerPreference.getDefaultFile().getString("myPushYn")))) {
			superApp.myPushYn = "A";
		} else {
			superApp.myPushYn = PowerPreference.getDefaultFile().getString("myPushYn");
		}
		// Check if message contains a data payload.
		DLog.d(DEBUG_TAG, "Message data payload: " + remoteMessage.getData().size());
		if (remoteMessage.getData().size() > 0) {
			// Mode N skips only the screen wake-up; the payload is still processed, so database
			// updates and broadcasts still happen in that mode.
			if (!"N".equals(superApp.myPushYn)) {
				// 화면을 깨운 뒤 잠금을 바로 해제한다.
				if (sCpuWakeLock != null) {
					// A non-null field means a wake lock taken by this method has not been
					// released yet, and the message is then returned without being processed.
					return;
				}
				// SCREEN_BRIGHT_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on when
				// acquired, and ON_AFTER_RELEASE keeps it lit for the usual screen timeout after
				// release, so acquiring and at once releasing below still lights the screen.
				sCpuWakeLock = ((PowerManager)getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "hi");
				if (sCpuWakeLock != null) {
					sCpuWakeLock.acquire();
				}
				if (sCpuWakeLock != null) {
					// Releasing and clearing the field right away means no lock outlives this call
					// and the guard above lets the next message through.
					sCpuWakeLock.release();
					sCpuWakeLock = null;  
				}
			}
			
			// Only the message and sender entries are forwarded; message must be JSON text because
			// setMessage parses it.
			HashMap messageMap = new HashMap();
			messageMap.put("message", remoteMessage.getData().get("message"));
			messageMap.put("sender", remoteMessage.getData().get("sender"));
			setMessage(messageMap);
		}
	}
    
    /**
     * Parses the push body and dispatches on msg_cmd. Every branch reads its keys with
     * get(...).toString(), so a push must carry each key its branch reads, and the body must be
     * valid JSON, since json-simple's JSONValue.parse yields null for malformed text. A command
     * matching none of the branches does nothing.
     */
    private void setMessage(HashMap messagMap) {
    	DLog.d(DEBUG_TAG, "##messagMap : " + messagMap);
    	
        String message = (String)messagMap.get("message");
        
        DLog.d(DEBUG_TAG, "sender : " + (String)messagMap.get("sender"));
        DLog.d(DEBUG_TAG, "msg : " + message);
        
        JSONObject json = (JSONObject) JSONValue.parse(message);
    	String msg_cmd = json.get("msg_cmd").toString();
    	
    	notiType = ""; // 알림 종류 초기화
        
    	notiType = msg_cmd;
    	// A chat push always ends with the message stored through mDbManager.setMessage; only its
    	// read flag and the way the user is told depend on which screen is in front.
    	if ("CHAT".equals(msg_cmd)) { // 채팅
    		String message_key = json.get("message_key").toString();
    		String from_user_id = json.get("from_user_id").toString();
    		String memo = json.get("memo").toString();
			// The device's arrival time, not a time from the payload, becomes the stored reg_date.
			String mCurDate = Util.getCurrentDate("yyyy-MM-dd HH:mm:ss");
    		
    		ChatMsgVo mItem = new ChatMsgVo();
    		mItem.setMemo(memo);
    		mItem.setFrom_user_id(from_user_id);
    		mItem.setReg_date(mCurDate);
    		// The receiver is this device's user, so to_user_id comes from the application object
    		// rather than from the payload.
    		mItem.setTo_user_id(superApp.myUserId);
    		mItem.setMessage_key(message_key);
    		
    		DLog.d(DEBUG_TAG, "##STRPACKAGENAME : " + SuperApplication.STRPACKAGENAME);
    		DLog.d(DEBUG_TAG, "##Util.getTopActivity(this) : " + Util.getTopActivity(this, SuperApplication.STRPACKAGENAME));
    		DLog.d(DEBUG_TAG, "##message_key : " + message_key);
    		DLog.d(DEBUG_TAG, "##from_user_id : " + from_user_id);
    		DLog.d(DEBUG_TAG, "##memo : " + memo);
             
    		// With the chat screen on top the message is stored as read and handed to that screen
    		// by broadcast, with no notification. For example, with package prefix p, a top
    		// activity of p.view.ChatActivity takes this branch and p.view.CamActivity the next
    		// one.
    		if ((SuperApplication.STRPACKAGENAME + ".view.ChatActivity").equals(Util.getTopActivity(this, SuperApplication.STRPACKAGENAME))) {
    			mItem.setRead_yn("Y");
    			
    			sendMsgBroadcast(from_user_id, memo);
    		} else if ((SuperApplication.STRPACKAGENAME + ".view.CamActivity").equals(Util.getTopActivity(this, SuperApplication.STRPACKAGENAME))) {
    			// On the cam screen the message is broadcast as well but stored unread, still
    			// without a notification.
    			sendMsgBroadcast(from_user_id, memo);
    			mItem.setRead_yn("N");
    		} else {
    			// Any other screen, or the app in the background: stored unread and, unless the
    			// mode is N, the sender's image is requested and the notification is posted later
    			// from the handler once the reply arrives; the badge broadcast goes out at once,
    			// before that reply.
    			mItem.setRead_yn("N");
    			DLog.d(DEBUG_TAG, "##superApp.myPushYn : " + superApp.myPushYn);
    			if (!"N".equals(superApp.myPushYn)) {
    				getUserImg(from_user_id);
    				sendMessage();
    			}
    		}
    		
    		// Runs in every CHAT case, after any broadcast above has been sent.
    		superApp.mDbManager.setMessage(mItem);
    	} else if ("NOTICE".equals(msg_cmd)) { // 공지사항
    		// A notice push must carry title and memo; getNoticeNoti shows the title with an
    		// arrival time and passes both on to HomeActivity for the tap.
    		if (!"N".equals(superApp.myPushYn)) {
    			String title = json.get("title").toString();
        		String memo = json.get("memo").toString();
        		getNoticeNoti("공지사항 알림", title, memo);
    		}
    	} else if ("QNA_Answer".equals(msg_cmd)) { // Q&A 답변
    		if (!"N".equals(superApp.myPushYn)) {
    			// Q&A pushes contribute no text of their own here; fixed strings are shown and the
    			// two Q&A commands differ only in the content line.
    			getQnaNoti("메세지 알림", "메세지가 있습니다.", "Q&A 답변이 등록 되었습니다.");
    		}
    	} else if ("QNA_Manager".equals(msg_cmd)) { // Q&A 관리자 메세지
    		if (!"N".equals(superApp.myPushYn)) {
    			getQnaNoti("메세지 알림", "메세지가 있습니다.", "관리자 메세지가 있습니다.");
    		}
    	} else if ("COMMENT_MEMO".equals(msg_cmd)) { // 댓글
    		// COMMENT_MEMO and COMMENT_GIFT are handled identically, showing the pushed memo as
    		// the notification's content line.
    		if (!"N".equals(superApp.myPushYn)) {
    			String memo = json.get("memo").toString();
    			getCommentNoti("메세지 알림", "메세지가 있습니다.", memo);
    		}
    	} else if ("COMMENT_GIFT".equals(msg_cmd)) { // 선물
    		if (!"N".equals(superApp.myPushYn)) {
    			String memo = json.get("memo").toString();
    			getCommentNoti("메세지 알림", "메세지가 있습니다.", memo);
    		}
    	} else if ("MSG_DEL".equals(msg_cmd)) { // 메세지 삭제
    		// Deletion is not gated on the push mode. The row for seq is updated and then deleted,
    		// after which deleteMsgUser1 and deleteMsgUser2 run for to_user_id and this device's
    		// user.
    		String seq = json.get("seq").toString();
    		String to_user_id = json.get("to_user_id").toString();
    		
    		DLog.d(DEBUG_TAG, "##seq : " + seq);
    		
    		DLog.d(DEBUG_TAG, "##to_user_id : " + to_user_id);
    		
    		superApp.mDbManager.updateMsg(seq);
    		superApp.mDbManager.deleteMsg(seq);
    		
    		superApp.mDbManager.deleteMsgUser1(to_user_id, superApp.myUserId);
    		superApp.mDbManager.deleteMsgUser2(to_user_id, superApp.myUserId);
    		
    		// The database changes come first, so a receiver of the DELETE broadcast that reloads
    		// from mDbManager sees them; the badge broadcast is sent after it.
    		sendDeleteBroadcast(to_user_id, "delete");
    		sendMessage();
    	} else if ("USER_BLOCK".equals(msg_cmd)) { // 사용자 차단
    		String seq = json.get("seq").toString();
    		String to_user_id = json.get("to_user_id").toString();

    		// The application flag is raised before the broadcast goes out, so a receiver that
    		// checks isBlock sees it already set.
    		superApp.isBlock = true;
    		sendBlockBroadcast(to_user_id, "block");
    	} else if ("BLOCK".equals(msg_cmd)) { // 관리자 차단
    		// Admin block is not gated on the mode here: in mode N the builders post nothing, yet
    		// getBlockNoti still raises isExtra and isBlock is still set after it.
    		String block_memo = json.get("block_memo").toString();
    		DLog.d(DEBUG_TAG, "##block_memo : " + block_memo);
    		getBlockNoti("메세지 알림", "메세지가 있습니다.", "관리자 전달 사항이 있습니다.", block_memo);
    		superApp.isBlock = true;
    	} else if ("MANAGER_MEMO".equals(msg_cmd)) { // 관리자
    		// The manager's memo becomes the notification's content line and is also passed to
    		// HomeActivity.
    		if (!"N".equals(superApp.myPushYn)) {
    			String memo = json.get("memo").toString();
    			getManagerNoti("메세지 알림", "메세지가 있습니다.", memo);
    		}
    	} else if ("CONNECT".equals(msg_cmd)) { // 접속한 유저
    		DLog.d(DEBUG_TAG, "##msg : " + message);
    		// A CONNECT push must carry all seven keys read below, even when some are empty
    		// strings; it is not gated on mode N here, but in that mode the builders post nothing.
    		String user_id = json.get("user_id").toString();
    		String user_name = json.get("user_name").toString();
    		String user_sex = json.get("user_sex").toString();
    		String user_age = json.get("user_age").toString();
    		String user_img = json.get("user_img").toString();
    		String talk_img = json.get("talk_user_img").toString();
    		String cam_img = json.get("cam_user_img").toString();
    		
    		// Worked example: user_name u1, user_sex F and user_age 25 give the text u1,F,25
    		// followed by the fixed suffix.
    		String messageStr = user_name + "," + user_sex + "," + user_age + " 유저님이 접속 했습니다";
    		// Image fallback: the profile image first, then the cam image if non-empty, else the
    		// talk image. For example user_img empty and cam_img c.jpg selects c.jpg, while both
    		// empty selects talk_img even if it too is empty.
    		if ("".equals(user_img)) {
    			if (!"".equals(cam_img)) {
    				user_img = cam_img;
    			} else {
    				user_img = talk_img;
    			}
    		}
    		
    		// With no image name at all the default icon is used and the notification is posted
    		// synchronously.
    		if ("".equals(user_img)) {
    			mChatLargeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.titlebar_icon);
    			getConnectNoti("유저접속알림", "새로운 유저가 접속했습니다", messageStr);
    		} else {
		 		// The thumbnail path is built from user_id and the chosen file name with a crop_
		 		// prefix under the thum folder.
		 		String mImgUrl = "http://203.0.113.10/" + "upload/" + "talk/" + user_id + "/thum/crop_" + user_img;
				// submit() starts the load without a view target; the listener sets the icon and
				// posts the notification on either outcome, so one notification follows whether or
				// not the image loads.
				Glide.with(mContext).asBitmap()
				.load(mImgUrl)
				.listener(new RequestListener<Bitmap>()
				{
		            @Override
		            public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource)
		            {
		            	mChatLargeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.titlebar_icon);
		            	getConnectNoti("유저접속알림", "새로운 유저가 접속했습니다", messageStr);
		                // Returning false lets Glide continue its own failure handling after this
		                // listener.
		                return false;
		            }
		
		            @Override
		            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource)
		            {
		            	// The loaded bitmap is cropped to a circle by Util.getCircularBitmap
		            	// before it becomes the large icon.
		            	mChatLargeIcon = Util.getCircularBitmap(resource);
		            	getConnectNoti("유저접속알림", "새로운 유저가 접속했습니다", messageStr);
		                return false;
		            }
		        }).submit();
    		}
    	}
    }

	/**
	 * Broadcasts a block event; setPackage limits delivery to receivers in this app. msgUser
	 * carries the other user's id and msgText the fixed word the caller passes.
	 */
	public void sendBlockBroadcast(String user, String msg) {
	    Intent intent = new Intent();
	    intent.setAction("com.pritelor.chinsotalk.BLOCK");
	    intent.setPackage(getPackageName());
	    intent.putExtra("msgUser", user);
	    intent.putExtra("msgText", msg);
	    sendBroadcast(intent);
	}
	
	/**
	 * Same shape as sendBlockBroadcast but with the DELETE action, also limited to this app's
	 * package.
	 */
	public void sendDeleteBroadcast(String user, String msg) {
	    Intent intent = new Intent();
	    intent.setAction("com.pritelor.chinsotalk.DELETE");
	    intent.setPackage(getPackageName());
	    intent.putExtra("msgUser", user);
	    intent.putExtra("msgText", msg);
	    sendBroadcast(intent);
	}
	
	/**
	 * Asks listeners to refresh the badge. It goes through LocalBroadcastManager, so only
	 * receivers registered with that manager in this process get it; a receiver registered through
	 * Context.registerReceiver does not.
	 */
	private void sendMessage() {
	    Intent intent = new Intent();
	    intent.setAction("com.pritelor.chinsotalk.BADGE");
	    intent.putExtra("msgText", "");
	    intent.putExtra("msgType", "BADGEUPDATE");
	    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
	
	/**
	 * Delivers a chat message to an open chat or cam screen under the MESSAGE action, limited to
	 * this app's package.
	 */
	public void sendMsgBroadcast(String user, String msg) {
	    Intent intent = new Intent();
	    intent.setAction("com.pritelor.chinsotalk.MESSAGE");
	    intent.setPackage(getPackageName());
	    intent.putExtra("msgUser", user);
	    intent.putExtra("msgText", msg);
	    sendBroadcast(intent);
	}
	
	/**
	 * Posts the new-chat notification. Like every get*Noti method it raises isExtra, builds an
	 * Intent to HomeActivity whose mode extra tells it what was tapped, wraps it in a
	 * PendingIntent, stores the notification manager and then picks a builder by SDK level.
	 */
	public void getTalkNoti(String ticker, String contentText) {
		superApp.isExtra = true;
    	
		Intent intent = new Intent(mContext, HomeActivity.class);
		intent.putExtra("mode", "TALK_NOTI");
		// CLEAR_TOP with SINGLE_TOP reuses a HomeActivity already at the top of the task and
		// delivers the intent to it, instead of stacking a new copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = null;
		// From Android 12 (S) a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
		// used there and FLAG_UPDATE_CURRENT below it. The request code is the current time cast
		// to int, so notifications built a millisecond apart get distinct PendingIntents; the cast
		// keeps only the low 32 bits, so the code may be negative.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getActivity(mContext, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);
		}else {
			pendingIntent = PendingIntent.getActivity(mContext, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		mNotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Builder choice: below API 16 the getNotification-based builders, above 16 and below 26
		// the build()-based ones, and 26 or higher the channel-aware ones.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) { // 진저브레드, 허니콤, 아이스크림
			notiUnderJelly(ticker, contentText, pendingIntent, NOTIFY_1, R.drawable.titlebar_icon);
		} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { // 젤리빈 이후
			notiOverJelly(ticker, contentText, pendingIntent, NOTIFY_1, R.drawable.titlebar_icon);
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 오레오 버전
			notiOreo(ticker, contentText, pendingIntent, NOTIFY_1, R.drawable.titlebar_icon);
		}
	}
	
	/**
	 * Block notification. The admin's block_memo travels in the message extra so HomeActivity can
	 * show it after the tap, while the notification itself shows only the fixed title and text.
	 */
	public void getBlockNoti(String ticker, String title, String contentText, String msg) {
		superApp.isExtra = true;
    	
		Intent intent = new Intent(mContext, HomeActivity.class);
		intent.putExtra("mode", "BLOCK_NOTI");
		intent.putExtra("message", msg);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getActivity(mContext, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);
		}else {
			pendingIntent = PendingIntent.getActivity(mContext, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		mNotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) { // 진저브레드, 허니콤, 아이스크림
			notiUnderJellyNotice(ticker, title, contentText, pendingIntent, NOTIFY_1, R.drawable.titlebar_icon);
		} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { // 젤리빈 이후
			notiOverJellyNotice(ticker, title, contentText, pendingIntent, NOTIFY_1, R.drawable.titlebar_icon);
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 오레오 버전
			notiOreoNotice(ticker, title, contentText, pendingIntent, NOTIFY_1, R.drawable.titlebar_icon);
		}
	}
	
	/**
	 * Q&A notification that opens HomeActivity in QNA_NOTI mode under NOTIFY_1, with ticker, title
	 * and content all supplied by the caller.
	 */
	public void getQnaNoti(String ticker, String title, String contentText) {
		superApp.isExtra = true;
    	
		Intent intent = new Intent(mContext, HomeActivity.class);
		intent.putExtra("mode", "QNA_NOTI");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getActivity(mContext, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);
		}else {
			pendingIntent = PendingIntent.getActivity(mContext, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		mNotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) { // 진저브레드, 허니콤, 아이스크림
			notiUnderJellyNotice(ticker, title, contentText, pendingIntent, NOTIFY_1, R.drawable.titlebar_icon);
		} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { // 젤리빈 이후
			notiOverJellyNotice(ticker, title, contentText, pendingIntent, NOTIFY_1, R.drawable.titlebar_icon);
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 오레오 버전
			notiOreoNotice(ticker, title, contentText, pendingIntent, NOTIFY_1, R.drawable.titlebar_icon);
		}
	}
	
	/**
	 * Comment or gift notification in COMMENT_NOTI mode under NOTIFY_1, so it replaces a shown
	 * chat, Q&A, block or manager notification.
	 */
	public void getCommentNoti(String ticker, String title, String contentText) {
    	superApp.isExtra = true;
    	
		Intent intent = new Intent(mContext, HomeActivity.class);
		intent.putExtra("mode", "COMMENT_NOTI");
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getActivity(mContext, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);
		}else {
			pendingIntent = PendingIntent.getActivity(mContext, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		mNotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) { // 진저브레드, 허니콤, 아이스크림
			notiUnderJellyNotice(ticker, title, contentText, pendingIntent, NOTIFY_1, R.drawable.titlebar_icon);
		} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { // 젤리빈 이후
			notiOverJellyNotice(ticker, title, contentText, pendingIntent, NOTIFY_1, R.drawable.titlebar_icon);
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // 오레오 버전
			notiOreoNotice(ticker, title, contentText, pendingIntent, NOTIFY_1, R.drawable.titlebar_icon);
		}
    }

	/**
	 * Notice notification under NOTIFY_2. It calls the two-text builders with title as their text,
	 * so the visible title is the notice title and the visible body is the arrival time; the memo
	 * reaches HomeActivity only through the extras.
	 */
	public void getNoticeNoti(String ticker, String title, String contentText) {
    	superApp.isExtra = true;
    	
		Intent intent = new Intent(mContext, HomeActivity.class);
		intent.putExtra("mode", "MANAGER_NOTI");
		intent.putExtra("title", title);
		intent.putExtra("memo", contentText);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(mContext, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);
        }else {
            pendingIntent = PendingIntent.getActivity(mContext, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
		
		mNotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) { // 진저브레드, 허니콤, 아이스크림
			notiUnderJelly(ticker, title, pendingIntent, NOTIFY_2, R.drawable.titlebar_icon);
		} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { // 젤리빈 이후
			notiOverJelly(ticker, title, pendingIntent, NOTIFY_2, R.drawable.titlebar_icon);
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notiOreo(ticker, title, pendingIntent, NOTIFY_2, R.drawable.titlebar_icon);
		}
    }
    
    /**
     * Connect notification under NOTIFY_2 with title and message in the extras; because notices
     * share that id, a connect notification replaces a shown notice and the reverse.
     */
    public void getConnectNoti(String ticker, String title, String contentText) {
    	superApp.isExtra = true;
    	
		Intent intent = new Intent(mContext, HomeActivity.class);
		intent.putExtra("mode", "CONNECT_NOTI");
		intent.putExtra("title", title);
		intent.putExtra("memo", contentText);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getActivity(mContext, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);
		}else {
			pendingIntent = PendingIntent.getActivity(mContext, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		mNotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) { // 진저브레드, 허니콤, 아이스크림
			notiUnderJellyNotice(ticker, title, contentText, pendingIntent, NOTIFY_2, R.drawable.titlebar_icon);
		} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { // 젤리빈 이후
			notiOverJellyNotice(ticker, title, contentText, pendingIntent, NOTIFY_2, R.drawable.titlebar_icon);
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notiOreoNotice(ticker, title, contentText, pendingIntent, NOTIFY_2, R.drawable.titlebar_icon);
		}
    }
    
    /**
     * Manager memo notification; HomeActivity receives the memo under the msg extra, unlike the
     * memo key used by the notice and connect paths.
     */
    public void getManagerNoti(String ticker, String title, String contentText) {
    	superApp.isExtra = true;
    	
		Intent intent = new Intent(mContext, HomeActivity.class);
		intent.putExtra("mode", "MANAGER_WRITE_NOTI");
		intent.putExtra("msg", contentText);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pendingIntent = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			pendingIntent = PendingIntent.getActivity(mContext, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);
		}else {
			pendingIntent = PendingIntent.getActivity(mContext, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		
		mNotiManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) { // 진저브레드, 허니콤, 아이스크림
			notiUnderJellyNotice(ticker, title, contentText, pendingIntent, NOTIFY_1, R.drawable.titlebar_icon);
		} else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) { // 젤리빈 이후
			notiOverJellyNotice(ticker, title, contentText, pendingIntent, NOTIFY_1, R.drawable.titlebar_icon);
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notiOreoNotice(ticker, title, contentText, pendingIntent, NOTIFY_1, R.drawable.titlebar_icon);
		}
    }
    
    // 표준
	@SuppressWarnings("deprecation")
	private void notiUnderJelly(String ticker, String contentText, PendingIntent pendingIntent, int noti, int resoueceId) {
    	// Builder for API below 16, where Notification.Builder has no build(), hence
    	// getNotification(). The title is the caller's text and the body is the arrival time. The
    	// four branches differ only in alerts: A sound and vibration, S sound, V vibration, M
    	// neither; any other mode value posts nothing.
    	Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    	// The vibration array alternates wait and buzz times in milliseconds, starting with a
    	// wait, so 0, 300, 0, 300, 0, 300, 0, 300 gives four 300 ms buzzes with no gap, about 1200
    	// ms in all.
    	if ("A".equals(superApp.myPushYn)) {
    		Notification notification = new Notification.Builder(mContext)
			.setTicker(ticker)
			.setAutoCancel(true)
			.setContentTitle(contentText)
			.setContentText(Util.getCurrentDate("yyyy-MM-dd HH:mm:ss") + " 도착")
			.setContentIntent(pendingIntent)
			.setSmallIcon(resoueceId)
			.setLargeIcon(mChatLargeIcon)
			.setWhen(System.currentTimeMillis())
			.setSound(notificationSound)
			.setVibrate(new long[] { 0, 300, 0, 300, 0, 300, 0, 300 })
			.getNotification();

    		mNotiManager.notify(noti, notification);
    	} else if ("S".equals(superApp.myPushYn)) {
    		Notification notification = new Notification.Builder(mContext)
			.setTicker(ticker)
			.setAutoCancel(true)
			.setContentTitle(contentText)
			.setContentText(Util.getCurrentDate("yyyy-MM-dd HH:mm:ss") + " 도착")
			.setContentIntent(pendingIntent)
			.setSmallIcon(resoueceId)
			.setLargeIcon(mChatLargeIcon)
			.setWhen(System.currentTimeMillis())
			.setSound(notificationSound)
			.getNotification();

    		mNotiManager.notify(noti, notification);
    	} else if ("V".equals(superApp.myPushYn)) {
    		Notification notification = new Notification.Builder(mContext)
			.setTicker(ticker)
			.setAutoCancel(true)
			.setContentTitle(contentText)
			.setContentText(Util.getCurrentDate("yyyy-MM-dd HH:mm:ss") + " 도착")
			.setContentIntent(pendingIntent)
			.setSmallIcon(resoueceId)
			.setLargeIcon(mChatLargeIcon)
			.setWhen(System.currentTimeMillis())
			.setVibrate(new long[] { 0, 300, 0, 300, 0, 300, 0, 300 })
			.getNotification();

    		mNotiManager.notify(noti, notification);
    	} else if ("M".equals(superApp.myPushYn)) {
    		Notification notification = new Notification.Builder(mContext)
			.setTicker(ticker)
			.setAutoCancel(true)
			.setContentTitle(contentText)
			.setContentText(Util.getCurrentDate("yyyy-MM-dd HH:mm:ss") + " 도착")
			.setContentIntent(pendingIntent)
			.setSmallIcon(resoueceId)
			.setLargeIcon(mChatLargeIcon)
			.setWhen(System.currentTimeMillis())
			.getNotification();

    		mNotiManager.notify(noti, notification);
    	}
    }

    /* 안드로이드 4.2 ~ 7.x 버전 */
    private void notiOverJelly(String ticker, String contentText, PendingIntent pendingIntent, int noti, int resoueceId) {
    	// Same four-mode layout as notiUnderJelly, built with build(), for API 17 to 25.
    	Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    	if ("A".equals(superApp.myPushYn)) {
    		Notification notification = new Notification.Builder(mContext)
			.setTicker(ticker)
			.setAutoCancel(true)
			.setContentTitle(contentText)
			.setContentText(Util.getCurrentDate("yyyy-MM-dd HH:mm:ss") + " 도착")
			.setContentIntent(pendingIntent)
			.setSmallIcon(resoueceId)
			.setLargeIcon(mChatLargeIcon)
			.setWhen(System.currentTimeMillis())
			.setSound(notificationSound)
			.setVibrate(new long[] { 0, 300, 0, 300, 0, 300, 0, 300 })
			.build();

    		mNotiManager.notify(noti, notification);
    	} else if ("S".equals(superApp.myPushYn)) {
    		Notification notification = new Notification.Builder(mContext)
			.setTicker(ticker)
			.setAutoCancel(true)
			.setContentTitle(contentText)
			.setContentText(Util.getCurrentDate("yyyy-MM-dd HH:mm:ss") + " 도착")
			.setContentIntent(pendingIntent)
			.setSmallIcon(resoueceId)
			.setLargeIcon(mChatLargeIcon)
			.setWhen(System.currentTimeMillis())
			.setSound(notificationSound)
			.build();

    		mNotiManager.notify(noti, notification);
    	} else if ("V".equals(superApp.myPushYn)) {
    		Notification notification = new Notification.Builder(mContext)
			.setTicker(ticker)
			.setAutoCancel(true)
			.setContentTitle(contentText)
			.setContentText(Util.getCurrentDate("yyyy-MM-dd HH:mm:ss") + " 도착")
			.setContentIntent(pendingIntent)
			.setSmallIcon(resoueceId)
			.setLargeIcon(mChatLargeIcon)
			.setWhen(System.currentTimeMillis())
			.setVibrate(new long[] { 0, 300, 0, 300, 0, 300, 0, 300 })
			.build();

    		mNotiManager.notify(noti, notification);
    	} else if ("M".equals(superApp.myPushYn)) {
    		Notification notification = new Notification.Builder(mContext)
			.setTicker(ticker)
			.setAutoCancel(true)
			.setContentTitle(contentText)
			.setContentText(Util.getCurrentDate("yyyy-MM-dd HH:mm:ss") + " 도착")
			.setContentIntent(pendingIntent)
			.setSmallIcon(resoueceId)
			.setLargeIcon(mChatLargeIcon)
			.setWhen(System.currentTimeMillis())
			.build();

    		mNotiManager.notify(noti, notification);
    	}
    }
    
    /* 오레오 버전 노티 */
    private void notiOreo(String ticker, String contentText, PendingIntent pendingIntent, int noti, int resoueceId) {
    	// Builder for API 26 and above. Each notification names superApp.channelId and the channel
    	// is registered just before notify, because on these versions a notification whose channel
    	// does not exist is not shown. setNumber passes the stored badge count to launchers that
    	// display it.
    	DLog.d(DEBUG_TAG, "### messageCount.getString : " + messageCount.getString("count"));
    	// Requires the count preference to hold integer text: 3 stored as text gives a badge of 3,
    	// while text that is not an integer makes parseInt throw NumberFormatException before
    	// anything is posted.
    	int iconBadgeCount = Integer.parseInt(messageCount.getString("count"));
    	
    	Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    	if ("A".equals(superApp.myPushYn)) {
    		Notification notification = new Notification.Builder(mContext)
			.setTicker(ticker)
			.setAutoCancel(true)
			.setContentTitle(contentText)
			.setContentText(Util.getCurrentDate("yyyy-MM-dd HH:mm:ss") + " 도착")
			.setContentIntent(pendingIntent)
			.setSmallIcon(resoueceId)
			.setLargeIcon(mChatLargeIcon)
			.setWhen(System.currentTimeMillis())
			.setSound(notificationSound)
			.setVibrate(new long[] { 0, 300, 0, 300, 0, 300, 0, 300 })
			.setChannelId(superApp.channelId)
			.setNumber(iconBadgeCount)
			.build();

    		// Registering a channel that already exists with the same values does not duplicate
    		// it, so this runs before every post.
    		mNotiManager.createNotificationChannel(superApp.notificationChannel);
    		mNotiManager.notify(noti, notification);
    	} else if ("S".equals(superApp.myPushYn)) {
    		Notification notification = new Notification.Builder(mContext)
			.setTicker(ticker)
			.setAutoCancel(true)
			.setContentTitle(contentText)
			.setContentText(Util.getCurrentDate("yyyy-MM-dd HH:mm:ss") + " 도착")
			.setContentIntent(pendingIntent)
			.setSmallIcon(resoueceId)
			.setLargeIcon(mChatLargeIcon)
			.setWhen(System.currentTimeMillis())
			.setSound(notificationSound)
			.setChannelId(superApp.channelId)
			.setNumber(iconBadgeCount)
			.build();

    		mNotiManager.createNotificationChannel(superApp.notificationChannel);
    		mNotiManager.notify(noti, notification);
    	} else if ("V".equals(superApp.myPushYn)) {
    		Notification notification = new Notification.Builder(mContext)
			.setTicker(ticker)
			.setAutoCancel(true)
			.setContentTitle(contentText)
			.setContentText(Util.getCurrentDate("yyyy-MM-dd HH:mm:ss") + " 도착")
			.setContentIntent(pendingIntent)
			.setSmallIcon(resoueceId)
			.setLargeIcon(mChatLargeIcon)
			.setWhen(System.currentTimeMillis())
			.setVibrate(new long[] { 0, 300, 0, 300, 0, 300, 0, 300 })
			.setChannelId(superApp.channelId)
			.setNumber(iconBadgeCount)
			.build();

    		mNotiManager.createNotificationChannel(superApp.notificationChannel);
    		mNotiManager.notify(noti, notification);
    	} else if ("M".equals(superApp.myPushYn)) {
    		Notification notification = new Notification.Builder(mContext)
			.setTicker(ticker)
			.setAutoCancel(true)
			.setContentTitle(contentText)
			.setContentText(Util.getCurrentDate("yyyy-MM-dd HH:mm:ss") + " 도착")
			.setContentIntent(pendingIntent)
			.setSmallIcon(resoueceId)
			.setLargeIcon(mChatLargeIcon)
			.setWhen(System.currentTimeMillis())
			.setChannelId(superApp.channelId)
			.setNumber(iconBadgeCount)
			.build();

    		// Mode M builds its own channel object under the same id at IMPORTANCE_LOW, the level
    		// for notifications without sound, and registers it before posting; both manager
    		// references come from getSystemService, so the second registration repeats the first.
    		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

    		NotificationChannel notificationChannel = new NotificationChannel(superApp.channelId, superApp.channelName, NotificationManager.IMPORTANCE_LOW);
    		notificationChannel.setDescription(superApp.channelDescription);
    		notificationManager.createNotificationChannel(notificationChannel);
    		mNotiManager.createNotificationChannel(notificationChannel);

    		mNotiManager.notify(noti, notification);
    	}
    }

    // 공지사항
    @SuppressWarnings("deprecation")
	private void notiUnderJellyNotice(String ticker, String title, String contentText, PendingIntent pendingIntent, int noti, int resoueceId) {
    	// Title-and-text builder for API below 16. Unlike notiUnderJelly, both title and body come
    	// from the caller, with no arrival time; the modes map to alerts as there.
    	Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    	if ("A".equals(superApp.myPushYn)) {

    		Notification notification = new Notification.Builder(mContext)
			.setTicker(ticker)
			.setAutoCancel(true)
			.setContentTitle(title)
			.setContentText(contentText)
			.setContentIntent(pendingIntent)
			.setSmallIcon(resoueceId)
			.setLargeIcon(mChatLargeIcon)
			.setWhen(System.currentTimeMillis())
			.setSound(notificationSound)
			.setVibrate(new long[] { 0, 300, 0, 300, 0, 300, 0, 300 })
			.getNotification();

    		mNotiManager.notify(noti, notification);
    	} else if ("S".equals(superApp.myPushYn)) {

    		Notification notification = new Notification.Builder(mContext)
			.setTicker(ticker)
			.setAutoCancel(true)
			.setContentTitle(title)
			.setContentText(contentText)
			.setContentIntent(pendingIntent)
			.setSmallIcon(resoueceId)
			.setLargeIcon(mChatLargeIcon)
			.setWhen(System.currentTimeMillis())
			.setSound(notificationSound)
			.getNotification();

    		mNotiManager.notify(noti, notification);
    	} else if ("V".equals(superApp.myPushYn)) {

    		Notification notification = new Notification.Builder(mContext)
			.setTicker(ticker)
			.setAutoCancel(true)
			.setContentTitle(title)
			.setContentText(contentText)
			.setContentIntent(pendingIntent)
			.setSmallIcon(resoueceId)
			.setLargeIcon(mChatLargeIcon)
			.setWhen(System.currentTimeMillis())
			.setVibrate(new long[] { 0, 300, 0, 300, 0, 300, 0, 300 })
			.getNotification();

    		mNotiManager.notify(noti, notification);
    	} else if ("M".equals(superApp.myPushYn)) {

    		Notification notification = new Notification.Builder(mContext)
			.setTicker(ticker)
			.setAutoCancel(true)
			.setContentTitle(title)
			.setContentText(contentText)
			.setContentIntent(pendingIntent)
			.setSmallIcon(resoueceId)
			.setLargeIcon(mChatLargeIcon)
			.setWhen(System.currentTimeMillis())
			.getNotification();

    		mNotiManager.notify(noti, notification);
    	}
    }
    
    // 안드로이드 4.2 ~ 7.x 버전 공지
    private void notiOverJellyNotice(String ticker, String title, String contentText, PendingIntent pendingIntent, int noti, int resoueceId) {
    	// build()-based counterpart of notiUnderJellyNotice for API 17 to 25, with the same
    	// mode-to-alert mapping.
    	Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    	if ("A".equals(superApp.myPushYn)) {
    		Notification notification = new Notification.Builder(mContext)
			.setTicker(ticker)
			.setAutoCancel(true)
			.setContentTitle(title)
			.setContentText(contentText)
			.setContentIntent(pendingIntent)
			.setSmallIcon(resoueceId)
			.setLargeIcon(mChatLargeIcon)
			.setWhen(System.currentTimeMillis())
			.setSound(notificationSound)
			.setVibrate(new long[] { 0, 300, 0, 300, 0, 300, 0, 300 })
			.build();

    		mNotiManager.notify(noti, notification);
    	} else if ("S".equals(superApp.myPushYn)) {
    		Notification notification = new Notification.Builder(mContext)
			.setTicker(ticker)
			.setAutoCancel(true)
			.setContentTitle(title)
			.setContentText(contentText)
			.setContentIntent(pendingIntent)
			.setSmallIcon(resoueceId)
			.setLargeIcon(mChatLargeIcon)
			.setWhen(System.currentTimeMillis())
			.setSound(notificationSound)
			.build();

    		mNotiManager.notify(noti, notification);
    	} else if ("V".equals(superApp.myPushYn)) {
    		Notification notification = new Notification.Builder(mContext)
			.setTicker(ticker)
			.setAutoCancel(true)
			.setContentTitle(title)
			.setContentText(contentText)
			.setContentIntent(pendingIntent)
			.setSmallIcon(resoueceId)
			.setLargeIcon(mChatLargeIcon)
			.setWhen(System.currentTimeMillis())
			.setVibrate(new long[] { 0, 300, 0, 300, 0, 300, 0, 300 })
			.build();

    		mNotiManager.notify(noti, notification);
    	} else if ("M".equals(superApp.myPushYn)) {
    		Notification notification = new Notification.Builder(mContext)
			.setTicker(ticker)
			.setAutoCancel(true)
			.setContentTitle(title)
			.setContentText(contentText)
			.setContentIntent(pendingIntent)
			.setSmallIcon(resoueceId)
			.setLargeIcon(mChatLargeIcon)
			.setWhen(System.currentTimeMillis())
			.build();

    		mNotiManager.notify(noti, notification);
    	}
    }
    
    /* 오레오 버전 노티 */
    private void notiOreoNotice(String ticker, String title, String contentText, PendingIntent pendingIntent, int noti, int resoueceId) {
    	// Channel-aware title-and-text builder for API 26 and above. It neither reads the count
    	// preference nor calls setNumber, so these notifications carry no badge number.
    	Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    	if ("A".equals(superApp.myPushYn)) {
    		Notification notification = new Notification.Builder(mContext)
			.setTicker(ticker)
			.setAutoCancel(true)
			.setContentTitle(title)
			.setContentText(contentText)
			.setContentIntent(pendingIntent)
			.setSmallIcon(resoueceId)
			.setLargeIcon(mChatLargeIcon)
			.setWhen(System.currentTimeMillis())
			.setSound(notificationSound)
			.setVibrate(new long[] { 0, 300, 0, 300, 0, 300, 0, 300 })
			.setChannelId(superApp.channelId)
			.build();

    		mNotiManager.createNotificationChannel(superApp.notificationChannel);
    		mNotiManager.notify(noti, notification);
    	} else if ("S".equals(superApp.myPushYn)) {

    		Notification notification = new Notification.Builder(mContext)
			.setTicker(ticker)
			.setAutoCancel(true)
			.setContentTitle(title)
			.setContentText(contentText)
			.setContentIntent(pendingIntent)
			.setSmallIcon(resoueceId)
			.setLargeIcon(mChatLargeIcon)
			.setWhen(System.currentTimeMillis())
			.setSound(notificationSound)
			.setChannelId(superApp.channelId)
			.build();

    		mNotiManager.createNotificationChannel(superApp.notificationChannel);
    		mNotiManager.notify(noti, notification);
    	} else if ("V".equals(superApp.myPushYn)) {
    		Notification notification = new Notification.Builder(mContext)
			.setTicker(ticker)
			.setAutoCancel(true)
			.setContentTitle(title)
			.setContentText(contentText)
			.setContentIntent(pendingIntent)
			.setSmallIcon(resoueceId)
			.setLargeIcon(mChatLargeIcon)
			.setWhen(System.currentTimeMillis())
			.setVibrate(new long[] { 0, 300, 0, 300, 0, 300, 0, 300 })
			.setChannelId(superApp.channelId)
			.build();

    		mNotiManager.createNotificationChannel(superApp.notificationChannel);
    		mNotiManager.notify(noti, notification);
    	} else if ("M".equals(superApp.myPushYn)) {
    		Notification notification = new Notification.Builder(mContext)
			.setTicker(ticker)
			.setAutoCancel(true)
			.setContentTitle(title)
			.setContentText(contentText)
			.setContentIntent(pendingIntent)
			.setSmallIcon(resoueceId)
			.setLargeIcon(mChatLargeIcon)
			.setWhen(System.currentTimeMillis())
			.setChannelId(superApp.channelId)
			.build();

    		// As in notiOreo, mode M registers a low-importance channel object under the shared id
    		// before posting.
    		NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

    		NotificationChannel notificationChannel = new NotificationChannel(superApp.channelId, superApp.channelName, NotificationManager.IMPORTANCE_LOW);
    		notificationChannel.setDescription(superApp.channelDescription);
    		notificationManager.createNotificationChannel(notificationChannel);
    		mNotiManager.createNotificationChannel(notificationChannel);

    		mNotiManager.notify(noti, notification);
    	}
    }
    
    /**
     * Requests a user's image through NaoJson; the reply comes back on handler with what 100. The
     * request body is a JSON object whose clientPara entry holds the user_id. Exceptions while
     * building or starting the request are swallowed, so no notification follows such a failure.
     */
    public void getUserImg(String user_id) {
        try{
            JSONObject inParam = new JSONObject();
            JSONObject requestJson = new JSONObject();
            String actionUrl = "http://203.0.113.10/" + "api/talk/getUserImg" + ".json";

            requestJson.put("user_id", user_id);

            inParam.put("clientPara", requestJson);
            new NaoJson(handler, actionUrl, this, false, 100).execute(inParam);
        }catch(Exception e){}
    }
    
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates the service, which for an Android service is the main thread.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg)
        {
            DLog.d(DEBUG_TAG, "handler : " + msg);
            
            // Only the getUserImg reply (what 100) is handled; any other message is logged and
            // ignored.
            if (msg.what == 100) {
            	// getUserImg is asked only for a chat push; the notiType field may already hold a later push's type
            	String notiType = "CHAT";
            	// A Result.isSuccess of 01 is the only value that continues; any other value posts
            	// no chat notification.
            	String result = Util.jsonParser(msg.obj.toString(), "Result", "isSuccess");
                if ("01".equals(result)) {
                	
                	if ("CHAT".equals(notiType)) {
                		// The badge number is saved as text under count before any notification is
                		// built, since notiOreo parses it from the preference; an iconBadgeCount
                		// of 4, for example, is stored as 4 in text form.
                		messageCount.putString("count", superApp.iconBadgeCount + "");
                		DLog.d(DEBUG_TAG, "superApp.iconBadgeCount : " + superApp.iconBadgeCount);
                	}
                	
                	String user_img = Util.jsonParser(msg.obj.toString(), "Result", "user_img");
                	
                	// A user_img of NO means the server has no image, so the default icon is used
                	// and the notification goes out at once; any other value is appended to the
                	// server base address and loaded through Glide.
                	if ("NO".equals(user_img)) {
                		mChatLargeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.titlebar_icon);
                        if ("CHAT".equals(notiType)) {
                            getTalkNoti("메세지알림", "신규 메세지가 있습니다");
                        }
                	} else {
	                	Glide.with(mContext).asBitmap().load("http://203.0.113.10/" + user_img)
	        				.listener(
	        					new com.bumptech.glide.request.RequestListener<Bitmap>()
	        					{

									@Override
									public boolean onLoadFailed(GlideException e, Object model,
											Target<Bitmap> target, boolean isFirstResource) {

										// Either callback posts the talk notification, so one
										// follows each successful lookup, with the sender's
										// circular image or the default icon.
										mChatLargeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.titlebar_icon);
				                    	if ("CHAT".equals(notiType)) {
				                    		getTalkNoti("메세지알림", "신규 메세지가 있습니다");
				                        }
										return false;
									}

									@Override
									public boolean onResourceReady(Bitmap resource, Object model,
											Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
										// The circular crop is stored in the shared field before
										// posting, so the notification built just after picks it
										// up as its large icon.
										mChatLargeIcon = Util.getCircularBitmap(resource);
				                    	if ("CHAT".equals(notiType)) {
				                    		getTalkNoti("메세지알림", "신규 메세지가 있습니다");
				                        }
										return false;
									}
	        						
	        					}
	        				).submit();
                	}
                }
            }
        }
    };
}
