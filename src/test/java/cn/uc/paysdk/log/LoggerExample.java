// The README's example of the log facade, run as a program: Robolectric gives it the app's Context.
// Not a test (surefire's name patterns do not match it).
package cn.uc.paysdk.log;

import android.app.Application;
import android.content.Context;

import cn.uc.paysdk.common.CommonVars;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the facade alone, without the game SDK's start
public class LoggerExample
{
    public static void main(String[] args)
    {
        Result r = new JUnitCore().run(LoggerExample.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(r.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception
    {
        Context app = RuntimeEnvironment.getApplication();
        ExecutorService worker = Executors.newSingleThreadExecutor();
        Logger.setLogExecutor(worker); // optional: lets this program wait for the writes below
        CommonVars.context = app;
        CommonVars.GAME_ID = "1001";

        Logger.i("demo", "start", "held until init");
        Logger.init("demo");
        Logger.w("demo", "login", 408, "slow network");
        Logger.markError("init", "no sim", "device");
        Logger.markSuccess("init", "1001"); // renders immediately: the lines held before it go too
        worker.shutdown();
        worker.awaitTermination(10, TimeUnit.SECONDS);

        for (File log : new File(app.getFilesDir(), "uc_log/demo").listFiles())
            System.out.print(log + "\n" + new String(Files.readAllBytes(log.toPath()), "UTF-8"));
    }
}
