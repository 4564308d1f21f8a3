/*
 * Drives the SDK's account login end to end under Robolectric, from the game's login request to
 * the login event the game receives. setUp registers tester/secret1 and keeps its uid. Each test
 * then starts the game through TestDevice helpers, opens the account form and submits credentials,
 * and reads the resulting event with gameLogin(). Name order matters because job1 builds
 * MainActivity directly and grants permissions. The later tests go through game() instead.
 */
package com.zenrevex.core.ui.login;

import static com.privozo.afksummer.TestDevice.allowPermissions;
import static com.privozo.afksummer.TestDevice.await;
import static com.privozo.afksummer.TestDevice.gameLogin;
import static com.privozo.afksummer.TestDevice.id;
import static com.privozo.afksummer.TestDevice.logged;
import static com.privozo.afksummer.TestDevice.next;
import static com.privozo.afksummer.TestDevice.register;
import static com.privozo.afksummer.TestDevice.standIn;
import static com.privozo.afksummer.TestDevice.string;
import static com.privozo.afksummer.TestDevice.submit;
import static com.privozo.afksummer.TestDevice.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.TextView;

import com.privozo.afksummer.MainActivity;
import com.privozo.afksummer.MyLog;
import com.privozo.afksummer.TestDevice;
import com.zenrevex.core.utils.UtilsKt;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The SDK's own account login, from unity login to the game's login event. Job 1 must run first (before any init). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {
    @Rule
    public final TestRule standIn = standIn();
    private String uid; // of the account "tester" / "secret1" registered on the stand-in

    @Before
    public void setUp() throws Exception {
        // Kept so that job2 and job3 can compare it with the uid carried by the game's login
        // event.
        uid = register("tester", "secret1");
    }

    /** A later game start in this JVM, with unity login asked: job 1 (run first) inits the SDK. */
    private static MainActivity game() throws Exception {
        MainActivity main = TestDevice.game();
        // Callers go straight from game() to accountForm(main), so the login request must already
        // be made here.
        main.login();
        return main;
    }

    /** unity login's form, switched to account login where it opens phone registration. */
    private static DialogActivity accountForm(MainActivity main) throws Exception {
        DialogActivity login = TestDevice.accountForm(main);
        // The title check proves that the form is on account login and not phone registration
        // before anything is typed into it.
        assertEquals(string(login, "yyc_title_login"), text(login, "tv_title_login"));
        return login;
    }

    @Test
    public void job1_unityLoginBeforeInitOpensTheFormOnceReady() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Five requests while the SDK is still initialising must produce a single toast, so
        // repeated taps during init do not stack messages.
        for (int i = 0; i < 5; i++) main.login();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("初始化中...", ShadowToast.getTextOfLatestToast());
        // Permissions are granted only after the toast checks. accountForm then waits for the form
        // that opens once init is ready.
        allowPermissions(main);
        TestDevice.started = true; // the SDK inits now, so the later jobs' game() waits for no init
        accountForm(main);
        assertTrue(UtilsKt.normalPrefs().getBoolean("gift", false)); // init's gift switch, as the float bubble reads it
    }

    @Test
    public void job2_accountLoginReachesTheGame() throws Exception {
        DialogActivity login = accountForm(game());
        submit(login, "tester", "wrong12");
        // The wrong password must fail first: the failure callback is logged and the server's
        // message is toasted. The same form instance is then reused for the right password.
        await(() -> logged(MyLog.TagSuperSDK, "onLoginFailure:密码错误"));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        submit(login, "tester", "secret1");
        JSONObject event = gameLogin();
        // The event number is compared as a literal. The uid must equal the one register returned
        // in setUp.
        assertEquals(10000099, event.getInt("event"));
        assertEquals(uid, event.getString("uid"));
        assertTrue(login.isFinishing());
        assertFalse(UtilsKt.userPrefs().contains("current_user_password")); // no password in plain preferences
        // The welcome toast uses a custom view, so its text is read from tv_welcome instead of
        // through getTextOfLatestToast.
        View welcome = ShadowToast.getLatestToast().getView();
        assertEquals("欢迎 tester 进入游戏", ((TextView) welcome.findViewById(id(login, "tv_welcome"))).getText().toString());
    }

    @Test
    public void job3_laterUnityLoginUsesTheSavedAccount() throws Exception {
        MainActivity main = game();
        submit(accountForm(main), "tester", "secret1");
        gameLogin();
        // Clearing the log between the two logins keeps entries from the first login from
        // satisfying checks that concern the second.
        ShadowLog.clear();
        main.login();
        // No credentials are typed here. The second login opens a DialogActivity that uses the
        // saved account and shows a progress dialog with the yyc_logining text.
        DialogActivity auto = next(main, DialogActivity.class);
        assertEquals(uid, gameLogin().getString("uid"));
        assertEquals(string(auto, "yyc_logining"), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void rules_blankNameAndShortPasswordAreRefused() throws Exception {
        DialogActivity login = accountForm(game());
        // A name of one space counts as blank, and "12345" has five characters. Each is refused
        // with its own toast, checked at once without waiting.
        submit(login, " ", "secret1");
        assertEquals(string(login, "yyc_invalid_username"), ShadowToast.getTextOfLatestToast());
        submit(login, "tester", "12345");
        assertEquals(string(login, "yyc_invalid_password"), ShadowToast.getTextOfLatestToast());
    }
}
