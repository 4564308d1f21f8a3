package com.zenrevex.core.inter

import com.zenrevex.core.data.beans.UserCacheBean
import com.zenrevex.core.utils.KLog
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStreamReader

object FileUtil {

    fun readFileBean(file: File): UserCacheBean? {
        KLog.e(file.absolutePath)
        var encrypted = ""
        var desEncrypted: String
        var userBeans: UserCacheBean? = null
        try {
            val fileInputStream = FileInputStream(file)
            val buffreader = BufferedReader(InputStreamReader(fileInputStream))
            buffreader.readLines().forEach { line ->
                encrypted = "$encrypted$line\n"
            }
            fileInputStream.close()
            desEncrypted = encrypted.desDecrypt()
            val parse = toUserBean(desEncrypted)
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

    fun writeFileBean(string_: String, file: File) {
        KLog.e("写：" + file.absolutePath)
        val encrypted = string_.desEncrypt()
        try {
            val out = FileOutputStream(file.path)
            out.write(encrypted.toByteArray())
            out.close()
        } catch (e: Exception) {
            e.printStackTrace()
            KLog.e(e.message)
        }
    }

}
