package com.zenrevex.core.data.beans

import java.io.Serializable

/**
 * Being Serializable, every field type, Usercentermenu and Privacy included, must serialize too or
 * writing fails; popout may be null.
 */
class InitData(
    val remand: Int, //是否显示未成年人游戏时间管理功能
    val agree: String, //隐私协议
    val customerservice: Int, //1 开启 并启用新的客服系统  0 关闭 并启用老的客服系统
    val gift: Int, //礼包的功能 0 关闭礼包功能  1开启礼包功能
    val isaddict: Int, //1 开启防沉迷  0 关闭防沉迷
    val ishorizontal: Int, //游戏是否横屏 0 竖屏   1 横屏
    val logreport: String, //用户sdk操作日志上报地址
    val recommend: Int, //推荐
    val sdkfloat: Int, //悬浮球状态，0 关闭  1开启 关闭后 切换游戏悬浮球消失
    val sessid: String, //接口调用时的凭证
    val token: String,
    val udid: String,
    val usercentermenu: Usercentermenu,
    val ver: String,
    val iscutlogin: Int, //	1表示一键登录开启 0 表示不开启(已开启会调用登录主页)
    val privacy: Privacy,
    val popout: List<Popout>?
) : Serializable
