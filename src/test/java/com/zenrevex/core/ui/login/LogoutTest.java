/*
 * Checks the ways a session ends. The welcome toast's change-account button and the game's
 * logout() each log one "logout" entry under MyLog.TagSuperSDK and leave LoginRepository logged
 * out. A logout with nobody logged in only empties the stored user name. logouts() counts those
 * log entries, and the log is not cleared inside a test, so the first test awaits a running total
 * of 1 and then 2.
 */
package com.zenrevex.core.ui.login;

import static com.privozo.afksummer.TestDevice.await;
import static com.privozo.afksummer.TestDevice.id;
import static com.privozo.afksummer.TestDevice.logIn;
import static com.privozo.afksummer.TestDevice.register;
import static com.privozo.afksummer.TestDevice.standIn;
import static com.privozo.afksummer.TestDevice.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Toast;

import com.privozo.afksummer.MainActivity;
import com.privozo.afksummer.MyLog;
import com.zenrevex.core.data.LoginRepository;
import com.zenrevex.core.utils.UtilsKt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    @Rule
    public final TestRule standIn = standIn();

    private static long logouts() {
        // Counts only entries under the SDK tag whose message equals "logout" exactly.
        return ShadowLog.getLogsForTag(MyLog.TagSuperSDK).stream().filter(l -> "logout".equals(l.msg)).count();
    }

    @Test
    public void switchAccountAndUnityLogoutEndTheSession() throws Exception {
        register("tester1", "secret1");
        MainActivity main = startGame();
        DialogActivity login = logIn(main, "tester1", "secret1");
        // The welcome toast is picked as the first shown toast that has a custom view. Text-only
        // toasts have a null view and are skipped.
        Toast welcome = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().stream()
            .filter(t -> t.getView() != null).findFirst().get();
        welcome.getView().findViewById(id(login, "tv_change_account")).performClick();
        await(() -> logouts() == 1);
        assertFalse(LoginRepository.INSTANCE.isLoggedIn());
        logIn(main, "tester1", "secret1");
        main.logout();
        await(() -> logouts() == 2);
        assertFalse(LoginRepository.INSTANCE.isLoggedIn());
    }

    /** Needs no init (the game inits once a JVM, in the test above): logout before any login. */
    @Test
    public void logoutWithNobodyLoggedInOnlyClearsTheStoredUser() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UtilsKt.userPrefs().edit().putString("current_user", "tester1").commit();
        main.logout();
        // The stored user becomes an empty string rather than being removed. If the key were
        // removed, getString would return null and isEmpty would throw.
        await(() -> UtilsKt.userPrefs().getString("current_user", null).isEmpty());
        // With no session there is nothing to report, so no "logout" entry may appear.
        assertEquals(0, logouts());
    }
}
