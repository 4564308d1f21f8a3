package cn.uc.paysdk.log;

/**
 * Turns an event into the line written to the log file.
 */
public interface Formatter
{
    String format(LogEvent event);
}
