package com.pritelor.chinsotalk.receiver;

import java.util.HashMap;

/**
 * MessageReceiver가 받은 방송을 전달받는다.
 * msgMap: type (MESSAGE / DELETE / BLOCK), msgUser, msgText
 */
public interface ReceiverEvent {

    void onMyEvent(HashMap msgMap);
}
