/*
 * Runs the update check, anti-addiction and the H5 pages under Robolectric, against a local
 * backend server that TestDevice.standIn starts and stops around each test. The rule is built from
 * the same options object the tests hold, so a test that sets update or isexit changes that test's
 * server answers. Each test acts as the device: it drives dialogs, activities and web view
 * callbacks by hand, then reads the outcome from shadows, saved prefs and the server's own
 * records.
 */
package com.zenrevex.core.ui.ops;

import static com.privozo.afksummer.TestDevice.await;
import static com.privozo.afksummer.TestDevice.game;
import static com.privozo.afksummer.TestDevice.id;
import static com.privozo.afksummer.TestDevice.logIn;
import static com.privozo.afksummer.TestDevice.logged;
import static com.privozo.afksummer.TestDevice.next;
import static com.privozo.afksummer.TestDevice.register;
import static com.privozo.afksummer.TestDevice.server;
import static com.privozo.afksummer.TestDevice.standIn;
import static com.privozo.afksummer.TestDevice.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.privozo.afksummer.MainActivity;
import com.privozo.afksummer.MyLog;
import com.zenrevex.core.data.beans.UpdateConfig;
import com.zenrevex.core.service.DownloadMg;
import com.zenrevex.core.ui.login.DialogActivity;
import com.zenrevex.core.ui.login.fragments.SplashFragment;
import com.zenrevex.core.utils.UtilsKt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import kotlin.Unit;
import standin.device.DeviceHost;
import standin.server.StandInServer;

