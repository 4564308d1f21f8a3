package com.privozo.afksummer;

import android.util.Log;

/**
 * The game shell's log, under the "Unity" tag the shell's other classes use unless a tag is given.
 */
public class MyLog {
    public static final String TagSuperSDK = "SuperSDK";

    public static void log(String msg)
    {
        Log.d("Unity", msg);
    }

    public static void log(String tag, String msg)
    {
        Log.d(tag, msg);
    }
}
