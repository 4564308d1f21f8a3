package com.privozo.afksummer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.zenrevex.core.data.LoginRepository;
import com.zenrevex.core.exter.YYSApplication;
import com.zenrevex.core.ui.login.DialogActivity;

import org.json.JSONObject;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.device.DeviceHost;
import standin.server.StandInServer;

/** What the tests do as the device and its user: wait for the app, allow permissions, open what it starts. */
public final class TestDevice {
    /** The backend stand-in of the running test (see standIn). */
    public static StandInServer server;
    /** Whether the SDK has inited in this JVM (set by startGame): it keeps its init in statics. */
    public static boolean started;

    static {
        DeviceHost.ProcessEnd.keepJvm(); // the app's System.exit ends no test JVM (Process.killProcess never does)
    }

    private TestDevice() {
    }

    /** Runs the backend stand-in around each test, with the SDK's own login (iscutlogin 1) and no real-name check after login. */
    public static TestRule standIn() {
        StandInServer.Options opts = new StandInServer.Options();
        opts.iscutlogin = 1;
        opts.realname = 0;
        return standIn(opts);
    }

    /** Runs the backend stand-in around each test with these options, which the test may change as it goes. */
    public static TestRule standIn(StandInServer.Options opts) {
        return (test, description) -> new Statement() {
            @Override
            public void evaluate() throws Throwable {
                ShadowLog.stream = System.out;
                server = StandInServer.start(StandInServer.HTTP_PORT, StandInServer.WS_PORT, opts);
                try {
                    test.evaluate();
                } finally {
                    server.stop();
                    YYSApplication.Companion.dismissBubble(); // within the test that built it: it holds this test's receivers
                }
            }
        };
    }

    /** Registers an account on the stand-in, as another device did, and returns its uid. */
    public static String register(String name, String password) throws Exception {
        return api("Register", "uname=" + name + "&password=" + password).getString("uid");
    }

    /** Posts the form to the stand-in's /v4/Sdk/ method, as another device does, and returns the answer's data (null when refused). */
    public static JSONObject api(String method, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:18088/v4/Sdk/" + method).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(form.getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
        return new JSONObject(new String(c.getInputStream().readAllBytes(), "UTF-8")).optJSONObject("data");
    }

    /** Runs the main looper, starts the services the app asks for and lets its background work go on until done holds. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        boolean ok = false;
        for (int i = 0; i < 500 && !(ok = done.getAsBoolean()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                try {
                    Class<? extends Service> type = Class.forName(s.getComponent().getClassName()).asSubclass(Service.class);
                    Robolectric.buildService(type, s).create().startCommand(0, i);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            Thread.sleep(20);
        }
        assertTrue(ok);
    }

    public static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> msg.equals(l.msg));
    }

    /** Answers the activity's runtime-permission request as a user who allows it. */
    public static void allowPermissions(Activity act) throws InterruptedException {
        await(() -> shadowOf(act).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest req = shadowOf(act).getLastRequestedPermission();
        shadowOf(act.getApplication()).grantPermissions(req.requestedPermissions);
        act.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[req.requestedPermissions.length]);
        shadowOf(act).getNextStartedActivity(); // the system's permission screen
    }

    /** Starts MainActivity, as the splash does, and allows the permissions it asks for. */
    public static MainActivity launch() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        allowPermissions(main);
        return main;
    }

    /** Launches the game and waits for the SDK's init to succeed. */
    public static MainActivity startGame() throws InterruptedException {
        started = true;
        MainActivity main = launch();
        await(() -> logged(MyLog.TagSuperSDK, "SuperSDK初始化成功。"));
        return main;
    }

    /** Waits for act to start an activity of the given type and starts it as the device does. */
    public static <T extends Activity> T next(Activity act, Class<T> type) throws InterruptedException {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(act).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** The game as a test starts it: startGame() the first time in this JVM, later only MainActivity with permissions allowed. */
    public static MainActivity game() throws InterruptedException {
        return started ? launch() : startGame();
    }

    /** The form that unity login opens (DialogActivity), once it has read the saved accounts. */
    public static DialogActivity loginForm(MainActivity main) throws InterruptedException {
        DialogActivity login = next(main, DialogActivity.class);
        await(() -> view(login, "username") != null && ((AutoCompleteTextView) view(login, "username")).getAdapter() != null);
        return login;
    }

    /** The login form, switched to account login (已有账号) where it opens on phone registration. */
    public static DialogActivity accountForm(MainActivity main) throws InterruptedException {
        DialogActivity login = loginForm(main);
        if (view(login, "tv_user_protocol").isShown()) view(login, "tv_visit").performClick();
        return login;
    }

    /** unity login, then the account form as the user fills it in; returns once the user is logged in. */
    public static DialogActivity logIn(MainActivity main, String name, String password) throws Exception {
        main.login();
        DialogActivity login = accountForm(main);
        submit(login, name, password);
        await(() -> login.isFinishing() && LoginRepository.INSTANCE.isLoggedIn());
        return login;
    }

    /** The game's pay data (unity pay's argument) for 60 gems at this amount. */
    public static String order(String amount) {
        return "{\"a\":\"p1\",\"c\":\"ord-1002\",\"q\":\"1\",\"productName\":\"60 gems\",\"productDesc\":\"gems\",\"ucid\":\"r7\","
            + "\"userName\":\"Hero\",\"level\":\"12\",\"vip\":\"3\",\"d\":\"" + amount + "\",\"serverId\":\"s1\",\"serverName\":\"One\"}";
    }

    /** Types name and password into the login form and taps its login button. */
    public static void submit(Activity login, String name, String password) {
        type(login, "username", name);
        type(login, "sms_code", password);
        view(login, "login").performClick();
    }

    /** As await, and moves the clock by 100 ms a round (delayed toasts, the success animation). */
    public static void until(BooleanSupplier done) throws InterruptedException {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /** Moves the clock until the game has the login event (its "登录：" line), and returns the event. */
    public static JSONObject gameLogin() throws Exception {
        until(() -> ShadowLog.getLogsForTag("Unity").stream().anyMatch(l -> l.msg.startsWith("登录：")));
        return new JSONObject(ShadowLog.getLogsForTag("Unity").stream().filter(l -> l.msg.startsWith("登录：")).findFirst().get().msg.substring(3));
    }

    /** The picture the SDK keeps of a newly registered account. */
    public static File picture(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "screenshot_" + name + ".jpg");
    }

    /** The id of the app's view resource with this name. */
    public static int id(Context c, String name) {
        return c.getResources().getIdentifier(name, "id", c.getPackageName());
    }

    /** The activity's view of this id name (null while it has none). */
    public static <T extends View> T view(Activity a, String id) {
        return a.findViewById(id(a, id));
    }

    /** The text of the activity's TextView of this id name. */
    public static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /** Types text into the activity's TextView of this id name. */
    public static void type(Activity a, String id, String text) {
        ((TextView) view(a, id)).setText(text);
    }

    /** The app's string resource with this name. */
    public static String string(Context c, String name) {
        return c.getString(c.getResources().getIdentifier(name, "string", c.getPackageName()));
    }
}
