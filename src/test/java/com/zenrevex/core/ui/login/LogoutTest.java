package com.zenrevex.core.ui.login;

import static com.privozo.afksummer.TestDevice.await;
import static com.privozo.afksummer.TestDevice.next;
import static com.privozo.afksummer.TestDevice.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.privozo.afksummer.MainActivity;
import com.privozo.afksummer.MyLog;
import com.zenrevex.core.data.LoginRepository;
import com.zenrevex.core.utils.UtilsKtKt;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        StandInServer.Options opts = new StandInServer.Options();
        opts.iscutlogin = 1;
        opts.realname = 0;
        server = StandInServer.start(StandInServer.HTTP_PORT, StandInServer.WS_PORT, opts);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static <T extends View> T view(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    /** unity login, then the account form (shown once the saved accounts are read) as the user fills it in. */
    private static DialogActivity logIn(MainActivity main) throws Exception {
        main.login();
        DialogActivity login = next(main, DialogActivity.class);
        await(() -> view(login, "username") != null && ((AutoCompleteTextView) view(login, "username")).getAdapter() != null);
        if (view(login, "tv_user_protocol").isShown()) view(login, "tv_visit").performClick(); // phone registration -> 已有账号
        ((TextView) view(login, "username")).setText("tester1");
        ((TextView) view(login, "sms_code")).setText("secret1");
        view(login, "login").performClick();
        await(() -> login.isFinishing() && LoginRepository.INSTANCE.isLoggedIn());
        return login;
    }

    private static long logouts() {
        return ShadowLog.getLogsForTag(MyLog.TagSuperSDK).stream().filter(l -> "logout".equals(l.msg)).count();
    }

    @Test
    public void switchAccountAndUnityLogoutEndTheSession() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18088/v4/Sdk/Register").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write("uname=tester1&password=secret1".getBytes());
        assertEquals(200, c.getResponseCode());
        MainActivity main = startGame();
        DialogActivity login = logIn(main);
        Toast welcome = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
            .filter(t -> t.getView() != null).findFirst().get();
        welcome.getView().findViewById(login.getResources().getIdentifier("tv_change_account", "id", login.getPackageName())).performClick();
        await(() -> logouts() == 1);
        assertFalse(LoginRepository.INSTANCE.isLoggedIn());
        logIn(main);
        main.logout();
        await(() -> logouts() == 2);
        assertFalse(LoginRepository.INSTANCE.isLoggedIn());
    }

    /** Needs no init (the game inits once a JVM, in the test above): logout before any login. */
    @Test
    public void logoutWithNobodyLoggedInOnlyClearsTheStoredUser() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UtilsKtKt.userPrefs().edit().putString("current_user", "tester1").commit();
        main.logout();
        await(() -> UtilsKtKt.userPrefs().getString("current_user", null).isEmpty());
        assertEquals(0, logouts());
    }
}
