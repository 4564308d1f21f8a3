/*
 * Chooses where the SDK's cached user list is stored, loads it into a UserFileHelper, then
 * migrates older data into it. Construction runs filePathInit, which picks a shared external file,
 * a stored document URI or the app's cache directory. It then builds a writer callback that saves
 * the bean as JSON to that place, and reads any bean already saved there. Each route ends in
 * upNewDb, which copies users from old SQLite stores into the helper and deletes them there.
 * Callers reach the helper through the lazy singleton's userDao(), which relies on dataHelper
 * having been set during init.
 */
package com.zenrevex.core.data.model.db

import android.Manifest
import android.content.Context
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import com.zenrevex.core.data.beans.UserCacheBean
import com.zenrevex.core.exter.YYSApplication
import com.zenrevex.core.inter.FileUtil
import com.zenrevex.core.inter.GameSDKImpl
import com.zenrevex.core.inter.alterFileString
import com.zenrevex.core.inter.defaultPath
import com.zenrevex.core.inter.readFileString
import com.zenrevex.core.inter.toUserBean
import com.zenrevex.core.utils.CallBack
import com.zenrevex.core.utils.KLog
import com.zenrevex.core.utils.isPermissionGranted
import com.zenrevex.core.utils.persistPrefs
import com.zenrevex.core.utils.setValue
import com.zenrevex.core.utils.toUri
import java.io.File
import java.io.IOException

class AppDatabase(val context: Context) {

    /**
     * Records the chosen storage: 0 for the file under defaultPath, 1 for the saved URI, 2 for the
     * private cache directory; upNewDb reads it to decide whether the private cache file also
     * needs merging.
     */
    private var cacheType: Int = 0


    private fun upNewDb() {

        //把旧数据库中的用户搬迁到文件缓存
        fun moveUsers(helper: SQLiteOpenHelper) {
            // Stays null if opening the database throws; the ?. calls below then yield null and
            // the move is skipped.
            var userDao: UsersDao? = null
            try {
                userDao = UsersDao(context, helper.readableDatabase, helper.writableDatabase)

            } catch (ex: Exception) {
                KLog.e(ex.message)
            }
            KLog.e("users.toString()")
            var users = userDao?.getAll_old()?.toMutableList()
            KLog.e(users.toString())
            if (users.isNullOrEmpty()) {
                KLog.i("没有数据，不需要搬迁")
                return
            }
            KLog.e(users.toString())
            // Each user is inserted into the file cache, which writes it out, and is then removed
            // from the old table, so a repeated run finds nothing left to move.
            users.forEach {
                dataHelper.insert(it)
                userDao?.delete(it)
            }
        }

        DBHelper(context).use { moveUsers(it) }
        KLog.e("数据迁移，私有")
        val activity = YYSApplication.getCurrentActivity()
        if (activity != null && activity.isPermissionGranted(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        ) {
            // The older database at the shared default path is only read when the current activity
            // holds both storage permissions.
            DBHelper(context, defaultPath.absolutePath).use { moveUsers(it) }
        }
        //不是私有缓存时，还要读一次私有缓存目录里的数据
        if (cacheType != 2) {
            // With cacheType 2 this file is already the active store, so merging it is skipped;
            // otherwise its bean is merged into the current helper.
            val f = File(context.cacheDir, defaultFileName)
            if (f.exists()) {
                FileUtil.readFileBean(f)?.let { dataHelper.upData(it) }
            }
        }
    }

    companion object {
        val instance: AppDatabase by lazy {
            AppDatabase(GameSDKImpl.instance.appContext)
        }

    }

    init {
        filePathInit()//初始化
    }

    fun filePathInit() {
        KLog.e("filePathInit " + SDK_INT)
        val sp = persistPrefs()
        val data = sp.getString("FILE_PERMISSION", null)
        KLog.e(data)
        // Below API 30, the shared file is used whenever storage permission is granted, ahead of
        // any saved URI; from API 30 on, this branch is skipped.
        if (SDK_INT < Build.VERSION_CODES.R) {//11
            val activity = YYSApplication.getCurrentActivity()
            //Android 11 以下需要申请读写权限
            if (activity != null && activity.isPermissionGranted(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            ) {
                cacheType = 0
                return initPathData(defaultPath)
            }
        }

        // A stored FILE_PERMISSION string is treated as a document URI; without one, data stays in
        // the private cache directory.
        if (data != null) {
            cacheType = 1
            return initUriData(data.toUri())
        } else {
            cacheType = 2//缓存自己路径
            initPathData(context.cacheDir)
        }
    }

    private val defaultFileName: String
        get() = "yysdk.txt"

    /**
     * Set by whichever init route runs; calling userDao() before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var dataHelper: UserFileHelper

    private fun initUriData(data: Uri) {
        KLog.e(data.path)
        val writer = object : CallBack<UserCacheBean> {
            override fun back(info: UserCacheBean) {
                data.alterFileString(info.toJson())
            }
        }
        val text = data.readFileString()
        // A null read is handled as lost access: the stored value is set to null and filePathInit
        // runs again, taking another route if the preference then yields no string.
        if (text == null) {//没有权限重新申请
            persistPrefs().setValue("FILE_PERMISSION", null)
            filePathInit()
            return
        }
        val bean: UserCacheBean? = text.toUserBean()
        // When no bean is read, the helper starts from its default empty bean.
        dataHelper = if (bean == null) UserFileHelper(writer) else UserFileHelper(writer, bean)
        upNewDb()
    }

    private fun initPathData(data: File) {
        KLog.e(data.absolutePath)
        // The cache file sits inside the chosen directory, so the directory is created first if it
        // is absent.
        val f = File(data, defaultFileName)
        if (!data.exists())
            try {
                data.mkdirs()
            } catch (e: IOException) {
                e.printStackTrace()
                KLog.e(e.message)
            }
        val writer = object : CallBack<UserCacheBean> {
            override fun back(info: UserCacheBean) {
                FileUtil.writeFileBean(info.toJson(), f)
            }
        }
        val bean: UserCacheBean? = FileUtil.readFileBean(f)
        dataHelper = if (bean == null) UserFileHelper(writer) else UserFileHelper(writer, bean)
        upNewDb()

    }

    fun userDao(): UserFileHelper {
        return dataHelper
    }

}
