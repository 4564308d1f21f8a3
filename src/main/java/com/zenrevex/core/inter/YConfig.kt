/*
 * Holds the SDK's process-wide configuration: manifest meta-data, an optional assets config.json,
 * device properties and session state (initData, user) that other code assigns. init must run
 * first with the Application; it starts logging, settles debug mode, requests the OAID
 * asynchronously, resolves the channel, then registers crash reporting with the app id and the
 * resolved channel. Most manifest and device values are lazy, so each is computed on first read
 * and cached for the process. Review mode is derived from initData and drives the visitor-login
 * and ID-card getters.
 */
package com.zenrevex.core.inter

import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.media.AudioManager
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.widget.Toast
import com.bun.miitmdid.core.JLibrary
import com.bun.miitmdid.core.MdidSdkHelper
import com.bun.supplier.IIdentifierListener
import com.bytedance.hume.readapk.HumeSDK
import com.zenrevex.core.data.beans.Config
import com.zenrevex.core.data.beans.InitData
import com.zenrevex.core.data.beans.User
import com.zenrevex.core.data.model.db.AppDatabase
import com.zenrevex.core.exter.YYSApplication
import com.zenrevex.core.inter.tp.TPSDKImpl
import com.zenrevex.core.utils.InternetUtil
import com.zenrevex.core.utils.JsonHelper
import com.zenrevex.core.utils.KLog
import com.zenrevex.core.utils.checkMIUIVersion
import com.zenrevex.core.utils.getAndroidId
import com.zenrevex.core.utils.getAppName
import com.zenrevex.core.utils.getAppVersionCode
import com.zenrevex.core.utils.getAppVersionName
import com.zenrevex.core.utils.getDeviceName
import com.zenrevex.core.utils.getMacAddress
import com.zenrevex.core.utils.getSN
import com.zenrevex.core.utils.getTargetSDK
import com.zenrevex.core.utils.getUA
import com.zenrevex.core.utils.maskId
import com.zenrevex.core.utils.normalPrefs
import com.zenrevex.core.utils.persistPrefs
import com.zenrevex.core.utils.setAndGetAgreement
import com.zenrevex.core.utils.setAndGetFirstStart
import com.zenrevex.core.utils.setValue
import org.json.JSONObject
import java.io.IOException
import java.util.zip.ZipFile

object YConfig {
    /**
     * ON, OFF and NO_CONFIG are the three possible results of enableRealNameAuth.
     */
    const val ON = 0
    const val OFF = 1
    const val NO_CONFIG = -1

    private var isDebug = false

    /**
     * Default channel, kept only if every source checked in initConfig comes back blank.
     */
    private var mChannel: String = "vertest"
    
    private var mRunversion: String = "1.0.0"

    /**
     * Filled asynchronously by the MDID listener, so it stays empty until that callback runs, and
     * also when the device is unsupported or the value is rejected.
     */
    var mOaid = ""

    var isForReview = false
    var isTransparent = false
    private var isVisitorLogon = false

    private var isaddict = 0
    private var isrealname = 0

    private var requiredIdCard = false

    /**
     * The setter keeps isForReview in step: it becomes true only when remand is 1, and assigning
     * null clears it.
     */
    var initData: InitData? = null
        set(value) {
            field = value
            isForReview = value != null && value.remand == 1
        }
    var user: User? = null

