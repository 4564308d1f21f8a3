/*
 * Turns static log calls into LogEvents and writes them on one background executor, buffering them
 * until the logger is set up. Every public method ends in enqueue, either directly or through
 * dispatch or logIfNotEmpty; enqueue may drop an empty message and then submits writeEvent to
 * logExecutor. writeEvent folds status marks whose code is "init" into a single message, then
 * either keeps the event in pendingEvents or hands it to appendEvent once ready is true. init must
 * run for a folder name before anything reaches an appender: it configures the shared LogContext
 * and LogManager, then queues a task that drains the buffer and sets ready. With the default
 * single-thread executor, this class touches pendingEvents, pendingInitMessages and ready only on
 * that thread, in submission order.
 */
package cn.uc.paysdk.log;

import android.content.Context;
import android.text.TextUtils;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.utils.StorageUtil;
import cn.uc.paysdk.log.appender.DebugAppenderConfig;
import cn.uc.paysdk.log.appender.RotationPolicy;
import cn.uc.paysdk.log.appender.TimeFileNamer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Logger
{
    public static final String TAG_FOR_PREFERENTIAL = "TAG_FOR_PREFERENTIAL";

    public static final String JAVA_TAG = "JAVA";
    public static final String JNI_TAG = "JNI";

    /**
     * Overloads without an explicit code send this as the string "-1", so the code field is never
     * null for them.
     */
    private static final int DEFAULT_CODE = -1;
    /**
     * writeEvent compares these statuses: end and success release the collected init errors, and
     * error adds to them.
     */
    private static final String STATUS_SUCCESS = "success";
    private static final String STATUS_FAIL = "fail";
    private static final String STATUS_ERROR = "error";
    private static final String STATUS_END = "end";
    /**
     * Every markStatus event is logged under this tag, and the caller's eventTag goes into the
     * code slot instead.
     */
    private static final String TAG_MARK = "mark";

    /**
     * All static methods read this field at call time, so a logger passed to setInstance receives
     * every later call.
     */
    private static Logger instance = new Logger();
    /**
     * Maps a folder name passed to init to whether its setup finished. True stops repeat setups,
     * and false marks a failed attempt that the next init retries.
     */
    private static final Map<String, Boolean> initializedFolders = new ConcurrentHashMap<String, Boolean>();
    /**
     * Runs every writeEvent, the init-message reset and the buffer drain in the order they were
     * submitted, which the unsynchronized buffer state depends on.
     */
    private static Executor logExecutor = Executors.newSingleThreadExecutor();

    //用于保存init()之前的事件，这些事件在init()初始化之后才能写入文件
    private List<LogEvent> pendingEvents = new ArrayList<LogEvent>();
    /**
     * Error texts from "init" marks, each followed by "|", held until the next "init" success or
     * end mark logs them as one message.
     */
    private String pendingInitMessages = "";
    /**
     * Set on the executor thread after buffered events are appended; until then writeEvent keeps
     * adding to pendingEvents.
     */
    boolean ready;

    private final LogContext logContext;
    private final FormatterRegistry formatters;
    private final AppenderRegistry appenders;

    public static void setInstance(Logger logger)
    {
        instance = logger;
    }

    /**
     * Only tasks submitted afterwards use the new executor. One that runs tasks in parallel would
     * lose the ordering between writes, the drain and ready.
     */
    public static void setLogExecutor(Executor executor)
    {
        logExecutor = executor;
    }

    /**
     * Protected so a subclass can be built for setInstance; each instance takes
     * LogContext.getInstance() but builds its own formatter and appender registries.
     */
    protected Logger()
    {
        logContext = LogContext.getInstance();
        formatters = new FormatterRegistry();
        appenders = new AppenderRegistry();
    }

    /**
     * d, i and w differ only in level (1, 2, 3). All use type 1, so enqueue discards them when msg
     * is null or empty.
     */
    public static void d(String tag, String event, String msg)
    {
        instance.dispatch(1, 1, tag, event, DEFAULT_CODE + "", msg, null, false, CommonVars.GAME_ID);
    }

    public static void i(String tag, String event, String msg)
    {
        instance.dispatch(2, 1, tag, event, DEFAULT_CODE + "", msg, null, false, CommonVars.GAME_ID);
    }

    public static void w(String tag, String event, String msg)
    {
        w(tag, event, DEFAULT_CODE, msg);
    }

    public static void w(String tag, String event, int code, String msg)
    {
        instance.dispatch(3, 1, tag, event, code + "", msg, null, false, CommonVars.GAME_ID);
    }

    /**
     * All e overloads end at level 4, type 1, so an empty errorMessage is dropped too; errorType
     * fills the last slot, where d, i and w pass CommonVars.GAME_ID.
     */
    public static void e(String tag, String event, String errorMessage, String errorType)
    {
        Logger.e(tag, event, DEFAULT_CODE, errorMessage, false, errorType);
    }

    public static void e(String tag, String event, int code, String errorMessage, String errorType)
    {
        Logger.e(tag, event, code, errorMessage, false, errorType);
    }

    public static void e(String tag, String fn, int exceptionCode, String stackTrace, boolean renderImmediate, String errorType)
    {
        instance.dispatch(4, 1, tag, fn, exceptionCode + "", stackTrace, null, renderImmediate, errorType);
    }

    public static void logMessage(String tag, String event, String statusMessage, boolean renderImmediate, String current)
    {
        // Goes through logIfNotEmpty, which drops an empty message and queues the rest on
        // logExecutor like every other call.
        instance.logIfNotEmpty(6, 4, tag, event, DEFAULT_CODE + "", statusMessage, null, renderImmediate, "", 0l, current);
    }

    /**
     * Calls enqueue directly with type 5 and the duration, so no empty-message check applies.
     */
    public static void logDuration(String tag, long duration, String statusMessage, boolean renderImmediate, String errorType)
    {
        instance.enqueue(7, 5, tag, "", DEFAULT_CODE + "", statusMessage, null, renderImmediate, "", duration, errorType);
    }

    /**
     * logDetail and logSimple both send level 5, type 2; only logDetail fills the detail field,
     * and type 2 is never filtered for empty text.
     */
    public static void logDetail(String tag, String fn, String msg, String detail, boolean renderImmediate, String current)
    {
        instance.dispatch(5, 2, tag, fn, DEFAULT_CODE + "", msg, detail, renderImmediate, current);
    }

    public static void logSimple(String tag, String event, String msg, boolean renderImmediate, String errorType)
    {
        instance.dispatch(5, 2, tag, event, DEFAULT_CODE + "", msg, null, renderImmediate, errorType);
    }

    /**
     * With eventTag "init", writeEvent logs the collected init errors as this mark's message and
     * changes its status from end to fail.
     */
    public static void markEnd(String eventTag, long duration, String current)
    {
        markStatus(STATUS_END, eventTag, null, duration, current);
    }

    /**
     * With eventTag "init", any success message is replaced by the collected init errors, which
     * may be "".
     */
    public static void markSuccess(String eventTag, String current)
    {
        markStatus(STATUS_SUCCESS, eventTag, null, current);
    }

    public static void markSuccess(String eventTag, String successMessage, String current)
    {
        markStatus(STATUS_SUCCESS, eventTag, successMessage, current);
    }

    public static void markSuccess(String eventTag, long duration, String current)
    {
        markStatus(STATUS_SUCCESS, eventTag, null, duration, current);
    }

    /**
     * Fail is not one of the init cases, so even for "init" this is logged at once with its own
     * message.
     */
    public static void markFail(String eventTag, String errorMessage, String errorType)
    {
        markStatus(STATUS_FAIL, eventTag, errorMessage, errorType);
    }

    /**
     * With eventTag "init" nothing is logged yet; writeEvent only adds errorMessage to
     * pendingInitMessages.
     */
    public static void markError(String eventTag, String errorMessage, String errorType)
    {
        markStatus(STATUS_ERROR, eventTag, errorMessage, errorType);
    }

    public static void markFail(String eventTag, String errorMessage, long duration, String gameId)
    {
        markStatus(STATUS_FAIL, eventTag, errorMessage, duration, gameId);
    }

    static void markStatus(String status, String eventTag, String message, String current)
    {
        markStatus(status, eventTag, message, 0, current);
    }

    static void markStatus(String status, String eventTag, String message, long duration, String current)
    {
        // Always level 5, type 3 and renderImmediate; the eventTag travels as the code so
        // writeEvent can spot "init" marks, and event is left empty.
        instance.enqueue(5, 3, TAG_MARK, "", eventTag, message, null, true, status, duration, current);
    }

    /**
     * Fixes status to "" and duration to 0, so plain log lines never match the status checks in
     * writeEvent's init branch.
     */
    void dispatch(final int level, final int type, String tag, String event, String code, final String message, final String detail, boolean renderImmediate, String current)
    {
        enqueue(level, type, tag, event, code, message, detail, renderImmediate, "", 0l, current);
    }

    protected void enqueue(final int level, final int type, String tag, String event, String code, final String message, final String detail, boolean renderImmediate, String status, long duration, String current)
    {

        // Only type 1 (d, i, w, e) is filtered here; TextUtils.isEmpty treats null and "" alike.
        if (type == 1 && TextUtils.isEmpty(message))
            return;

        // The caller returns once the task is queued. The event is built later on the executor,
        // and exceptions there stay inside writeEvent's catch.
        logExecutor.execute(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Logger.this.writeEvent(level, type, tag, event, code, message, detail, renderImmediate, status, duration, current);
                                }
                            }
        );
    }

    protected void logIfNotEmpty(final int level, final int type, final String tag, final String event, final String code, final String message, final String detailMessage, final boolean renderImmediate, final String status, final long duration, final String current)
    {

        // In this class only logMessage uses type 4, and its empty messages are dropped before
        // queuing.
        if (type == 4 && TextUtils.isEmpty(message))
        {
            return;
        }

        enqueue(level, type, tag, event, code, message, detailMessage, renderImmediate, status, duration, current);
    }

    void writeEvent(int level, int type, String tag, String event, String code, String message, String detailMessage, boolean renderImmediate, String status, long duration, String current)
    {
        try
        {
            String msg = message;
            // Example: markError("init","a"), markError("init","b"), then markEnd("init",...)
            // produce one event with message "a|b|" and status fail, and empty the buffer.
            if ("init".equals(code))
            {
                if (STATUS_END.equals(status) || STATUS_SUCCESS.equals(status))
                {
                    msg = pendingInitMessages;
                    pendingInitMessages = "";
                    if (STATUS_END.equals(status))
                        status = STATUS_FAIL;
                }
                else if (STATUS_ERROR.equals(status))
                {
                    // This is a substring test, so a repeated message is stored once, and "b" is
                    // also skipped when "ab|" is already held.
                    if (pendingInitMessages.contains(msg))
                    {
                        return;
                    }

                    pendingInitMessages += msg + "|";
                    return;
                }
            }


            // Reached for every event except init error marks, including init marks with other
            // statuses such as fail.
            LogEvent evt = new LogEvent(level, type, tag, event, code, msg, detailMessage, renderImmediate, status, duration, current);

            // Before init's drain task has run, events are kept in arrival order; the drain later
            // appends them in that same order.
            if (!ready)
            {
                pendingEvents.add(evt);
            }
            else
            {
                appendEvent(evt);
            }
        }
        catch (Throwable e)
        {
            // On any failure, including one from an appender, the stack trace is printed and that
            // event is lost; the executor keeps running later tasks.
            e.printStackTrace();
        }
    }

    void appendEvent(LogEvent evt)
    {
        // An event with no matching appender or formatter is dropped without notice.
        final Appender appender = appenders.select(logContext, evt);
        if (appender == null)
            return;

        Formatter formatter = formatters.select(evt.getLogType());
        if (formatter == null)
            return;

        // The formatter is set on the appender for each event. This relies on appendEvent running
        // for one event at a time.
        appender.setFormatter(formatter);

        // Type 4 events from logMessage are written with flush instead of append.
        if (evt.getLogType() == 4)
        {
            appender.flush(logContext, evt);
        }
        else
        {
            appender.append(logContext, evt);
        }
    }

    public static void init(String UTDID)
    {
        try
        {
            // Example: the first init("x") stores true, and later calls return at once. If
            // initFolder throws, "x" maps to false, and the next call removes it and tries again.
            if (initializedFolders.containsKey(UTDID))
            {
                Boolean isLoad = initializedFolders.get(UTDID);
                if (isLoad)
                    return;
                else
                    initializedFolders.remove(UTDID);
            }

            // initFolder only queues the drain, so true is stored before the buffered events are
            // actually written.
            instance.initFolder(UTDID);
            initializedFolders.put(UTDID, true);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
            initializedFolders.put(UTDID, false);
        }
    }

    protected void initFolder(String folderName)
    {
        //a.清空杂质
        logExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                pendingInitMessages = "";
            }
        });

        //b.配置
        CommonVars.GAME_SDK_CI = getSdkCI(CommonVars.context);

        // The configuration steps run on the caller's thread and read CommonVars.context. The SDK
        // CI is stored in CommonVars beforehand, and SdkLogContext reads it from there.
        logContext.setSystemProxy(new SdkLogContext());

        logContext.setLogFolderName(folderName);

        LogConfig config = new LogConfig(CommonVars.context);
        logContext.setLogConfig(config);

        LogManager.enableDebug(new DebugAppenderConfig(true));

        // One timestamp feeds both the file namer and the rotation policy, so they start from the
        // same time.
        Date now = new Date();
        LogManager.configure(logContext,
                new TimeFileNamer(now, logContext.getConfig().getFileNamePattern()),
                new RotationPolicy(now, 0));

        //c.append
        logExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Queued after the configuration above, so buffered events are appended with
                    // the folder and config already set.
                    for (LogEvent evt : pendingEvents)
                    {
                        appendEvent(evt);
                    }

                    pendingEvents.clear();

                    // From here on, writeEvent passes events straight to appendEvent.
                    ready = true;
                }
                catch (Throwable e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Returns "" when the preference is missing or empty.
     */
    public synchronized static String getSdkCI(Context context)
    {
        String ci = context.getSharedPreferences("cn.uc.gamesdk.pref", Context.MODE_PRIVATE).getString("cn.uc.gamesdk.ci", "");
        if (TextUtils.isEmpty(ci))
        {
            return "";
        }

        return ci;
    }

    /**
     * Exposes the context that initFolder configures.
     */
    public static LogContext getContext()
    {
        return instance.logContext;
    }

    /**
     * Every getter reads CommonVars at call time, so each call sees the current global value
     * rather than a copy.
     */
    static class SdkLogContext implements LogContext.EnvironmentInfo
    {
        @Override
        public long getAvailableStorage()
        {
            return StorageUtil.getInternalStorageAvaliableSize(CommonVars.context);
        }

        @Override
        public long getReservedStorage()
        {
            return 0;
        }

        @Override
        public Context getAppContext()
        {
            return CommonVars.context;
        }

        @Override
        public String getEquipmentModel()
        {
            return CommonVars.EQUIPMENT_MODEL;
        }

        @Override
        public String getOsName()
        {
            return CommonVars.EQUIPMENT_OS_NAME;
        }

        @Override
        public String getOsVersion()
        {
            return CommonVars.EQUIPMENT_OS;
        }

        @Override
        public String getGameId()
        {
            return CommonVars.GAME_ID;
        }

        @Override
        public String getGameBizId()
        {
            return CommonVars.GAME_BIZ_ID;
        }

        @Override
        public String getChannelId()
        {
            return CommonVars.CHANNEL_ID;
        }

        @Override
        public String getUserId()
        {
            return CommonVars.USER_ID;
        }

        @Override
        public String getUcid()
        {
            return CommonVars.UCID;
        }

        @Override
        public String getUtdid()
        {
            return CommonVars.UTDID;
        }

        @Override
        public String getSdkVersion()
        {
            return CommonVars.SDK_VERSION;
        }

        @Override
        public String getGameSdkVersion()
        {
            return CommonVars.GAME_SDK_VER;
        }

        @Override
        public String getImei()
        {
            return CommonVars.EQUIPMENT_IMEI;
        }

        @Override
        public String getNetworkType()
        {
            return CommonVars.NETWORK_TYPE;
        }

        @Override
        public String getSimOperator()
        {
            return CommonVars.SIM_OPERATOR;
        }

        @Override
        public String getPhoneNumber()
        {
            return CommonVars.PHONE_NUMBER;
        }

        @Override
        public String getGameSdkCi()
        {
            return CommonVars.GAME_SDK_CI;
        }
    }

}
