package com.zenrevex.core.ui.login;

import static com.privozo.afksummer.TestDevice.await;
import static com.privozo.afksummer.TestDevice.logged;
import static com.privozo.afksummer.TestDevice.loginForm;
import static com.privozo.afksummer.TestDevice.picture;
import static com.privozo.afksummer.TestDevice.server;
import static com.privozo.afksummer.TestDevice.standIn;
import static com.privozo.afksummer.TestDevice.startGame;
import static com.privozo.afksummer.TestDevice.string;
import static com.privozo.afksummer.TestDevice.text;
import static com.privozo.afksummer.TestDevice.type;
import static com.privozo.afksummer.TestDevice.until;
import static com.privozo.afksummer.TestDevice.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.privozo.afksummer.MainActivity;
import com.privozo.afksummer.MyLog;
import com.zenrevex.core.data.LoginRepository;
import com.zenrevex.core.data.beans.Result;
import com.zenrevex.core.data.model.datasource.AccountDataSource;
import com.zenrevex.core.data.model.db.AppDatabase;
import com.zenrevex.core.exter.YYSDK;
import com.zenrevex.core.utils.UtilsKt;

import java.net.URL;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** SMS code login (type 1) and phone registration (type 3) in the login form, from unity login to the game's login event. */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {
    private static final String PHONE = "13800138000";
    @Rule
    public final TestRule standIn = standIn();
    private MainActivity main;
    private DialogActivity login;

    @After
    public void tearDown() throws Exception {
        // The next test starts the game again on a new device: the SDK inits anew and no account is saved.
        YYSDK.onDestroy(main);
        AccountDataSource.INSTANCE.setMToken("");
        AppDatabase.Companion.getInstance().userDao().getAll().clear();
    }

    /** Opens the form a new device shows: phone registration, as no account is saved. */
    private void openForm() throws Exception {
        main = startGame();
        main.login();
        login = loginForm(main);
        await(() -> text(login, "tv_title_login").equals(string(login, "action_register_short")));
    }

    /** Asks the code for PHONE with the form's link and types it in. */
    private String askCode() throws Exception {
        type(login, "username", PHONE);
        view(login, "tv_password_help").performClick();
        await(() -> server.smsCode(PHONE) != null);
        type(login, "sms_code", server.smsCode(PHONE));
        return server.smsCode(PHONE);
    }

    @Test
    public void smsCodeLogsInAndIsNotSavedAsThePassword() throws Exception {
        String api = "http://127.0.0.1:18088/v4/Sdk/"; // the account to log in to, registered on the stand-in with PHONE
        new URL(api + "SendSms?type=10&mobile=" + PHONE).openStream().close();
        new URL(api + "Register?mobile=" + PHONE + "&verifycode=" + server.smsCode(PHONE)).openStream().close();
        openForm();
        assertTrue(LoginRepository.INSTANCE.sendSMS("13900139000", 12) instanceof Result.Error); // no account has this phone
        view(login, "tv_visit").performClick(); // to account login
        view(login, "tv_register").performClick();
        type(login, "username", "1380013800");
        view(login, "tv_password_help").performClick();
        assertEquals(string(login, "prompt_phone"), ShadowToast.getTextOfLatestToast());
        String code = askCode();
        view(login, "login").performClick();
        until(() -> logged(MyLog.TagSuperSDK, "onLoginSuccess"));
        assertNotEquals(code, UtilsKt.userPrefs().getString("current_user_password", ""));
    }

    @Test
    public void phoneRegistrationNeedsTheAgreementAndKeepsAPicture() throws Exception {
        openForm();
        askCode();
        view(login, "iv_agreement_check").performClick();
        view(login, "login").performClick();
        assertEquals(string(login, "action_agree_protocol"), ShadowToast.getTextOfLatestToast());
        view(login, "iv_agreement_check").performClick();
        view(login, "login").performClick();
        until(() -> logged(MyLog.TagSuperSDK, "onLoginSuccess"));
        assertTrue(picture(PHONE).exists());
    }
}