    val jsonConfig: Config? by lazy { readFromJson() }
    val appVersionName by lazy { getAppVersionName() }
    val appVersionCode by lazy { getAppVersionCode() }
    val appName by lazy { getAppName() }
    val deviceName by lazy { getDeviceName(30) }
    val tsdkversion by lazy { getTargetSDK() }
    val miuiVersion by lazy { checkMIUIVersion() }
    val androidId: String by lazy { getAndroidId() }
    val macAddress: String by lazy { getMacAddress() }
    val snCode: String by lazy { getSN() }
    val ua: String by lazy { getUA() }
    val gaid: String by lazy { "" }
    val systeminfo: String by lazy { systeminfo() }
    /**
     * Because this is lazy, the first-start check runs at most once per process, on first read.
     */
    val isactivate: Int by lazy { if (setAndGetFirstStart()) 1 else 0 }
    /**
     * Reading this also forces the lazy appId lookup.
     */
    val sdkAppId: Pair<String, String> by lazy { "appid" to appId }
    val wapappId: String by lazy { getMetaValue("yy_wapapp_id") ?: "" }
    val appId: String by lazy { getMetaValue("yy_app_id") ?: "" }
    val appKey: String by lazy { getMetaValue("yy_app_key") ?: "" }
    /**
     * notEmpty is false so a missing key logs no error; only the exact text "true" enables debug.
     */
    val enableDebug: Boolean by lazy { getMetaValue("YYSDK_DEBUG", false) == "true" }
    /**
     * For example, an absent or blank value gives NO_CONFIG (-1), "true" gives ON (0), and "false"
     * or any other text gives OFF (1).
     */
    val enableRealNameAuth: Int by lazy {
        val ra = getMetaValue("YYSDK_RealNameAuth", false)
        when {
            ra.isNullOrBlank() -> NO_CONFIG
            ra == "true" -> ON
            else -> OFF
        }
    }
    val enableTransparent: Boolean by lazy { getMetaValue("YYSDK_Transparent", false) == "true" }

    val logAppId: String? by lazy { getMetaValue("APP_LOG_APPKID", false) }
    val logAppName: String? by lazy { getMetaValue("APP_LOG_APPNAME", false) }
    val ksAppId: String? by lazy { getMetaValue("APP_KS_APPKID", false) }
    val ksAppName: String? by lazy { getMetaValue("APP_KS_APPNAME", false) }
    val reyunKey: String? by lazy { getMetaValue("TRACKINGIO_APPKEY", false) }
    /**
     * Read with notEmpty true, so a missing key is logged as an error; it is the first candidate
     * for the channel.
     */
    val ver: String? by lazy { getMetaValue("yy_app_ver", true) }
    val channel: String
        get() = mChannel

    val runVersion get() = mRunversion

    /**
     * The warning is logged before the exception, so a null context stops initialisation entirely.
     */
    fun init(context: Application?) {
        if (context == null) {
            Log.w(
                "YYSDK",
                "Application context is Null 请继承或在Manifest.xml中声明 com.zenrevex.core.exter.YYSApplication"
            )
            throw IllegalStateException("Application context is Null 请继承或在Manifest.xml中声明 com.zenrevex.core.exter.YYSApplication")
        }
        Log.d("YYSDK", "YConfig init")

        YLogger.init(context)

        // Runs before crash reporting is set up, so the channel passed below is the resolved one
        // rather than the default.
        initConfig(context)

        YCrashReport.instance.init(
            context,
            "GameID" to appId,
            "GameKey" to maskId(appKey),
            "SDKVersion" to "4.0.7",
            "LastCm" to "5815b5c",
            "channel" to channel
        )
    }

    private fun initConfig(context: Context) {
        // Debug is on if the manifest flag is set or the stored KEY_DEBUG preference is true; the
        // next line resets the preference, so it applies to one launch only.
        setDebug(enableDebug || normalPrefs().getBoolean("KEY_DEBUG", false))
        normalPrefs().setValue("KEY_DEBUG", false)
        isTransparent = enableTransparent
        try {
            // Any exception from the OAID SDK is logged and swallowed, so init continues without
            // an OAID.
            JLibrary.InitEntry(context)
            MdidSdkHelper.InitSdk(
                context,
                true,
                IIdentifierListener { _, supplier ->
                    supplier?.run {
                        if (isSupported) {
                            val m = oaid
                            // "unknown" or an id of 12 characters or fewer leaves mOaid empty; a
                            // 16-character id is kept.
                            mOaid = if (m != "unknown" && m.length > 12) m else ""
                            YLogger.d("${getDeviceName(30)} access OAID success $mOaid")
                        }
                    }
                })
        } catch (e: Exception) {
            YLogger.se(e)
        }

        // The channel is resolved in steps, each overriding the last: yy_app_ver meta-data, then
        // the config.json channel, or failing that the APK-embedded channel, and finally a
        // non-empty HumeSDK channel. For example, ver "a", a blank config.json channel and an APK
        // entry giving "b" yield "b", and a Hume value "c" then replaces it.
        ver.let { c ->
            if (!c.isNullOrBlank()) {
                mChannel = c
            } else {
                if (isDebug) {
                    Toast.makeText(context, "渠道标识(yy_app_ver)未在清单文件中正确配置！", Toast.LENGTH_LONG).show()
                }
            }
        }

        (jsonConfig?.channel?.takeUnless { it.isBlank() }
            ?: (readChannel(context).let { if (it.isBlank()) mChannel else it })).let { sc ->
            mChannel = sc
        }
        // Checked last, so a non-empty value here always wins over every other source.
        HumeSDK.getChannel(context).also { c ->
            KLog.e(c)
            if (c.isNotEmpty()) {
                mChannel = c
            }
        }
        YLogger.d("Runversion: $mRunversion ")
        YLogger.d(startLoggerInfo())
    }

