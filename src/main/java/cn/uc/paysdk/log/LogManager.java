package cn.uc.paysdk.log;

import cn.uc.paysdk.log.appender.DebugAppenderConfig;
import cn.uc.paysdk.log.appender.RotationPolicy;
import cn.uc.paysdk.log.appender.TimeFileNamer;

/**
 * Sets up where the log writes. enableDebug applies to the appenders configured after it.
 */
public class LogManager
{
    private static DebugAppenderConfig debugConfig;
    private static Appender appender;

    public static void enableDebug(DebugAppenderConfig config)
    {
        debugConfig = config;
    }

    /**
     * From now on events go to the context's log folder, in files named and rotated as given. The
     * lines the previous appender holds are written out first.
     */
    public static void configure(LogContext context, TimeFileNamer namer, RotationPolicy policy)
    {
        if (appender != null)
            appender.close();
        appender = new Appender(context.getLogFolder(), namer, policy, debugConfig != null && debugConfig.isEnabled());
    }

    static Appender getAppender()
    {
        return appender;
    }
}
