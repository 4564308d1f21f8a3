/*
 * Exercises the login form's quick registration link and its forgot-password screen against the
 * server behind TestDevice.server. openForm asks the game to log in and keeps the account form in
 * the login field. account() prepares reg_user, bound to PHONE, by calling LoginRepository
 * directly and then cleaning the session, so the form still opens logged out. The tests wait with
 * until() for form fields, toasts and SDK log entries. Results are checked through those and
 * through picture().
 */
package com.zenrevex.core.ui.login;

import static com.privozo.afksummer.TestDevice.accountForm;
import static com.privozo.afksummer.TestDevice.game;
import static com.privozo.afksummer.TestDevice.logged;
import static com.privozo.afksummer.TestDevice.picture;
import static com.privozo.afksummer.TestDevice.server;
import static com.privozo.afksummer.TestDevice.standIn;
import static com.privozo.afksummer.TestDevice.string;
import static com.privozo.afksummer.TestDevice.submit;
import static com.privozo.afksummer.TestDevice.text;
import static com.privozo.afksummer.TestDevice.type;
import static com.privozo.afksummer.TestDevice.until;
import static com.privozo.afksummer.TestDevice.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privozo.afksummer.MainActivity;
import com.privozo.afksummer.MyLog;
import com.zenrevex.core.data.LoginRepository;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Quick account registration (type 2) and forgot password (AccountChangeFragment type 0), from unity login. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * The phone is used both to bind the account in account() and to read back the code the server
     * issued for it.
     */
    private static final String PHONE = "13900139000";
    @Rule
    public final TestRule standIn = standIn();
    /**
     * Set by openForm. Every view lookup in a test goes through it.
     */
    private DialogActivity login;

    /** Opens the form once the saved accounts are read, and goes to account login (type 0) if it shows phone registration. */
    private void openForm(MainActivity main) throws Exception {
        main.login();
        login = accountForm(main);
    }

    /** An account registered and bound to PHONE earlier, not logged in now. */
    private void account() {
        // The steps run in order: log in, request an SMS for PHONE, then bind with the code the
        // server recorded from that request.
        LoginRepository.INSTANCE.login("reg_user", "oldpass", 2, "", "");
        LoginRepository.INSTANCE.sendSMS(PHONE, 13);
        LoginRepository.INSTANCE.bindPhone(PHONE, server.smsCode(PHONE), false);
        // Ends the session opened above, so the form that follows opens as it would for a
        // logged-out user.
        LoginRepository.INSTANCE.clean();
    }

    @Test
    public void quickRegistrationFillsTheFormAndLogsIn() throws Exception {
        openForm(game());
        // On account login, tv_visit asks for a generated account. The wait requires both the name
        // field and the password field (sms_code) to be filled before login is tapped.
        view(login, "tv_visit").performClick();
        until(() -> !text(login, "username").isEmpty() && !text(login, "sms_code").isEmpty());
        view(login, "login").performClick();
        until(() -> logged(MyLog.TagSuperSDK, "onLoginSuccess"));
        // A picture must exist for the generated name after quick registration. The normal-login
        // test below expects none.
        assertTrue(picture(text(login, "username")).exists());
    }

    @Test
    public void failedAccountGenerationIsShown() throws Exception {
        openForm(game());
        // The server is stopped before the request so that generation fails; any toast is accepted
        // as the shown failure.
        server.stop();
        view(login, "tv_visit").performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void normalLoginAfterQuickRegistrationKeepsNoPicture() throws Exception {
        MainActivity main = game();
        account();
        openForm(main);
        view(login, "tv_visit").performClick();
        until(() -> !text(login, "username").isEmpty());
        // A second tap on tv_visit before submitting, so the login below is a normal account
        // login. After it, no picture may exist for reg_user.
        view(login, "tv_visit").performClick();
        submit(login, "reg_user", "oldpass");
        until(() -> logged(MyLog.TagSuperSDK, "onLoginSuccess"));
        assertFalse(picture("reg_user").exists());
    }

    @Test
    public void forgotPasswordResetsItBySms() throws Exception {
        MainActivity main = game();
        account();
        openForm(main);
        view(login, "tv_password_help").performClick();
        until(() -> view(login, "tv_get_code") != null);
        type(login, "et_phone", PHONE);
        view(login, "tv_get_code").performClick();
        // Waits on the server having issued a code for PHONE rather than on any change in the
        // form.
        until(() -> server.smsCode(PHONE) != null);
        type(login, "et_sms_code", server.smsCode(PHONE));
        type(login, "et_newpwd", "newpass");
        type(login, "et_repwd", "newpass");
        view(login, "tv_confirm").performClick();
        // The reset is done once the reset screen's confirm button is gone and the login root is
        // shown again.
        until(() -> view(login, "tv_confirm") == null && view(login, "csl_login_root") != null);
        assertEquals(string(login, "reset_changed"), ShadowToast.getTextOfLatestToast());
        submit(login, "reg_user", "oldpass");
        // The old password must now be refused and the new one accepted, which proves the reset
        // reached the server.
        until(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        submit(login, "reg_user", "newpass");
        until(() -> logged(MyLog.TagSuperSDK, "onLoginSuccess"));
    }

    @Test
    public void forgotPasswordWantsTheNewPasswordTwiceAndLong() throws Exception {
        openForm(game());
        view(login, "tv_password_help").performClick();
        until(() -> view(login, "tv_confirm") != null);
        type(login, "et_phone", PHONE);
        // The code is arbitrary because both checks are asserted at once without waiting. First
        // "short" has 5 characters and hits the 6-character minimum. Then "longer" (6) against
        // "shorter" passes the length check and fails the match check.
        type(login, "et_sms_code", "123456");
        type(login, "et_newpwd", "short");
        type(login, "et_repwd", "short");
        view(login, "tv_confirm").performClick();
        assertEquals("密码长度不少于6位", ShadowToast.getTextOfLatestToast());
        type(login, "et_repwd", "shorter");
        type(login, "et_newpwd", "longer");
        view(login, "tv_confirm").performClick();
        assertEquals("两次新密码输入不一致，请检查", ShadowToast.getTextOfLatestToast());
    }
}
