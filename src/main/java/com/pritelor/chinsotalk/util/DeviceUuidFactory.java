package com.pritelor.chinsotalk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * 이 설치의 고유 UUID (회원 아이디로 쓰인다). 권한이 필요 없다.
 * 처음 실행 때 만들어 저장해 두고, 이후 실행에서는 같은 값을 준다.
 */
public class DeviceUuidFactory {
    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";

    private UUID uuid;

    public DeviceUuidFactory(Context context) {
        synchronized (DeviceUuidFactory.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
            try {
                uuid = UUID.fromString(prefs.getString(PREFS_DEVICE_ID, ""));
            } catch (IllegalArgumentException e) {
                uuid = UUID.randomUUID();
                prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).commit();
            }
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
