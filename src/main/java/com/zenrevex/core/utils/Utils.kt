/*
 * Shared helpers for age and date arithmetic, device and app identity reads, screen metrics,
 * preference storage, MD5 request signing, screenshots saved to Pictures, and resource lookups by
 * name. Most take no Context and reach the system through YYSApplication.applicationContext().
 * Preference writes go through the edit wrapper, which applies asynchronously. The IMEI, serial
 * and ANDROID_ID reads turn failures into an empty string rather than throwing.
 */
package com.zenrevex.core.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Point
import android.net.Uri
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Environment
import android.preference.PreferenceManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.TextView

import com.zenrevex.core.data.model.api.RootService
import com.zenrevex.core.exter.YYSApplication
import com.zenrevex.core.inter.YConfig
import com.zenrevex.core.inter.YLogger
import com.zenrevex.core.ui.ops.AntiAddictionHelper

import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.math.BigInteger
import java.net.NetworkInterface
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Takes the year difference, then subtracts one when this year's birthday is still ahead, by month
 * or by a later day in the same month. month follows Calendar's zero-based numbering. For example,
 * with today in month 2 day 10 and a birth in month 2 day 15, the day check fires and the age is
 * one less than the year gap.
 */
fun getAge(year: Int, month: Int, day: Int): Int {
    val dob = Calendar.getInstance()
    val today = Calendar.getInstance()
    dob.set(year, month, day)
    var age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR)
    if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) || today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
        && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
        age--
    }
    return age
}

/**
 * With isUnix the receiver is seconds and is multiplied by 1000; otherwise it is already
 * milliseconds. The text uses the device's default time zone and locale.
 */
fun Long.convertLongToTime(isUnix: Boolean = true): String {
    val date: Date = if (isUnix) {
        java.util.Date(this * 1000)
    } else {
        java.util.Date(this)
    }
    val format = java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
    return format.format(date)
}

/**
 * Null or blank returns false before parsing, and values beyond Int range also give false because
 * toIntOrNull returns null for them.
 */
fun String?.isInt(): Boolean {
    if (this.isNullOrBlank()) {
        return false
    }
    return this.toIntOrNull() != null
}

/**
 * Any text that toIntOrNull rejects falls back to default, including padded text: " 12 " is not
 * blank but does not parse, so it returns default.
 */
fun String?.toIntOrDefault(default: Int): Int {
    return if (this.isNullOrBlank()) {
        return default
    } else {
        this.toIntOrNull() ?: default
    }
}

/**
 * Ages over 300 give an empty string. Otherwise the result is the current year minus age, followed
 * by today's month and day as MMdd, so age 20 yields a birthday exactly 20 years before today.
 */
fun getBirthdayFromAge(age: Int): String {
    return if (age > 300) {
        ""
    } else {
        val birthYear = Calendar.getInstance().get(Calendar.YEAR) - age
        birthYear.toString() +
                SimpleDateFormat("MMdd", Locale.getDefault()).format(
                    System.currentTimeMillis()
                )
    }
}

/**
 * Reads the internal dimen status_bar_height by reflection. When the class or field is
 * unavailable, the exception is printed and -1 is returned.
 */
fun Context.getStatusHeight(): Int {
    var statusHeight = -1
    try {
        val clazz = Class.forName("com.android.internal.R\$dimen")
        val dimen = clazz.newInstance()
        val resId = Integer.parseInt(clazz.getField("status_bar_height").get(dimen).toString())
        statusHeight = resources.getDimensionPixelSize(resId)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return statusHeight
}

/**
 * getMetrics reports the area given to the app, which can leave out system bars, while
 * getRealScreenHeight measures the full display.
 */
fun getScreenHeight(): Int {
    val wm = YYSApplication.applicationContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val outMetrics = DisplayMetrics()
    wm.defaultDisplay.getMetrics(outMetrics)
    return outMetrics.heightPixels
}

fun isLandScape(): Boolean {
    return YYSApplication.applicationContext().resources.configuration.orientation ==
            Configuration.ORIENTATION_LANDSCAPE
}

fun getScreenWidth(): Int {
    val wm = YYSApplication.applicationContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val outMetrics = DisplayMetrics()
    wm.defaultDisplay.getMetrics(outMetrics)
    return outMetrics.widthPixels
}

/**
 * getRealSize exists only from API 17, so earlier versions fall back to the app-area width.
 */
fun getRealScreenWidth(): Int {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
        return getScreenWidth()
    } else {
        val wm = YYSApplication.applicationContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val screenSize = Point()
        wm.defaultDisplay.getRealSize(screenSize)
        return screenSize.x
    }
}

