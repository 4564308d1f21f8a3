package com.zenrevex.core.ui.login;

import static com.privozo.afksummer.TestDevice.await;
import static com.privozo.afksummer.TestDevice.next;
import static com.privozo.afksummer.TestDevice.standIn;
import static com.privozo.afksummer.TestDevice.startGame;
import static com.privozo.afksummer.TestDevice.view;
import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.privozo.afksummer.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Its own class: the game inits once a JVM, and LogoutTest's login test uses that. */
@RunWith(RobolectricTestRunner.class)
public class UserAgreementTest {
    @Rule
    public final TestRule standIn = standIn();

    @Test
    public void userAgreementLinkOpensTheAgreementPage() throws Exception {
        MainActivity main = startGame();
        main.login();
        DialogActivity login = next(main, DialogActivity.class);
        // with no saved account the form opens on phone registration, which shows the agreement line
        await(() -> view(login, "tv_user_protocol") != null && view(login, "tv_user_protocol").isShown());
        TextView protocol = view(login, "tv_user_protocol");
        Spanned text = (Spanned) protocol.getText();
        // The span's onClick is called directly, taking the first clickable span of the line as
        // the agreement link.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(protocol);
        // The page is looked for as started by the login form, not by the game activity.
        DialogActivity page = next(login, DialogActivity.class);
        await(() -> view(page, "webView") != null);
        assertEquals("http://127.0.0.1:18088/page/agreement", ((WebView) view(page, "webView")).getUrl());
    }
}
