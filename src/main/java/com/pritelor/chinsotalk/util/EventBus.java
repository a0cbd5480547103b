package com.pritelor.chinsotalk.util;

import com.squareup.otto.Bus;

/**
 * 앱 전체에서 하나의 Otto Bus를 쓴다 (메인 스레드).
 */
public class EventBus {

    private static final EventBus INSTANCE = new EventBus();

    private final Bus bus = new Bus();

    public static EventBus getInstance() {
        return INSTANCE;
    }

    public void register(Object object) {
        bus.register(object);
    }

    /** 등록하지 않은 객체를 해제해도 예외를 내지 않는다 (PointActivity). */
    public void unregister(Object object) {
        try {
            bus.unregister(object);
        } catch (IllegalArgumentException e) {
            DLog.d("##EventBus", "unregister : " + e.getMessage());
        }
    }

    public void post(Object event) {
        bus.post(event);
    }
}
