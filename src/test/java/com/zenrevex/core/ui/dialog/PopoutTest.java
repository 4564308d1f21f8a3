/*
 * Tests how server popouts reach the user. They come from the backend's options (popout before
 * init, loginpop after login) or from a direct handlePopout call, and each shows in a DDActivity
 * as an AlertDialog or a rich-text Dialog. Their buttons open the next popout, start an activity
 * or service, log out or kill the process. Name order matters: the toast test runs first, and the
 * privacy test inits the SDK before any test calls game(), so that test sets TestDevice.started
 * itself.
 */
package com.zenrevex.core.ui.dialog;

import static com.privozo.afksummer.TestDevice.allowPermissions;
import static com.privozo.afksummer.TestDevice.await;
import static com.privozo.afksummer.TestDevice.game;
import static com.privozo.afksummer.TestDevice.id;
import static com.privozo.afksummer.TestDevice.logIn;
import static com.privozo.afksummer.TestDevice.logged;
import static com.privozo.afksummer.TestDevice.next;
import static com.privozo.afksummer.TestDevice.register;
import static com.privozo.afksummer.TestDevice.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Process;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.privozo.afksummer.MainActivity;
import com.privozo.afksummer.MyLog;
import com.privozo.afksummer.TestDevice;
import com.zenrevex.core.R;
import com.zenrevex.core.data.LoginRepository;
import com.zenrevex.core.data.beans.Popout;
import com.zenrevex.core.data.beans.UpdateConfig;
import com.zenrevex.core.ui.ToastHelp;
import com.zenrevex.core.ui.login.DDActivity;
import com.zenrevex.core.ui.login.DialogActivity;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.server.StandInServer;

