package com.zenrevex.core.ui.login;

import static com.privozo.afksummer.TestDevice.await;
import static com.privozo.afksummer.TestDevice.logged;
import static com.privozo.afksummer.TestDevice.next;
import static com.privozo.afksummer.TestDevice.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.privozo.afksummer.MainActivity;
import com.privozo.afksummer.MyLog;
import com.zenrevex.core.data.LoginRepository;
import com.zenrevex.core.data.beans.Result;
import com.zenrevex.core.data.model.datasource.AccountDataSource;
import com.zenrevex.core.data.model.db.AppDatabase;
import com.zenrevex.core.exter.YYSDK;
import com.zenrevex.core.utils.UtilsKtKt;

import java.io.File;
import java.net.URL;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** SMS code login (type 1) and phone registration (type 3) in the login form, from unity login to the game's login event. */
@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {
    private static final String PHONE = "13800138000";
    private StandInServer server;
    private MainActivity main;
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
        // The next test starts the game again on a new device: the SDK inits anew and no account is saved.
        YYSDK.onDestroy(main);
        AccountDataSource.INSTANCE.setMToken("");
        AppDatabase.Companion.getInstance().userDao().getAll().clear();
        server.stop();
    }

    /** Opens the form a new device shows: phone registration, as no account is saved. */
    private void openForm() throws Exception {
        main = startGame();
        main.login();
        login = next(main, DialogActivity.class);
        await(() -> view("tv_title_login") != null && ((TextView) view("tv_title_login")).getText().equals(string("action_register_short")));
    }

    private View view(String id) {
        return login.findViewById(login.getResources().getIdentifier(id, "id", login.getPackageName()));
    }

    private void type(String id, String text) {
        ((TextView) view(id)).setText(text);
    }

    private String string(String name) {
        return login.getString(login.getResources().getIdentifier(name, "string", login.getPackageName()));
    }

    /** Asks the code for PHONE with the form's link and types it in. */
    private String askCode() throws Exception {
        type("username", PHONE);
        view("tv_password_help").performClick();
        await(() -> server.smsCode(PHONE) != null);
        type("sms_code", server.smsCode(PHONE));
        return server.smsCode(PHONE);
    }

    /** Moves the clock (the success animation) until the game hears the login. */
    private void awaitGameLogin() throws Exception {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return logged(MyLog.TagSuperSDK, "onLoginSuccess");
        });
    }

    @Test
    public void smsCodeLogsInAndIsNotSavedAsThePassword() throws Exception {
        String api = "http://127.0.0.1:18088/v4/Sdk/"; // the account to log in to, registered on the stand-in with PHONE
        new URL(api + "SendSms?type=10&mobile=" + PHONE).openStream().close();
        new URL(api + "Register?mobile=" + PHONE + "&verifycode=" + server.smsCode(PHONE)).openStream().close();
        openForm();
        assertTrue(LoginRepository.INSTANCE.sendSMS("13900139000", 12) instanceof Result.Error); // no account has this phone
        view("tv_visit").performClick(); // to account login
        view("tv_register").performClick();
        type("username", "1380013800");
        view("tv_password_help").performClick();
        assertEquals(string("prompt_phone"), ShadowToast.getTextOfLatestToast());
        String code = askCode();
        view("login").performClick();
        awaitGameLogin();
        assertNotEquals(code, UtilsKtKt.userPrefs().getString("current_user_password", ""));
    }

    @Test
    public void phoneRegistrationNeedsTheAgreementAndKeepsAPicture() throws Exception {
        openForm();
        askCode();
        view("iv_agreement_check").performClick();
        view("login").performClick();
        assertEquals(string("action_agree_protocol"), ShadowToast.getTextOfLatestToast());
        view("iv_agreement_check").performClick();
        view("login").performClick();
        awaitGameLogin();
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "screenshot_" + PHONE + ".jpg").exists());
    }
}
