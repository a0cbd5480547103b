package com.pritelor.chinsotalk.util;

import android.util.Log;

import com.pritelor.chinsotalk.BuildConfig;

/**
 * 디버그 로그. d는 디버그 빌드에서만, e는 항상 남긴다.
 * Log.isLoggable은 쓰지 않는다 (23자가 넘는 태그가 있다).
 */
public class DLog {

    public static void d(String tag, String msg) {
        if (BuildConfig.DEBUG) {
            Log.d(tag, "" + msg);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, "" + msg);
    }
}
