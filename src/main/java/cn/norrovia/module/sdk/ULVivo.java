/*
 * Connects the game framework to the vivo union SDK through the ULVivoSdk singleton. Module init
 * reads the app id and key from the config and starts the SDK. It then registers the pay,
 * miss-order and account callbacks, and adds dispatcher listeners that turn pay events into
 * onOpenPay and the version event into a login. Pay and exit requests are posted to the main
 * looper and forwarded to ULVivoSdk. Their results return through the PayCallback built here into
 * the base class's payResult and exitGameResult. The i_sdk_vivo_show_float_menu flag is read
 * afresh at init, resume, pause and dispose to drive the floating menu.
 */
package cn.norrovia.module.sdk;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import cn.norrovia.base.ULConfig;
import cn.norrovia.base.ULLog;
import cn.norrovia.base.ULModuleBaseSdk;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.myinterface.ULILifeCycle;
import cn.norrovia.events.ULEvent;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.module.sdk.floatview.ULFloatConfig;
import cn.norrovia.module.sdk.floatview.ULFloatMenu;
import cn.norrovia.utils.ULTool;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

public class ULVivo extends ULModuleBaseSdk implements ULILifeCycle {
    private static final String TAG = "ULVivo";
    /**
     * Set in onInitModule and used later by pay, exit and login; it stays null until init runs.
     */
    private Activity mActivity;
    /**
     * Price string of the most recent pay request, taken from the pay table entry of its payId,
     * with "0" when the entry has no price.
     */
    private String mPrice = "";

    // 支付与退出结果的回调
    private PayCallback callback;

    @Override
    public void onInitModule() {
        ULLog.i(TAG, "onInitModule");

        mActivity = NorroViaManager.getGameActivity();
        ULVivoSdk.getInstance().init(mActivity,
                ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_vivo_app_id", ""),
                ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "s_sdk_vivo_app_key", ""), ULLog.getLog());
        ulPriority.setPayPriority(PAY_PRIORITY_CHANNEL);
        ulPriority.setExitPriority(EXIT_PRIORITY_CHANNEL);
        addListener();
        //支付回调函数
        initPayCallback();
        // The module is set before the account callback is registered, because the login, cancel
        // and real-name handlers in ULVivoSdk call back into this object.
        ULVivoSdk.getInstance().setModule(this);
        //注册补单回调函数
        ULVivoSdk.getInstance().registerMissOrderEventHandler();
        //注册支付回调函数
        ULVivoSdk.getInstance().setPayCallBack(callback);
        //注册账号回调
        ULVivoSdk.getInstance().registerAccountCallback(mActivity);

