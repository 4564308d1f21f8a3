package cn.uc.paysdk.log;

import android.util.Log;

import cn.uc.paysdk.log.appender.RotationPolicy;
import cn.uc.paysdk.log.appender.TimeFileNamer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

/**
 * Appends formatted events to the current file of one log folder. The namer names the file and the
 * policy says when a new one starts; each new file begins with a line about the environment.
 * With debug on, each line is also printed to logcat.
 */
public class Appender
{
    private final File folder;
    private final TimeFileNamer namer;
    private final RotationPolicy policy;
    private final boolean debug;
    private Formatter formatter;

    Appender(File folder, TimeFileNamer namer, RotationPolicy policy, boolean debug)
    {
        this.folder = folder;
        this.namer = namer;
        this.policy = policy;
        this.debug = debug;
    }

    public void setFormatter(Formatter formatter)
    {
        this.formatter = formatter;
    }

    /** Nothing is held back between writes, so a flush is an append. */
    public void flush(LogContext context, LogEvent event)
    {
        append(context, event);
    }

    public void append(LogContext context, LogEvent event)
    {
        String line = formatter.format(event);
        if (debug)
            Log.println(event.level >= 1 && event.level <= 4 ? event.level + 2 : Log.VERBOSE, "UCLogger", line);

        Date now = new Date();
        if (policy.rotate(now))
            namer.restart(now);
        folder.mkdirs();
        File file = new File(folder, namer.getFileName());
        boolean fresh = !file.exists();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"))
        {
            if (fresh)
                out.write(header(context.getSystemProxy()) + "\n");
            out.write(line + "\n");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private static String header(LogContext.EnvironmentInfo env)
    {
        return "# " + env.getAppContext().getPackageName()
                + " | " + env.getEquipmentModel() + " | " + env.getOsName() + " " + env.getOsVersion()
                + " | game " + env.getGameId() + "/" + env.getGameBizId() + " | channel " + env.getChannelId()
                + " | user " + env.getUserId() + "/" + env.getUcid() + " | utdid " + env.getUtdid()
                + " | sdk " + env.getSdkVersion() + "/" + env.getGameSdkVersion() + " | ci " + env.getGameSdkCi()
                + " | imei " + env.getImei() + " | net " + env.getNetworkType() + " | sim " + env.getSimOperator()
                + " | phone " + env.getPhoneNumber();
    }
}
