package cn.uc.paysdk.log;

/**
 * Picks the appender an event goes to: the one LogManager configured, or none (the event is
 * dropped) before configure or while storage is down to its reserve.
 */
public class AppenderRegistry
{
    public Appender select(LogContext context, LogEvent event)
    {
        LogContext.EnvironmentInfo env = context.getSystemProxy();
        if (env != null && env.getAvailableStorage() <= env.getReservedStorage())
            return null;
        return LogManager.getAppender();
    }
}
