/*
 * The example's start (mvn test -Dtest=ExampleRun): runs the game activity under Robolectric and sends
 * the game's commands. The vivo stand-in has no player and answers pays unpaid.
 */
package cn.norrovia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() {
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        game.send("{\"cmd\":\"/c/setVersion\",\"data\":{\"version\":\"1.0.0\"}}");
        game.send("{\"cmd\":\"/c/pay\",\"data\":{\"payId\":\"p1\",\"userData\":\"order-1\"}}");
        shadowOf(Looper.getMainLooper()).idle();
        game.send("{\"cmd\":\"/c/openVivoGameCenter\"}");
        game.send("{\"cmd\":\"/c/getChannelInfo\"}");
        game.send("{\"cmd\":\"/c/exitGame\",\"data\":{}}");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("player confirms vivo's exit dialog");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("game finishing: " + game.isFinishing());
    }
}
