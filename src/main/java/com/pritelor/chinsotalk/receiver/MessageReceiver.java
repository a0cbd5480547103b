/*
 * Maps three push-service broadcast actions onto one map layout and hands that map to the
 * ReceiverEvent given at construction, from inside onReceive; the receiver keeps no other state.
 */
package com.pritelor.chinsotalk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pritelor.chinsotalk.SuperApplication;
import com.pritelor.chinsotalk.util.DLog;

import java.util.HashMap;

/**
 * 푸쉬 서비스가 보내는 채팅 메세지 / 대화 삭제 / 차단 방송을 ReceiverEvent에 넘긴다.
 */
public class MessageReceiver extends BroadcastReceiver {
    private static final String DEBUG_TAG = "##MessageReceiver";

    private final ReceiverEvent event;

    public MessageReceiver(ReceiverEvent event) {
        this.event = event;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        DLog.d(DEBUG_TAG, "action : " + action);

        // MESSAGE is the default type, and the delete and block actions overwrite it. An action
        // that matches none of the three known ones returns before any event is sent.
        String type = "MESSAGE";
        if (SuperApplication.ACTION_DELETE.equals(action)) {
            type = "DELETE";
        } else if (SuperApplication.ACTION_BLOCK.equals(action)) {
            type = "BLOCK";
        } else if (!SuperApplication.ACTION_MESSAGE.equals(action)) {
            return;
        }

        HashMap<String, String> msgMap = new HashMap<String, String>();
        msgMap.put("type", type);
        // getStringExtra gives null for an extra the intent does not carry, so msgUser or msgText
        // can be null in the map the listener gets.
        msgMap.put("msgUser", intent.getStringExtra("msgUser"));
        msgMap.put("msgText", intent.getStringExtra("msgText"));
        event.onMyEvent(msgMap);
    }
}
