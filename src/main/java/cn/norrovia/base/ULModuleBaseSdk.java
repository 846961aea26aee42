/*
 * Base class of every module that NorroViaManager builds from the config. Subclasses implement the
 * abstract hooks, while the shared helpers turn pay and exit outcomes into game messages and
 * dispatcher events and read login rules from the config. payResult calls onPayResult first and
 * then, unless stopped, sends /c/payResult with the order's payId, userData and a code.
 * exitGameResult calls onExitGameResult, and on confirm it disposes all modules and finishes the
 * game activity. The login counter belongs to each module instance and is never reset here.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface.OnClickListener;

import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * A module that NorroViaManager creates from the config
 */
public abstract class ULModuleBaseSdk {
    public static final int PAY_PRIORITY_CHANNEL = 100;
    public static final int EXIT_PRIORITY_CHANNEL = 100;

    public enum payState {
        paySuccess, payCancel, payFailed
    }

    public enum exitState {
        exitConfirm, exitCancel
    }

    public enum sortLoopLevel {
    }

    public static class ULPriority {
        private int payPriority;
        private int exitPriority;

        public void setPayPriority(int payPriority) {
            this.payPriority = payPriority;
        }

        public void setExitPriority(int exitPriority) {
            this.exitPriority = exitPriority;
        }

        public int getExitPriority() {
            return exitPriority;
        }
    }

    // /c/exitGame goes to the module with the highest exit priority
    public final ULPriority ulPriority = new ULPriority();

    private int loginCount;

    public abstract void onInitModule();

    public abstract void onDisposeModule();

    public abstract String onJsonRpcCall(String json);

    public abstract String onJsonAPI(String json);

    public abstract JsonObject onResultChannelInfo(JsonObject channelInfo);

    public abstract void onOpenPay(JsonValue payParams);

    public abstract void onPayResult(payState result);

    public abstract void onExitGame(JsonValue params);

    public abstract void onExitGameResult(exitState result);

    public abstract void onOpenMoreGame(JsonValue params);

    public abstract sortLoopLevel getSortLevel();

    public abstract String getChannelPayInfoObjKey();

    /**
     * Hands the pay result to the game as /c/payResult, unless isStopDispatch
     */
    public void payResult(payState state, JsonObject payParams, boolean isStopDispatch) {
        onPayResult(state);
        if (isStopDispatch) {
            return;
        }
        JsonObject result = new JsonObject();
        // A null payParams or a missing key gives "", because the ULTool getters tolerate both.
        result.set("payId", ULTool.GetJsonVal(payParams, "payId", ""));
        result.set("userData", ULTool.GetJsonVal(payParams, "userData", ""));
        // The codes are paySuccess 1, payFailed 0 and payCancel 2 (through default); the tests
        // expect 2 for a cancelled pay and 0 for a failed one.
        switch (state) {
            case paySuccess:
                result.set("code", 1).set("msg", "支付成功");
                break;
            case payFailed:
                result.set("code", 0).set("msg", "支付失败");
                break;
            default:
                result.set("code", 2).set("msg", "支付取消");
                break;
        }
        NorroViaManager.JsonRpcCall("/c/payResult", result);
    }

    /**
     * exitConfirm disposes the modules and finishes the game activity; exitCancel lets the game go on
     */
    public void exitGameResult(exitState state, JsonValue params) {
        onExitGameResult(state);
        if (state == exitState.exitConfirm) {
            // The dispose event reaches NorroViaManager's listener, which calls onDisposeModule on
            // every module while the activity still exists; only then is the activity finished.
            ULEventDispatcher.getInstance().dispatchEventWith("eventDisposeModule", params);
            NorroViaManager.getGameActivity().finish();
        }
    }

    public static JsonObject getPayInfoObj(String key) {
        // Gives null when the key is missing or its value is not a JSON object.
        return ULTool.GetJsonValObject(ULConfig.getConfigJsonObject(), key, null);
    }

    public boolean isCanLogin() {
        // The maximum defaults to 3, which allows loginCount values 0, 1 and 2. The count rises
        // only when the caller calls updateLoginCount for each attempt.
        return loginCount < ULTool.GetJsonValInt(ULConfig.getConfigJsonObject(), "i_login_max_count", 3);
    }

    public void updateLoginCount() {
        loginCount++;
    }

    public boolean isForceLogin() {
        return ULTool.GetJsonValInt(ULConfig.getConfigJsonObject(), "i_force_login", 0) == 1;
    }

    public void showForceLoginMsg(Activity activity, OnClickListener retryListener, OnClickListener exitListener) {
        // The dialog is not cancelable, so the player must choose retry or exit.
        new AlertDialog.Builder(activity).setTitle("温馨提示").setMessage("需要登录后才能进入游戏")
                .setPositiveButton("重新登录", retryListener).setNegativeButton("退出游戏", exitListener)
                .setCancelable(false).show();
    }

    /**
     * Hands the real-name result ("success", "skip" or "fail") to the game
     */
    public void onCheckRealNameResult(String result) {
        JsonObject data = new JsonObject();
        data.set("result", result);
        NorroViaManager.JsonRpcCall("/c/checkRealNameResult", data);
    }
}
