/*
 * Runs the Logger facade under Robolectric and checks the files it writes. Each test installs a
 * fresh Logger and logs through the static calls. It then polls the log file, because the writes
 * run on the log executor rather than the calling thread. The read and await helpers find that
 * file under the config's log dir, in the folder named to init. They read only the first file
 * listed there.
 */
package cn.uc.paysdk.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import cn.uc.paysdk.common.CommonVars;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the facade alone, without the game SDK's start
public class LoggerTest
{
    /**
     * Robolectric's application context; freshLogger assigns it to CommonVars.context before every
     * test so init has a context to work with.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshLogger()
    {
        // A new facade instance, not yet initialized; each test logs to a folder of its own.
        Logger.setInstance(new Logger());
        CommonVars.context = app;
        // Lines logged without an explicit last argument end with this id, as the assertions at
        // 128 and 129 expect.
        CommonVars.GAME_ID = "g7";
    }

    @Test
    public void eventsBeforeInitAreWrittenInOrderAfterIt() throws Exception
    {
        Logger.i("pay", "start", "opening");
        Logger.w("pay", "slow", 408, "took 3s");
        Logger.e("pay", "order", 500, "bad sign", true, "net");
        Logger.init("held");

        // Four lines: a header starting "# <package> | ", then the three events in call order,
        // even though all were logged before init; await waits for the last one.
        List<String> lines = Arrays.asList(await("held", "bad sign").split("\n"));
        assertEquals(4, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("# " + app.getPackageName() + " | "));
        // An info call with no code writes -1 in the code column, and the fifth column stays
        // empty.
        assertTrue(lines.get(1), lines.get(1).matches("\\d{4}-\\d\\d-\\d\\d [\\d:.]+ I/pay \\| start \\| -1 \\| opening \\|  \\| g7"));
        assertTrue(lines.get(2), lines.get(2).endsWith(" W/pay | slow | 408 | took 3s |  | g7"));
        // Here the explicit "net" argument replaces the default g7 as the last field.
        assertTrue(lines.get(3), lines.get(3).endsWith(" E/pay | order | 500 | bad sign |  | net"));
        // The single file is named eight digits, underscore, six digits, then ".log".
        assertTrue(Logger.getContext().getLogFolder().list()[0].matches("\\d{8}_\\d{6}\\.log"));
    }

    @Test
    public void initErrorsAreCollectedAndWrittenOnSuccessOrEnd() throws Exception
    {
        Logger.init("marks");
        Logger.markError("init", "timeout", "net");
        // The repeated error is collected once: the success line at 146 lists "timeout" a single
        // time.
        Logger.markError("init", "timeout", "net");
        Logger.markError("init", "no sim", "device");
        // Writes the errors collected so far as "timeout|no sim|" with 0ms, and starts a new
        // collection; the "ignored" argument appears nowhere in that line.
        Logger.markSuccess("init", "ignored", "g7");
        Logger.markError("init", "denied", "auth");
        // Writes a fail line holding only the error marked after the success, with 120 rendered as
        // "120ms".
        Logger.markEnd("init", 120, "g7");

        // The fail line is the last one written, so waiting for it means the success line is
        // already in the file.
        String log = await("marks", " | fail | ");
        assertTrue(log, log.contains(" V/mark | success | init | timeout|no sim| | 0ms | g7\n"));
        assertTrue(log, log.contains(" V/mark | fail | init | denied| | 120ms | g7\n"));
        // A marked error never produces a line of its own.
        assertFalse(log, log.contains("| error |"));
    }

    @Test
    public void logMessageIsWrittenAtOnceAndEmptyMessagesAreDropped() throws Exception
    {
        Logger.init("message");
        Logger.logSimple("pay", "ready", "initialized", true, "");
        await("message", "initialized");

        // Neither of these empty messages may reach the file; 165 checks this after markSuccess
        // has rendered anything still held.
        Logger.i("pay", "empty", "");
        Logger.logMessage("pay", "empty", "", false, "g7");
        // logMessage writes level letter M and is flushed without waiting for a mark.
        Logger.logMessage("pay", "paid", "order 9 paid", false, "g7");
        // Flushed at once, on the worker like every other call.
        assertTrue(await("message", "order 9 paid").contains(" M/pay | paid | -1 | order 9 paid |  | g7\n"));

        Logger.markSuccess("done", "g7");
        assertFalse(await("message", "done").contains("empty"));
    }

    @Test
    public void logMessageWaitsForTheWorkersEarlierEvents() throws Exception
    {
        List<Runnable> worker = new ArrayList<Runnable>();
        // Tasks are only collected here. The loop below re-reads size on every pass, so tasks
        // queued while earlier ones run are run too.
        Logger.setLogExecutor(worker::add); // the worker is busy: nothing runs until the loop below
        try
        {
            Logger.i("pay", "start", "opening");
            Logger.init("busy");
            Logger.logMessage("pay", "paid", "order 9 paid", false, "g7");
            for (int i = 0; i < worker.size(); i++)
                worker.get(i).run();
        }
        finally
        {
            // Puts back an executor that actually runs tasks, so later writes are not left in the
            // list.
            Logger.setLogExecutor(Executors.newSingleThreadExecutor());
        }
        // read instead of await: every task already ran on this thread.
        String log = read("busy");
        // The event held from before init comes first, and the message is the file's last line.
        assertTrue(log, log.contains(" I/pay | start | -1 | opening |  | g7\n") && log.endsWith(" M/pay | paid | -1 | order 9 paid |  | g7\n"));
    }

    @Test
    public void initOfADoneFolderDoesNothingAndAFailedOneIsRetried() throws Exception
    {
        CommonVars.context = null;
        // With no context, init fails and leaves the folder open to a later init.
        Logger.init("retry"); // fails: no app context yet
        CommonVars.context = app;
        Logger.init("retry");
        Logger.markSuccess("first", "g7");
        await("retry", "first");

        Logger.init("other");
        // "retry" was already set up once, so only "other" receives the next line, as 203
        // confirms.
        Logger.init("retry"); // already set up: the log stays in "other"
        Logger.markSuccess("second", "g7");
        await("other", "second");
        assertFalse(read("retry").contains("second"));
    }

    private static String read(String folder) throws Exception
    {
        File[] files = new File(Logger.getContext().getConfig().getLogDir(), folder).listFiles();
        // listFiles gives null for a missing folder, so an absent log reads as "".
        return files == null || files.length == 0 ? "" : new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
    }

    /** The folder's log once it holds the text; the worker thread writes it. */
    private static String await(String folder, String text) throws Exception
    {
        // Polls every 20 ms for up to 20 s; on timeout the assertion message shows what was read.
        long deadline = System.currentTimeMillis() + 20000;
        String log = read(folder);
        while (!log.contains(text) && System.currentTimeMillis() < deadline)
        {
            Thread.sleep(20);
            log = read(folder);
        }
        assertTrue(folder + " has no " + text + ":\n" + log, log.contains(text));
        return log;
    }
}
