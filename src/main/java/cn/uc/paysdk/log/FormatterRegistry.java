package cn.uc.paysdk.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One formatter per event type. Every line starts with the event's time and its level and tag,
 * then the event's fields separated by " | "; the last field is the caller's game id or error type.
 */
public class FormatterRegistry
{
    private static final String LEVELS = "?DIWEVMT";

    private final SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    /** Types 1, 2 and 4: event, code, message and detail. */
    private final Formatter plain = new Formatter()
    {
        @Override
        public String format(LogEvent e)
        {
            return line(e, e.event, e.code, e.message, e.detail);
        }
    };

    /** Types 3 and 5: marks and durations, with their status and the time taken. */
    private final Formatter timed = new Formatter()
    {
        @Override
        public String format(LogEvent e)
        {
            return line(e, e.status, e.code, e.message, e.duration + "ms");
        }
    };

    public Formatter select(int logType)
    {
        switch (logType)
        {
            case 1:
            case 2:
            case 4:
                return plain;
            case 3:
            case 5:
                return timed;
            default:
                return null;
        }
    }

    private String line(LogEvent e, String... fields)
    {
        StringBuilder sb = new StringBuilder(time.format(new Date(e.time)))
                .append(' ').append(e.level > 0 && e.level < LEVELS.length() ? LEVELS.charAt(e.level) : '?')
                .append('/').append(e.tag);
        for (String field : fields)
            sb.append(" | ").append(field == null ? "" : field);
        return sb.append(" | ").append(e.current == null ? "" : e.current).toString();
    }
}
