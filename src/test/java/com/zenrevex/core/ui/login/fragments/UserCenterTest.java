/*
 * Tests the user centre opened through DialogBuilder with FLAG_USER_CENTER, and the screens its
 * rows open. Each test registers tester1. openCenter logs in the first time in a test and then
 * starts the centre. tap() picks a menu row by its string resource. smsCode() requests the code
 * for PHONE and types it in. Server state is prepared or checked directly with api() calls.
 * Results are awaited through toasts, SDK log entries and the centre finishing.
 */
package com.zenrevex.core.ui.login.fragments;

import static com.privozo.afksummer.TestDevice.api;
import static com.privozo.afksummer.TestDevice.await;
import static com.privozo.afksummer.TestDevice.game;
import static com.privozo.afksummer.TestDevice.logIn;
import static com.privozo.afksummer.TestDevice.logged;
import static com.privozo.afksummer.TestDevice.next;
import static com.privozo.afksummer.TestDevice.register;
import static com.privozo.afksummer.TestDevice.server;
import static com.privozo.afksummer.TestDevice.standIn;
import static com.privozo.afksummer.TestDevice.string;
import static com.privozo.afksummer.TestDevice.text;
import static com.privozo.afksummer.TestDevice.type;
import static com.privozo.afksummer.TestDevice.until;
import static com.privozo.afksummer.TestDevice.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.privozo.afksummer.MainActivity;
import com.privozo.afksummer.MyLog;
import com.zenrevex.core.data.model.datasource.AccountDataSource;
import com.zenrevex.core.inter.YConfig;
import com.zenrevex.core.ui.login.DialogActivity;
import com.zenrevex.core.ui.login.DialogBuilder;
import com.zenrevex.core.ui.login.adapter.MenuItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.device.DeviceHost;

