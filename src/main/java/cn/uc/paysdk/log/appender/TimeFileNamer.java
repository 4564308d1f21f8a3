package cn.uc.paysdk.log.appender;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names a log file after the time it was started, formatted with the config's pattern.
 */
public class TimeFileNamer
{
    private final SimpleDateFormat format;
    private Date start;

    public TimeFileNamer(Date start, String pattern)
    {
        this.start = start;
        this.format = new SimpleDateFormat(pattern, Locale.US);
    }

    public String getFileName()
    {
        return format.format(start);
    }

    /** Starts a new file, named after the given time. */
    public void restart(Date start)
    {
        this.start = start;
    }
}
