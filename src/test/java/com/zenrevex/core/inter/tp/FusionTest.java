/*
 * Tests the default fusion start by calling MainActivity as the engine does, while the channel
 * asks its questions in an AlertDialog that answer() clicks. Outcomes are read from the
 * ChannelShell, SuperSDK and Tracking logs. Tests run in name order: job1 inits through startGame,
 * and the later jobs relaunch through game(). JUnit builds a new instance for each test, so opts
 * and the backend start fresh every time, and a test can change opts between steps to change how
 * the backend answers later requests.
 */
package com.zenrevex.core.inter.tp;

import static com.privozo.afksummer.TestDevice.await;
import static com.privozo.afksummer.TestDevice.game;
import static com.privozo.afksummer.TestDevice.gameLogin;
import static com.privozo.afksummer.TestDevice.logged;
import static com.privozo.afksummer.TestDevice.next;
import static com.privozo.afksummer.TestDevice.order;
import static com.privozo.afksummer.TestDevice.standIn;
import static com.privozo.afksummer.TestDevice.startGame;
import static com.privozo.afksummer.TestDevice.string;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Process;

import com.privozo.afksummer.MainActivity;
import com.privozo.afksummer.MyLog;
import com.zenrevex.core.data.LoginRepository;
import com.zenrevex.core.inter.YConfig;
import com.zenrevex.core.ui.login.DialogActivity;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.FutureTask;

import standin.server.StandInServer;

/** The fusion path (the default start): init, login, logout, pay and exit through TPSDKImpl and the channel. Job 1 inits. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FusionTest {
    /**
     * What ChannelShell logs when the channel logs out on MainActivity. job2 expects it after a
     * refused login, and job3 after logout.
     */
    private static final String CHANNEL_LOGOUT = "logout on com.privozo.afksummer.MainActivity";

    private final StandInServer.Options opts = new StandInServer.Options();
    @Rule
    public final TestRule standIn = standIn(opts);

    /** Taps this button of the channel's question once it shows. */
    private static void answer(int button) throws InterruptedException {
        // The channel shows its question later, so this waits until the latest dialog exists and
        // shows before clicking.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
    }

    /** unity login, signed in on the channel's login; returns the game's login event. */
    private static JSONObject logIn(MainActivity main) throws Exception {
        main.login();
        // The positive button signs in on the channel, and gameLogin then waits for the game's
        // login event.
        answer(AlertDialog.BUTTON_POSITIVE);
        return gameLogin();
    }

    /** unity exit: called on a thread without a Looper, as the engine calls it. */
    private static void exitFromEngine(MainActivity main) throws Exception {
        // The FutureTask runs exit on its own thread with a null result. get() blocks until exit
        // returns and rethrows anything it threw, wrapped in ExecutionException, so a failure on
        // that thread fails the test.
        FutureTask<Void> exit = new FutureTask<>(main::exit, null);
        new Thread(exit, "UnityMain").start();
        exit.get();
    }

    @Test
    public void job1_initRunsThroughTheChannel() throws Exception {
        startGame(); // waits for the game's init listener to hear success
        // isFu holding shows the SDK chose the fusion path.
        assertTrue(YConfig.INSTANCE.isFu());
        assertTrue(logged("ChannelShell", "init"));
    }

    @Test
    public void job2_loginThroughTheChannelAndFusionLogin() throws Exception {
        MainActivity main = game();
        main.login();
        // The negative button cancels on the channel, which the game hears as onLoginCancel.
        answer(AlertDialog.BUTTON_NEGATIVE);
        await(() -> logged(MyLog.TagSuperSDK, "onLoginCancel"));

        // With fusionRefusal set, the backend refuses the fusion login with this text. The SDK
        // then reports the failure, logs out of the channel and keeps no session.
        opts.fusionRefusal = "渠道账号验证失败";
        main.login();
        answer(AlertDialog.BUTTON_POSITIVE);
        await(() -> logged(MyLog.TagSuperSDK, "onLoginFailure:渠道账号验证失败"));
        assertTrue(logged("ChannelShell", CHANNEL_LOGOUT));
        assertFalse(LoginRepository.INSTANCE.isLoggedIn());

        // With the refusal cleared, a progress dialog with the yyc_logining text shows until the
        // game's login event arrives, and it is gone afterwards.
        opts.fusionRefusal = null;
        main.login();
        answer(AlertDialog.BUTTON_POSITIVE);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        ProgressDialog loading = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(main, "yyc_logining"), shadowOf(loading).getMessage().toString());
        JSONObject event = gameLogin();
        assertEquals(10000099, event.getInt("event"));
        assertFalse(loading.isShowing());
        // The uid in the game's event matches the user that YConfig keeps.
        assertEquals(event.getString("uid"), YConfig.INSTANCE.getUser().getUid());
        next(main, DialogActivity.class); // the real-name check: the channel's new account has none
    }

    @Test
    public void job3_logoutClearsTheSessionOnceTheChannelLoggedOut() throws Exception {
        MainActivity main = game();
        logIn(main);
        main.logout();
        // Both must hold: the game heard logout, and the session is gone.
        await(() -> logged(MyLog.TagSuperSDK, "logout") && !LoginRepository.INSTANCE.isLoggedIn());
        assertTrue(logged("ChannelShell", CHANNEL_LOGOUT));
    }

    @Test
    public void job4_payGoesToTheChannelOrTheOwnPayScreen() throws Exception {
        // With realname 0, no real-name form follows login, so the pay calls below reach pay.
        opts.realname = 0;
        MainActivity main = game();
        logIn(main);
        // With default options the pay ends in payFailed and a dialog titled
        // place_the_order_failed.
        main.pay(order("6"));
        await(() -> logged(MyLog.TagSuperSDK, "payFailed:未支付"));
        AlertDialog failed = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(failed.isShowing());
        assertEquals(string(main, "place_the_order_failed"), shadowOf(failed).getTitle().toString());

        // With sourcenotice 1, the next pay opens DialogActivity with FLAG_PAY instead.
        opts.sourcenotice = 1;
        main.pay(order("6"));
        DialogActivity pay = next(main, DialogActivity.class);
        assertEquals(DialogActivity.FLAG_PAY, pay.getIntent().getIntExtra(DialogActivity.KEY_INTENT, -1));
    }

    @Test
    public void job5_exitAsksOnTheChannelFromTheEngineThread() throws Exception {
        MainActivity main = game();
        logIn(main);
        exitFromEngine(main);
        // Declining leaves the process alive, checked at once after the click.
        answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        exitFromEngine(main);
        // Confirming kills the process and sends Tracking's exitSdk report.
        answer(AlertDialog.BUTTON_POSITIVE);
        await(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(logged("Tracking", "exitSdk()"));
    }
}
