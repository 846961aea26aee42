package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import cn.norrovia.base.NorroViaManager;

/**
 * vivo's game center app
 */
public class ULVivoGameCenter {
    private static final String GAME_CENTER_PACKAGE = "com.vivo.game";

    // whether the game center app is on the device
    public static boolean SUPPORT = false;

    private static boolean isInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo(GAME_CENTER_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void onGameResume() {
        SUPPORT = isInstalled(NorroViaManager.getGameActivity());
    }

    public static void onGameNewIntent(Intent intent) {
        NorroViaManager.getGameActivity().setIntent(intent);
    }

    /**
     * Whether the game activity was started from the game center
     */
    public static boolean isLaunchFromGameCenter() {
        Uri referrer = NorroViaManager.getGameActivity().getReferrer();
        return referrer != null && GAME_CENTER_PACKAGE.equals(referrer.getHost());
    }

    /**
     * Starts the game center for the game's package; false when it is missing
     */
    public static boolean openVivoGameCenter(Activity activity, String packageName) {
        if (!isInstalled(activity)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(GAME_CENTER_PACKAGE).putExtra("pkgName", packageName);
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