/**
 * Uses the same API 17 split as getRealScreenWidth and returns the y size.
 */
fun getRealScreenHeight(): Int {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
        return getScreenHeight()
    } else {
        val wm = YYSApplication.applicationContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val screenSize = Point()
        wm.defaultDisplay.getRealSize(screenSize)
        return screenSize.y
    }
}

/**
 * Called with no arguments, the member edit() wins over this extension, so this overload applies
 * only to the lambda form. apply() writes to disk in the background and reports no failure.
 */
fun SharedPreferences.edit(operation: (SharedPreferences.Editor) -> Unit) {
    val editor = this.edit()
    operation(editor)
    editor.apply()
}

fun userPrefs(): SharedPreferences {
    return PreferenceManager.getDefaultSharedPreferences(YYSApplication.applicationContext())
}

/**
 * The is String? branch also matches null and comes first, so a null value goes to putString. Any
 * type not listed, such as Double, throws UnsupportedOperationException.
 */
fun SharedPreferences.setValue(key: String, value: Any?) {
    when (value) {
        is String? -> edit { it.putString(key, value) }
        is Int -> edit { it.putInt(key, value) }
        is Boolean -> edit { it.putBoolean(key, value) }
        is Float -> edit { it.putFloat(key, value) }
        is Long -> edit { it.putLong(key, value) }
        else -> throw UnsupportedOperationException("Not yet implemented")
    }
}

/**
 * Without a default, a missing key reads as -1 for Int, Float and Long, false for Boolean and null
 * for String; any other type throws.
 */
private inline fun <reified T> SharedPreferences.get(key: String, defaultValue: T? = null): T? {
    return when (T::class) {
        String::class -> getString(key, defaultValue as? String) as T?
        Int::class -> getInt(key, defaultValue as? Int ?: -1) as T?
        Boolean::class -> getBoolean(key, defaultValue as? Boolean ?: false) as T?
        Float::class -> getFloat(key, defaultValue as? Float ?: -1f) as T?
        Long::class -> getLong(key, defaultValue as? Long ?: -1) as T?
        else -> throw UnsupportedOperationException("Not yet implemented")
    }
}

/**
 * Must match the whole version name, e.g. "V12"; checkMIUIVersion then strips the V.
 */
val miuiReg = Regex("V\\d+")
/**
 * Appends uid, sessid, appid, ver, devicetype and requestid in that fixed order, then the key, and
 * returns the lower-case MD5 hex. A missing entry is appended as the text null, so signing still
 * produces a value.
 */
fun signwskey(params: Map<*, *>, key: String): String {
    val sbkey = StringBuffer()
    params.entries
    sbkey.append(params["uid"])
    sbkey.append(params["sessid"])
    sbkey.append(params["appid"])
    sbkey.append(params["ver"])
    sbkey.append(params["devicetype"])
    sbkey.append(params["requestid"])
    return digest(sbkey.toString() + key, "MD5")?.toLowerCase() ?: ""
}

/**
 * Appends values in the map's own iteration order and skips null and empty-string values, so the
 * caller must pass the entries already in signing order. Each kept pair and the joined string are
 * also appended to RootService.sb.
 */
fun signForInspiry(params: Map<*, *>, key: String): String {
    val sbkey = StringBuffer()
    for ((k, v) in params) {
        if (!(v == null || "" == v)) {
            sbkey.append(v.toString())
            RootService.sb.append(k as  String + "：" + v + "\n")
        }
    }
    RootService.sb.append("排序后的v拼接：\n")
    RootService.sb.append(sbkey).append("\n")
    return digest(sbkey.toString() + key, "MD5")?.toLowerCase() ?: ""
}

/**
 * The %0Nx format, with N twice the byte count, pads BigInteger's hex with leading zeros, so a
 * 16-byte MD5 always gives 32 characters even when its first byte is 0. The text is encoded as
 * UTF-8, and null comes back only for an unknown algorithm name.
 */
fun digest(str: String, algorithm: String = "SHA-256"): String? {
    var result: String? = null
    try {
        val digest = MessageDigest.getInstance(algorithm)
        val bytes = digest.digest(str.toByteArray())
        //这句是把byte数组转成16进制输出出来
        result = String.format("%0${bytes.size * 2}x", BigInteger(1, bytes))
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    }
    return result
}

