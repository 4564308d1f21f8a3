/*
 * Holds the cached user list and udid in memory and saves the whole bean through the writer
 * callback after each change. Users are kept most recent first: insert removes any earlier copy
 * and puts the user at index 0. Passing isUp as true changes memory only and leaves the write to
 * the caller.
 */
package com.zenrevex.core.data.model.db

import android.app.Activity
import com.zenrevex.core.data.beans.User
import com.zenrevex.core.data.beans.UserCacheBean
import com.zenrevex.core.exter.YYSApplication
import com.zenrevex.core.utils.CallBack
import com.zenrevex.core.utils.KLog

class UserFileHelper(
    val writer: CallBack<UserCacheBean>,
    var userCacheBean: UserCacheBean = UserCacheBean(
        mutableListOf(),
        ""
    )
) {
    var activity: Activity

    init {
        // Construction needs a current activity; the !! throws NullPointerException if there is
        // none.
        activity = YYSApplication.getCurrentActivity()!!
    }

    fun getAll(): MutableList<User> {
        KLog.e("getAll ${userCacheBean.listUser}")
        return userCacheBean.listUser
    }

    fun findByUid(uid: String?): User? {
        KLog.e("findByUid")
        if (uid.isNullOrEmpty()) return null
        userCacheBean.listUser.forEach {
            if (it.uid == uid) return it
        }
        return null
    }

    fun insert(info: User?, isUp: Boolean = false) {
        if (info == null) return
        KLog.e("insert ${info.userName}")
        // With isUp false, this delete already writes once before the add writes again. Example:
        // for list [A, B], inserting B2 with B's uid gives [B2, A].
        delete(info, isUp)

        userCacheBean.listUser.add(0, info)
        if (!isUp)
            writer.back(userCacheBean)
    }

    fun delete(user: User?, isUp: Boolean = false) {
        if (user == null) return
        KLog.e("delete ${user.userName}")
        // Removes an equal user first; if there is none, it removes the first entry with the same
        // uid, so at most one entry goes per call.
        if (!userCacheBean.listUser.remove(user)) {
            for (u in userCacheBean.listUser) {
                if (user.uid == u.uid) {
                    userCacheBean.listUser.remove(u)
                    break
                }
            }
        }
        if (!isUp)
            writer.back(userCacheBean)
    }

    fun setUdid(udid:String,isUp: Boolean = false){
        KLog.e("setUdid:$udid")
        userCacheBean.udid = udid
        if (!isUp)
            writer.back(userCacheBean)
    }

    fun upData(data: UserCacheBean) {
        setUdid(data.udid, false)
        // Each incoming user moves to the front in turn, so incoming [X, Y] ends as [Y, X, ...],
        // and every step writes.
        for (u in data.listUser) {
            insert(u, false)
        }
        writer.back(userCacheBean)
    }

    val udid: String
        get() = userCacheBean.udid
}
