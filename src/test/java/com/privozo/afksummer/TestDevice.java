package com.privozo.afksummer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

/** What the tests do as the device and its user: wait for the app, allow permissions, open what it starts. */
public final class TestDevice {
    private TestDevice() {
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

    /** Starts MainActivity, as the splash does, and waits for the SDK's init to succeed. */
    public static MainActivity startGame() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        allowPermissions(main);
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
}
