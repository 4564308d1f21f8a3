package cn.uc.paysdk.log.appender;

/**
 * When enabled, every line written to the log file is also printed to logcat.
 */
public class DebugAppenderConfig
{
    private final boolean enabled;

    public DebugAppenderConfig(boolean enabled)
    {
        this.enabled = enabled;
    }

    public boolean isEnabled()
    {
        return enabled;
    }
}
