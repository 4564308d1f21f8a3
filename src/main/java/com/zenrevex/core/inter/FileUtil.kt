package com.zenrevex.core.inter

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.support.v4.provider.DocumentFile
import android.util.Base64
import com.zenrevex.core.data.beans.User
import com.zenrevex.core.data.beans.UserCacheBean
import com.zenrevex.core.data.model.db.AppDatabase
import com.zenrevex.core.exter.YYSApplication
import com.zenrevex.core.utils.KLog
import com.zenrevex.core.utils.persistPrefs
import com.zenrevex.core.utils.setValue
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import org.json.JSONObject

object FileUtil {

    fun readFileBean(file: File): UserCacheBean? {
        KLog.e(file.absolutePath)
        var encrypted = ""
        var decrypted: String
        var userBeans: UserCacheBean? = null
        try {
            val fileInputStream = FileInputStream(file)
            val buffreader = BufferedReader(InputStreamReader(fileInputStream))
            buffreader.use { it.readLines() }.forEach { line ->
                encrypted = "$encrypted$line\n"
            }
            decrypted = encrypted.desDecrypt()
            val parse = decrypted.toUserBean()
            val listUser = parse?.listUser
            if (null != parse) {
                if (null == listUser) {
                    parse.listUser = mutableListOf()
                }
                userBeans = parse
            }

        } catch (e: Exception) {
            KLog.e(e.message)
            e.printStackTrace()
            return null
        }
        return userBeans
    }

    fun writeFileBean(text: String, file: File) {
        KLog.e("写：" + file.absolutePath)
        val encrypted = text.desEncrypt()
        try {
            FileOutputStream(file.path).use { it.write(encrypted.toByteArray()) }
        } catch (e: Exception) {
            e.printStackTrace()
            KLog.e(e.message)
        }
    }

}

/** The shared folder on external storage that holds the old yiyousdk.db and yysdk.txt. */
val defaultPath: File
    get() = File(Environment.getExternalStorageDirectory(), "yiyousdk")

/** The key of the account cache's DES encoding; files written with it stay readable by every game. */
private const val DES_KEY = "yY5dK#c4"

private fun des(mode: Int, data: ByteArray): ByteArray = Cipher.getInstance("DES/ECB/PKCS5Padding").run {
    init(mode, SecretKeyFactory.getInstance("DES").generateSecret(DESKeySpec(DES_KEY.toByteArray())))
    doFinal(data)
}

/**
 * DES-encrypts the text and gives it Base64-encoded; null, empty text or a failure gives "".
 * The context is what the Java callers pass; the key does not depend on it.
 */
@Suppress("UNUSED_PARAMETER")
fun String?.desEncrypt(context: Context? = null): String = try {
    if (isNullOrEmpty()) "" else Base64.encodeToString(des(Cipher.ENCRYPT_MODE, toByteArray()), Base64.NO_WRAP)
} catch (e: Exception) {
    KLog.e(e.message)
    ""
}

/** The inverse of desEncrypt (line breaks in the Base64 text are skipped); a failure gives "". */
@Suppress("UNUSED_PARAMETER")
fun String?.desDecrypt(context: Context? = null): String = try {
    if (isNullOrEmpty()) "" else String(des(Cipher.DECRYPT_MODE, Base64.decode(this, Base64.DEFAULT)))
} catch (e: Exception) {
    KLog.e(e.message)
    ""
}

/** The decrypted text of the file; "" for an empty file, null when it can no longer be read. */
fun Uri.readFileString(): String? = try {
    YYSApplication.applicationContext().contentResolver.openInputStream(this)
        ?.use { it.bufferedReader().readText() }?.desDecrypt()
} catch (e: Exception) {
    KLog.e(e.message)
    null
}

/** Encrypts the text and overwrites the file with it. */
fun Uri.alterFileString(text: String) {
    try {
        YYSApplication.applicationContext().contentResolver.openOutputStream(this, "wt")
            ?.use { it.write(text.desEncrypt().toByteArray()) }
    } catch (e: Exception) {
        KLog.e(e.message)
    }
}

/** The inverse of UserCacheBean.toJson; null when the text is not such JSON. */
fun String.toUserBean(): UserCacheBean? = try {
    val json = JSONObject(this)
    val users = json.getJSONArray("listUser")
    UserCacheBean(MutableList(users.length()) { i ->
        users.getJSONObject(i).run {
            User(getString("uid"), getString("userName"), optString("password"), optString("login_time"))
        }
    }, json.getString("udid"))
} catch (e: Exception) {
    KLog.e(e.message)
    null
}

/** Creates yysdk.txt in the picked folder, keeps its URI as FILE_PERMISSION and moves the cache there. */
fun createJsonFile(treeUri: Uri) {
    val file = DocumentFile.fromTreeUri(YYSApplication.applicationContext(), treeUri)
        ?.createFile("text/plain", "yysdk.txt")
    if (file == null) {
        KLog.e("yysdk.txt not created in $treeUri")
        return
    }
    persistPrefs().setValue("FILE_PERMISSION", file.uri.toString())
    AppDatabase.instance.filePathInit()
}
