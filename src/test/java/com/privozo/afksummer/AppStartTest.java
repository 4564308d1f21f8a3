/*
 * Drives the app under Robolectric with no real backend. A StandInServer is started only by the
 * test that needs it, held in server, and stopped after each test. TestDevice supplies the
 * launched MainActivity, a polling await, a log lookup and string resources. The other tests call
 * the SDK's JSON converter, digest and permission helpers directly.
 */
package com.privozo.afksummer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static com.privozo.afksummer.TestDevice.await;
import static com.privozo.afksummer.TestDevice.logged;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenrevex.core.data.beans.PayMethod;
import com.zenrevex.core.data.beans.YiResponse;
import com.zenrevex.core.inter.YConfig;
import com.zenrevex.core.utils.JsonConverterFactory;
import com.zenrevex.core.utils.UtilsKt;
import com.zenrevex.core.utils.YPermissionUtilsKt;

import kotlin.Unit;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** The app's start: splash, the SDK's init against the backend stand-in, and MainActivity's Unity calls. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private StandInServer server;

    @Before
    public void setUp() {
        // Prints the shadowed android.util.Log output to the console; captured logs stay queryable
        // through getLogsForTag.
        ShadowLog.stream = System.out;
    }

    @After
    public void stopServer() throws Exception {
        if (server != null) server.stop();
    }

    @Test
    public void splashShowsForFiveSecondsThenOpensMainWithoutAnimation() {
        ActivityController<SplashActivity> started = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = started.get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertEquals(1, content.getChildCount());

        // The looper is advanced in two steps, 4900 ms then 200 ms more, which places the delay
        // before MainActivity opens between 4.9 and 5.1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // A zero enter-animation id means the switch to MainActivity has no transition.
        assertEquals(0, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());

        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // While the first splash still exists, a second one finishes at once without scheduling
        // anything.
        assertTrue(second.isFinishing());

        // Once it is gone, a relaunch in the same process shows the splash and opens main again.
        started.destroy();
        SplashActivity again = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertFalse(again.isFinishing());
        // 5100 ms is past the delay, so the relaunched splash has opened MainActivity by now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void initShowsTheFailureAlertWithoutServerAndRetrySucceeds() throws Exception {
        // No server is running yet, so the SDK's init fails and shows the alert.
        MainActivity main = TestDevice.launch();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(TestDevice.string(main, "init_fail"), shadowOf(alert).getMessage().toString());
        assertEquals(TestDevice.string(main, "yyc_exit"), alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        assertTrue(ShadowLog.getLogsForTag(MyLog.TagSuperSDK).stream().anyMatch(l -> l.msg.startsWith("SuperSDK初始化失败:")));

        server = StandInServer.start(StandInServer.HTTP_PORT, StandInServer.WS_PORT, null);
        assertEquals(TestDevice.string(main, "yyc_retry"), alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> logged(MyLog.TagSuperSDK, "SuperSDK初始化成功。"));
        // writeObject throws NotSerializableException if the init data or anything it references
        // cannot be serialized.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(YConfig.INSTANCE.getInitData()); // as into a bundle
    }

    @Test
    public void answersKeepTheirBooleansAndSha256KeepsItsLeadingZeros() throws Exception {
        YiResponse<?> answer = (YiResponse<?>) new JsonConverterFactory.JsonConverter<>(YiResponse.class)
            .convert(ResponseBody.create(null, "{\"result\":true,\"msg\":\"ok\"}"));
        assertTrue(answer.getResult());
        PayMethod method = (PayMethod) new JsonConverterFactory.JsonConverter<>(PayMethod.class)
            .convert(ResponseBody.create(null, "{\"paychar\":\"alipay\",\"payname\":\"支付宝\",\"isSelect\":true}"));
        assertTrue(method.isSelect());
        // The hex digest keeps its two leading zeros, giving the full 64 characters.
        assertEquals("00dfa9308353130560434cbfab33c658de0b68d0c01040cc89dd6a1a976bf956", UtilsKt.digest("p72", "SHA-256"));
    }

    @Test
    public void aPermissionRequestRunsOnlyTheCallbacksItSets() {
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        String[] camera = {Manifest.permission.CAMERA};
        List<String> calls = new ArrayList<>();
        // Each lambda returns Unit.INSTANCE because it implements a Kotlin function type.
        YPermissionUtilsKt.askPermissions(act, camera, 5, h -> {
            h.onSuccess(granted -> { calls.add("first"); return Unit.INSTANCE; });
            return Unit.INSTANCE;
        });
        YPermissionUtilsKt.askPermissions(act, camera, 6, h -> {
            h.setFinally(results -> { calls.add("second"); return Unit.INSTANCE; });
            return Unit.INSTANCE;
        });
        // Only request 6 is answered, so only its finally callback runs; request 5's onSuccess
        // must not fire.
        YPermissionUtilsKt.requestPermissionsResult(act, 6, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of("second"), calls);
    }

    @Test
    public void unityCallsReturnTheDeviceIdAndOpenPages() throws Exception {
        MainActivity main = TestDevice.launch();
        String id = main.getDeviceID();
        assertTrue(id.length() > 0);
        // The id is non-empty and the same on a repeated call.
        assertEquals(id, main.getDeviceID());

        // With activity checking on, an intent no activity can handle fails, so joinQQGroup shows
        // its not-installed toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.joinQQGroup("mqqopensdkapi://bizAgent/qm/qr?url=group");
        assertEquals("未安装QQ软件或安装的版本不支持！", ShadowToast.getTextOfLatestToast());
        Intent qq = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=group2"));
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new android.content.pm.ActivityInfo();
        handler.activityInfo.packageName = "com.tencent.mobileqq";
        handler.activityInfo.name = "com.tencent.mobileqq.activity.JumpActivity";
        // Registers a handler for the group link's data, so the second joinQQGroup can start it.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent().setData(qq.getData()), handler);
        main.joinQQGroup("mqqopensdkapi://bizAgent/qm/qr?url=group2");
        assertEquals(qq.getData(), shadowOf(main).getNextStartedActivity().getData());

        main.showWebView("{\"url\":\"http://127.0.0.1:18088/page/agreement\",\"title\":\"公告\"}");
        Intent web = shadowOf(main).getNextStartedActivity();
        // The intent that showWebView started is used to build WebViewActivity. Its root holds the
        // title TextView first and the WebView second.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        View root = ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("公告", ((TextView) ((ViewGroup) root).getChildAt(0)).getText().toString());
        assertEquals("http://127.0.0.1:18088/page/agreement",
                shadowOf((android.webkit.WebView) ((ViewGroup) root).getChildAt(1)).getLastLoadedUrl());
        try {
            // JSON with no url makes showWebView throw JSONException before it starts any
            // activity.
            main.showWebView("{}");
            fail();
        } catch (JSONException expected) {
            assertNull(shadowOf(main).getNextStartedActivity());
        }
    }
}