/** Server popouts through handlePopout, PopoutHelper and DDActivity: each soleStyle and each button clicktype. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the privacy popout comes before the SDK's init, which a JVM does once
public class PopoutTest {
    /**
     * Options parsed from flag strings, with the same values the plain standIn() sets.
     */
    private final StandInServer.Options opts = StandInServer.Options.parse("--iscutlogin=1", "--realname=0");
    @Rule
    public final TestRule standIn = standIn(opts);

    /**
     * Takes the next activity the app started from anywhere, since WebView links and dialog
     * buttons start them without a specific activity.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void backgroundThreadToastShows() throws Exception { // before any other toast of ToastHelp
        // The toast comes from a thread without a Looper, and await idles the main looper until
        // that text is the latest toast.
        Thread engine = new Thread(() -> ToastHelp.INSTANCE.toast("奖励已发放到邮箱"));
        engine.start();
        engine.join();
        await(() -> "奖励已发放到邮箱".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void buttonsWithoutListenersCloseTheRichTextDialog() {
        // A bare Activity, so MyAlertDialog is checked apart from the SDK.
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        for (int which : new int[] {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
            // A new dialog for each button, because the first click closes it. Both buttons have
            // null listeners and still close it.
            AlertDialog dialog = new MyAlertDialog.Builder(act).setPositiveButton("好的", null).setNegativeButton("关闭", null).create();
            dialog.show();
            dialog.getButton(which).performClick();
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void beforeInitPrivacyPopoutAgreesThenInits() throws Exception {
        // Setting the popout before MainActivity is built makes the privacy popout show in a
        // DDActivity before init. Permissions and init follow only once the user agrees.
        opts.popout = "请先同意隐私政策";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DDActivity dd = next(main, DDActivity.class);
        AlertDialog privacy = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请先同意隐私政策", shadowOf(privacy).getMessage().toString());
        privacy.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 同意: clicktype 9
        allowPermissions(main);
        await(() -> logged(MyLog.TagSuperSDK, "SuperSDK初始化成功。"));
        // Init happened here without startGame, so this marks it for game() in later tests.
        TestDevice.started = true;
        assertTrue(dd.isFinishing());
    }

    @Test
    public void countdownRunsOnWhenTimedPopoutsArrive() throws Exception {
        opts.loginpop.add("1:好的-2-3");
        register("tester1", "secret1");
        next(logIn(game(), "tester1", "secret1"), DDActivity.class);
        // The login popout configured above shows with its positive button disabled at first.
        Button ok = ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(ok.isEnabled());
        // A second popout handed to handlePopout while the first counts down: the first button
        // must still become enabled and keep its label "好的".
        PopoutHelper.INSTANCE.handlePopout(List.of(new Popout(List.of(), List.of(), 0, 1, "稍后", 0, 600L, 2, 0, 1, "公告"))); // a later answer's timed popout
        await(ok::isEnabled);
        assertEquals("好的", ok.getText().toString());
    }

    @Test
    public void loginPopoutsAlertRichTextAndH5() throws Exception {
        // Three login popouts queued in this order: an alert, a rich-text dialog, and an H5 page.
        opts.loginpop.addAll(List.of("1:好的-3-2,详情-6", "4:关闭-2,公告-4", "2:更新-7,退出登录-8"));
        register("tester1", "secret1");
        DDActivity alertAct = next(logIn(game(), "tester1", "secret1"), DDActivity.class);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("tester1，欢迎回来！夏日活动今晚开启。", shadowOf(alert).getMessage().toString());
        Button ok = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        assertFalse(ok.isEnabled()); // a 2-second countdown
        await(ok::isEnabled);
        // The positive button shows a toast but leaves the alert showing.
        ok.performClick();
        await(() -> "奖励已发放到邮箱".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(alert.isShowing());
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // the next popout
        DDActivity richAct = next(alertAct, DDActivity.class);
        // The alert's DDActivity finishes once the next popout's activity starts.
        assertTrue(alertAct.isFinishing());

        Dialog rich = ShadowDialog.getLatestDialog();
        assertEquals("关闭", ((TextView) rich.findViewById(R.id.bt_negative)).getText().toString()); // first button on the left
        // The rich text sits in the first child of fl_view.
        TextView text = (TextView) ((ViewGroup) rich.findViewById(R.id.fl_view)).getChildAt(0);
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text); // its link: popout 2
        DDActivity h5Act = next(richAct, DDActivity.class);
        AlertDialog h5 = ShadowAlertDialog.getLatestAlertDialog();
        // webView is looked up by resource id in the H5 DDActivity's package.
        WebView page = h5.findViewById(id(h5Act, "webView"));
        assertEquals("http://127.0.0.1:18088/page/notice", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://127.0.0.1:18088/page/notice2", null);
        h5.findViewById(id(h5Act, "empty_bg")).performClick(); // reloads the page that last started
        assertEquals("http://127.0.0.1:18088/page/notice2", shadowOf(page).getLastLoadedUrl());
        // shouldOverrideUrlLoading returns true for the alipays: link and starts an activity with
        // that link as its data.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "alipays://platformapi/startapp?orderid=1"));
        assertEquals("alipays://platformapi/startapp?orderid=1", started().getDataString()); // the pay app's link opens the pay app
        h5.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 更新
        // 更新 opens DialogActivity with FLAG_ANNOUNCE, carrying an UpdateConfig whose versionurl
        // points at the game's apk.
        Intent update = started();
        assertEquals(DialogActivity.FLAG_ANNOUNCE, update.getIntExtra(DialogActivity.KEY_INTENT, -1));
        UpdateConfig config = (UpdateConfig) update.getBundleExtra(DialogActivity.KEY_DATA).getSerializable("data");
        assertEquals("http://127.0.0.1:18088/file/game.apk", config.getVersionurl());
        await(h5Act::isFinishing);

        // Even after the H5 activity has finished, the rich dialog's positive button opens
        // DialogActivity with FLAG_H5 and the notice URL.
        rich.findViewById(R.id.bt_positive).performClick(); // 公告: the H5 page
        Intent notice = started();
        assertEquals(DialogActivity.FLAG_H5, notice.getIntExtra(DialogActivity.KEY_INTENT, -1));
        assertEquals("http://127.0.0.1:18088/page/notice", notice.getBundleExtra(DialogActivity.KEY_DATA).getString("data"));
        await(richAct::isFinishing);
    }

    @Test
    public void realNameAndPhonePopoutsThenTimedLogoutAndExit() throws Exception {
        opts.loginpop.addAll(List.of("101:实名-5", "1@1:退出登录-8"));
        register("tester1", "secret1");
        MainActivity main = game();
        DDActivity realName = next(logIn(main, "tester1", "secret1"), DDActivity.class);
        // The positive button on the real-name popout starts a service with the real.auth action,
        // read from the realName activity's started services.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("com.zenrevex.core.service.action.real.auth", shadowOf(realName).getNextStartedService().getAction());
        DDActivity timed = next(realName, DDActivity.class); // a second after login
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The logout button ends the session and then finishes its DDActivity.
        await(() -> !LoginRepository.INSTANCE.isLoggedIn());
        await(timed::isFinishing);

        // opts is the object the running backend reads, so refilling loginpop changes what the
        // next login gets.
        opts.loginpop.clear();
        opts.loginpop.addAll(List.of("102:以后-2", "1@1:退出-1"));
        DDActivity phone = next(logIn(main, "tester1", "secret1"), DDActivity.class);
        // The phone popout's positive button starts the phone.auth service.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("com.zenrevex.core.service.action.phone.auth", shadowOf(phone).getNextStartedService().getAction());
        next(phone, DDActivity.class);
        // The later popout's positive button kills the process.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> ShadowProcess.wasKilled(Process.myPid()));
    }
}
