/*
 * Checks the SDK's pay flow under Robolectric. main.pay(order) opens DialogActivity with
 * PayMainFragment, which lists the server's pay methods. Confirm then leads to PayMethodFragment,
 * H5Fragment or a refusal alert, and 已完成付款 leads to OrderCheck's hint; the game hears each outcome
 * as a payFailed:/paySuccess: line logged under MyLog.TagSuperSDK. Methods run in name order,
 * because job1 needs the state before any login. The SDK's init stays in statics across tests, and
 * each test logs in again on a server the rule starts for it.
 */
package com.zenrevex.core.ui.pay;

import static com.privozo.afksummer.TestDevice.await;
import static com.privozo.afksummer.TestDevice.gameLogin;
import static com.privozo.afksummer.TestDevice.logged;
import static com.privozo.afksummer.TestDevice.next;
import static com.privozo.afksummer.TestDevice.order;
import static com.privozo.afksummer.TestDevice.register;
import static com.privozo.afksummer.TestDevice.standIn;
import static com.privozo.afksummer.TestDevice.string;
import static com.privozo.afksummer.TestDevice.text;
import static com.privozo.afksummer.TestDevice.until;
import static com.privozo.afksummer.TestDevice.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privozo.afksummer.MainActivity;
import com.privozo.afksummer.MyLog;
import com.privozo.afksummer.TestDevice;
import com.zenrevex.core.data.beans.PayMethod;
import com.zenrevex.core.exter.YYSApplication;
import com.zenrevex.core.ui.login.DialogActivity;
import com.zenrevex.core.ui.login.adapter.MenuAdapter;
import com.zenrevex.core.ui.login.fragments.OrderListFragment;
import com.zenrevex.core.ui.ops.H5Fragment;
import com.zenrevex.core.utils.UtilsKt;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import standin.server.StandInServer;

