/*
 * Drives the module through the example GameActivity under Robolectric. Commands go in through
 * send, the main looper is flushed so posted work runs, and the last message of each name is read
 * from the activity's received map. setConfig remembers the first value of each changed key, and
 * restoreConfig puts these back after every test. Dialogs are answered by clicking the latest
 * AlertDialog. Listeners that a test adds must come after start, because init removes all
 * listeners.
 */
package cn.norrovia.module.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cn.norrovia.base.ULConfig;
import cn.norrovia.events.ULEventDispatcher;
import cn.norrovia.example.GameActivity;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VivoModuleTest {
    /**
     * Holds the first value of each key changed by setConfig, or null if the key was absent.
     */
    private final Map<String, JsonValue> savedConfig = new HashMap<>();
    private ActivityController<GameActivity> controller;
    private GameActivity game;

    private void start() {
        controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
    }

    private void setConfig(String key, int value) {
        savedConfig.putIfAbsent(key, ULConfig.getConfigJsonObject().get(key));
        ULConfig.getConfigJsonObject().set(key, value);
    }

    @After
    public void restoreConfig() {
        savedConfig.forEach((key, value) -> ULConfig.getConfigJsonObject().set(key, value));
    }

    private JsonObject send(String cmd, String result) {
        // Every command carries the same data, payId p1 and userData u1. A result name that never
        // arrives, such as "", gives null.
        game.send("{\"cmd\":\"" + cmd + "\",\"data\":{\"payId\":\"p1\",\"userData\":\"u1\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        return game.received.get(result);
    }

    private String realNameResult() {
        // In these tests, /c/setVersion starts the login whose outcome arrives as
        // /c/checkRealNameResult.
        return send("/c/setVersion", "/c/checkRealNameResult").get("result").asString();
    }

    private void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int payCacheSize() {
        // The pay tests expect this preferences file to be empty at the end, so settled orders
        // must leave the cache.
        return game.getSharedPreferences("payCacheInfo", Context.MODE_PRIVATE).getAll().size();
    }

    // start: ULVivo created from the config, vivo initialised with its app id, listeners registered
    @Test
    public void startInitialisesTheModule() {
        start();
        assertEquals("100000001", VivoUnionSDK.getAppId());
        assertEquals("skip", realNameResult()); // no vivo player: login cancelled, no force login
    }

    // login
    @Test
    public void loginHandsTheRealNameResultToTheGame() {
        start();
        // With the third argument true the result is success, and with it false the result is
        // skip. With no player at all, a direct getRealNameInfo call gives fail.
        VivoUnionSDK.setPlayer("player", "open-1", true, 20);
        assertEquals("success", realNameResult());
        VivoUnionSDK.setPlayer("player", "open-1", false, 0);
        assertEquals("skip", realNameResult());
        VivoUnionSDK.setPlayer(null, null, false, 0);
        ULVivoSdk.getInstance().getRealNameInfo(game);
        assertEquals("fail", game.received.get("/c/checkRealNameResult").get("result").asString());
    }

    @Test
    public void forceLoginRetriesUpToTheMaximum() {
        setConfig("i_force_login", 1);
        setConfig("i_login_max_count", 2);
        start();
        // With force login on and no player, no real-name result is sent and a dialog appears
        // instead. With a maximum of 2, the first retry makes a second attempt and shows a new
        // dialog; the next retry makes no attempt, even with a player set.
        assertNull(send("/c/setVersion", "/c/checkRealNameResult"));
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        click(AlertDialog.BUTTON_POSITIVE); // second login, cancelled again
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        VivoUnionSDK.setPlayer("player", "open-1", true, 20);
        click(AlertDialog.BUTTON_POSITIVE); // the maximum is reached
        assertNull(game.received.get("/c/checkRealNameResult"));
    }

    // pay
    @Test
    public void paidPayReachesTheGame() {
        start();
        int[] others = new int[1];
        // An expected total of 1 means only the priority-0 listener ran, adding 1, and the
        // priority -2 listener, worth 10, never did.
        ULEventDispatcher.getInstance().addEventListener("eventShowChannelPay", -2, e -> others[0] += 10);
        ULEventDispatcher.getInstance().addEventListener("eventShowChannelPay", 0, e -> others[0]++);
        VivoUnionSDK.setNextPayResult(0);
        JsonObject result = send("/c/pay", "/c/payResult");
        assertEquals(1, others[0]); // the higher listener runs first, ULVivo stops the lower one
        assertEquals("{\"payId\":\"p1\",\"userData\":\"u1\",\"code\":1,\"msg\":\"支付成功\"}", result.toString());
        assertEquals(0, VivoUnionSDK.getWaitingOrderCount());
        assertEquals(0, payCacheSize());
    }

    @Test
    public void signatureOfAKnownInput() {
        Map<String, String> params = new HashMap<>();
        params.put("appId", "1001");
        params.put("productName", "gem");
        params.put("cpOrderNumber", "A1");
        params.put("orderAmount", "600");
        params.put("extInfo", "");
        params.put("signMethod", "MD5");
        // The expected value is fixed for these inputs. extInfo, which has no value, and
        // signMethod are left out, so only appId, cpOrderNumber, orderAmount and productName are
        // signed, in key order; changing the sorting, the filtering or the hex case changes the
        // result.
        assertEquals("f164a3abd1e86903b7f8ce5e45a4cde9", VivoSignUtils.getVivoSign(params, "secret"));
    }

    @Test
    public void cancelledAndFailedPays() {
        start();
        // With no next result set, the pay ends cancelled (code 2). With -3 it ends failed (code
        // 0), and the eventOpenVivoPayCallBack message ends in FAILED.
        assertEquals(2, send("/c/pay", "/c/payResult").get("code").asInt());
        assertEquals(0, payCacheSize());
        String[] message = new String[1];
        ULEventDispatcher.getInstance().addEventListener("eventOpenVivoPayCallBack", 0, e -> message[0] = (String) e.data);
        VivoUnionSDK.setNextPayResult(-3);
        assertEquals(0, send("/c/pay", "/c/payResult").get("code").asInt());
        assertTrue(message[0].endsWith("FAILED"));
        assertEquals(0, payCacheSize());
    }

    @Test
    public void payOfUnknownOutcomeIsReissuedFromTheCache() {
        start();
        VivoUnionSDK.setNextPayResult(-100);
        // No /c/payResult is sent for -100; the order is reissued and reported as /c/prePayResult.
        // Its members come in the order userData then payId, which this string comparison fixes.
        JsonObject result = send("/c/pay", "/c/prePayResult");
        assertEquals("{\"userData\":\"u1\",\"payId\":\"p1\",\"code\":1,\"msg\":\"补发成功\"}", result.toString());
        assertNull(game.received.get("/c/payResult"));
        assertEquals(0, VivoUnionSDK.getWaitingOrderCount());
        assertEquals(0, payCacheSize());
    }

    @Test
    public void waitingOrderWithoutCacheIsOnlyReportedAfterLogin() {
        start();
        VivoUnionSDK.setPlayer("player", "open-2", true, 20);
        // An order waiting for this player with no cache entry is used up after login, but nothing
        // reaches the game.
        VivoUnionSDK.addWaitingOrder("open-2", "lost-order");
        realNameResult();
        assertNull(game.received.get("/c/prePayResult"));
        assertEquals(0, VivoUnionSDK.getWaitingOrderCount());
    }

    // exit
    @Test
    public void exitConfirmEndsTheGameAndCancelGoesOn() {
        start();
        // "" matches no message name, so this call only sends the command and flushes the looper.
        send("/c/exitGame", "");
        click(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(game.isFinishing());
        send("/c/exitGame", "");
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    @Test
    public void noNetworkDialogExitsTheGame() {
        // With no active network at start, a dialog appears, and its positive button finishes the
        // game.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        start();
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    // vivo game center and channel info
    @Test
    public void gameCenterOpensAndChannelInfoTellsItsMode() {
        PackageInfo gameCenter = new PackageInfo();
        gameCenter.packageName = "com.vivo.game";
        // Listing a package named com.vivo.game makes the game center count as installed, so the
        // mode is 1. Without it, as in the next test, the mode is 0.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gameCenter);
        start();
        assertEquals("1", send("/c/openVivoGameCenter", "/c/openVivoGameCenterResult").get("code").asString());
        assertEquals("com.vivo.game", shadowOf(game).getNextStartedActivity().getPackage());
        JsonObject info = send("/c/getChannelInfo", "/c/getChannelInfoResult");
        assertEquals(ULConfig.getConfigJsonObject().get("o_sdk_pay_vivo_pay_info"), info.get("payInfo"));
        assertTrue(info.get("isThirdExit").asBoolean());
        assertEquals("1", info.get("vivoGameCenterMode").asString());
        // The new intent reaches the modules through GameActivity.onNewIntent. Its referrer host
        // com.vivo.game is what isLaunchFromGameCenter checks, and it turns the mode to 2.
        controller.newIntent(new Intent().putExtra(Intent.EXTRA_REFERRER, Uri.parse("android-app://com.vivo.game")));
        assertEquals("2", send("/c/getChannelInfo", "/c/getChannelInfoResult").get("vivoGameCenterMode").asString());
    }

    @Test
    public void gameCenterMissingAndPayInfoMerged() {
        start();
        assertEquals("0", send("/c/openVivoGameCenter", "/c/openVivoGameCenterResult").get("code").asString());
        assertEquals("0", send("/c/getChannelInfo", "/c/getChannelInfoResult").get("vivoGameCenterMode").asString());
        JsonObject info = JsonObject.readFrom("{\"payInfo\":{\"p1\":{\"price\":\"1\"}}}");
        // The given p1 entry is kept and p2 is filled in from the config, so entries already
        // present are not replaced.
        new ULVivo().onResultChannelInfo(info);
        assertEquals("{\"p1\":{\"price\":\"1\"},\"p2\":{\"price\":\"3000\",\"proName\":\"300钻石\"}}",
                info.get("payInfo").toString());
    }

    // floating menu and backboard
    @Test
    public void floatMenuLife() {
        start();
        ViewGroup content = game.findViewById(android.R.id.content);
        // Child 0 is the FrameLayout that GameActivity sets, and child 1 is the button added by
        // the float menu's show.
        View button = content.getChildAt(1);
        assertEquals(View.VISIBLE, button.getVisibility());
        controller.pause();
        assertEquals(View.GONE, button.getVisibility());
        controller.resume();
        assertEquals(View.VISIBLE, button.getVisibility());
        Object[] opened = new Object[1];
        ULEventDispatcher.getInstance().addEventListener("eventOpenAdvancedSetting", 0, e -> opened[0] = e.data);
        button.performClick();
        // Item 0 is the menu's only entry; choosing it must raise eventOpenAdvancedSetting with
        // the game activity as its data.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertSame(game, opened[0]);
        ULEventDispatcher.getInstance().dispatchEventWith("eventDisposeModule", null);
        assertNull(button.getParent());
    }

    @Test
    public void backboardCoversTheGame() {
        start();
        ViewGroup content = game.findViewById(android.R.id.content);
        ULVivoSdk.getInstance().addBackboard();
        // The backboard is the last child added. It is black, full height and clickable, so it
        // takes the taps meant for the game below it.
        View backboard = content.getChildAt(content.getChildCount() - 1);
        assertEquals(Color.BLACK, ((ColorDrawable) backboard.getBackground()).getColor());
        assertTrue(backboard.isClickable());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, backboard.getLayoutParams().height);
        ULVivoSdk.getInstance().removeBackboard();
        assertNull(backboard.getParent());
    }
}