        //显示浮标菜单
        int isShowMenu = ULTool.GetJsonValInt(ULConfig.getConfigJsonObject(), "i_sdk_vivo_show_float_menu", 0);
        // Only the value 1 enables the menu; a missing key reads as 0 and skips it.
        if (isShowMenu == 1) {
            ULFloatConfig floatMenuConfig = new ULFloatConfig.Builder()
                    .setDebug(ULLog.getLog())
                    .setPolicyListener(new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            // Tapping the policy entry dispatches eventOpenAdvancedSetting with
                            // the game activity as the event data.
                            ULEventDispatcher.getInstance().dispatchEventWith("eventOpenAdvancedSetting",
                                    mActivity);
                        }
                    }).build();

            ULFloatMenu.getInstance().init(mActivity, floatMenuConfig);
            ULFloatMenu.getInstance().show();
        }
        //检测是否有网络连接
        checkIsNetworkAvailable();
    }

    //检测是否有网络连接
    private void checkIsNetworkAvailable() {
        // With a network nothing happens; without one the dialog's only button reports an exit
        // confirmation with null params through exitGameResult.
        if (ULTool.isNetworkAvailable(NorroViaManager.getGameActivity()) == false) {
            String msg = "应国家防沉迷要求，游戏具有防沉迷功能，为使该功能正常运行，您须在游戏运行过程中保持网络通畅，请退出后打开网络再重启游戏。";
            String closeBtnMsg = "退出";
            ULTool.showDialog(NorroViaManager.getGameActivity(), "温馨提示", msg, closeBtnMsg, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    exitGameResult(exitState.exitConfirm, null);
                }
            });
        }
    }

    /**
     * Both pay listeners stop immediate propagation, so later listeners never see that pay event.
     * The event data must be a JsonValue, or the cast throws.
     */
    private void addListener() {
        // 渠道支付事件
        ULEventDispatcher.getInstance().addEventListener("eventShowChannelPay", -1, new ULEvent.EventCallBack() {
            @Override public void callEvent(ULEvent event) {
                event.stopImmediatePropagation();
                onOpenPay((JsonValue) event.data);
            }
        });
        // vivo支付事件
        ULEventDispatcher.getInstance().addEventListener("eventOpenVivoPay",
                -1, new ULEvent.EventCallBack() {
                    @Override
                    public void callEvent(ULEvent event) {
                        event.stopImmediatePropagation();
                        onOpenPay((JsonValue) event.data);
                    }
                });
        // 告诉动态库有渠道相关的退出功能
        ULEventDispatcher.getInstance().addEventListener("eventHasThirdExit",
                -1, new ULEvent.EventCallBack() {
                    @Override
                    public void callEvent(ULEvent event) {
                    }
                });
        // 收到版本设置事件后触发登录
        ULEventDispatcher.getInstance().addEventListener("eventSetVersion",
                -1, new ULEvent.EventCallBack() {
                    @Override
                    public void callEvent(ULEvent event) {
                        // Login starts only when the version is set; ULVivoSdk.login still returns
                        // early if the base class says login is not allowed.
                        ULVivoSdk.getInstance().login(mActivity);
                    }
                });
    }

    // 支付callback类
    private void initPayCallback() {
        // Each method maps one SDK outcome onto the matching base-class state. getPayInfoObj
        // exposes the pay table lookup so ULVivoSdk can price reissued orders.
        callback = new PayCallback() {
            @Override
            public void paySuccess(JsonObject payParams, boolean isStopDispatch) {
                // 支付成功时候触发的支付回调
                payResult(payState.paySuccess, payParams, isStopDispatch);
            }

            @Override
            public void payCancel(JsonObject payParams, boolean isStopDispatch) {
                // 支付取消时候触发的支付回调
                payResult(payState.payCancel, payParams, isStopDispatch);
            }

            @Override
            public void payFailed(JsonObject payParams, boolean isStopDispatch) {

                // 支付失败时候触发的支付回调
                payResult(payState.payFailed, payParams, isStopDispatch);
            }

            @Override
            public void exitConfirm(JsonValue exitParams) {

                // 确认退出游戏
                exitGameResult(exitState.exitConfirm, exitParams);
            }

            @Override
            public void exitCancel(JsonValue exitParams) {
                // 取消退出游戏
                exitGameResult(exitState.exitCancel, exitParams);
            }

            @Override
            public JsonObject getPayInfoObj(String name) {
                return ULVivo.getPayInfoObj(name);
            }
        };
    }

    @Override
    public void onDisposeModule() {
        //退出游戏时会回调此函数
        ULLog.e(TAG, "onDisposeModule");
        // Mirrors the check in onInitModule, so close is only called when the menu was created.
        int isShowMenu = ULTool.GetJsonValInt(ULConfig.getConfigJsonObject(), "i_sdk_vivo_show_float_menu", 0);
        if (isShowMenu == 1)
            ULFloatMenu.getInstance().close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }

    @Override
    public String onJsonRpcCall(String json) {
        return null;
    }

    @Override
    public String onJsonAPI(String json) {
        JsonObject cmd;
        // Input that cannot be parsed yields null; every other path also returns null, and results
        // go out through JsonRpcCall instead.
        try {
            cmd = JsonObject.readFrom(json);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        String api = ULTool.GetJsonVal(cmd, "cmd", "");
        switch (api) {
            case "/c/openVivoGameCenter": {
                String pack_name = ULTool.GetJsonVal(ULConfig.getConfigJsonObject(), "package_name", "");
                // With no package_name configured no result is sent at all. Otherwise code "1" or
                // "0" is sent as a string to /c/openVivoGameCenterResult.
                if (!pack_name.isEmpty()) {
                    if (ULVivoGameCenter.openVivoGameCenter(mActivity, pack_name)) {
                        JsonObject result = new JsonObject();
                        result.set("code", "1");
                        result.set("msg", "启动游戏中心成功");
                        NorroViaManager.JsonRpcCall("/c/openVivoGameCenterResult", result);
                    } else {
                        JsonObject result = new JsonObject();
                        result.set("code", "0");
                        result.set("msg", "启动游戏中心失败");
                        NorroViaManager.JsonRpcCall("/c/openVivoGameCenterResult", result);
                    }
                }
            }
            break;
        }
        return null;
    }

    @Override
    public JsonObject onResultChannelInfo(JsonObject channelInfo) {
        // Existing payInfo in channelInfo is merged with the vivo pay table; when there is none,
        // the vivo table is copied in only if it exists.
        JsonObject channelPayInfo = ULTool.GetJsonValObject(channelInfo, "payInfo", null);
        if (channelPayInfo != null) {
            // The vivo table is fetched up to three times in this method, each time by the key
            // from getChannelPayInfoObjKey.
            channelPayInfo = ULTool.mergeJson(channelPayInfo, getPayInfoObj(this.getChannelPayInfoObjKey()), false);
            channelInfo.set("payInfo", channelPayInfo);
        } else {
            if (getPayInfoObj(this.getChannelPayInfoObjKey()) != null) {
                channelInfo.set("payInfo", getPayInfoObj(this.getChannelPayInfoObjKey()));
            }
        }
        // Changes are written into channelInfo itself, and the method returns null.
        channelInfo.set("isThirdExit", true);

        // "0" means game center support is off, "1" that it is on but the game was not launched
        // from it, and "2" that it was.
        String vivoGameCenterMode = "0";
        if (ULVivoGameCenter.SUPPORT) {
            if (ULVivoGameCenter.isLaunchFromGameCenter()) {
                vivoGameCenterMode = "2";
            } else {
                vivoGameCenterMode = "1";
            }
        }
        channelInfo.set("vivoGameCenterMode", vivoGameCenterMode);
        return null;
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onOpenPay(final JsonValue payParams) {
        // The whole request runs on the main thread. payParams must be an object with a string
        // payId, else the runnable throws when it reads them.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            public void run() {
                JsonObject payParamsObj = payParams.asObject();
                String payId = payParamsObj.get("payId").asString();

                // An unknown payId leaves payInfo null, so the price and name lookups fall to
                // their defaults "0" and "".
                JsonObject payInfo = ULTool.GetJsonValObject(getPayInfoObj(getChannelPayInfoObjKey()),
                        payId, null);
                mPrice = ULTool.GetJsonVal(payInfo, "price", "0");
                String proname = ULTool.GetJsonVal(payInfo, "proName", "");
                ULVivoSdk.getInstance().pay(mActivity, payParamsObj, mPrice, proname);
            }
        });
    }

    @Override
    public void onPayResult(payState result) {
    }

    @Override
    public void onExitGame(final JsonValue params) {
        // The exit dialog is shown on the main thread; the user's choice comes back through the
        // callback's exitConfirm or exitCancel.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
            public void run() {
                ULVivoSdk.getInstance().exitGame(mActivity, params);
            }
        });
    }

    @Override
    public void onExitGameResult(exitState result) {
    }

    @Override
    public void onOpenMoreGame(JsonValue params) {
    }

    @Override
    public void onCreate() {

    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onResume() {
        ULLog.i(TAG, "onResume");
        // Forwards the resume to the game center helper before redisplaying the menu, which is
        // only redisplayed when the flag is 1.
        ULVivoGameCenter.onGameResume();

        int isShowMenu = ULTool.GetJsonValInt(ULConfig.getConfigJsonObject(), "i_sdk_vivo_show_float_menu", 0);
        if (isShowMenu == 1)
            ULFloatMenu.getInstance().display();
    }

    @Override
    public void onPause() {
        // Hides, rather than closes, the menu, so onResume can display the same instance again.
        int isShowMenu = ULTool.GetJsonValInt(ULConfig.getConfigJsonObject(), "i_sdk_vivo_show_float_menu", 0);
        if (isShowMenu == 1)
            ULFloatMenu.getInstance().hide();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onNewIntent(Intent intent) {
        ULLog.i(TAG, "onNewIntent");
        // Passes the new intent to the game center helper.
        ULVivoGameCenter.onGameNewIntent(intent);
    }

    @Override
    public ULModuleBaseSdk.sortLoopLevel getSortLevel() {
        return null;
    }

    @Override
    public String getChannelPayInfoObjKey() {
        // Must match ULVivoSdk.CHANNEL_PAY_INFO_OBJ_NAME. onOpenPay reads prices by this key,
        // while reissued orders are priced by that constant.
        return "o_sdk_pay_vivo_pay_info";
    }
}
