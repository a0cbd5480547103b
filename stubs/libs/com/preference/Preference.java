// Stand-in for com.preference.Preference (PowerPreference library, not served by any registry):
// one preference file; string values are kept in SharedPreferences.
package com.preference;

import android.content.SharedPreferences;

public class Preference {

    private final SharedPreferences prefs;

    Preference(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** The stored value, or "" when the key was never set. */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