/** The user centre (UserCenterFragment) that the float bubble's menu opens, and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * server.smsCode(PHONE) reads the code the server last issued to this number.
     */
    private static final String PHONE = "13800138000";
    @Rule
    public final TestRule standIn = standIn();
    /**
     * Null until openCenter first runs. JUnit makes a new instance for each test, so the login
     * happens once a test.
     */
    private MainActivity main;
    /**
     * Reassigned each time openCenter runs and when the activity is recreated.
     */
    private DialogActivity center;

    @Before
    public void setUp() throws Exception {
        register("tester1", "secret1");
    }

    /** Logs tester1 in (once a test) and opens the user centre, as the bubble's menu does. */
    private void openCenter() throws Exception {
        // Assigning inside the condition starts the game and logs in only on the first call.
        if (main == null) logIn(main = game(), "tester1", "secret1");
        new DialogBuilder(main).setIntent(DialogActivity.FLAG_USER_CENTER).start();
        center = next(main, DialogActivity.class);
        // The centre must show the logged-in name before any row is tapped.
        assertEquals("tester1", text(center, "tv_name"));
    }

    /** Taps the user centre's row that reads this string resource. */
    private void tap(String name) {
        ListView menu = view(center, "gv_user_menu");
        // Rows are matched by their displayed text against the resource string in the centre's own
        // resources.
        for (int i = 0; i < menu.getCount(); i++)
            if (((MenuItem) menu.getItemAtPosition(i)).opText().equals(string(center, name))) {
                menu.performItemClick(null, i, i);
                // Idling the main looper shows the opened screen before the caller looks up its
                // views.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        // A missing row fails the test instead of continuing; for example, the unbind row has to
        // exist after a phone is bound.
        fail("no row " + name);
    }

    private static String toast() {
        // String.valueOf turns "no toast" into the text "null", so equals checks never meet a
        // null.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    /** Asks the SMS code for PHONE with the screen's button and types it in. */
    private void smsCode() throws Exception {
        view(center, "tv_get_code").performClick();
        await(() -> server.smsCode(PHONE) != null);
        type(center, "et_sms_code", server.smsCode(PHONE));
    }

    @Test
    public void changePasswordChecksTheNewOneThenBySmsLogsOut() throws Exception {
        // PHONE is bound to tester1 over the API before the centre opens, which is why the
        // password screen offers the SMS switch at tv_alter.
        String sessid = api("Login", "uname=tester1&password=secret1").getString("sessid");
        api("SendSms", "type=13&mobile=" + PHONE);
        api("BindMobile", "mobile=" + PHONE + "&sessid=" + sessid + "&vcode=" + server.smsCode(PHONE));
        openCenter();
        tap("preferences_title_pwd_change");
        // The old and new passwords are both secret1, so the screen refuses the change with a
        // toast before anything else.
        type(center, "et_newname", "secret1");
        type(center, "et_newpwd", "secret1");
        type(center, "et_repwd", "secret1");
        view(center, "tv_confirm").performClick();
        assertEquals("新旧密码一致，请检查", toast());
        view(center, "tv_alter").performClick(); // SMS mode: the account has a phone
        smsCode();
        type(center, "et_newpwd", "secret2");
        type(center, "et_repwd", "secret2");
        view(center, "tv_confirm").performClick();
        // A password changed by SMS ends the session: the centre finishes and "logout" is logged.
        await(() -> center.isFinishing() && logged(MyLog.TagSuperSDK, "logout"));
        assertEquals(string(center, "pwd_changed"), toast());
        // Logging in with secret2 proves the change reached the server; the phone is then bound
        // again under the new session.
        String sessid2 = api("Login", "uname=tester1&password=secret2").getString("sessid");
        api("SendSms", "type=14&mobile=" + PHONE); // the phone is unbound elsewhere
        api("BindMobile", "mobile=" + PHONE + "&sessid=" + sessid2 + "&vcode=" + server.smsCode(PHONE));
        logIn(main, "tester1", "secret2");
        openCenter();
        tap("preferences_title_pwd_change"); // a new screen asks the old password, not the SMS code
        // The field label tv_newname now reads title_old_password.
        assertEquals(string(center, "title_old_password"), text(center, "tv_newname"));
    }

    @Test
    public void realNameAuthIsCheckedAndKept() throws Exception {
        openCenter();
        tap("preferences_title_auth_valid");
        type(center, "et_newname", "张三");
        // A 17-digit number is refused with prompt_idcard, and the 18-digit number below is
        // accepted.
        type(center, "et_newpwd", "11010119900307123");
        view(center, "tv_confirm").performClick();
        assertEquals(string(center, "prompt_idcard"), toast());
        type(center, "et_newpwd", "110101199003071234");
        view(center, "tv_confirm").performClick();
        await(center::isFinishing);
        // The server must now report isrealname 1 for tester1.
        assertEquals(1, api("Login", "uname=tester1&password=secret1").getInt("isrealname"));
        openCenter();
        // Once verified, the row's text changes to verified_by_real_name and tapping it only
        // toasts that text. YConfig keeps the value 1.
        tap("verified_by_real_name");
        assertEquals(string(center, "verified_by_real_name"), toast());
        assertEquals(1, YConfig.INSTANCE.getIsrealname());
    }

    @Test
    public void bindPhoneThenUnbindIt() throws Exception {
        openCenter();
        tap("preferences_title_bind_phone");
        type(center, "et_phone", PHONE);
        smsCode();
        view(center, "tv_confirm").performClick();
        await(() -> "绑定成功".equals(toast()));
        // Back to the centre so that the unbind row can be tapped.
        center.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        tap("preferences_title_unbind_phone");
        // The unbind screen comes prefilled with the bound number.
        assertEquals(PHONE, text(center, "et_phone"));
        view(center, "tv_confirm").performClick(); // then the SMS row shows
        smsCode();
        view(center, "tv_confirm").performClick();
        await(() -> "解绑成功".equals(toast()));
        // The server's mobile field must be empty after unbinding.
        assertEquals("", api("Login", "uname=tester1&password=secret1").getString("mobile"));
    }

    @Test
    public void loginRecordsShowTheNextPageAtTheEnd() throws Exception {
        // With the registration's and the app's logins this makes 11. The first page stops at 10,
        // so the 11th can only arrive on page 2.
        for (int i = 0; i < 9; i++) api("Login", "uname=tester1&password=secret1"); // with the registration's and the app's, 11
        openCenter();
        tap("preferences_title_login_record");
        ListView list = view(center, "lv_records");
        until(() -> list.getCount() == 10);
        assertEquals("127.0.0.1", text(center, "tv_ip"));
        String sessid = AccountDataSource.INSTANCE.getMUserSessid(), token = AccountDataSource.INSTANCE.getMToken();
        // The originals are saved first, then replaced with lapsed values so that the page-2
        // request is refused. They are restored before the retry.
        AccountDataSource.INSTANCE.setMUserSessid("lapsed");
        AccountDataSource.INSTANCE.setMToken("lapsed");
        DeviceHost.touch(list, 0, -2 * list.getHeight()); // scrolled to the end: page 2 is refused
        until(() -> text(center, "tvEmpty").startsWith("加载失败"));
        AccountDataSource.INSTANCE.setMUserSessid(sessid);
        AccountDataSource.INSTANCE.setMToken(token);
        DeviceHost.touch(list, 0, -2 * list.getHeight()); // and asked again: it has the 11th
        // The footer view is left out of the count, so exactly 11 records must be listed.
        until(() -> list.getCount() - list.getFooterViewsCount() == 11);
    }

    @Test
    public void recreatedCentreKeepsItsScreensAndBackClosesIt() throws Exception {
        logIn(main = game(), "tester1", "secret1");
        new DialogBuilder(main).setIntent(DialogActivity.FLAG_USER_CENTER).start();
        // The intent is taken instead of using next(), so the test owns the controller and can
        // recreate the activity.
        Intent start = shadowOf(main).getNextStartedActivity();
        ActivityController<DialogActivity> screen = Robolectric.buildActivity(DialogActivity.class, start).setup();
        center = screen.get();
        tap("preferences_title_pwd_change");
        center = screen.recreate().get(); // e.g. turned
        // After recreation both the centre and the password screen must still be on the back
        // stack.
        assertEquals(2, center.getSupportFragmentManager().getBackStackEntryCount());
        center.onBackPressed(); // to the centre
        assertEquals("tester1", text(center, "tv_name"));
        center.onBackPressed();
        center.onBackPressed(); // a second tap while it closes
        // The two back presses after the centre must leave the activity finishing; the second tap
        // arrives while it closes.
        assertTrue(center.isFinishing());
    }

    @Test
    public void switchAccountLogsOut() throws Exception {
        openCenter();
        tap("yyc_change_account");
        // The change-account row finishes the centre and logs "logout".
        await(() -> center.isFinishing() && logged(MyLog.TagSuperSDK, "logout"));
    }
}
