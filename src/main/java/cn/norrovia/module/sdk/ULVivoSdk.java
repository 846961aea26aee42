/*
 * Wraps VivoUnionSDK as a lazily created singleton. ULVivo must configure it through init,
 * setModule and setPayCallBack before any pay, login or exit, because those paths dereference the
 * stored module and callback. A payment signs its order fields with the app key, caches the
 * caller's pay params in shared preferences under the new order number, and then reports the SDK
 * result. Orders the SDK later hands back as missed are matched against that cache and reissued
 * over JSON RPC. Login records the openId that payments and miss-order queries use, and starts the
 * real-name check.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.FrameLayout;

import cn.norrovia.base.ULApplication;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.utils.ULOkhttpUtils;
import cn.norrovia.utils.ULSharedInfo;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * vivo SDK具体接入的代码
 */

public class ULVivoSdk {
    private static final String TAG = "ULVivoSdk";

    private static ULVivoSdk instance;

    private String appId = "";
    private String appKey = "";
    /**
     * Set on login and cleared to "" on logout or login cancel. It is sent as the payer id and
     * used as the key for miss-order queries.
     */
    private String openId = "";

    // 支付与退出结果的回调
    private PayCallback callback;

    /**
     * Set by setModule; login and the account and real-name callbacks dereference it.
     */
    private ULVivo ulVivo;

    // 支付结果通知地址
    private static final String NOTIFY_URL = "http://203.0.113.10:8051/vcoin/notifyStubAction";

    // 支付缓存内容的xml文件名
    private static final String PAY_SHARED_NAME = "payCacheInfo";

    // 黑色遮罩层
    private FrameLayout backboard;

    /**
     * Must equal ULVivo.getChannelPayInfoObjKey, since deliverProduct reads prices by this name.
     */
    public static final String CHANNEL_PAY_INFO_OBJ_NAME = "o_sdk_pay_vivo_pay_info";

