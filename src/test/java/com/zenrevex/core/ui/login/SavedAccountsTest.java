package com.zenrevex.core.ui.login;

import static com.privozo.afksummer.TestDevice.allowPermissions;
import static com.privozo.afksummer.TestDevice.await;
import static com.privozo.afksummer.TestDevice.next;
import static com.privozo.afksummer.TestDevice.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.privozo.afksummer.MainActivity;
import com.zenrevex.core.data.beans.User;
import com.zenrevex.core.data.model.db.AppDatabase;
import com.zenrevex.core.inter.FileUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Collectors;

import standin.device.DeviceHost;
import standin.server.StandInServer;

/** The saved-account dropdown and where the account cache lives. Job 4 runs first, while the cache is in the cache dir. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SavedAccountsTest {
    private StandInServer server;
    private MainActivity main;
    private static boolean started;

    @Before
    public void setUp() throws Exception {
        ShadowLog.stream = System.out;
        StandInServer.Options opts = new StandInServer.Options();
        opts.iscutlogin = 1;
        opts.realname = 0;
        server = StandInServer.start(StandInServer.HTTP_PORT, StandInServer.WS_PORT, opts);
        // The SDK stays initialised between the tests of a class (YYSDK's statics).
        if (started) allowPermissions(main = Robolectric.buildActivity(MainActivity.class).setup().get());
        else main = startGame();
        started = true;
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static <T extends View> T view(Activity a, String id) {
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    /** unity login with these accounts saved, up to the account form filled from the cache. */
    private DialogActivity form(User... saved) throws Exception {
        for (User u : saved) AppDatabase.Companion.getInstance().userDao().insert(u, false);
        main.login();
        DialogActivity login = next(main, DialogActivity.class);
        await(() -> view(login, "username") != null && ((AutoCompleteTextView) view(login, "username")).getAdapter() != null);
        return login;
    }

    private static String names(File cache) {
        return FileUtil.INSTANCE.readFileBean(cache).getListUser().stream().map(User::getUserName).collect(Collectors.joining(","));
    }

    @Test
    public void job04_dropdownListsPicksAndDeletesSavedAccounts() throws Exception {
        DialogActivity login = form(new User("9001", "alice1", "secret1", "1700000000"), new User("9002", "bob123", "secret2", "1700000100"));
        AutoCompleteTextView name = view(login, "username");
        assertEquals("bob123", name.getText().toString()); // the latest saved account fills the form
        view(login, "iv_account_more").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListPopupWindow drop = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        assertTrue(drop.isShowing());
        assertEquals(2, drop.getListView().getAdapter().getCount());
        drop.performItemClick(1);
        assertEquals("alice1", name.getText().toString());
        assertEquals("secret1", ((TextView) view(login, "sms_code")).getText().toString());

        Thread.sleep(150); // a tap right after the list closes is ignored
        view(login, "iv_account_more").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        drop.getListView().getChildAt(0).findViewById(login.getResources().getIdentifier("iv_delete", "id", login.getPackageName())).performClick(); // bob123
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        File cache = new File(AppDatabase.Companion.getInstance().getContext().getCacheDir(), "yysdk.txt");
        await(() -> drop.getListView().getAdapter().getCount() == 1);
        assertEquals("alice1", names(cache));
    }

    @Test
    public void job11_pickedFolderHoldsTheAccountCache() throws Exception {
        DialogActivity login = form(new User("9003", "carol1", "secret3", "1700000200"));
        view(login, "iv_sdk").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        // The device's documents app answers with a folder of this machine.
        File dir = Files.createTempDirectory("documents").toFile();
        ReflectionHelpers.setStaticField(DeviceHost.Folder.class, "root", dir);
        Robolectric.buildContentProvider(DeviceHost.Folder.class).create("com.android.externalstorage.documents");
        shadowOf(login).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "root")));
        assertTrue(names(new File(dir, "yysdk.txt")).contains("carol1"));
    }
}
