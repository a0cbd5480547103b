// Stand-in for com.preference.PowerPreference (PowerPreference library, not served by any registry):
// the app's default preference file, backed by the platform's SharedPreferences.
package com.preference;

import android.content.Context;

public class PowerPreference {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Preference getDefaultFile() {
        if (appContext == null) {
            throw new IllegalStateException("PowerPreference.init(Context) was not called");
        }
        return new Preference(appContext.getSharedPreferences(appContext.getPackageName() + "_preferences", Context.MODE_PRIVATE));
    }
}