/**
 * Prefers the IMEI, then ANDROID_ID, and turns it into a name-based UUID, so the same source
 * always gives the same id. With neither, a random UUID is returned, and because nothing here
 * stores it, each such call gives a different id.
 */
@SuppressLint("MissingPermission", "HardwareIds")
fun getUniqueId(): String {
    var id = getImei()
    if (id.isEmpty()) id = getAndroidId()
    return if (id.isEmpty()) UUID.randomUUID().toString() else {
        UUID.nameUUIDFromBytes(id.toByteArray(charset("UTF-8"))).toString()
    }
}
//获取imei
@SuppressLint("MissingPermission", "HardwareIds")
fun getImei(): String {
    // A SecurityException, raised when the phone-state permission is missing, is logged as a
    // warning. Any Throwable gives an empty string.
    val context = YYSApplication.applicationContext()
    return try {
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        tm.getDeviceId()
    } catch (e: Throwable) {
        if (e is SecurityException) {
            YLogger.w("SecurityException READ_PHONE_STATE Not Admit")
        } else {
            e.printStackTrace()
        }
        ""
    }
}

//获取序列号
@SuppressLint("MissingPermission", "HardwareIds","PrivateApi")
fun getSN(): String {
    // Picks the source by API level: Build.getSerial from P, Build.SERIAL after N, and otherwise
    // the ro.serialno property read by reflection through SystemProperties. Failures and the
    // literal "unknown" both become an empty string.
    var serial = ""
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            serial = Build.getSerial()
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
            serial = Build.SERIAL?:""
        } else {
            val c = Class.forName("android.os.SystemProperties")
            val get: Method = c.getMethod("get", String::class.java)
            serial = get.invoke(c, "ro.serialno").toString()
        }
    } catch (e: Exception) {
        e.printStackTrace()
        YLogger.w("get device SN failed")
        serial = ""
    }
    if (serial == "unknown") serial = ""
    return serial
}
//获取版本名
fun getAppVersionName(): String {
    val context = YYSApplication.applicationContext()
    val pmInfo = context.packageManager.getPackageInfo(context.packageName, 0)
    return pmInfo.versionName
}
//获取版本号
fun getAppVersionCode(): Int {
    val context = YYSApplication.applicationContext()
    val pmInfo = context.packageManager.getPackageInfo(context.packageName, 0)
    return pmInfo.versionCode
}

//获取app名称
fun getAppName(): String {
    val context = YYSApplication.applicationContext()
    val apInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
    return context.packageManager.getApplicationLabel(apInfo).toString()
}

//获取SDK版本号
fun getTargetSDK(): Int {
    val context = YYSApplication.applicationContext()
    val pmInfo = context.packageManager.getApplicationInfo(context.packageName,0)
    return pmInfo.targetSdkVersion
}
//获取手机制造商及型号
fun getDeviceName(maxLen: Int = -1): String {
    // Drops the manufacturer prefix when the model already starts with it (case-sensitive), turns
    // spaces in the model into underscores, and trims from the end when maxLen is above 0. For
    // example, with manufacturer "Abc", model "Abc X1 Pro" and maxLen 7, the model becomes
    // "Abc_X1_Pro" of length 10, so 3 characters are dropped, giving "Abc_X1_".
    val manufacturer = Build.MANUFACTURER
    val model = Build.MODEL.replace(" ", "_")
    var result = if (model.startsWith(manufacturer))
        capitalize(model) else
        capitalize(manufacturer) + "_" + model
    if (maxLen > 0) {
        val realLen = result.length
        if (realLen >= maxLen) {
            result = result.dropLast(realLen - maxLen)
        }
    }
    return result
}

/**
 * Upper-cases the first letter and the first letter after each whitespace. Because spaces in the
 * model are already underscores, usually only the first letter changes.
 */
private fun capitalize(str: String): String {
    if (TextUtils.isEmpty(str)) {
        return str
    }
    val arr = str.toCharArray()
    var capitalizeNext = true
    val phrase = StringBuilder()
    for (c in arr) {
        if (capitalizeNext && Character.isLetter(c)) {
            phrase.append(Character.toUpperCase(c))
            capitalizeNext = false
            continue
        } else if (Character.isWhitespace(c)) {
            capitalizeNext = true
        }
        phrase.append(c)
    }
    return phrase.toString()
}

/**
 * Any exception is logged and gives an empty string.
 */