    private ULVivoSdk() {
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized ULVivoSdk getInstance() {
        if (instance == null) {
            instance = new ULVivoSdk();
        }
        return instance;
    }

    /**
     * 初始化方法
     *
     * @param context
     * @param appId
     * @param appKey
     * @param isDebug 如果为true，则开启debug模式
     */
    public void init(Context context, String appId, String appKey, boolean isDebug) {
        // appKey never reaches the SDK; it is kept only to sign orders in pay.
        this.appId = appId;
        this.appKey = appKey;
        VivoUnionSDK.initSdk(context, this.appId, isDebug);
    }

    /**
     * 设置ULVivo，可以用于调用ULVivo中的相关数据和方法
     *
     * @param module
     */
    public void setModule(ULVivo module) {
        ulVivo = module;
    }

    /**
     * 支付结果监听器，支付结果会被此监听器处理
     *
     * @param callback
     */
    public void setPayCallBack(PayCallback callback) {
        this.callback = callback;
    }

    /**
     * 支付接口，调用此接口时候会触发支付流程
     *
     * @param activity
     * @param payParams
     * @param price
     * @param productName
     */
    public void pay(final Activity activity, final JsonObject payParams, final String price,
            final String productName) {
        // Read once from the caller's params (false if absent) and passed unchanged to whichever
        // callback fires.
        final boolean isStopDispatch = ULTool.GetJsonValBoolean(payParams, "isStopDispatch", false);
        Map<String, String> param = new HashMap<String, String>();
        // This number is both the order id sent to the SDK and the cache key that deliverProduct
        // later looks up.
        String orderNumber = ULTool.createOrderNo(activity);
        // 订单参数
        param.put("appId", appId); // vivo appId
        param.put("cpOrderNumber", orderNumber); // cp订单号
        param.put("extInfo", "extInfo_test");
        param.put("notifyUrl", NOTIFY_URL); // 用来支付结果异步通知
        // The price string from the pay table is passed through unchanged, so table prices must
        // already be in that unit.
        param.put("orderAmount", price); // 订单金额，单位为分
        param.put("productDesc", productName); // 商品描述
        param.put("productName", productName); // 商品名称
        // The builder below reads back the same map entries, so the signed fields and the sent
        // fields match. A field changed in only one place would no longer match the signature.
        String signature = VivoSignUtils.getVivoSign(param, appKey);

        VivoPayInfo payInfo = new VivoPayInfo.Builder().setAppId(appId)
                .setCpOrderNo(param.get("cpOrderNumber"))
                .setExtInfo(param.get("extInfo"))
                .setNotifyUrl(NOTIFY_URL)
                .setOrderAmount(param.get("orderAmount"))
                .setProductDesc(param.get("productDesc"))
                .setProductName(param.get("productName"))
                .setVivoSignature(signature)
                .setExtUid(openId)
                .build();
        // 缓存支付参数，供补单时使用
        savePayCacheInfo(activity, orderNumber, payParams.toString());
        VivoUnionSDK.payV2(activity, payInfo, new VivoPayCallback() {
            @Override
            public void onVivoPayResult(final int code, final OrderResultInfo orderInfo) {
                ULLog.i(TAG + ":code=" + code);
                // Code 0 reports success, reports the order complete and drops the cache. Code -1
                // reports cancel and drops the cache. Code -100 keeps the cache and queries missed
                // orders so that deliverProduct settles it. Any other code reports failure and
                // drops the cache.
                switch (code) {
                    case 0:
                        ULLog.i(TAG + "支付成功");
                        callback.paySuccess(payParams, isStopDispatch);
                        reportOrderComplete(orderInfo.getTransNo());
                        removePayCacheInfo(activity, orderInfo.getCpOrderNumber());
                        break;
                    case -1:
                        ULLog.i(TAG + "支付取消");
                        callback.payCancel(payParams, isStopDispatch);
                        removePayCacheInfo(activity, orderInfo.getCpOrderNumber());
                        break;
                    case -100:
                        ULLog.i(TAG + "未知状态,准备从后台查询订单");
                        queryMissOrderResult();
                        break;
                    default:
                        callback.payFailed(payParams, isStopDispatch);
                        showPayMessage("支付失败：未知错误:" + orderInfo.getOrderStatus().name());
                        removePayCacheInfo(activity, orderInfo.getCpOrderNumber());
                        break;
                }
            }
        });
    }

    /**
     * 触发登陆
     *
     * @param activity
     */
    public void login(Activity activity) {
        // When the module refuses login this returns before the login count is updated.
        if (ulVivo.isCanLogin() == false) {
            return;
        }
        ulVivo.updateLoginCount();
        VivoUnionSDK.login(activity);
    }

    /**
     * 退出游戏接口
     *
     * @param activity
     * @param exitParams
     */
    public void exitGame(Activity activity, final JsonValue exitParams) {
        VivoUnionSDK.exit(activity, new VivoExitCallback() {
            // 确认退出游戏
            @Override
            public void onExitConfirm() {
                // Confirm and cancel are passed through with the original exit params.
                callback.exitConfirm(exitParams);
            }

            // 取消退出游戏
            @Override
            public void onExitCancel() {
                callback.exitCancel(exitParams);
            }
        });
    }

    /**
     * Cancels pending requests and dispatches eventDisposeModule before finishing the activity;
     * System.exit then ends the process, so nothing after this call runs.
     */
    public void exitGame() {
        // 关闭所有的网络请求
        ULOkhttpUtils.cancelAllRequest();
        ULEventDispatcher.getInstance().dispatchEventWith("eventDisposeModule", null);
        NorroViaManager.getGameActivity().finish();
        System.exit(0);
    }

    private void showPayMessage(String msg) {
        ULLog.e(TAG + "vivo pay failed:" + msg);
        // The failure text goes to listeners of eventOpenVivoPayCallBack as the event data.
        ULEventDispatcher.getInstance().dispatchEventWith("eventOpenVivoPayCallBack", msg);
    }

    /**
     * 注册账号回调，处理登录、登出与取消登录
     *
     * @param activity
     */
    public void registerAccountCallback(final Activity activity) {
        VivoUnionSDK.registerAccountCallback(activity, new VivoAccountCallback() {
            @Override
            public void onVivoAccountLogin(String userName, String userId, String authToken) {
                ULLog.i(TAG + "onVivoAccountLogin:useName=" + userName + ";openId=" + userId);

                // Stored before reissue runs below, because queryMissOrderResult sends this id.
                openId = userId;

                activity.onWindowFocusChanged(true);

                // 实名检测相关回调统一在getRealNameInfo中处理
                getRealNameInfo(activity);

                reissue();
            }

            @Override
            public void onVivoAccountLogout(int logoutCode) {
                ULLog.i(TAG + "onVivoAccountLogout:logoutCode=" + logoutCode);
                openId = "";
            }

            @Override
            public void onVivoAccountLoginCancel() {
                ULLog.i(TAG + "onVivoAccountLoginCancel");
                openId = "";
                // Under forced login, a cancel shows a dialog that either retries login or exits
                // the game; otherwise the real-name check is reported as "skip".
                if (ulVivo.isForceLogin()) {
                    ulVivo.showForceLoginMsg(activity, new DialogInterface.OnClickListener() {
                        // 强制登录时，重新登录
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            login(activity);
                        }
                    }, new DialogInterface.OnClickListener() {
                        // 选择取消时候，直接退出游戏
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            exitGame();
                        }
                    });
                } else {
                    // 跳过实名检测
                    ulVivo.onCheckRealNameResult("skip");
                }
            }
        });
    }

    public void reissue() {
        ULLog.i(TAG + "补单");
        queryMissOrderResult();
    }

    /**
     * 注册补单监测器
     */
    public void registerMissOrderEventHandler() {
        // Registered on the application rather than an activity. The raw list is handed to
        // deliverProduct, which treats its items as OrderResultInfo.
        VivoUnionSDK.registerMissOrderEventHandler(ULApplication.getMApplication(), new MissOrderEventHandler() {
            @Override
            public void process(List orderList) {
                ULLog.i("接收未处理订单\n" + orderList.toString());
                deliverProduct(orderList);
            }
        });
    }

    public void queryMissOrderResult() {
        VivoUnionSDK.queryMissOrderResult(openId);
    }

    private void deliverProduct(List<OrderResultInfo> orderList) {
        // Cached orders are reissued one by one and reported complete with over=false. Uncached
        // ones are collected and reported in one batch with over=true. For example, with cached
        // orders A and B and uncached C, two prePayResult calls are made and C goes out in the
        // batch.
        if (orderList == null || orderList.isEmpty()) {
            return;
        }
        List<String> missTransNos = new ArrayList<>();
        for (int i = 0; i < orderList.size(); i++) {
            OrderResultInfo orderInfo = orderList.get(i);
            // 补单数据从客户端本地缓存获取
            String payInfoStr = getPayCacheInfo(NorroViaManager.getGameActivity(), orderInfo.getCpOrderNumber());
            if (payInfoStr != null && !payInfoStr.equals("")) {
                try {
                    JsonObject payInfoObject = JsonObject.readFrom(payInfoStr);
                    String payId = ULTool.GetJsonVal(payInfoObject, "payId", "");
                    String userData = ULTool.GetJsonVal(payInfoObject, "userData", "");
                    JsonObject payInfo = ULTool.GetJsonValObject(callback.getPayInfoObj(CHANNEL_PAY_INFO_OBJ_NAME),
                            payId, null);
                    String strPrice = ULTool.GetJsonVal(payInfo, "price", "0");
                    // A table price of "600" gives 6.0; a missing entry gives 0.0.
                    float price = Float.parseFloat(strPrice) / 100; // 分转换为元

                    JsonObject result = new JsonObject();
                    result.add("userData", userData);
                    result.add("payId", payId);
                    result.add("code", 1);
                    result.add("msg", "补发成功");
                    ULLog.i(TAG, "补发成功");
                    // Unlike the string codes in ULVivo's game center result, the code here is the
                    // number 1.
                    NorroViaManager.JsonRpcCall("/c/prePayResult", result);
                    ULEventDispatcher.getInstance().dispatchEventWith("eventULAccountTask",
                            ULTool.getStrArray(String.valueOf(2), TAG, "",
                                    String.valueOf(price), "success"));
                    reportOrderComplete(orderInfo.getTransNo());
                    removePayCacheInfo(NorroViaManager.getGameActivity(), orderInfo.getCpOrderNumber());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else {
                missTransNos.add(orderInfo.getTransNo());
            }
        }
        //missTransNos 为本地缓存内不存在的订单
        reportOrderComplete(missTransNos);
    }

    /**
     * 批量报告订单完成
     *
     * @param transNos
     */
    public static void reportOrderComplete(List<String> transNos) {
        // Null or empty lists make no SDK call.
        if (transNos == null || transNos.isEmpty()) {
            return;
        }
        VivoUnionSDK.reportOrderComplete(transNos, true);
    }

    /**
     * 报告单个订单完成
     *
     * @param transNo
     */
    public static void reportOrderComplete(String transNo) {
        // over=false is what pay success and reissue use; only the batch of uncached orders passes
        // true.
        reportOrderComplete(transNo, false);
    }

    /**
     * 报告单个订单完成
     *
     * @param transNo
     * @param over
     */
    public static void reportOrderComplete(String transNo, boolean over) {
        // Empty or null transaction numbers are skipped instead of being sent as a one-item list.
        if (TextUtils.isEmpty(transNo))
            return;
        List<String> transNos = new ArrayList<>();
        transNos.add(transNo);
        VivoUnionSDK.reportOrderComplete(transNos, over);
    }

    /**
     * 以订单号作为关键字缓存支付信息到本地，以防回调丢失数据
     *
     * @param activity
     * @param orderNumber
     * @param value
     */
    private void savePayCacheInfo(Activity activity, String orderNumber, String value) {
        ULSharedInfo.getInstance().putString(activity, PAY_SHARED_NAME, orderNumber, value);
    }

    /**
     * 获取某次支付的缓存数据
     *
     * @param activity
     * @param orderNumber
     */
    private String getPayCacheInfo(Activity activity, String orderNumber) {
        // Returns "" when no entry exists, which deliverProduct treats the same as null.
        return ULSharedInfo.getInstance().getString(activity, PAY_SHARED_NAME, orderNumber, "");
    }

    /**
     * 移除某次支付的缓存
     *
     * @param activity
     * @param orderNumber
     */
    private void removePayCacheInfo(Activity activity, String orderNumber) {
        ULSharedInfo.getInstance().remove(activity, PAY_SHARED_NAME, orderNumber);
    }

    /**
     * 添加黑色遮罩层，位于最顶层
     */
    public void addBackboard() {
        backboard = new FrameLayout(NorroViaManager.getGameActivity());
        // Clickable so the overlay consumes touches instead of passing them to the game views
        // beneath it.
        backboard.setClickable(true);
        backboard.setBackgroundColor(Color.BLACK);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        NorroViaManager.getGameActivity().addContentView(backboard, lp);
    }

    public void removeBackboard() {
        if (backboard != null) {
            // Only detaches the view when it is still attached; the field is cleared either way.
            ViewParent vp = backboard.getParent();
            if (vp != null) {
                ViewGroup vg = (ViewGroup) vp;
                vg.removeView(backboard);
            }
            backboard = null;
        }
    }

    /**
     * 获取用户实名认证信息
     *
     * @param activity
     */
    public void getRealNameInfo(Activity activity) {
        VivoUnionSDK.getRealNameInfo(activity, new VivoRealNameInfoCallback() {

            @Override
            public void onGetRealNameInfoSucc(boolean isRealName, int age) {
                ULLog.i("isRealName:" + isRealName + ";age:" + age);
                // Maps the outcomes onto the module's three results: "success" when verified,
                // "skip" when not, and "fail" when the query fails.
                if (isRealName) {
                    ulVivo.onCheckRealNameResult("success");
                } else {
                    ulVivo.onCheckRealNameResult("skip");
                }
            }

            @Override
            public void onGetRealNameInfoFailed() {
                ulVivo.onCheckRealNameResult("fail");
            }

        });
    }
}
