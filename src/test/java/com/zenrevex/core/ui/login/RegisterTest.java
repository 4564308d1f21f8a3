package com.zenrevex.core.ui.login;

import static com.privozo.afksummer.TestDevice.allowPermissions;
import static com.privozo.afksummer.TestDevice.await;
import static com.privozo.afksummer.TestDevice.logged;
import static com.privozo.afksummer.TestDevice.next;
import static com.privozo.afksummer.TestDevice.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.privozo.afksummer.MainActivity;
import com.privozo.afksummer.MyLog;
import com.zenrevex.core.data.LoginRepository;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** Quick account registration (type 2) and forgot password (AccountChangeFragment type 0), from unity login. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private static final String PHONE = "13900139000";
    private static boolean started;
    private StandInServer server;
    private DialogActivity login;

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

    /** The game as started for this test: the SDK inits once a JVM, so later tests only start MainActivity again. */
    private static MainActivity game() throws Exception {
        if (!started) {
            started = true;
            return startGame();
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        allowPermissions(main);
        return main;
    }

    /** Opens the form once the saved accounts are read, and goes to account login (type 0) if it shows phone registration. */
    private void openForm(MainActivity main) throws Exception {
        main.login();
        login = next(main, DialogActivity.class);
        await(() -> view("csl_login_root") != null && (view("iv_account_more").isShown() || view("tv_user_protocol").isShown()));
        if (view("tv_user_protocol").isShown()) view("tv_visit").performClick();
    }

    /** An account registered and bound to PHONE earlier, not logged in now. */
    private void account() {
        LoginRepository.INSTANCE.login("reg_user", "oldpass", 2, "", "");
        LoginRepository.INSTANCE.sendSMS(PHONE, 13);
        LoginRepository.INSTANCE.bindPhone(PHONE, server.smsCode(PHONE), false);
        LoginRepository.INSTANCE.clean();
    }

    private View view(String id) {
        return login.findViewById(login.getResources().getIdentifier(id, "id", login.getPackageName()));
    }

    private void type(String id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Moves the clock (delayed toasts, the success animation) until done holds. */
    private void until(BooleanSupplier done) throws Exception {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    private static File picture(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "screenshot_" + name + ".jpg");
    }

    private void signIn(String name, String password) {
        type("username", name);
        type("sms_code", password);
        view("login").performClick();
    }

    @Test
    public void quickRegistrationFillsTheFormAndLogsIn() throws Exception {
        openForm(game());
        view("tv_visit").performClick();
        until(() -> !text("username").isEmpty() && !text("sms_code").isEmpty());
        view("login").performClick();
        until(() -> logged(MyLog.TagSuperSDK, "onLoginSuccess"));
        assertTrue(picture(text("username")).exists());
    }

    @Test
    public void failedAccountGenerationIsShown() throws Exception {
        openForm(game());
        server.stop();
        view("tv_visit").performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void normalLoginAfterQuickRegistrationKeepsNoPicture() throws Exception {
        MainActivity main = game();
        account();
        openForm(main);
        view("tv_visit").performClick();
        until(() -> !text("username").isEmpty());
        view("tv_visit").performClick();
        signIn("reg_user", "oldpass");
        until(() -> logged(MyLog.TagSuperSDK, "onLoginSuccess"));
        assertFalse(picture("reg_user").exists());
    }

    @Test
    public void forgotPasswordResetsItBySms() throws Exception {
        MainActivity main = game();
        account();
        openForm(main);
        view("tv_password_help").performClick();
        until(() -> view("tv_get_code") != null);
        type("et_phone", PHONE);
        view("tv_get_code").performClick();
        until(() -> server.smsCode(PHONE) != null);
        type("et_sms_code", server.smsCode(PHONE));
        type("et_newpwd", "newpass");
        type("et_repwd", "newpass");
        view("tv_confirm").performClick();
        until(() -> view("tv_confirm") == null && view("csl_login_root") != null);
        assertEquals(login.getString(login.getResources().getIdentifier("reset_changed", "string", login.getPackageName())),
            ShadowToast.getTextOfLatestToast());
        signIn("reg_user", "oldpass");
        until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        signIn("reg_user", "newpass");
        until(() -> logged(MyLog.TagSuperSDK, "onLoginSuccess"));
    }

    @Test
    public void forgotPasswordWantsTheNewPasswordTwiceAndLong() throws Exception {
        openForm(game());
        view("tv_password_help").performClick();
        until(() -> view("tv_confirm") != null);
        type("et_phone", PHONE);
        type("et_sms_code", "123456");
        type("et_newpwd", "short");
        type("et_repwd", "short");
        view("tv_confirm").performClick();
        assertEquals("密码长度不少于6位", ShadowToast.getTextOfLatestToast());
        type("et_repwd", "shorter");
        type("et_newpwd", "longer");
        view("tv_confirm").performClick();
        assertEquals("两次新密码输入不一致，请检查", ShadowToast.getTextOfLatestToast());
    }
}