/** Pay on the SDK's own pay screen, from unity pay to the game's pay callback. Job 1 must run first (before any login). */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PayTest {
    @Rule
    public final TestRule standIn = standIn();
    /**
     * JUnit makes a new instance for each test, so this is null at every test's start; only job1
     * sets it before logIn, which then reuses it.
     */
    private MainActivity main;

    /**
     * Callbacks are logged as name:message, and the match is exact, so heard("payFailed:") matches
     * only a failure without a message.
     */
    private static boolean heard(String callback) {
        return logged(MyLog.TagSuperSDK, callback);
    }

    /** The game, with "payer" logged in through the login form. */
    private void logIn() throws Exception {
        // The rule starts the server again for each test, so the account is registered in every
        // test that logs in.
        register("payer", "secret1");
        if (main == null) main = TestDevice.game();
        TestDevice.logIn(main, "payer", "secret1");
        // Waits until the game has had its login event, so the pay that follows sees a logged-in
        // user.
        gameLogin();
    }

    /** unity pay at this amount, and the pay screen it opens once the server's methods are listed. */
    private DialogActivity payScreen(String amount) throws Exception {
        main.pay(order(amount));
        DialogActivity pay = next(main, DialogActivity.class);
        // The screen is ready once PayMainFragment is on top and the server's two methods are
        // listed as rows.
        await(() -> top(pay) instanceof PayMainFragment && methods(pay).getChildCount() == 2);
        return pay;
    }

    private static ListView methods(DialogActivity pay) {
        return view(pay, "rv_pay_methods");
    }

    private static Fragment top(DialogActivity pay) {
        // The fragment that fills the container now, which changes as confirm and navigation
        // replace it.
        return pay.getSupportFragmentManager().findFragmentById(TestDevice.id(pay, "container"));
    }

    /** Whether this pay method row shows the chosen mark. */
    private static boolean marked(DialogActivity pay, int row) {
        ImageView mark = methods(pay).getChildAt(row).findViewById(TestDevice.id(pay, "iv_select"));
        // A row counts as chosen when its iv_select drawable was made from the selected icon
        // resource.
        return shadowOf(mark.getDrawable()).getCreatedFromResId()
            == pay.getResources().getIdentifier("icon_select_selected_choose", "drawable", pay.getPackageName());
    }

    /** The alert in view (the loading dialog aside), or null. */
    private static AlertDialog alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is itself an AlertDialog, so the loading dialog is ruled out here, and so
        // is an alert already dismissed.
        return d instanceof ProgressDialog || d == null || !d.isShowing() ? null : d;
    }

    /** Taps confirm and waits for the screen that the order's answer leads to. */
    private static Fragment confirm(DialogActivity pay) throws Exception {
        view(pay, "tv_pay_confirm").performClick();
        // The order's answer replaces PayMainFragment, and the fragment that replaced it tells
        // which path was taken.
        await(() -> !(top(pay) instanceof PayMainFragment));
        return top(pay);
    }

    /** The pay app's link that the device was asked to open. */
    private static Uri payLink() {
        // The pay app is opened through the application, as an ACTION_VIEW of the pay link.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        return open.getData();
    }

    /** Pays in the pay app, then taps 已完成付款, and waits for OrderCheck's hint dialog on the pay screen. */
    private static AlertDialog payInApp(DialogActivity pay) throws Exception {
        assertTrue(confirm(pay) instanceof PayMethodFragment);
        view(pay, "tv_pay_complete").performClick();
        await(() -> alert() != null);
        // The hint is shown after the screen has gone back to PayMainFragment.
        assertTrue(top(pay) instanceof PayMainFragment);
        return alert();
    }

    /**
     * The same call fails first for lack of login, then for the 6.5 amount, and only then opens
     * the FLAG_PAY screen.
     */
    @Test
    public void job1_unityPayChecksLoginAndOrderThenOpensThePayScreen() throws Exception {
        main = TestDevice.game();
        main.pay(order("6"));
        await(() -> heard("payFailed:用户未登录，无法操作"));
        logIn();
        main.pay(order("6.5"));
        await(() -> heard("payFailed:支付参数有误"));
        DialogActivity pay = payScreen("6");
        assertEquals(DialogActivity.FLAG_PAY, pay.getIntent().getIntExtra(DialogActivity.KEY_INTENT, -1));
    }

    @Test
    public void job2_payScreenListsTheMethodsWithTheLastChosenSelected() throws Exception {
        logIn();
        // The saved method, weixin, is the second row, so that row starts marked; tapping the
        // first row marks it and saves alipay.
        UtilsKt.userPrefs().edit().putString("pay_method", "weixin").commit();
        DialogActivity pay = payScreen("6");
        assertEquals("¥6", text(pay, "tv_fee"));
        assertEquals("60 gems", text(pay, "tv_desc"));
        // The first tv in the layout is the first row's name.
        assertEquals("支付宝", text(pay, "tv"));
        assertTrue(marked(pay, 1) && !marked(pay, 0));
        methods(pay).performItemClick(methods(pay).getChildAt(0), 0, 0);
        await(() -> marked(pay, 0) && !marked(pay, 1));
        assertEquals("alipay", UtilsKt.userPrefs().getString("pay_method", ""));
        pay.finish();
        UtilsKt.userPrefs().edit().putString("pay_method", "unionpay").commit(); // no longer offered: the first method stands
        assertTrue(marked(payScreen("6"), 0));
        assertEquals("alipay", UtilsKt.userPrefs().getString("pay_method", ""));

        TestDevice.server.stop(); // GetPayment fails: the alert offers retry and exit
        main.pay(order("6"));
        DialogActivity failed = next(main, DialogActivity.class);
        await(() -> alert() != null);
        failed.recreate(); // turned before any config came
        await(failed::isDestroyed);
        // recreate() builds a new instance, which the application then tracks as its current
        // activity.
        DialogActivity turned = (DialogActivity) YYSApplication.Companion.getCurrentActivity();
        // The retry alert is built again on the new instance, seen through the base context of the
        // alert's wrapped context.
        await(() -> alert() != null && ((ContextWrapper) alert().getContext()).getBaseContext() == turned);
        AlertDialog alert = alert();
        assertEquals(string(pay, "yyc_exit"), alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        TestDevice.server = StandInServer.start(StandInServer.HTTP_PORT, StandInServer.WS_PORT, null);
        // Retry, now that the server answers again, lists the methods on the new instance.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> methods(turned).getChildCount() == 2);
    }

    @Test
    public void job3_confirmLeadsToThePayAppOrTheHttpPageOrTheRefusal() throws Exception {
        logIn();
        DialogActivity pay = payScreen("6");
        assertTrue(confirm(pay) instanceof PayMethodFragment);
        // Confirm at 6 opens the pay app through an alipay link, and the countdown title is gone
        // once until() has moved the clock far enough.
        assertEquals("alipay", payLink().getScheme());
        assertEquals("正在尝试打开支付宝客户端 5s", text(pay, "tv_pay_title"));
        until(() -> !view(pay, "tv_pay_title").isShown());
        pay.finish();

        DialogActivity big = payScreen("600"); // over the pay app's limit: the stand-in answers an http pay page
        assertTrue(confirm(big) instanceof H5Fragment);
        WebView page = view(big, "webView");
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://127.0.0.1:18088/page/pay?orderid="));
        big.finish();

        // The server refuses amount 0, and the refusal shows as a callback carrying the server's
        // message and an alert titled place_the_order_failed.
        DialogActivity refused = payScreen("0");
        view(refused, "tv_pay_confirm").performClick();
        await(() -> heard("payFailed:金额错误"));
        AlertDialog alert = alert();
        assertEquals("金额错误", shadowOf(alert).getMessage().toString());
        assertEquals(string(refused, "place_the_order_failed"), shadowOf(alert).getTitle().toString());
    }

    @Test
    public void job4_unpaidOrderFailsAndClosingCancels() throws Exception {
        logIn();
        DialogActivity pay = payScreen("6");
        // The server reports the order unpaid, so the hint says so, the game hears a failure, and
        // AppLog records the purchase event as not paid at 6.
        AlertDialog hint = payInApp(pay);
        assertEquals("订单未支付", shadowOf(hint).getMessage().toString());
        assertTrue(heard("payFailed:alipay payment failed"));
        assertTrue(ShadowLog.getLogsForTag("AppLog").stream().anyMatch(l -> l.msg.startsWith("GameReportHelper.onEventPurchase(") && l.msg.endsWith("alipay, CNY, false, 6)")));
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(pay::isFinishing);

        // Clearing the log stops failure lines from earlier steps from satisfying
        // heard("payFailed:").
        ShadowLog.clear();
        DialogActivity closed = payScreen("6");
        view(closed, "iv_close").performClick();
        assertTrue(closed.isFinishing() && heard("payFailed:")); // onPayCancel, which the game hears as a failure without message
        ShadowLog.clear();
        DialogActivity backed = payScreen("6");
        // Back closes the screen the same way the close button does, with the same empty failure
        // callback.
        backed.onBackPressed();
        assertTrue(backed.isFinishing() && heard("payFailed:"));
    }

    @Test
    public void job4_paidOrderSucceeds() throws Exception {
        logIn();
        TestDevice.server.paid = true; // only a test sets the billing stand-in to paid
        DialogActivity pay = payScreen("6");
        AlertDialog hint = payInApp(pay);
        assertEquals("支付成功", shadowOf(hint).getMessage().toString());
        assertTrue(hint.isShowing() && !pay.isFinishing()); // until the user has read it
        hint.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(pay::isFinishing);
        // The success callback carries the order id, SO followed by digits.
        assertTrue(ShadowLog.getLogsForTag(MyLog.TagSuperSDK).stream().anyMatch(l -> l.msg.matches("paySuccess:SO\\d+")));
    }

    @Test
    public void job5_orderRecordsListTheOrderJustPlaced() throws Exception {
        logIn();
        DialogActivity pay = payScreen("6");
        confirm(pay);
        String id = payLink().getQueryParameter("orderid");
        // Opens the order list on the same screen, which should hold just the order placed here,
        // still unpaid, at its amount.
        pay.onNavigateTo(OrderListFragment.class, OrderListFragment.class.getName(), null, false);
        await(() -> view(pay, "lv_records") != null && ((ListView) view(pay, "lv_records")).getChildCount() == 1);
        assertEquals(id, text(pay, "tv_order_id"));
        assertEquals("未支付", text(pay, "tv_order_status"));
        assertEquals("¥6", text(pay, "tv_order_count"));
    }

    /**
     * A pay method with no image still lists its name, and the row's icon view gets no drawable;
     * the row is built against a FrameLayout parent.
     */
    @Test
    public void job6_aPayMethodWithoutImageListsWithNone() {
        Context app = RuntimeEnvironment.getApplication();
        View row = new MenuAdapter<>(app, MenuAdapter.FLAG_PAY, List.of(new PayMethod(0, "alipay", "支付宝", null, null)))
            .getView(0, null, new FrameLayout(app));
        assertEquals("支付宝", ((TextView) row.findViewById(TestDevice.id(app, "tv"))).getText().toString());
        assertNull(((ImageView) row.findViewById(TestDevice.id(app, "iv"))).getDrawable());
    }
}