/** The update check, anti-addiction and the H5 pages, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OpsTest {
    /**
     * The page that page() hands to every H5 screen, which the tests compare with the web view's
     * last loaded URL.
     */
    private static final String NOTICE = "http://127.0.0.1:18088/page/notice";

    private final StandInServer.Options opts = StandInServer.Options.parse("--iscutlogin=1", "--realname=0", "--isaddict=1");
    @Rule
    public final TestRule standIn = standIn(opts); // anti-addiction on for the game's init, which a JVM runs once

    /**
     * Follows the update from its dialog through the download to the installer: the SDK saves the
     * apk URL and reattaches to a pending download rather than starting a second one.
     */
    @Test
    public void updateCheckOffersTheNewVersionThenDownloadsAndInstallsIt() throws Exception {
        // Set before the game starts, so the check finds a newer version; the dialog text asserted
        // below is what the server answers for it.
        opts.update = "1";
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's package manager starts with no packages, so code that looks for the
        // downloads provider would not find it without this.
        shadowOf(app.getPackageManager()).addPackage("com.android.providers.downloads");
        System.setProperty("robolectric.bindRealServices", "true"); // binds GameOpsService as a device does
        // Cleared before game(), which only launches MainActivity when an earlier test has already
        // run the SDK's init.
        SplashFragment.Companion.getDetectUpdates().set(false); // the check runs once a process
        MainActivity main = game();
        main.login();
        DialogActivity splash = next(main, DialogActivity.class);
        Dialog[] shown = new Dialog[1];
        // The update dialog is recognised by its btn_pos view, whose id is looked up through the
        // splash's resources.
        await(() -> (shown[0] = ShadowDialog.getLatestDialog()) != null && shown[0].findViewById(id(splash, "btn_pos")) != null);
        assertEquals("新版本 1.0.2：新增夏日活动，修复已知问题。", ((TextView) shown[0].findViewById(id(splash, "textView"))).getText().toString());
        assertEquals("下次再说", ((TextView) shown[0].findViewById(id(splash, "btn_neg"))).getText().toString());
        shown[0].findViewById(id(splash, "btn_pos")).performClick();
        String file = "http://127.0.0.1:18088/file/game.apk";
        // Both hold once the download has started: the progress dialog shows and the URL is saved
        // under KEY_DOWNLOAD_URL in normalPrefs.
        await(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && file.equals(UtilsKt.normalPrefs().getString("KEY_DOWNLOAD_URL", "")));
        DownloadManager dm = app.getSystemService(DownloadManager.class);
        shadowOf(shadowOf(dm).getRequest(0)).setStatus(DownloadManager.STATUS_PENDING); // while it waits, a new check reattaches to it
        int[] status = {0};
        // A second check for the same URL; the callback only records the status it reports, and
        // returns Unit.INSTANCE because it is a Kotlin function.
        DownloadMg.Companion.getInstance().checkLatestUpdateTask(new UpdateConfig("", 1, file, null), (s, data) -> {
            status[0] = s;
            return Unit.INSTANCE;
        });
        assertEquals(DownloadMg.DOWNLOADING, status[0]);
        DeviceHost.downloads(app, -1);
        Intent[] install = new Intent[1];
        // The installer is the next activity the application starts, an ACTION_VIEW intent with
        // the apk MIME type, and the splash finishes with it.
        await(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertTrue(splash.isFinishing());
    }

    /**
     * With isexit at 3, the third heartbeat is the one after which the SDK logs out and shows the
     * server's message.
     */
    @Test
    public void antiAddictionReportsTheGameAndLogsOutWhenTheSocketSaysTimeIsUp() throws Exception {
        opts.isexit = 3;
        register("tester1", "secret1");
        MainActivity main = game();
        DialogActivity login = logIn(main, "tester1", "secret1");
        // One heartbeat reaches the server once login is done.
        await(() -> server.heartbeats("tester1") == 1);
        Instrumentation device = InstrumentationRegistry.getInstrumentation();
        // Both activities stop, so the server sees the player stop playing; the game's return is
        // then seen as playing again, with a second heartbeat.
        device.callActivityOnStop(login); // the home screen
        device.callActivityOnStop(main);
        await(() -> !server.playing("tester1"));
        device.callActivityOnStart(main); // back in the game
        await(() -> server.playing("tester1") && server.heartbeats("tester1") == 2);
        // The timer task runs here directly instead of on its schedule.
        new AntiAddictionHelper.AntiTimerTask().run(); // ten seconds on: the third heartbeat
        await(() -> logged(MyLog.TagSuperSDK, "logout"));
        assertEquals("今日游戏时长已达上限，请注意休息", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(server.playing("tester1"));
    }

    /**
     * Opens DialogActivity straight from an intent: KEY_INTENT picks the screen by flag, and
     * KEY_DATA carries the URL under data and type 0; setup() runs it through to resume.
     */
    private static DialogActivity page(int flag) {
        Bundle data = new Bundle();
        data.putString("data", NOTICE);
        data.putInt("type", 0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
            .putExtra(DialogActivity.KEY_INTENT, flag).putExtra(DialogActivity.KEY_DATA, data);
        return Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
    }

    @Test
    public void h5PagesLoadRetryAfterAnErrorAndHandOnOtherLinks() {
        DialogActivity h5 = page(DialogActivity.FLAG_H5);
        WebView web = view(h5, "webView");
        assertEquals(NOTICE, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, NOTICE, null);
        // A load error on the current URL shows empty_bg, and tapping empty_bg reloads that URL
        // and hides it again.
        client.onReceivedError(web, -2, "net::ERR_CONNECTION_REFUSED", NOTICE);
        assertEquals(View.VISIBLE, view(h5, "empty_bg").getVisibility());
        view(h5, "empty_bg").performClick();
        assertEquals(NOTICE, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, view(h5, "empty_bg").getVisibility());
        // A link with a non-http scheme is not loaded in the page: shouldOverrideUrlLoading
        // returns true and the activity starts a view of that URI.
        assertTrue(client.shouldOverrideUrlLoading(web, "weixin://wap/pay?orderid=1"));
        assertEquals(Uri.parse("weixin://wap/pay?orderid=1"), shadowOf(h5).getNextStartedActivity().getData());

        // The FLAG_H5_MATTHEW screen has no close button, and its retry reloads the URL from the
        // last onPageStarted (NOTICE + "2"), not the one it opened with.
        DialogActivity matthew = page(DialogActivity.FLAG_H5_MATTHEW);
        web = view(matthew, "webView");
        assertEquals(View.GONE, view(matthew, "iv_close").getVisibility());
        client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, NOTICE + "2", null);
        view(matthew, "empty_bg").performClick();
        assertEquals(NOTICE + "2", shadowOf(web).getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, "alipays://platformapi/startapp?orderid=1"));
        assertEquals(Uri.parse("alipays://platformapi/startapp?orderid=1"), shadowOf(matthew).getNextStartedActivity().getData());
        // Handing the alipays link to another app leaves the web view on the page it had.
        assertEquals(NOTICE + "2", shadowOf(web).getLastLoadedUrl());
    }
}
