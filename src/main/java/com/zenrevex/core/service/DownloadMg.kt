/*
 * Runs an in-app update through the system DownloadManager. It queues an APK download and saves
 * the download id, target path and source URL in normalPrefs, so a later call or a new process can
 * find that task again. checkLatestUpdateTask reads the saved state and turns the DownloadManager
 * status into this class's result codes. startDownload queues the request and starts a
 * single-thread scheduler that polls the byte counts every second. The poller posts them to a
 * Handler, which passes a fraction to onProgressListener. onDownloadFinished stops polling and
 * reports the outcome, then installApk resolves the file and opens the package installer. The one
 * lazily created instance holds all state, so every caller shares the same downloadId.
 */
package com.zenrevex.core.service

import android.annotation.SuppressLint
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.provider.Settings
import com.zenrevex.core.data.beans.UpdateConfig
import com.zenrevex.core.exter.YYSApplication
import com.zenrevex.core.inter.YConfig
import com.zenrevex.core.inter.YLogger
import com.zenrevex.core.utils.normalPrefs
import com.zenrevex.core.utils.setValue
import java.io.File
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

class DownloadMg private constructor() {

    companion object {
        val instance by lazy { DownloadMg() }

        /**
         * Codes from FAILED down to NO_NEED are the first argument that checkLatestUpdateTask
         * passes to its callback; FINISHED comes with the file Uri as the second argument.
         */
        const val FAILED = -1
        const val NOT_AVAILABLE = -2

        const val UPDATE_RECOMMEND = 1
        const val UPDATE_FORCE = 3

        const val NO_TASK = 0
        const val PAUSED = 2
        const val DOWNLOADING = 3
        const val NO_NEED = 4

        /** success  */
        const val FINISHED = 1
        /**
         * These are sent through the same listener as progress fractions, which lie between 0 and
         * 1. A value of 3 or 4 therefore marks a finished download, not progress.
         */
        const val DOWNLOAD_SUCCESS = 3f
        const val DOWNLOAD_FAIL = 4f

        private const val HANDLE_DOWNLOAD = 1
    }

    /**
     * -1 means no task. It is reloaded from prefs at the start of checkLatestUpdateTask and
     * startDownload, and the progress handler reports it with each fraction.
     */
    private var downloadId: Long = -1
    private var mDownloadManager: DownloadManager? = null
    private var mContext: Context = YYSApplication.applicationContext()

    /**
     * Raw DownloadManager status from the last query, or -1 when the query found no row.
     */
    private var status = -1
    /*观察下载进度*/
    private var scheduledExecutorService: ScheduledExecutorService? = null

    private var onProgressListener: (Float, Long) -> Unit = { _, _ -> }

