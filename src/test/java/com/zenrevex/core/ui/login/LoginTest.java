package com.zenrevex.core.ui.login;

import static com.privozo.afksummer.TestDevice.allowPermissions;
import static com.privozo.afksummer.TestDevice.await;
import static com.privozo.afksummer.TestDevice.logged;
import static com.privozo.afksummer.TestDevice.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.privozo.afksummer.MainActivity;
import com.privozo.afksummer.MyLog;
import com.zenrevex.core.utils.UtilsKtKt;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import standin.server.StandInServer;

/** The SDK's own account login, from unity login to the game's login event. Job 1 must run first (before any init). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {
    private StandInServer server;
    private String uid; // of the account "tester" / "secret1" registered on the stand-in

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        StandInServer.Options opts = new StandInServer.Options();
        opts.iscutlogin = 1;
        opts.realname = 0;
        server = StandInServer.start(StandInServer.HTTP_PORT, StandInServer.WS_PORT, opts);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18088/v4/Sdk/Register").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("uname=tester&password=secret1".getBytes());
        uid = new JSONObject(new String(c.getInputStream().readAllBytes())).getJSONObject("data").getString("uid");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static View view(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    private static String string(Activity a, String name) {
        return a.getString(a.getResources().getIdentifier(name, "string", a.getPackageName()));
    }

    private static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /** A later game start in this JVM: the SDK keeps its init in statics, so only job 1 (run first) waits for it. */
    private static MainActivity game() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        allowPermissions(main);
        main.login();
        return main;
    }

    /** unity login's form once the saved accounts are read, switched to account login where it opens phone registration. */
    private static DialogActivity accountForm(MainActivity main) throws Exception {
        DialogActivity login = next(main, DialogActivity.class);
        await(() -> view(login, "username") != null && ((AutoCompleteTextView) view(login, "username")).getAdapter() != null);
        if (text(login, "tv_title_login").equals(string(login, "action_register_short"))) view(login, "tv_visit").performClick();
        assertEquals(string(login, "yyc_title_login"), text(login, "tv_title_login"));
        return login;
    }

    private static void submit(DialogActivity login, String name, String password) {
        ((TextView) view(login, "username")).setText(name);
        ((TextView) view(login, "sms_code")).setText(password);
        view(login, "login").performClick();
    }

    /** Runs the clock until the game has the login event, and returns it. */
    private static JSONObject gameLogin() throws Exception {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.startsWith("登录："));
        });
        return new JSONObject(ShadowLog.getLogsForTag("Unity").stream().filter(l -> l.msg.startsWith("登录：")).findFirst().get().msg.substring(3));
    }

    @Test
    public void job1_unityLoginBeforeInitOpensTheFormOnceReady() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 5; i++) main.login();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("初始化中...", ShadowToast.getTextOfLatestToast());
        allowPermissions(main);
        accountForm(main);
        assertTrue(UtilsKtKt.normalPrefs().getBoolean("gift", false)); // init's gift switch, as the float bubble reads it
    }

    @Test
    public void job2_accountLoginReachesTheGame() throws Exception {
        DialogActivity login = accountForm(game());
        submit(login, "tester", "wrong12");
        await(() -> logged(MyLog.TagSuperSDK, "onLoginFailure:密码错误"));
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        submit(login, "tester", "secret1");
        JSONObject event = gameLogin();
        assertEquals(10000099, event.getInt("event"));
        assertEquals(uid, event.getString("uid"));
        assertTrue(login.isFinishing());
        View welcome = ShadowToast.getLatestToast().getView();
        assertEquals("欢迎 tester 进入游戏", ((TextView) welcome.findViewById(login.getResources().getIdentifier("tv_welcome", "id", login.getPackageName()))).getText().toString());
    }

    @Test
    public void job3_laterUnityLoginUsesTheSavedAccount() throws Exception {
        MainActivity main = game();
        submit(accountForm(main), "tester", "secret1");
        gameLogin();
        ShadowLog.clear();
        main.login();
        DialogActivity auto = next(main, DialogActivity.class);
        assertEquals(uid, gameLogin().getString("uid"));
        assertEquals(string(auto, "yyc_logining"), shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void rules_blankNameAndShortPasswordAreRefused() throws Exception {
        DialogActivity login = accountForm(game());
        submit(login, " ", "secret1");
        assertEquals(string(login, "yyc_invalid_username"), ShadowToast.getTextOfLatestToast());
        submit(login, "tester", "12345");
        assertEquals(string(login, "yyc_invalid_password"), ShadowToast.getTextOfLatestToast());
    }
}
