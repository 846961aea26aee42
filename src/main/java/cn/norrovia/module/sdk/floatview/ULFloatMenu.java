/*
 * Puts a 48dp square button over the game's content at the left edge, centred vertically, and
 * opens a one-item dialog when it is tapped, passing the choice to the config's policyListener.
 * One shared instance holds the activity, config and button. init must come before any other call,
 * because log reads config.debug and show uses the activity. show builds the button once and
 * reuses it; hide and display only change its visibility, and close detaches it so the next show
 * builds a new one.
 */
package cn.norrovia.module.sdk.floatview;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.norrovia.base.ULLog;

/**
 * A floating button over the game; tapping it opens the menu
 */
public class ULFloatMenu {
    private static final String TAG = "ULFloatMenu";
    private static final String[] MENU_ITEMS = {"隐私政策"};
    private static ULFloatMenu instance;

    private Activity activity;
    private ULFloatConfig config;
    private TextView button;

    public static synchronized ULFloatMenu getInstance() {
        if (instance == null) {
            instance = new ULFloatMenu();
        }
        return instance;
    }

    private void log(String msg) {
        if (config.debug)
            ULLog.i(TAG, msg);
    }

    public void init(Activity activity, ULFloatConfig config) {
        this.activity = activity;
        this.config = config;
        // Resetting the reference makes the next show build a button for this activity rather than
        // reuse one from an earlier activity.
        button = null;
        log("init");
    }

    public void show() {
        if (button == null) {
            // Converts 48 dp to pixels: a density of 2.0 gives 96 px.
            int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
            button = new TextView(activity);
            button.setText("vivo");
            button.setTextColor(Color.WHITE);
            button.setBackgroundColor(Color.rgb(65, 95, 255));
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(v -> openMenu());
            activity.addContentView(button, new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
        }
        display();
        log("show");
    }

    private void openMenu() {
        new AlertDialog.Builder(activity).setItems(MENU_ITEMS, (dialog, which) -> {
            if (config.policyListener != null)
                config.policyListener.onClick(button);
        }).show();
        log("open menu");
    }

    public void display() {
        if (button != null)
            button.setVisibility(View.VISIBLE);
        log("display");
    }

    public void hide() {
        if (button != null)
            button.setVisibility(View.GONE);
        log("hide");
    }

    public void close() {
        if (button != null && button.getParent() != null)
            ((ViewGroup) button.getParent()).removeView(button);
        button = null;
        log("close");
    }
}
