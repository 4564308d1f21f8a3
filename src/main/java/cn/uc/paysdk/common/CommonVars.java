package cn.uc.paysdk.common;

import android.content.Context;
import android.os.Build;

/**
 * Values the pay SDK shares between its parts. The log facade reads them on every line it writes,
 * so whatever the SDK sets here later shows up in new lines.
 */
public class CommonVars
{
    public static Context context;

    public static String GAME_ID = "";
    public static String GAME_BIZ_ID = "";
    public static String CHANNEL_ID = "";
    public static String USER_ID = "";
    public static String UCID = "";
    public static String UTDID = "";
    public static String SDK_VERSION = "";
    public static String GAME_SDK_VER = "";
    public static String GAME_SDK_CI = "";

    public static String EQUIPMENT_MODEL = Build.MODEL;
    public static String EQUIPMENT_OS_NAME = "android";
    public static String EQUIPMENT_OS = Build.VERSION.RELEASE;
    public static String EQUIPMENT_IMEI = "";
    public static String NETWORK_TYPE = "";
    public static String SIM_OPERATOR = "";
    public static String PHONE_NUMBER = "";
}
