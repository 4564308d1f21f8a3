package cn.uc.paysdk.log;

import android.content.Context;

import java.io.File;

/**
 * The log's shared settings: the environment it reports, the folder it writes to and its config.
 */
public class LogContext
{
    private static final LogContext instance = new LogContext();

    private EnvironmentInfo systemProxy;
    private String logFolderName;
    private LogConfig config;

    public static LogContext getInstance()
    {
        return instance;
    }

    public void setSystemProxy(EnvironmentInfo systemProxy)
    {
        this.systemProxy = systemProxy;
    }

    EnvironmentInfo getSystemProxy()
    {
        return systemProxy;
    }

    public void setLogFolderName(String logFolderName)
    {
        this.logFolderName = logFolderName;
    }

    public void setLogConfig(LogConfig config)
    {
        this.config = config;
    }

    public LogConfig getConfig()
    {
        return config;
    }

    /** The folder named by setLogFolderName, under the config's log directory. */
    File getLogFolder()
    {
        return new File(config.getLogDir(), logFolderName);
    }

    /**
     * The device, game and user the log lines belong to; the head of each log file lists them.
     * Logging stops while available storage is not above the reserved amount.
     */
    public interface EnvironmentInfo
    {
        long getAvailableStorage();

        long getReservedStorage();

        Context getAppContext();

        String getEquipmentModel();

        String getOsName();

        String getOsVersion();

        String getGameId();

        String getGameBizId();

        String getChannelId();

        String getUserId();

        String getUcid();

        String getUtdid();

        String getSdkVersion();

        String getGameSdkVersion();

        String getImei();

        String getNetworkType();

        String getSimOperator();

        String getPhoneNumber();

        String getGameSdkCi();
    }
}
