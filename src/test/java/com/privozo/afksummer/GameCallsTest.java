/*
 * Drives MainActivity's role-data, game-event, exit and payment-report calls against the backend
 * run by the rule, and checks each outcome by the lines ShadowLog caught under tags such as
 * SuperSDK, TurboAgent, Tracking and AppLog. Tests run in name order because the SDK keeps its
 * init in statics. job1_2 inits through startGame, and the later jobs call game(), which only
 * relaunches MainActivity once started is set. Login state sits in LoginRepository.INSTANCE, so
 * job4 logs out first to get a known state without a session.
 */
package com.privozo.afksummer;

import static com.privozo.afksummer.TestDevice.await;
import static com.privozo.afksummer.TestDevice.game;
import static com.privozo.afksummer.TestDevice.gameLogin;
import static com.privozo.afksummer.TestDevice.logged;
import static com.privozo.afksummer.TestDevice.register;
import static com.privozo.afksummer.TestDevice.server;
import static com.privozo.afksummer.TestDevice.standIn;
import static com.privozo.afksummer.TestDevice.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Process;

import androidx.test.platform.app.InstrumentationRegistry;

import com.zenrevex.core.data.LoginRepository;
import com.zenrevex.core.inter.Tracker;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** The game's other calls into the SDK on its own path: role data, game events, the tracker's reports, exit. Job 1 inits. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameCallsTest {
    /**
     * A role with all ten keys SelfRoleInfo reads. The tests derive variants from it with
     * String.replace: a blank serverId, level 13 instead of 12, and leaveTime removed.
     */
    private static final String ROLE = "{\"ucid\":\"r7\",\"level\":\"12\",\"userName\":\"Hero\",\"serverId\":\"s1\",\"serverName\":\"One\","
            + "\"guildName\":\"G\",\"vip\":\"3\",\"createTime\":\"1700000000\",\"accountId\":\"a1\",\"leaveTime\":\"0\"}";

    /**
     * The rule starts a new backend for each test and stops it after, so server always points at
     * this test's backend.
     */
    @Rule
    public final TestRule standIn = standIn();

    /** unity login with a new account on the account form; returns its uid. */
    private static String logIn(MainActivity main) throws Exception {
        // The uid comes from registration, because the game's login event that gameLogin returns
        // is dropped here.
        String uid = register("hero", "secret1");
        TestDevice.logIn(main, "hero", "secret1");
        // Moves the clock until the Unity log has the login line, so the session is complete
        // before the caller goes on.
        gameLogin();
        return uid;
    }

    @Test
    public void job1_2_roleDataReachesTheServerOnceLoggedIn() throws Exception {
        MainActivity main = startGame();
        // Before any login, both calls fail with the not-logged-in message. The assertions come
        // without await, so the failure is logged before each call returns.
        main.enterServer(ROLE);
        main.reportRoleData(ROLE);
        assertTrue(logged(MyLog.TagSuperSDK, "reportRoleData failed:用户未登录，无法操作"));
        assertTrue(logged(MyLog.TagSuperSDK, "submitRoleData failed:用户未登录，无法操作"));

        String uid = logIn(main);
        assertTrue(logged("Tracking", "setLoginSuccessBusiness(" + uid + ")")); // login's report (job 5)
        // Replacing "s1" with a single space shows that a blank serverId is refused as an empty
        // role parameter.
        main.enterServer(ROLE.replace("\"s1\"", "\" \""));
        assertTrue(logged(MyLog.TagSuperSDK, "reportRoleData failed:角色参数请勿为空"));
        // With the full role the call succeeds, TurboAgent hears both create and upgrade at level
        // 12, and the backend stores exactly one role for uid.
        main.enterServer(ROLE);
        assertTrue(logged(MyLog.TagSuperSDK, "reportRoleData success"));
        assertTrue(logged("TurboAgent", "onGameCreateRole(Hero)"));
        assertTrue(logged("TurboAgent", "onGameUpgradeRole(12)"));
        await(() -> server.roles(uid).size() == 1);

        // Level 13 through reportRoleData updates the stored role instead of adding one: the await
        // waits for the first role's rolelevel to read "13".
        main.reportRoleData(ROLE.replace("\"12\"", "\"13\""));
        assertTrue(logged(MyLog.TagSuperSDK, "submitRoleData success"));
        assertTrue(logged("TurboAgent", "onGameUpgradeRole(13)"));
        await(() -> "13".equals(server.roles(uid).get(0).get("rolelevel")));

        // Entering the same role again with leaveTime left out must leave the backend with one
        // role for uid.
        main.enterServer(ROLE.replace(",\"leaveTime\":\"0\"", ""));
        assertEquals(1, server.roles(uid).size());
    }

    @Test
    public void job3_gameEventsReachTheAttributionReporter() throws Exception {
        MainActivity main = game();
        // Clears earlier log lines so that every TurboAgent line checked below comes from this
        // test.
        ShadowLog.clear();
        main.vipLevChange("5");
        main.passGuanqia();
        // Pausing and resuming through Instrumentation yields the onPagePause, onPageResume and
        // onAppActive reports.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        for (String call : new String[]{"onVipLevelUp(5)", "onPassKeyGameCard()", "onPagePause()", "onPageResume()", "onAppActive()"})
            assertTrue(call, logged("TurboAgent", call));
        // vipLevChange parses its argument as a number, so "abc" throws NumberFormatException out
        // to the caller.
        assertThrows(NumberFormatException.class, () -> main.vipLevChange("abc"));
    }

    @Test
    public void job4_exitAsksThenEndsTheProcess() throws Exception {
        MainActivity main = game();
        // Logs out and waits for it, so the first exit below runs with no session.
        main.logout();
        await(() -> !LoginRepository.INSTANCE.isLoggedIn());
        main.exit();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要退出游戏吗？", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> ShadowProcess.wasKilled(Process.myPid()));
        // Without a session the process is killed but Tracking gets no exitSdk report.
        assertFalse(logged("Tracking", "exitSdk()"));
        // Clears the recorded kill so the later wasKilled checks see only the next exit.
        ShadowProcess.clearKilledProcesses();

        logIn(main);
        main.exit();
        // The negative button closes the question and the process stays alive.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        main.exit();
        // The positive button with a session kills the process, clears the login and sends the
        // exitSdk report.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(LoginRepository.INSTANCE.isLoggedIn());
        assertTrue(logged("Tracking", "exitSdk()"));
    }

    @Test
    public void job5_paymentReportTakesWholeAndDecimalAmounts() throws Exception {
        game();
        // A whole amount "6" is reported through Tracking's setPayment as 6.0.
        Tracker.Companion.getInstance().setPayment("Gems", "o1", "alipay", "CNY", "6", true);
        assertTrue(logged("Tracking", "setPayment(o1, alipay, CNY, 6.0)"));
        assertTrue(logged("TurboAgent", "onOrderPayed(6.0)"));
        // For "6.5" Tracking logs setOrder instead, and the AppLog purchase event carries 6 rather
        // than 6.5, while TurboAgent still gets 6.5.
        Tracker.Companion.getInstance().setPayment("Gems", "o2", "alipay", "CNY", "6.5", true);
        assertTrue(logged("Tracking", "setOrder(o2, CNY, 6.5)"));
        assertTrue(logged("AppLog", "GameReportHelper.onEventPurchase(null, Gems, o2, 1, alipay, CNY, true, 6)"));
        assertTrue(logged("TurboAgent", "onOrderPayed(6.5)"));
    }
}
