/*
 * The example: stands for the game's own activity (the engine's), doing the game's part and no more.
 */
package cn.norrovia.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.events.ULEventDispatcher;

import com.eclipsesource.json.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class GameActivity extends Activity {
    // what the framework sends the game
    public static final String[] MESSAGES = {"/c/checkRealNameResult", "/c/payResult", "/c/prePayResult",
            "/c/openVivoGameCenterResult", "/c/getChannelInfoResult"};

    // the last message of each name that the game received
    public final Map<String, JsonObject> received = new LinkedHashMap<>();

    /**
     * Initializes the framework with this activity first, then subscribes one listener to each
     * name in MESSAGES.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty FrameLayout is the whole view, so the example draws nothing of its own.
        setContentView(new FrameLayout(this));
        NorroViaManager.init(this);
        for (String cmd : MESSAGES) {
            ULEventDispatcher.getInstance().addEventListener(cmd, 0, event -> {
                // Each arrival replaces the earlier entry for its name, so the map keeps the last
                // message per name, ordered by each name's first arrival; the cast assumes the
                // event's data is a JsonObject.
                received.put(cmd, (JsonObject) event.data);
                System.out.println("game received " + cmd + " " + event.data);
            });
        }
    }

    @Override
    protected void onResume() {
        // super runs before the framework is told, and onPause and onNewIntent keep the same
        // order.
        super.onResume();
        NorroViaManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NorroViaManager.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        NorroViaManager.onNewIntent(intent);
    }

    /**
     * Passes the JSON text unchanged to NorroViaManager.JsonAPI; answers come back to the game as
     * events on the listeners from onCreate, such as /c/payResult after a /c/pay.
     */
    public void send(String json) {
        System.out.println("game sends " + json);
        NorroViaManager.JsonAPI(json);
    }
}
