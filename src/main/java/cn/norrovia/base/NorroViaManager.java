/*
 * Routes the game's JSON commands to the modules built from the config, and carries messages back
 * to the game through the shared ULEventDispatcher. init stores the activity, clears earlier
 * modules and every dispatcher listener, and registers the eventDisposeModule fan-out. It then
 * creates each class named in a_modules by reflection and calls onInitModule on each in list
 * order. JsonAPI handles four commands itself and offers any other to each module's onJsonAPI
 * until one returns non-null. Lifecycle calls reach only modules that implement ULILifeCycle.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.content.Intent;

import cn.norrovia.base.myinterface.ULILifeCycle;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class NorroViaManager {
    private static final String TAG = "NorroViaManager";
    private static Activity gameActivity;
    private static final List<ULModuleBaseSdk> modules = new ArrayList<>();

    public static Activity getGameActivity() {
        return gameActivity;
    }

    // the start: the game activity calls it with itself
    public static void init(Activity activity) {
        gameActivity = activity;
        modules.clear();
        // Listeners registered before this call, including the game's own, are removed here, so
        // anything the game listens for must be registered after init.
        ULEventDispatcher.getInstance().removeAllEventListeners();
        ULEventDispatcher.getInstance().addEventListener("eventDisposeModule", 0, event -> {
            for (ULModuleBaseSdk module : modules) {
                module.onDisposeModule();
            }
        });
        for (JsonValue name : ULConfig.getConfigJsonObject().get("a_modules").asArray()) {
            try {
                // Each entry must name a class with a no-argument constructor; a reflective
                // failure is logged and that module skipped, and the remaining ones are still
                // created.
                modules.add((ULModuleBaseSdk) Class.forName(name.asString()).getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException e) {
                ULLog.e(TAG, "cannot create module " + name + ": " + e);
            }
        }
        for (ULModuleBaseSdk module : modules) {
            module.onInitModule();
        }
    }

    private static void forEachLifeCycle(Consumer<ULILifeCycle> call) {
        for (ULModuleBaseSdk module : modules) {
            if (module instanceof ULILifeCycle) {
                call.accept((ULILifeCycle) module);
            }
        }
    }

    public static void onResume() {
        forEachLifeCycle(ULILifeCycle::onResume);
    }

    public static void onPause() {
        forEachLifeCycle(ULILifeCycle::onPause);
    }

    public static void onNewIntent(Intent intent) {
        forEachLifeCycle(module -> module.onNewIntent(intent));
    }

    // a command of the game: {"cmd": ..., "data": {...}}
    public static String JsonAPI(String json) {
        JsonObject cmd = JsonObject.readFrom(json);
        // data is null when the command has no "data" member and is passed on as is; a missing
        // "cmd" reads as "" and falls to the default branch.
        JsonValue data = cmd.get("data");
        switch (ULTool.GetJsonVal(cmd, "cmd", "")) {
            case "/c/setVersion":
                ULEventDispatcher.getInstance().dispatchEventWith("eventSetVersion", data);
                return null;
            case "/c/pay":
                ULEventDispatcher.getInstance().dispatchEventWith("eventShowChannelPay", data);
                return null;
            case "/c/exitGame": {
                ULModuleBaseSdk exitModule = null;
                for (ULModuleBaseSdk module : modules) {
                    // The first module is the starting choice, and a later one replaces it only
                    // with a strictly higher exit priority, so on a tie the earlier entry in
                    // a_modules wins: priorities 0, 100, 100 pick the second module.
                    if (exitModule == null
                            || module.ulPriority.getExitPriority() > exitModule.ulPriority.getExitPriority()) {
                        exitModule = module;
                    }
                }
                // With no modules at all, the command is dropped without a message to the game.
                if (exitModule != null) {
                    exitModule.onExitGame(data);
                }
                return null;
            }
            case "/c/getChannelInfo": {
                JsonObject channelInfo = new JsonObject();
                // Every module writes into the same object in list order, so a later module can
                // overwrite a key set earlier; what onResultChannelInfo returns is ignored.
                for (ULModuleBaseSdk module : modules) {
                    module.onResultChannelInfo(channelInfo);
                }
                JsonRpcCall("/c/getChannelInfoResult", channelInfo);
                return null;
            }
            default:
                for (ULModuleBaseSdk module : modules) {
                    String result = module.onJsonAPI(json);
                    if (result != null) {
                        return result;
                    }
                }
                return null;
        }
    }

    // a message to the game, dispatched under the name cmd
    public static void JsonRpcCall(String cmd, JsonObject data) {
        // This log line appears only when i_log is 1, since ULLog.i checks it.
        ULLog.i(TAG, "JsonRpcCall " + cmd + " " + data);
        ULEventDispatcher.getInstance().dispatchEventWith(cmd, data);
    }
}
