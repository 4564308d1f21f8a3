package cn.uc.paysdk.log;

import android.content.Context;

import java.io.File;

/**
 * Where the log folders live (under the app's files folder) and how their files are named.
 */
public class LogConfig
{
    private final File logDir;

    public LogConfig(Context context)
    {
        logDir = new File(context.getFilesDir(), "uc_log");
    }

    File getLogDir()
    {
        return logDir;
    }

    public String getFileNamePattern()
    {
        return "yyyyMMdd_HHmmss'.log'";
    }
}
