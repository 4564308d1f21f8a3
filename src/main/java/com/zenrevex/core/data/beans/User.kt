/*
 * Holds a login account as Gson maps it, accepting alternate JSON keys for the name and login
 * time. getJsonObject writes back only uid, userName, password and login_time, the four values the
 * short constructor takes, so every other field is left out of that JSON.
 */
package com.zenrevex.core.data.beans

import com.google.gson.annotations.SerializedName
import org.json.JSONObject

data class User(
        var uid: String, //用户id
        @SerializedName("uname", alternate = ["account", "userName"])
        var userName: String, //账号或用户名
        var password: String?, //密码
        @SerializedName("time", alternate = ["login_time"])
        var login_time: String?, //登录时间
        var gametoken: String?, //深度链接token
        var userurl: String?, //登录后跳转url
        var sessid: String, //设置切换pt主站的sessionid（每个游戏可变）
        var mobile: String? = "", //绑定手机号
        var ver: String? = "", //用户账号子版别名
        @SerializedName("verret")
        var verret: JSONObject?,//是否独立账号
        var age: String, //用户年龄分类
        var isrealname: Int, //是否实名认证过
        var idcardpopup: Int, //是否自动弹起实名
        var mobilepopup: Int, //是否自动弹起绑定手机框
        var isaddict: Int, //是否成年
        var pant: Int, //pant为1时的登录账号方式
        var msg: String?, //登录失败原因
        var logincategory: Int, //登陆方式
        var p: Popout?, //平台公告
        val popout: MutableList<Popout>?, //游戏公告
) {
    /**
     * The other strings become empty, the five int flags 0, logincategory -1, and verret, msg, p
     * and popout null.
     */
    constructor(uid: String, userName: String, password: String, login_time: String) : this(uid, userName, password, login_time, "", "", "", "", "", null, "", 0, 0, 0, 0, 0, null, -1, null, null)

    fun getJsonObject(): JSONObject {
        return JSONObject().apply {
            put("uid", uid)
            put("userName", userName)
            // A null password or login_time leaves that key out, because org.json's put removes a
            // name given null.
            put("password", password)
            put("login_time", login_time)
        }
    }
}
