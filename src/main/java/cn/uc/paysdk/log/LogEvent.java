package cn.uc.paysdk.log;

/**
 * One log call as Logger received it, stamped with the time it was made so that events held
 * before init keep their own time.
 * Levels 1 to 4 are d, i, w and e; 5 detail and marks, 6 messages, 7 durations. Types: 1 plain,
 * 2 detail, 3 mark, 4 message, 5 duration.
 */
public class LogEvent
{
    final long time = System.currentTimeMillis();
    final int level;
    final int logType;
    final String tag;
    final String event;
    final String code;
    final String message;
    final String detail;
    final boolean renderImmediate;
    final String status;
    final long duration;
    final String current;

    public LogEvent(int level, int logType, String tag, String event, String code, String message, String detail, boolean renderImmediate, String status, long duration, String current)
    {
        this.level = level;
        this.logType = logType;
        this.tag = tag;
        this.event = event;
        this.code = code;
        this.message = message;
        this.detail = detail;
        this.renderImmediate = renderImmediate;
        this.status = status;
        this.duration = duration;
        this.current = current;
    }

    public int getLogType()
    {
        return logType;
    }
}
