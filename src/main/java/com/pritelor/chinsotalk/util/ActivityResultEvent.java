/*
 * Immutable carrier for one onActivityResult call; the private constructor is reached only through
 * create, and the three values are read back through the getters.
 */
package com.pritelor.chinsotalk.util;

import android.content.Intent;

/**
 * onActivityResult 인자를 EventBus로 프래그먼트에 전달한다.
 */
public class ActivityResultEvent {

    private final int requestCode;
    private final int resultCode;
    private final Intent data;

    private ActivityResultEvent(int requestCode, int resultCode, Intent data) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
    }

    public static ActivityResultEvent create(int requestCode, int resultCode, Intent data) {
        return new ActivityResultEvent(requestCode, resultCode, data);
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    /**
     * Returns the Intent passed to create, which is null when the finished activity returned no
     * data.
     */
    public Intent getData() {
        return data;
    }
}