@SuppressLint("HardwareIds")
fun getAndroidId(): String {
    return try {
        Settings.Secure.getString(
            YYSApplication.applicationContext().contentResolver,
            Settings.Secure.ANDROID_ID
        )
    } catch (e: Exception) {
        YLogger.w("ANDROID_ID require error")
        ""
    }
}

/**
 * Returns the http.agent system property, except that a value beginning with Mozilla is swapped
 * for the fixed string below.
 */
@SuppressLint("HardwareIds")
fun getUA(): String {
    val productUA = System.getProperty("http.agent") ?: ""
    if (productUA.startsWith("Mozilla"))
        return "dopod S900_CMCC/5.2.1941/WAP2.0 Profile/MIDP2.0 Configuration/CLDC1.1"

    return productUA
}

/**
 * Chooses the source by API level: WifiManager below M, the wlan0 sysfs file below N, and
 * NetworkInterface from N on. When a source yields nothing, the initial value below is returned.
 */
@SuppressLint("HardwareIds")
fun getMacAddress(): String {
    var mac = "02:00:00:00:00:00"

    val context = YYSApplication.applicationContext()
    if (context == null) return mac

    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
        val wifi =
            context!!.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        if (wifi != null) {
            var info: WifiInfo? = null
            try {
                info = wifi.connectionInfo
            } catch (e: Exception) {
            }
            if (info != null) {
                mac = info.macAddress
                if (!TextUtils.isEmpty(mac)) {
                    mac = mac.toUpperCase(Locale.ENGLISH)
                }
            }
        }
    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        // Returns the file's first line as read, not upper-cased; an IOException keeps the initial
        // value.
        mac = try {
            val bufferedReader = BufferedReader(FileReader(File("/sys/class/net/wlan0/address")))
            bufferedReader.use { it.readLine() }
        } catch (e: IOException) {
            e.printStackTrace()
            mac
        }
    } else {
        try {
            val all = NetworkInterface.getNetworkInterfaces()
            for (nif in all) {
                // Only wlan0 is read. If it has no hardware address, the initial value is returned
                // at once and the search ends.
                if (!nif.name.equals("wlan0", true)) continue
                val macBytes = nif.hardwareAddress ?: return mac
                val res1 = StringBuilder()
                for (b in macBytes) {
                    // Each byte becomes two upper-case hex digits and a colon, and the last colon
                    // is then removed, so bytes 0x0A and 0xFF give "0A:FF".
                    res1.append(String.format("%02X:", b))
                }
                if (res1.length > 0) {
                    res1.deleteCharAt(res1.length - 1)
                }
                YLogger.d("macAdd:$res1")
                return res1.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    return mac
}

/**
 * Only this exact prefix counts; showPayFailure uses it to choose the H5 dialog.
 */
fun String.isH5(): Boolean {
    return this.startsWith("<p><span")
}

/**
 * Keeps the first and last three characters around "****", so "1234567" becomes "123****567".
 * Null, empty or at most five characters give "**".
 */
fun maskId(id: String?): String {
    return if (id.isNullOrEmpty() || id.length <= 5) {
        "**"
    } else {
        return id.replaceRange(3, id.length - 3, "****")
    }
}

/**
 * The drawing cache is copied into a new Bitmap, so the result outlives turning the cache off,
 * which happens on both paths. Any exception gives null.
 */
fun takescreenshot(v: View): Bitmap? {
    return try {
        v.isDrawingCacheEnabled = true
        v.buildDrawingCache(true)
        val b = Bitmap.createBitmap(v.drawingCache)
        v.isDrawingCacheEnabled = false
        b
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
        v.isDrawingCacheEnabled = false
        null
    }
}

fun takescreenshotOfRootView(v: View): Bitmap? {
    return takescreenshot(v.rootView)
}

/**
 * Saves to the public Pictures directory when STORAGE_PERMISSION is granted, otherwise to the
 * app's own Pictures directory, and replaces an earlier file with the same key. From Q the JPEG is
 * also copied into MediaStore through StorageUtils; older versions ask the media scanner to index
 * it. Returns the path, or an empty string for a null context or a failed write.
 */
fun saveImage(context: Context?, finalBitmap: Bitmap, key: String): String {
    if (context == null)return ""
    val myDir = if (context.isPermissionGranted(STORAGE_PERMISSION)) {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
    } else {
        context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
    }
    if (myDir != null) {
        if (!myDir.exists()) {
            myDir.mkdirs()
        }
    }
    val fname = "screenshot_$key.jpg"
    val file = File(myDir, fname)
    if (file.exists()) {
        file.delete()
    }
    try {
        FileOutputStream(file).use { out ->
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
            out.flush()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            StorageUtils.savePictureFile(context, file)
        } else {
            val uri = Uri.fromFile(file)
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
        }
    } catch (e: java.lang.Exception) {
        e.printStackTrace()
        return ""
    }
    return file.absolutePath
}

/**
 * exp is the largest power of unit that does not exceed bytes, and it picks the prefix letter.
 * With si false and 1536 bytes, log(1536)/log(1024) is about 1.06, so exp is 1, the prefix is Ki
 * and the result is "1.5 KiB". Values below unit print as plain bytes.
 */
fun humanReadableByteCount(bytes: Long, si: Boolean): String {
    val unit = if (si) 1000 else 1024
    if (bytes < unit) return "$bytes B"
    val exp = (Math.log(bytes.toDouble()) / Math.log(unit.toDouble())).toInt()
    val pre = ("" + (if (si) "kMGTPE" else "KMGTPE")[exp - 1] + (if (si) "" else "i"))
    return String.format("%.1f %sB", bytes / Math.pow(unit.toDouble(), exp.toDouble()), pre)
}

/**
 * Reads ro.miui.ui.version.name only when the manufacturer equals the compared name. A value such
 * as "V12" returns 12, and any other value or manufacturer returns -1.
 */
fun checkMIUIVersion(): Int {
    var versionCode = ""
    val manufacture = Build.MANUFACTURER
    if (!TextUtils.isEmpty(manufacture) && manufacture == "Xiaomi") {
        versionCode = getSystemProperty("ro.miui.ui.version.name")
    }
    if (miuiReg.matches(versionCode)) {
        return versionCode.substring(1).toInt()
    }
    return -1
}

/**
 * Runs the getprop shell command and returns its first output line; an IOException while starting
 * it or reading gives an empty string.
 */
fun getSystemProperty(propName: String): String {
    var line: String
    var input: BufferedReader? = null
    try {
        val p = Runtime.getRuntime().exec("getprop $propName")
        input = BufferedReader(InputStreamReader(p.inputStream), 1024)
        line = input.readLine()
        input.close()
    } catch (ex: IOException) {
        return ""
    } finally {
        if (input != null) {
            try {
                input.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
    return line
}

/**
 * A null context or blank name is false without a lookup, and NameNotFoundException means the
 * package is not installed.
 */
fun Context?.checkAppInstalled(packageName: String?): Boolean {
    if (this == null || packageName.isNullOrBlank()) return false
    return try {
        val info = this.packageManager.getApplicationInfo(packageName, 0)
        info != null
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
}

/**
 * normal and persist are separate private files; the agreement and first-start flags below live in
 * persist.
 */
fun normalPrefs(): SharedPreferences {
    return customPrefs(YYSApplication.applicationContext(), "normal")
}

fun persistPrefs(): SharedPreferences {
    return customPrefs(YYSApplication.applicationContext(), "persist")
}

fun customPrefs(context: Context, name: String): SharedPreferences {
    return context.getSharedPreferences(name, Context.MODE_PRIVATE)
}

//decimals 保留小数点
fun Double.round(decimals: Int = 2): String = "%.${decimals}f".format(this)

/**
 * Encodes to UTF-8 bytes and decodes them with the platform default charset, which is UTF-8 on
 * Android. null comes back only from UnsupportedEncodingException.
 */
fun String.toUtf8(): String? {
    var value: String? = null
    try {
        value = String(charset("UTF-8").let { this.toByteArray(it) })
    } catch (e: UnsupportedEncodingException) {
        e.printStackTrace()
    }
    return value
}

/**
 * Any failure, such as a missing clipboard service, returns false instead of throwing.
 */
fun Activity.copy(copyStr: String): Boolean {
    return try {
        (getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("Label", copyStr))
        true
    } catch (e: Exception) {
        false
    }
}

/**
 * When YConfig.getIsaddict() is 1 and the message starts with the H5 prefix, the H5 dialog is
 * shown and the method returns. Otherwise a non-blank message gets the plain dialog, and a null or
 * blank one shows nothing. The activity may be null and is passed weakly.
 */
fun showPayFailure(act: Activity?, errorMsg: String?) {
    val isaddict = YConfig.getIsaddict()
    if (isaddict == 1) {
        if (errorMsg != null) {
            if (errorMsg.isNotEmpty() && errorMsg.isH5() == true) {
                if (!errorMsg.isNullOrBlank()) {
                    AntiAddictionHelper.showPayResultsDialogH5(
                        WeakReference(act),
                        errorMsg,
                        act?.getString(resString("place_the_order_failed"))
                    )
                }
                return

            }
        }
    }

    if (!errorMsg.isNullOrBlank()) {
        AntiAddictionHelper.showPayResultsDialog(
            WeakReference(act),
            errorMsg,
            act?.getString(resString("place_the_order_failed"))
        )
    }
}

/**
 * Adding 0.5 before truncation rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, plus
 * 0.5 gives 28 px.
 */
fun dip2px(context: Context, dipValue: Float): Int {
    val scale = context.resources.displayMetrics.density
    return (dipValue * scale + 0.5f).toInt()
}

/**
 * Does nothing when no view has focus, because the window token comes from the focused view.
 */
fun hideKeyboard(c: Activity) {
    //如果window上view获取焦点 && view不为空
    if (c.currentFocus != null) {
        //拿到InputMethodManager
        var imm = c.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //拿到view的token 不为空
        imm.hideSoftInputFromWindow(c.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}

/**
 * Marks only the first occurrence of url in the current text with the click span and the red
 * colour resource. A null context or no match leaves the text unchanged. LinkMovementMethod is
 * installed when missing, because click spans receive taps only through it.
 */
fun TextView.linkify(url: String, context: Context?, clickListener: ClickableSpan) {
    context ?: return
    val tv = this
    val text = tv.text
    val start = text.indexOf(url)
    val end = url.length + start

    if (start == -1) return

    // A Spannable text is changed in place; any other text is copied into a SpannableString and
    // set back.
    val s = if (text is Spannable) text else SpannableString.valueOf(text)
    s.setSpan(clickListener, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    s.setSpan(
        ForegroundColorSpan(context.resources.getColor(resColor("red"))),
        start,
        end,
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
    )
    tv.text = s
    val m = tv.movementMethod
    if (m == null || m !is LinkMovementMethod) {
        tv.movementMethod = LinkMovementMethod.getInstance()
    }
}


/**
 * Joins the asset's lines with no separator, so line breaks are dropped. Returns an empty string
 * when YYSApplication.instance is null.
 */
fun getJson(fileName: String): String {
    val sb = StringBuilder()
    YYSApplication.instance?.assets?.let {
        val bf = BufferedReader(InputStreamReader(it.open(fileName)))
        var line = bf.readLine()
        while (line != null) {
            sb.append(line)
            line = bf.readLine()
        }
        bf.close()
        return sb.toString()
    }
    return ""
}

/**
 * Only a true argument writes, so the flag can be set but never cleared here. apply updates the
 * in-memory preferences at once, so the following read already sees the write. Calling with false
 * just reads the stored flag.
 */
fun setAndGetAgreement(agree: Boolean = false): Boolean {
    if (agree) persistPrefs().setValue("SIGN_AN_AGREEMENT", agree)
    return persistPrefs().getBoolean("SIGN_AN_AGREEMENT", false)
}

/**
 * Returns true only while FIRST_START is unset or true. That call stores false, so every later
 * call returns false.
 */
fun setAndGetFirstStart(): Boolean {
    return persistPrefs().getBoolean(
        "FIRST_START", true
    ).also {
        if (it) {
            persistPrefs().setValue("FIRST_START", false)
        }
    }
}

/**
 * The difference between the real width and the app-area width, which is nonzero only when system
 * bars take horizontal space.
 */
fun getNavBarWidth(): Int {
    return getRealScreenWidth() - getScreenWidth()
}

/**
 * getIdentifier returns 0 when the package has no resource with that name and type, so each res
 * helper below yields 0 for a missing name.
 */
fun Context.res(name: String, type: String): Int {
    return  resources.getIdentifier(name , type, packageName)
}
fun resString(name: String): Int {
    return YYSApplication.applicationContext().res(name, "string")
}
fun resStyle(name: String): Int {
    return YYSApplication.applicationContext().res(name, "style")
}

fun resDrawable(name: String): Int {
    return YYSApplication.applicationContext().res(name, "drawable")
}

fun resAnim(name: String): Int {
    return YYSApplication.applicationContext().res(name,"anim")
}

fun resColor(name: String): Int {
    return YYSApplication.applicationContext().res(name,"color")
}
fun resLayout(name: String): Int {
    return YYSApplication.applicationContext().res(name,"layout")
}
fun resId(name: String): Int {
    return YYSApplication.applicationContext().res(name,"id")
}
fun String.toUri(): Uri {
    return Uri.parse(this)
}
