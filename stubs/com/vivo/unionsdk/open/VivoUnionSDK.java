/*
 * Stand-in for vivo's union SDK (sign-in and billing), which is not served: it lets the module run here.
 * Login answers with the player a test has set, else as cancelled. payV2 answers unpaid (-1) unless a
 * test's own call set the next answer; 0 (paid) and -100 (paid, unknown to the caller) leave the order
 * waiting under the payer's openId until it is reported complete. Nothing is sent anywhere.
 */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class VivoUnionSDK {
    private static String appId;
    private static VivoAccountCallback accountCallback;
    private static MissOrderEventHandler missOrderHandler;
    private static String playerName, playerOpenId;
    private static boolean playerRealName;
    private static int playerAge, transCount;
    private static Integer nextPayResult;
    private static final Map<String, List<OrderResultInfo>> waitingOrders = new HashMap<>();

    public static void initSdk(Context context, String id, boolean isDebug) {
        appId = id;
        playerOpenId = null;
        nextPayResult = null;
        waitingOrders.clear();
    }

    private static void checkInit() {
        if (appId == null)
            throw new IllegalStateException("VivoUnionSDK.initSdk was not called");
    }

    // for tests: the app id, the player who signs in (a null openId: nobody), the next pay answer,
    // an order paid on another install, the orders that wait
    public static String getAppId() { return appId; }

    public static void setPlayer(String userName, String openId, boolean isRealName, int age) {
        playerName = userName;
        playerOpenId = openId;
        playerRealName = isRealName;
        playerAge = age;
    }

    public static void setNextPayResult(int code) { nextPayResult = code; }

    public static OrderResultInfo addWaitingOrder(String openId, String cpOrderNumber) {
        OrderResultInfo order = new OrderResultInfo(cpOrderNumber, "T" + ++transCount, OrderResultInfo.OrderStatus.PAID);
        waitingOrders.computeIfAbsent(openId, k -> new ArrayList<>()).add(order);
        return order;
    }

    public static int getWaitingOrderCount() {
        return waitingOrders.values().stream().mapToInt(List::size).sum();
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        checkInit();
        accountCallback = callback;
    }

    public static void login(Activity activity) {
        checkInit();
        if (playerOpenId != null)
            accountCallback.onVivoAccountLogin(playerName, playerOpenId, UUID.randomUUID().toString());
        else
            accountCallback.onVivoAccountLoginCancel();
    }

    public static void getRealNameInfo(Activity activity, VivoRealNameInfoCallback callback) {
        checkInit();
        if (playerOpenId != null)
            callback.onGetRealNameInfoSucc(playerRealName, playerAge);
        else
            callback.onGetRealNameInfoFailed();
    }

    public static void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        checkInit();
        int code = nextPayResult == null ? -1 : nextPayResult;
        nextPayResult = null;
        if (code == 0 || code == -100) {
            callback.onVivoPayResult(code, addWaitingOrder(payInfo.getExtUid(), payInfo.getCpOrderNo()));
        } else {
            callback.onVivoPayResult(code, new OrderResultInfo(payInfo.getCpOrderNo(), null,
                    code == -1 ? OrderResultInfo.OrderStatus.CANCELLED : OrderResultInfo.OrderStatus.FAILED));
        }
    }

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        checkInit();
        missOrderHandler = handler;
    }

    public static void queryMissOrderResult(String openId) {
        checkInit();
        missOrderHandler.process(new ArrayList<>(waitingOrders.getOrDefault(openId, new ArrayList<>())));
    }

    public static void reportOrderComplete(List<String> transNos, boolean over) {
        checkInit();
        for (List<OrderResultInfo> orders : waitingOrders.values())
            orders.removeIf(order -> transNos.contains(order.getTransNo()));
    }

    public static void exit(Activity activity, VivoExitCallback callback) {
        checkInit();
        new AlertDialog.Builder(activity).setMessage("确定要退出游戏吗？")
                .setPositiveButton("退出", (dialog, which) -> callback.onExitConfirm())
                .setNegativeButton("继续游戏", (dialog, which) -> callback.onExitCancel())
                .setCancelable(false).show();
    }
}
