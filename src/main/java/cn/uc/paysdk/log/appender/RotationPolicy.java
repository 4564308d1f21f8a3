package cn.uc.paysdk.log.appender;

import java.util.Date;

/**
 * Says when the log moves on to a new file: once the current one has been written for the
 * interval (in milliseconds). An interval of 0 keeps one file from configure on.
 */
public class RotationPolicy
{
    private long start;
    private final long interval;

    public RotationPolicy(Date start, long interval)
    {
        this.start = start.getTime();
        this.interval = interval;
    }

    /** True when a new file is due; its time then counts from now. */
    public boolean rotate(Date now)
    {
        if (interval <= 0 || now.getTime() - start < interval)
            return false;
        start = now.getTime();
        return true;
    }
}
