package com.zenrevex.core.ui.widget.floatbubble;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static com.privozo.afksummer.TestDevice.api;
import static com.privozo.afksummer.TestDevice.await;
import static com.privozo.afksummer.TestDevice.game;
import static com.privozo.afksummer.TestDevice.id;
import static com.privozo.afksummer.TestDevice.logIn;
import static com.privozo.afksummer.TestDevice.next;
import static com.privozo.afksummer.TestDevice.register;
import static com.privozo.afksummer.TestDevice.standIn;
import static com.privozo.afksummer.TestDevice.until;
import static com.privozo.afksummer.TestDevice.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.privozo.afksummer.MainActivity;
import com.zenrevex.core.data.model.datasource.AccountDataSource;
import com.zenrevex.core.ui.login.DialogActivity;
import com.zenrevex.core.ui.login.DialogBuilder;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.device.DeviceHost;

/** The float bubble after login, and the screens its menu opens: customer service, gift bags, recommendations. Job 1 runs first (no bubble yet). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BubbleTest {
    @Rule
    public final TestRule standIn = standIn();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        register("tester1", "secret1");
        main = game();
        logIn(main, "tester1", "secret1");
    }

    private static View bubble() {
        return WindowManagerGlobal.getInstance().getWindowViews().stream().filter(v -> v instanceof BubbleLayout).findFirst().orElse(null);
    }

    /** The bubble's menu (pop_menu_) in view, or null. */
    private View menu() {
        return WindowManagerGlobal.getInstance().getWindowViews().stream()
            .<View>map(v -> v.findViewById(id(main, "ll_menu"))).filter(v -> v != null && v.isShown()).findFirst().orElse(null);
    }

    private static WindowManager.LayoutParams at(View window) {
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    /** The SDK's screen with this flag, opened as the bubble's menu opens it. */
    private DialogActivity open(int flag) throws Exception {
        new DialogBuilder(main).setIntent(flag).start();
        return next(main, DialogActivity.class);
    }

    /** The screen's list row as bound now, once the list has loaded. */
    private static View row(DialogActivity screen, int row) throws Exception {
        await(() -> view(screen, "lv_records") != null && ((ListView) view(screen, "lv_records")).getCount() > 0);
        ListView list = view(screen, "lv_records");
        return list.getAdapter().getView(row, null, list);
    }

    /** Taps the button of the screen's list row. */
    private static void tapRow(DialogActivity screen, int row) throws Exception {
        row(screen, row).findViewById(id(screen, "tv_get")).performClick();
    }

    @Test
    public void job1_bubbleShowsOverTheGameDragsSnapsOpensItsMenuAndGoesAtLogout() throws Exception {
        getInstrumentation().callActivityOnResume(main); // the login form has closed: the game is in front again
        await(() -> bubble() != null);
        View bubble = bubble();
        DeviceHost.touch(bubble, 0, 0);
        await(() -> menu() != null);
        View menu = menu();
        String[] entries = {"tv_user", "tv_service", "tv_gift", "tv_recommend"};
        int[] flags = {DialogActivity.FLAG_USER_CENTER, DialogActivity.FLAG_SERVICE, DialogActivity.FLAG_GIFT, DialogActivity.FLAG_RECOMMEND};
        Intent opened = null;
        for (int i = 0; i < entries.length; i++) {
            View entry = menu.findViewById(id(main, entries[i]));
            assertTrue(entry.isShown()); // the init enables all four
            entry.performClick();
            opened = shadowOf(main).getNextStartedActivity();
            assertEquals(flags[i], opened.getIntExtra(DialogActivity.KEY_INTENT, -1));
        }

        int width = main.getResources().getDisplayMetrics().widthPixels, y = at(bubble).y;
        int hidden = (int) (34 * main.getResources().getDisplayMetrics().density); // the part kept beyond the edge
        DeviceHost.touch(bubble, width / 4f, 100); // released on the left half: back to the left edge, at the new height
        until(() -> at(bubble).x == -hidden);
        assertTrue(at(bubble).y > y);
        assertNull(menu()); // a drag closes the menu
        DeviceHost.touch(bubble, width * 3 / 4f, 0);
        until(() -> at(bubble).x == width - bubble.getWidth() + hidden);
        Robolectric.buildActivity(DialogActivity.class, opened).setup();
        assertEquals(View.GONE, bubble.getVisibility()); // not over the SDK's own screens
        main.logout();
        await(() -> bubble() == null);
    }

    @Test
    public void job1_logoutLeavesNoPartOfTheBubbleRegistered() throws Exception {
        assertTrue(shadowOf(main.getApplication()).getRegisteredReceivers().stream().anyMatch(r -> r.broadcastReceiver instanceof FloatLifecycle));
        main.logout();
        await(() -> shadowOf(main.getApplication()).getRegisteredReceivers().stream().noneMatch(r -> r.broadcastReceiver instanceof FloatLifecycle));
    }

    @Test
    public void job2_customerServiceOpensQqAndWechatOnlyWhenInstalled() throws Exception {
        await(() -> !AccountDataSource.INSTANCE.getMCSQQ().isEmpty()); // the Service answer, asked for at login
        DialogActivity service = open(DialogActivity.FLAG_SERVICE);
        view(service, "ll_go_qq").performClick();
        assertEquals("请先安装手机 QQ", ShadowToast.getTextOfLatestToast());
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI"));
        view(service, "ll_go_wechat").performClick();
        assertEquals("微信号已复制", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("yy_kefu", clip.getPrimaryClip().getItemAt(0).getText().toString()); // the stand-in's WeChat id
        assertEquals("com.tencent.mm", shadowOf(main).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void job3_giftCodeIsCopiedAndABagThatRanOutSaysSo() throws Exception {
        api("DrawLibao", "lbid=3&sessid=" + api("Register", "uname=tester2&password=secret2").getString("sessid"));
        DialogActivity gifts = open(DialogActivity.FLAG_GIFT);
        tapRow(gifts, 1); // VIP礼包, 5 codes
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("礼包码已复制："));
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("礼包码已复制：" + clip.getPrimaryClip().getItemAt(0).getText(), ShadowToast.getTextOfLatestToast());
        assertEquals("80%", ((TextView) row(gifts, 1).findViewById(id(gifts, "tv_percent"))).getText().toString());
        tapRow(gifts, 2); // 首发限量礼包, its only code drawn by tester2
        await(() -> "礼包已领完".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void job4_recommendedGameDownloadOpensItsUrl() throws Exception {
        tapRow(open(DialogActivity.FLAG_RECOMMEND), 0);
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1:18088/page/game1", download.getDataString());
    }
}
