/*
 * Wraps android.util.Log. Info lines pass only when the config's i_log is exactly the number 1,
 * re-read on every call; error lines always pass. The one-argument forms use the tag NorroVia.
 */
package cn.norrovia.base;

import android.util.Log;

import cn.norrovia.utils.ULTool;

public class ULLog {
    private static final String TAG = "NorroVia";

    /**
     * Debug logging, on when the config's i_log is 1
     */
    public static boolean getLog() {
        return ULTool.GetJsonValInt(ULConfig.getConfigJsonObject(), "i_log", 0) == 1;
    }

    public static void i(String tag, String msg) {
        if (getLog())
            Log.i(tag, msg);
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }
}
