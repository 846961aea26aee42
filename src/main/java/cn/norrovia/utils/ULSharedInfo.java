/*
 * Reads and writes strings in named private SharedPreferences files through one shared instance;
 * the Context and file name are passed on every call. apply updates the in-memory values at once
 * and writes to disk in the background, so a later read sees the change straight away.
 */
package cn.norrovia.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class ULSharedInfo {
    private static final ULSharedInfo instance = new ULSharedInfo();

    public static ULSharedInfo getInstance() {
        return instance;
    }

    private SharedPreferences getPreferences(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public void putString(Context context, String file, String key, String value) {
        getPreferences(context, file).edit().putString(key, value).apply();
    }

    public String getString(Context context, String file, String key, String def) {
        return getPreferences(context, file).getString(key, def);
    }

    public void remove(Context context, String file, String key) {
        getPreferences(context, file).edit().remove(key).apply();
    }
}
