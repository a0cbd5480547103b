/*
 * Handles Firebase Cloud Messaging callbacks. For each incoming message it copies title, body and
 * color from the data payload into fields and then posts a notification that opens HomeActivity.
 * For each new token it posts the token with the user's id to the app server. The fields carry
 * state from onMessageReceived to sendNotification, so the payload must be read first. A message
 * without a data payload shows the title and body left from an earlier message on the same service
 * instance, or empty text if there was none.
 */
package com.pritelor.chinsotalk.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.pritelor.chinsotalk.R;
import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.view.HomeActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class MyFirebaseMessagingServiceNew extends FirebaseMessagingService {

    private static final String DEBUG_TAG = "####" + MyFirebaseMessagingServiceNew.class.getSimpleName();

    private Context mContext;
    private String title = "";
    private String body = "";
    private String color = "";
    private SuperApplication superApp;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        superApp = (SuperApplication)this.getApplicationContext();
        mContext = this;

        Log.d(DEBUG_TAG, "From: " + remoteMessage.getFrom());
        Log.d(DEBUG_TAG, "remoteMessage.getData().size(): " + remoteMessage.getData().size());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {

            Log.d(DEBUG_TAG, "Message data payload: " + remoteMessage.getData());
            // Map.get returns null for a missing key, so a data payload without title or body
            // gives a notification with no text in that place.
            title = remoteMessage.getData().get("title");
            body = remoteMessage.getData().get("body");
            color = remoteMessage.getData().get("color");

            scheduleJob();

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {

            Log.d(DEBUG_TAG, "Message Notification Color: " + remoteMessage.getNotification().getColor());
            Log.d(DEBUG_TAG, "Message Notification Icon: " + remoteMessage.getNotification().getIcon());
            Log.d(DEBUG_TAG, "Message Notification Title: " + remoteMessage.getNotification().getTitle());
            Log.d(DEBUG_TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }


        // Show a notification for every received message.
        sendNotification();
    }

    @Override
    public void onNewToken(String token) {
        Log.d(DEBUG_TAG, "Refreshed token: " + token);

        // superApp is set here too because this callback can arrive before any onMessageReceived
        // call, and sendRegistrationToServer reads myUserId from it.
        superApp = (SuperApplication)this.getApplicationContext();

        // Send the new token to the app server.
        sendRegistrationToServer(token);
    }

    /**
     * Only logs; no job is scheduled.
     */
    private void scheduleJob() {

        Log.d(DEBUG_TAG, "scheduleJob");

    }

    /**
     * Handle time allotted to BroadcastReceivers.
     */
    private void handleNow() {
        Log.d(DEBUG_TAG, "Short lived task is done.");
    }

    /**
     * Sends the user's FCM token to the app server.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {

        // The request runs synchronously through execute and blocks the calling thread until the
        // server answers or an IOException is thrown; the response is closed straight away so its
        // connection is released.
        OkHttpClient client = new OkHttpClient();
        FormBody body = new FormBody.Builder()
                .add("fcm_token", token)
                .add("user_id", superApp.myUserId)
                .build();
        Request request = new Request.Builder()
                .url("http://203.0.113.10/" + "api/talk/" + "updateToken.do")
                .post(body)
                .build();
        try {
            client.newCall(request).execute().close();
            // 서버 응답 (response.body().string()) 체크 안 함.
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Create and show a simple notification containing the received FCM message.
     */
    private void sendNotification() {

        Intent intent = new Intent(this, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent pendingIntent;
        // From Android 12 (API 31) a PendingIntent must declare its mutability, hence
        // FLAG_IMMUTABLE there. The request code is the current time cast to int, so each
        // notification gets its own PendingIntent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(mContext, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(mContext, (int)System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Channel id CS must match the channel created below for the notification to appear on
        // Android 8.0 and later.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "CS")
                .setSmallIcon(R.drawable.message_icon)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android 8.0 (API 26); creating CS again with the
        // same id does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("CS", "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 means each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

}
