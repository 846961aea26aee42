/*
 * Static helpers: typed reads from minimal-json objects that tolerate null, a shallow merge, a
 * network check, a one-button dialog the player cannot dismiss, and a random order number.
 */
package cn.norrovia.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.UUID;

public class ULTool {

    // a null object or a missing key gives null, and the getters below their default
    private static JsonValue get(JsonObject obj, String key) {
        return obj == null ? null : obj.get(key);
    }

    public static String GetJsonVal(JsonObject obj, String key, String def) {
        JsonValue value = get(obj, key);
        if (value == null || value.isNull()) {
            return def;
        }
        // A present non-string value comes back as its JSON text, so the number 5 gives "5"; a
        // JSON null or a missing key gives def.
        return value.isString() ? value.asString() : value.toString();
    }

    public static int GetJsonValInt(JsonObject obj, String key, int def) {
        JsonValue value = get(obj, key);
        // A type mismatch gives def instead of throwing: "i_log":"1" written as a string reads as
        // 0, so logging stays off.
        return value != null && value.isNumber() ? value.asInt() : def;
    }

    public static boolean GetJsonValBoolean(JsonObject obj, String key, boolean def) {
        JsonValue value = get(obj, key);
        return value != null && value.isBoolean() ? value.asBoolean() : def;
    }

    public static JsonObject GetJsonValObject(JsonObject obj, String key, JsonObject def) {
        JsonValue value = get(obj, key);
        return value != null && value.isObject() ? value.asObject() : def;
    }

    /**
     * Adds b's members to a; on a key in both, b's value wins only when overwrite is true
     */
    public static JsonObject mergeJson(JsonObject a, JsonObject b, boolean overwrite) {
        if (b == null) {
            return a;
        }
        for (JsonObject.Member member : b) {
            // Without overwrite, only keys missing from a are copied. With a {"p1":x} and b
            // {"p1":y,"p2":z}, a becomes {"p1":x,"p2":z}. The merge is shallow, so nested objects
            // are replaced or kept whole and never merged; a is changed in place and returned.
            if (overwrite || a.get(member.getName()) == null) {
                a.set(member.getName(), member.getValue());
            }
        }
        return a;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showDialog(Activity activity, String title, String msg, String button,
            DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                .setPositiveButton(button, listener).setCancelable(false).show();
    }

    public static String createOrderNo(Context context) {
        // Gives 32 lowercase hex characters from a random UUID with its dashes removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String[] getStrArray(String... strs) {
        return strs;
    }
}
