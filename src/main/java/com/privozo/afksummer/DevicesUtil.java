package com.privozo.afksummer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DevicesUtil {

    /**
     * A random id made on the first call and kept in the app's preferences, so the device keeps
     * the same id until the app's data is cleared.
     */
    public static String getUniqueId(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        String id = prefs.getString("unique_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("unique_id", id).apply();
        }
        return id;
    }
}
