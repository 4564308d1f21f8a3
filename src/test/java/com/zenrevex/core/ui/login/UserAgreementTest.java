package com.zenrevex.core.ui.login;

import static com.privozo.afksummer.TestDevice.await;
import static com.privozo.afksummer.TestDevice.next;
import static com.privozo.afksummer.TestDevice.startGame;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.privozo.afksummer.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.server.StandInServer;

/** Its own class: the game inits once a JVM, and LogoutTest's login test uses that. */
@RunWith(RobolectricTestRunner.class)
public class UserAgreementTest {
    private static <T extends View> T view(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    @Test
    public void userAgreementLinkOpensTheAgreementPage() throws Exception {
        ShadowLog.stream = System.out;
        StandInServer.Options opts = new StandInServer.Options();
        opts.iscutlogin = 1;
        StandInServer server = StandInServer.start(StandInServer.HTTP_PORT, StandInServer.WS_PORT, opts);
        try {
            MainActivity main = startGame();
            main.login();
            DialogActivity login = next(main, DialogActivity.class);
            // with no saved account the form opens on phone registration, which shows the agreement line
            await(() -> view(login, "tv_user_protocol") != null && view(login, "tv_user_protocol").isShown());
            TextView protocol = view(login, "tv_user_protocol");
            Spanned text = (Spanned) protocol.getText();
            text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(protocol);
            DialogActivity page = next(login, DialogActivity.class);
            await(() -> view(page, "webView") != null);
            assertEquals("http://127.0.0.1:18088/page/agreement", ((WebView) view(page, "webView")).getUrl());
        } finally {
            server.stop();
        }
    }
}
