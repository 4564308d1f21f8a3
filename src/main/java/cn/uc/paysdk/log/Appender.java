package cn.uc.paysdk.log;

import android.util.Log;

import cn.uc.paysdk.log.appender.RotationPolicy;
import cn.uc.paysdk.log.appender.TimeFileNamer;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;

/**
 * Appends formatted events to the current file of one log folder. The namer names the file and the
 * policy says when a new one starts; each new file begins with a line about the environment.
 * Lines are held in a buffer until it fills, an event that renders immediately comes, or flush;
 * then the held lines reach the file in order. With debug on, each line is also printed to logcat.
 */
public class Appender
{
    private final File folder;
    private final TimeFileNamer namer;
    private final RotationPolicy policy;
    private final boolean debug;
    private Formatter formatter;
    private Writer out;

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

    /** Writes the event and everything held before it to the file now. */
    public synchronized void flush(LogContext context, LogEvent event)
    {
        write(context, event, true);
    }

    public synchronized void append(LogContext context, LogEvent event)
    {
        write(context, event, event.renderImmediate);
    }

    /** Writes out the held lines and closes the file. */
    synchronized void close()
    {
        try
        {
            if (out != null)
                out.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        out = null;
    }

    private void write(LogContext context, LogEvent event, boolean now)
    {
        String line = formatter.format(event);
        if (debug)
            Log.println(event.level >= 1 && event.level <= 4 ? event.level + 2 : Log.VERBOSE, "UCLogger", line);

        Date time = new Date();
        if (policy.rotate(time))
        {
            close();
            namer.restart(time);
        }
        try
        {
            if (out == null)
            {
                folder.mkdirs();
                File file = new File(folder, namer.getFileName());
                boolean fresh = !file.exists();
                out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8"));
                if (fresh)
                    out.write(header(context.getSystemProxy()) + "\n");
            }
            out.write(line + "\n");
            if (now)
                out.flush();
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
