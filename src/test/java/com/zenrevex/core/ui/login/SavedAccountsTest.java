/*
 * Tests the saved-account dropdown on the account form and the moving of the account cache file
 * yysdk.txt into a folder the user picks. setUp starts the game before each test. form() inserts
 * users into AppDatabase's userDao, asks for login and returns the filled form. names() reads a
 * cache file through FileUtil and joins its user names with commas for comparison. Name order runs
 * job04 before job11, because job04 reads the cache from the cache dir and job11 sends it to a
 * picked folder.
 */
package com.zenrevex.core.ui.login;

import static com.privozo.afksummer.TestDevice.await;
import static com.privozo.afksummer.TestDevice.game;
import static com.privozo.afksummer.TestDevice.id;
import static com.privozo.afksummer.TestDevice.loginForm;
import static com.privozo.afksummer.TestDevice.standIn;
import static com.privozo.afksummer.TestDevice.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.privozo.afksummer.MainActivity;
import com.zenrevex.core.data.beans.User;
import com.zenrevex.core.data.model.db.AppDatabase;
import com.zenrevex.core.inter.FileUtil;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.stream.Collectors;

import standin.device.DeviceHost;

/** The saved-account dropdown and where the account cache lives. Job 4 runs first, while the cache is in the cache dir. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SavedAccountsTest {
    @Rule
    public final TestRule standIn = standIn();
    /**
     * The game activity that form() asks to log in.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = game(); // the SDK stays initialised between the tests of a class (YYSDK's statics)
    }

    /** unity login with these accounts saved, up to the account form filled from the cache. */
    private DialogActivity form(User... saved) throws Exception {
        // bob123 carries the later timestamp (1700000100 against 1700000000), and job04 expects it
        // to fill the form.
        for (User u : saved) AppDatabase.Companion.getInstance().userDao().insert(u, false);
        main.login();
        return loginForm(main);
    }

    private static String names(File cache) {
        // Joins the user names with commas, for example "alice1,bob123". After job04's delete the
        // result must be "alice1" alone.
        return FileUtil.INSTANCE.readFileBean(cache).getListUser().stream().map(User::getUserName).collect(Collectors.joining(","));
    }

    @Test
    public void job04_dropdownListsPicksAndDeletesSavedAccounts() throws Exception {
        DialogActivity login = form(new User("9001", "alice1", "secret1", "1700000000"), new User("9002", "bob123", "secret2", "1700000100"));
        AutoCompleteTextView name = view(login, "username");
        assertEquals("bob123", name.getText().toString()); // the latest saved account fills the form
        view(login, "iv_account_more").performClick();
        // Runs the pending main-thread work so that the popup is showing before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListPopupWindow drop = shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
        assertTrue(drop.isShowing());
        assertEquals(2, drop.getListView().getAdapter().getCount());
        // Position 1 is alice1, so the list puts bob123 first. Picking alice1 fills both the name
        // and the password field sms_code.
        drop.performItemClick(1);
        assertEquals("alice1", name.getText().toString());
        assertEquals("secret1", ((TextView) view(login, "sms_code")).getText().toString());

        Thread.sleep(150); // a tap right after the list closes is ignored
        view(login, "iv_account_more").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The delete icon does not remove the entry directly: the alert's positive button must
        // confirm it. Only then do the adapter and the cache file drop to one entry.
        drop.getListView().getChildAt(0).findViewById(id(login, "iv_delete")).performClick(); // bob123
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The cache lives in the app's cache dir under the name yysdk.txt, which is where job04
        // expects it.
        File cache = new File(AppDatabase.Companion.getInstance().getContext().getCacheDir(), "yysdk.txt");
        await(() -> drop.getListView().getAdapter().getCount() == 1);
        assertEquals("alice1", names(cache));
    }

    @Test
    public void job11_pickedFolderHoldsTheAccountCache() throws Exception {
        DialogActivity login = form(new User("9003", "carol1", "secret3", "1700000200"));
        view(login, "iv_sdk").performClick();
        // Tapping iv_sdk starts a folder pick for a result. The test answers that request itself
        // below.
        ShadowActivity.IntentForResult pick = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, pick.intent.getAction());
        // The device's documents app answers with a folder of this machine.
        File dir = Files.createTempDirectory("documents").toFile();
        // Points DeviceHost.Folder's static root at the temp dir, so the provider registered next
        // under the external-storage authority serves files from it.
        ReflectionHelpers.setStaticField(DeviceHost.Folder.class, "root", dir);
        Robolectric.buildContentProvider(DeviceHost.Folder.class).create("com.android.externalstorage.documents");
        // RESULT_OK returns a tree URI for the document "root" under that authority. The SDK then
        // writes yysdk.txt into dir.
        shadowOf(login).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "root")));
        // contains only requires carol1 to be among the names written to the picked folder.
        assertTrue(names(new File(dir, "yysdk.txt")).contains("carol1"));
    }
}
