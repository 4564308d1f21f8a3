package com.zenrevex.core.ui.login;

import static com.privozo.afksummer.TestDevice.await;
import static com.privozo.afksummer.TestDevice.next;
import static com.privozo.afksummer.TestDevice.startGame;

import android.widget.EditText;

import com.privozo.afksummer.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        StandInServer.Options opts = new StandInServer.Options();
        opts.iscutlogin = 1;
        opts.realname = 0;
        server = StandInServer.start(StandInServer.HTTP_PORT, StandInServer.WS_PORT, opts);
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void unityLoginOpensTheAccountForm() throws Exception {
        MainActivity main = startGame();
        main.login();
        DialogActivity login = next(main, DialogActivity.class);
        await(() -> login.findViewById(login.getResources().getIdentifier("username", "id", login.getPackageName())) != null);
    }
}
