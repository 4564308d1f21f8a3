package cn.uc.paysdk.common.utils;

import android.content.Context;

public class StorageUtil
{
    /**
     * Bytes this app can still write on internal storage, read from the partition of its files
     * folder.
     */
    public static long getInternalStorageAvaliableSize(Context context)
    {
        return context.getFilesDir().getUsableSpace();
    }
}