    /**
     * The logger is reinitialised only when the value actually changes, so repeated calls with the
     * same value do nothing.
     */
    fun setDebug(value: Boolean) {
        if (isDebug != value) {
            isDebug = value
            YLogger.init(YYSApplication.applicationContext())
        }
    }

    fun isDebug() = isDebug
    /**
     * A stored "is_fu" preference wins; TPSDKImpl.isFu() is only the default when no preference
     * exists.
     */
    fun isFu() = normalPrefs().getBoolean("is_fu", TPSDKImpl.isFu())

    fun getIsconsent() = if (setAndGetAgreement(false)) 1 else 0

    /**
     * The database value comes first; if it is empty, the "udid" preference is copied into the
     * database so later reads find it there, and an empty string is returned when neither has one.
     */
    fun getUdid(): String {
        val userDao = AppDatabase.instance.userDao()
        var udid = userDao.udid
        if (TextUtils.isEmpty(udid)) {
            udid = normalPrefs().getString("udid", "").orEmpty()
            userDao.setUdid(udid)
        }
        return udid.orEmpty()
    }

    /**
     * Values are trimmed, and a blank or missing value throws inside the try, so every failure
     * ends in null; notEmpty controls only whether that failure is logged.
     */
    fun getMetaValue(key: String, notEmpty: Boolean = true): String? {
        val mContext = YYSApplication.applicationContext()
        try {
            return mContext.packageManager.getApplicationInfo(
                mContext.packageName,
                PackageManager.GET_META_DATA
            ).metaData[key]?.toString()?.trim()?.takeIf { it.isNotEmpty() }
                ?: throw IllegalArgumentException("$key cannot be Empty")
        } catch (e: Exception) {
            if (notEmpty) YLogger.e("$key 未在 AndroidManifest.xml 中配置 ")
        }
        return null
    }

    private fun readFromJson(): Config? {
        val mContext = YYSApplication.applicationContext()
        return try {
            val configFile = "config.json"
            val stream = mContext.assets.open(configFile)
                ?: throw RuntimeException("Cannot open file: $configFile")
            // Lines are rejoined with "\n"; an empty file makes reduce throw, which the catch
            // turns into null.
            val body = stream.bufferedReader().useLines { lines -> lines.reduce { a, b -> "$a\n$b" } }
            // optString returns an empty string for a missing key, so each field is a string here,
            // possibly empty.
            JSONObject(body).run {
                Config(
                    optString("app_name"),
                    optString("app_id"),
                    optString("channel"),
                    optString("runversion"),
                    optString("reyun_key"),
                    optString("ks_id"),
                    optString("ks_name"),
                    optString("ks_channel")
                )
            }
        } catch (e: Exception) {
            YLogger.w("config.json load failed")
            null
        }
    }