    fun checkLatestUpdateTask(updaterConfig: UpdateConfig, callback: (Int, Any?) -> Unit) {

        if (!checkDownloadAvailable(mContext)) {
            callback(NOT_AVAILABLE, null)
            return
        }

        downloadId = normalPrefs().getLong("KEY_DOWNLOAD_ID", -1)
        val preUrl = normalPrefs().getString("KEY_DOWNLOAD_URL", "")
        // A saved URL that differs from the requested one, including the "" default when none was
        // saved, means the old task is stale. It is removed using the id loaded just above, so the
        // order of these steps matters.
        if (preUrl != updaterConfig.versionurl) {
            cancelDownload()
            callback(NO_TASK, null)
            return
        }

        if (downloadId != -1L) {
            status = getDownloadStatus(downloadId)
            when (status) {
                DownloadManager.STATUS_SUCCESSFUL -> {
                    // From HONEYCOMB on, DownloadManager resolves the file itself; older versions
                    // fall back to the path saved by startDownload.
                    val fileUri: Uri? = if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        getDownloadUri(downloadId)
                    } else {
                        //for android version below honeycomb
                        (normalPrefs().getString("KEY_DOWNLOAD_PATH", "") ?: "").takeIf { it.isNotBlank() }?.run {
                            Uri.fromFile(File(this))
                        }
                    }
                    if (fileUri != null) {
                        //apk 已存在，比较版本号
                        val isNewerVer = compare(mContext, fileUri)
                        // A finished APK counts only if it is a newer build of this same package.
                        // Otherwise the task is removed and NO_NEED is returned with the Uri.
                        if (isNewerVer) {
                            callback(FINISHED, fileUri)
                        } else {
                            cancelDownload()
                            callback(NO_NEED, fileUri)
                        }
                    } else callback(FAILED, fileUri)

                }
                DownloadManager.STATUS_FAILED -> callback(FAILED, null)
                DownloadManager.STATUS_PAUSED -> {
                    YLogger.d("downloadId=$downloadId ,status = STATUS_PAUSED")
                    callback(PAUSED, null)
                }
                DownloadManager.STATUS_PENDING -> {
                    YLogger.d("downloadId=$downloadId ,status = STATUS_PENDING")
                    callback(DOWNLOADING, null)
                }

                DownloadManager.STATUS_RUNNING -> {
                    callback(DOWNLOADING, null)
                }
                -1 -> {
                    callback(NO_TASK, null)
                }
                else -> {
                    YLogger.d("downloadId=$downloadId ,status = $status")
                    callback(FAILED, null)
                }
            }
        } else {
            callback(NO_TASK, null)
        }
    }


    /**
     * 取消下载任务
     */
    fun cancelDownload() {
        // Only the saved id is reset to -1, so the next check loads -1 and reports NO_TASK.
        if (downloadId < 0) return
        getDM()?.remove(downloadId)
        normalPrefs().setValue("KEY_DOWNLOAD_ID", -1L)
    }

    /**
     * 开启下载任务
     */
    fun startDownload(updaterConfig: UpdateConfig): Long? {
        downloadId = normalPrefs().getLong("KEY_DOWNLOAD_ID", -1)
        status = getDownloadStatus(downloadId)
        // close and onDownloadFinished shut the executor down, and a shut-down executor rejects
        // new tasks, so a fresh one is created whenever needed.
        scheduledExecutorService?.run {
            if (isShutdown) {
                scheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
            }
        } ?: run {
            scheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
        }
        // Only a task that is already running is reused, with polling restarted. Any other status,
        // including pending or paused, leads to a new request.
        if (status == DownloadManager.STATUS_RUNNING) {
            registerContentObserver()
            return downloadId
        }
        val req = DownloadManager.Request(Uri.parse(updaterConfig.versionurl))
        req.setAllowedOverRoaming(true) // 移动网络情况下是否允许漫游
        if (SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            req.setAllowedOverMetered(true)
            req.allowScanningByMediaScanner() // 在多媒体数据库中显示
            req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        }
        // The timestamp gives each attempt its own file name, in the form yy_<millis>.apk.
        val fileName = "yy_" + System.currentTimeMillis() + ".apk"

        // This path matches the destination set on the next line. It is saved for the
        // pre-HONEYCOMB lookup in checkLatestUpdateTask and installApk.
        val filePath = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)?.absolutePath + File.separator + fileName
        req.setDestinationInExternalFilesDir(YYSApplication.applicationContext(), Environment.DIRECTORY_DOWNLOADS, fileName)
        req.setTitle(YConfig.appName)
        req.setDescription("正在下载新版本")
        YLogger.d("正在下载新版本 downloadId=$downloadId ,status = $status")
        // enqueue returns the new id; -1 is kept if no DownloadManager could be obtained.
        downloadId = getDM()?.run { enqueue(req) } ?: -1L
        // These three saved values are what checkLatestUpdateTask, cancelDownload and
        // onDownloadFinished read later.
        normalPrefs().setValue("KEY_DOWNLOAD_ID", downloadId)
        normalPrefs().setValue("KEY_DOWNLOAD_PATH", filePath)
        normalPrefs().setValue("KEY_DOWNLOAD_URL", updaterConfig.versionurl)
        registerContentObserver()
        return downloadId
    }

    private fun getDM(): DownloadManager? {

        if (mDownloadManager == null) {
            mDownloadManager = mContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        }
        return mDownloadManager
    }

    /// 开始安装
    fun startInstall(context: Context, uri: Uri) {
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the installer. The read grant
        // lets it open a content Uri from DownloadManager.
        val install = Intent(Intent.ACTION_VIEW)
        install.setDataAndType(uri, "application/vnd.android.package-archive")
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(install)
    }

    fun setOnProgressListener(listener: (Float, Long) -> Unit) {
        this.onProgressListener = listener
    }

    /**
     * 比较版本
     */
    private fun compare(context: Context, fileUri: Uri): Boolean {
        // Returns false when the path cannot be resolved or the archive cannot be parsed, and true
        // if this app's own package lookup fails. For example, installed versionCode 41 against an
        // APK of 42 gives true, and against 41 gives false.
        val apkInfo = getApkInfo(context, getRealPathFromURI(context, fileUri)) ?: return false
        return try {
            val currentPackageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
            apkInfo.packageName == currentPackageInfo.packageName && apkInfo.versionCode > currentPackageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            true
        }
    }

    private fun registerContentObserver() {
        // The first poll runs at once, then every second on the executor thread; each call
        // schedules one more periodic task.
        scheduledExecutorService?.scheduleAtFixedRate(
                { updateProgress() }, 0, 1, TimeUnit.SECONDS)
    }

    /**
     * Stops polling and drops progress messages that were posted but not yet handled.
     */
    fun close() {
        scheduledExecutorService?.run {
            if (!isShutdown) shutdown()
        }
        downLoadHandler.removeCallbacksAndMessages(null)
    }

    /**
     * 更新进度
     */
    private fun updateProgress() {
        val bytesAndStatus = getBytesAndStatus(downloadId)
        YLogger.i(downloadId.toString() + " " + bytesAndStatus[0] + " / " + bytesAndStatus[1])
        // The array is [downloaded, total, status]. The bytes travel as arg1 and arg2 and the
        // status as the message object, so the listener runs on the handler's Looper thread.
        downLoadHandler.sendMessage(
                downLoadHandler.obtainMessage(HANDLE_DOWNLOAD, bytesAndStatus[0], bytesAndStatus[1], bytesAndStatus[2]))
    }

    fun onDownloadFinished(downloadApkId: Long) {
        val localDownload = normalPrefs().getLong("KEY_DOWNLOAD_ID", -1)
        // Completion for any id other than the saved one is ignored. Every status except
        // STATUS_FAILED is reported as success.
        if (downloadApkId == localDownload) {
            val status = instance.getDownloadStatus(downloadApkId)
            YLogger.d("download complete. downloadId is $downloadApkId status:$status")
            scheduledExecutorService?.run {
                if (!isShutdown) {
                    shutdown()
                }

            }
            if (status == DownloadManager.STATUS_FAILED) {
                YLogger.i("下载失败: " + normalPrefs().getString("KEY_DOWNLOAD_URL", ""))
                onProgressListener.invoke(DOWNLOAD_FAIL, downloadApkId)
                //删除无效下载任务
                getDM()?.remove(downloadApkId)
            } else onProgressListener.invoke(DOWNLOAD_SUCCESS, downloadApkId)
        }
    }

    fun installApk(context: Context, downloadApkId: Long) {
        val downloadFileUri: Uri? = if (SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            instance.getDownloadUri(downloadApkId)
        } else {
            //for android version below honeycomb
            (normalPrefs().getString("KEY_DOWNLOAD_PATH", "") ?: "").takeIf { it.isNotBlank() }?.run {
                Uri.fromFile(File(this))
            }
        }
        if (downloadFileUri != null) {
            YLogger.d("file location $downloadFileUri")
            //安装app
            instance.startInstall(context, downloadFileUri)
        } else {
            YLogger.d("download failed $downloadApkId")
        }
    }


    /**
     * 下载信息
     *
     * @return int[0] 下载的bytes int[1] 总bytes, int[2] 状态码
     */
    private fun getBytesAndStatus(downloadId: Long): IntArray {
        // The defaults are kept when no row matches, and the handler drops them because arg1 is
        // negative.
        val bytesAndStatus = intArrayOf(-1, -1, 0)
        val query = DownloadManager.Query().setFilterById(downloadId)
        val cursor = getDM()?.query(query)
        try {
            cursor?.apply {
                if (moveToFirst()) {
                    bytesAndStatus[0] = getInt(getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                    bytesAndStatus[1] = getInt(getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                    bytesAndStatus[2] = getInt(getColumnIndex(DownloadManager.COLUMN_STATUS))
                }
            }
        } finally {
            cursor?.close()
        }
        return bytesAndStatus
    }

    private fun getDownloadPath(context: Context, downloadId: Long): String? {
        val query = DownloadManager.Query().setFilterById(downloadId)
        val c = getDM()?.query(query)
        c?.use {
            if (it.moveToFirst()) {
                // COLUMN_LOCAL_URI as stored by DownloadManager, or null when no row matches.
                return it.getString(it.getColumnIndexOrThrow(DownloadManager.COLUMN_LOCAL_URI))
            }
        }
        return null
    }

    /**
     * 查询下载状态
     */
    fun getDownloadStatus(downloadId: Long): Int {
        // Returns -1 when DownloadManager is unavailable or the id has no row.
        val query = DownloadManager.Query().setFilterById(downloadId)
        getDM()?.apply {
            this.query(query)?.use {
                if (it.moveToFirst()) {
                    return it.getInt(it.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS))
                }
            }
        }

        return -1
    }

    /**
     * 检测系统是否可以下载  DownloadManager
     */
    fun checkDownloadAvailable(context: Context): Boolean {
        // getApplicationEnabledSetting throws when the downloads provider package is not
        // installed, which is treated as unavailable. Default and enabled states both count as
        // available.
        val state = try {
            context.packageManager.getApplicationEnabledSetting("com.android.providers.downloads")
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return !(state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED)
    }

    /**
     * DownloadManager 不可用（硬件暂时不可用），弹出界面提示
     */
    fun showDownloadSetting(context: Context) {

        // Opens the details screen of the downloads provider so the user can re-enable it; nothing
        // starts if no activity handles the intent.
        val packageName = "com.android.providers.downloads"

        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.parse("package:$packageName")
        if (intentAvailable(context, intent)) {
            context.startActivity(intent)
        }

    }

    private fun getApkInfo(context: Context, path: String?): PackageInfo? {
        if (path == null) return null
        val file = File(path)
        return if (file.exists()) {
            context.packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES)
        } else null

    }

    private fun getRealPathFromURI(context: Context, contentURI: Uri): String? {
        // Below N the Uri path is used as it is. From N on, the DATA column is read through the
        // content resolver, and any failure on an empty cursor gives null.
        return if (SDK_INT < Build.VERSION_CODES.N) {
            contentURI.path
        } else {
            val cursor = context.contentResolver.query(contentURI, null, null, null, null)
            if (cursor != null) {
                try {
                    cursor.moveToFirst()
                    val idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)
                    cursor.getString(idx)
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                } finally {
                    cursor.close()
                }
            } else null

        }
    }

    fun getDownloadUri(downloadId: Long): Uri? {
        return getDM()?.run {
            // getUriForDownloadedFile returns null unless the download succeeded.
            return@run getUriForDownloadedFile(downloadId)
        }
    }


    @SuppressLint("HandlerLeak")
    private val downLoadHandler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg?.what == HANDLE_DOWNLOAD) {
                // The total stays -1 until the size is known, so the guard prevents dividing by a
                // non-positive value. For example, 512000 of 2048000 bytes gives 0.25.
                if (msg.arg1 >= 0 && msg.arg2 > 0) {
                    onProgressListener.invoke(msg.arg1.toFloat() / msg.arg2, downloadId)
                }
            }
        }
    }

    fun intentAvailable(context: Context, intent: Intent): Boolean {
        // True only if some activity can handle the intent.
        return intent.resolveActivity(context.packageManager) != null
    }
}