    /**
     * A non-empty channel cached under KEY_CHANNEL skips the APK scan.
     */
    private fun readChannel(context: Context): String {
        var cc = persistPrefs().getString("KEY_CHANNEL", "") ?: ""
        if (cc.isNotEmpty()) return cc
        // The channel is carried in the name of a META-INF entry inside the APK
        val sourceDir = context.applicationInfo.sourceDir
        val key = "META-INF/Yyyxchannel"
        var ret = ""
        var zipfile: ZipFile? = null
        try {
            zipfile = ZipFile(sourceDir)
            val entries = zipfile.entries()
            while (entries.hasMoreElements()) {
                val entryName = entries.nextElement().name
                // The first entry whose name starts with the key is used, and the scan stops
                // there.
                if (entryName.startsWith(key)) {
                    ret = entryName
                    break
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                zipfile?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        // For example, an entry named "META-INF/Yyyxchannel_abc" gives "abc". When no entry
        // matches, an empty string is stored, so the next call scans the APK again.
        cc = ret.replaceFirst("${key}_", "")
        persistPrefs().setValue("KEY_CHANNEL", cc)
        return cc
    }

    /**
     * The map is serialised to JSON and Base64-encoded with DEFAULT flags, which wrap the output
     * across lines.
     */
    fun systeminfo(): String {
        val system = JsonHelper.toJSON(
            mapOf(
                "yydevicetype" to android.os.Build.MODEL,
                "yyosversion" to android.os.Build.VERSION.RELEASE,
                "manufacturer" to android.os.Build.BRAND,
                "screen_brightness" to getScreenBrightness(),
                "carrier" to getCarrier(),
                "audio_volume" to getAudioVolume(),
                "resolution" to getResolution(),
                "network_type" to getNetworkType()
            )
        ).toString()
        return Base64.encodeToString(system.toByteArray(), Base64.DEFAULT)
    }

    /**
     * Returns 0 when the setting cannot be found.
     */
    fun getScreenBrightness(): Int {
        var screenBrightnessValue = 0
        val resolver = YYSApplication.getCurrentActivity()?.contentResolver
        try {
            screenBrightnessValue = Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS)
        } catch (e: Settings.SettingNotFoundException) {
        }

        return screenBrightnessValue
    }

    /**
     * Maps the SIM operator code to a carrier name; any unlisted code gives an empty string.
     */
    private fun getCarrier(): String {
        val instance = YYSApplication.instance
        val telManager = instance?.getSystemService(Context.TELEPHONY_SERVICE) as android.telephony.TelephonyManager
        val operator = telManager.simOperator
        if (operator != null) {
            when (operator) {
                "46000", "46002", "46007" -> {
                    return "China Mobile GSM"
                }
                "46001" -> {
                    return "China Unicom"
                }
                "46003" -> {
                    return "China Telecom"
                }
            }
            return ""
        }
        return ""
    }

    /**
     * Reports the music-stream volume only.
     */
    fun getAudioVolume(): Int {
        val instance = YYSApplication.instance
        val audioManager = instance?.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
    }

    /**
     * Height comes first: a 1080-wide, 2340-high display gives "2340*1080", and a missing
     * application instance gives "".
     */
    fun getResolution(): String {
        val context = YYSApplication.instance
        context ?: return ""
        val resources = context.resources
        val dm = resources.displayMetrics
        val screenWidth = dm.widthPixels
        val screenHeight = dm.heightPixels
        val sb = StringBuffer()
        sb.append(screenHeight)
            .append("*")
            .append(screenWidth)
        return sb.toString()
    }

    fun getNetworkType(): String {
        val context = YYSApplication.instance
        context ?: return ""
        return InternetUtil.getNetworkState(context)
    }

    /**
     * Read from initData, defaulting to 0 until initData is set.
     */
    fun getIsaddict() = initData?.isaddict ?: 0

    fun setIsaddict(isaddict: Int) {
        this.isaddict = isaddict
    }

    /**
     * Read from user, defaulting to 0 when no user is set.
     */
    fun getIsrealname() = user?.isrealname ?: 0

    fun setIsrealname(isrealname: Int) {
        this.isrealname = isrealname
    }

    /**
     * Returns the review flag derived from initData.
     */
    fun getRequiredIdCard() = isForReview

    fun setRequiredIdCard(requiredIdCard: Boolean) {
        this.requiredIdCard = requiredIdCard
    }

    /**
     * Visitor login is allowed only outside review mode and when isaddict is not 1; for example,
     * remand 0 with isaddict 1 gives false.
     */
    fun isVisitorLogon() = !isForReview && getIsaddict() != 1

    fun setVisitorLogon(visitorLogon: Boolean) {
        isVisitorLogon = visitorLogon
    }

    fun startLoggerInfo() = ">> Debug Mode On 4.0.7(50-5815b5c) ${channel} <<"

    fun getUniqueId() = getUdid()

    /**
     * The IMEI is read only when getIsconsent reports 1; otherwise an empty string is returned.
     */
    fun getImei() = if (getIsconsent() == 1) com.zenrevex.core.utils.getImei() else ""
}
