/*
 * Validates login, identity and password-change form input and reports each outcome to one of two
 * listeners as a success flag plus a message or data. Local rules run on the caller's thread, and
 * only the first failure is reported. Password changes that pass the rules go to LoginRepository
 * on a background thread, and the reply comes back on the UI thread. A listener must be set before
 * a check runs, or its result is dropped.
 */
package com.zenrevex.core.utils

import com.zenrevex.core.data.LoginRepository
import com.zenrevex.core.data.beans.Result
import com.zenrevex.core.inter.YConfig
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Each instance() call builds a new helper, so listeners set on one instance are not seen by
 * another.
 */
class CheckHelper private constructor() {

    private var loginFormResult:
            ((success:Boolean,result:Any?)->Unit) ?=null

    private var changePwdResult:
            ((success:Boolean,result:Any?)->Unit) ?=null

    private val loginRepository = LoginRepository

    fun setChangePwdResultListener(callback:((success: Boolean, result: Any?)->Unit)?){
        changePwdResult = callback
    }

    fun setLoginFormResultListener(callback:((success: Boolean, result: Any?)->Unit)?){
        loginFormResult = callback
    }

    /**
     * With isVisitor true, changePwd skips the rule that the new password must differ from the old
     * one.
     */
    fun changeVisitor(oldPwd: String,newPwd: String,rePwd: String,uname:String){
        if(uname.isBlank()){
            changePwdResult?.invoke(false,"新账号不合规")
            return
        }
        changePwd(oldPwd,newPwd,rePwd,true,uname)
    }

    fun changePwd(oldPwd: String,newPwd: String,rePwd: String,isVisitor:Boolean= false,uname:String="")
    {
        // Rules are checked in this order. For example, old "12345", new "abcdef" and re "abcdeg"
        // reports the length message, not the mismatch.
        if((oldPwd.length<6)||(newPwd.length<6)||(rePwd.length<6)){
            changePwdResult?.invoke(false,"密码长度不少于6位")
        }else if(newPwd!=rePwd){
            changePwdResult?.invoke(false,"两次新密码输入不一致，请检查")
        }else if(!isVisitor&&(oldPwd==newPwd)){
            changePwdResult?.invoke(false, "新旧密码一致，请检查")
        }else{
            // A Success passes its data and an Error passes its exception message, which may be
            // null. uiThread lets listeners touch views.
            doAsync {
                val result = loginRepository.changePwd(oldPwd,newPwd,"",uname)
                uiThread {
                    if(result is Result.Success) {
                        changePwdResult?.invoke(true,result.data)
                    } else if(result is Result.Error){
                        changePwdResult?.invoke(false,result.exception.message)
                    }
                }
            }
        }
    }

    /**
     * The old-password slot is sent empty, and the SMS code goes in the third argument.
     */
    fun changePwdWithSms(newPwd: String,rePwd: String,smsCode:String)
    {
        if(smsCode.isBlank()){
            changePwdResult?.invoke(false,"请输入验证码")
        }else if((newPwd.length<6)||(rePwd.length<6)){
            changePwdResult?.invoke(false,"密码长度不少于6位")
        }else if(newPwd!=rePwd){
            changePwdResult?.invoke(false,"两次新密码输入不一致，请检查")
        }else{
            doAsync {
                val result = loginRepository.changePwd("",newPwd,smsCode)
                uiThread {
                    if(result is Result.Success) {
                        changePwdResult?.invoke(true,result.data)
                    } else if(result is Result.Error){
                        changePwdResult?.invoke(false,result.exception.message)
                    }
                }
            }
        }
    }

    /**
     * Types 1 and 3 check a phone number and SMS code, and types 0 and 2 check a username and
     * password. Any other type reports (true, null).
     */
    fun loginDataChanged(username: String, password: String,type:Int=0) {
        val result = when(type){
            1-> validSms(username, password)
            3-> validSms(username, password)
            0-> validNormal(username, password)
            2-> validNormal(username, password)
            else-> Pair(true,null)
        }
        loginFormResult?.invoke(result.first,result.second)
    }

    fun authDataChanged(username: String, password: String) {
        val result = validIdCard(username, password)
        loginFormResult?.invoke(result.first,result.second)
    }

    /**
     * The result goes to the login-form listener, not the password-change one.
     */
    fun forgetPsw(phone: String,code:String, ps1:String,ps2:String){
             val result =  when {
                 !ExtPatterns.PHONE.matcher(phone).matches() ->
                     Pair(false, resString("prompt_phone"))
                 code.isBlank() ->
                     Pair(false, resString("prompt_sms_code"))
                 (ps1.length < 6)||(ps2.length<6) ->
                     Pair(false, "密码长度不少于6位")
                 ps1!=ps2 ->
                     Pair(false, "两次新密码输入不一致，请检查")
                 else ->
                     Pair(true, null)
             }
        loginFormResult?.invoke(result.first,result.second)
    }

    private fun validNormal(username: String, password: String):Pair<Boolean,Any?>{
        // Username "yy" with the first six characters of the current epoch-millisecond string
        // turns on debug mode, stores KEY_DEBUG and reports failure carrying the logger info. For
        // example, 1234567890123 gives "123456", a value that holds for 10,000,000 ms.
        return if(username=="yy"&&password==System.currentTimeMillis().toString().slice(0..5)) {//相符即填充应用Log
            YConfig.setDebug(true)
            normalPrefs().setValue("KEY_DEBUG",true)
            Pair(false,YConfig.startLoggerInfo())
        } else when {
            // The password needs at least 6 characters, so "abcde" fails and "abcdef" passes.
            !isUserNameValid(username) ->
                Pair(false, resString("yyc_invalid_username"))
            !isPasswordValid(password) ->
                Pair(false, resString("yyc_invalid_password"))
            else ->
                Pair(true, null)
        }
    }

    private fun validSms(username: String, password: String):Pair<Boolean,Any?>{
            return when {
                !ExtPatterns.PHONE.matcher(username).matches() ->
                    Pair(false, resString("prompt_phone"))
                // Here the password argument carries the SMS code, which only has to be non-blank.
                password.isBlank() ->
                    Pair(false, resString("prompt_sms_code"))
                else -> Pair(true, null)
            }
    }

    private fun validIdCard(username: String, password: String):Pair<Boolean,Any?>{
            // Any ASCII letter, digit or listed symbol rejects the name, so "abc1" fails while a
            // name made only of Chinese characters passes.
            return if(username.isBlank()||Regex("[a-zA-Z0-9-.!@#\$%\\\\^&*)(+=" +
                            "{}\\[\\]/\",'<>~·`?:;|]+").containsMatchIn(username)) {
                Pair(false, resString("prompt_realname"))
            }else if (!ExtPatterns.IDCARD.matcher(password).matches()){
                Pair(false, resString("prompt_idcard"))
            } else Pair(true, null)
    }

    // A placeholder username validation check
    private fun isUserNameValid(username: String): Boolean {
        return username.isNotBlank()
    }

    // A placeholder password validation check
    private fun isPasswordValid(password: String): Boolean {
        return password.length > 5
    }

    companion object {
        fun instance():CheckHelper{
            return CheckHelper()
        }
    }

    /**
     * Only type 3 (SMS) and type 2 (username) check credentials, and other types go straight to
     * the identity check. A credential failure is reported alone, so a success report means both
     * checks passed.
     */
    fun loginDataChangedForReview(username: String, password: String,realName: String, idCard: String,type:Int=0){
        val result = when(type){
            3-> validSms(username, password)
            2-> validNormal(username, password)
            else-> Pair(true,null)
        }
        if(!result.first){
            loginFormResult?.invoke(result.first,result.second)
            return
        }
        val result2 = validIdCard(realName, idCard)
        loginFormResult?.invoke(result2.first,result2.second)
    }

    /**
     * A password change still running in the background reports nowhere once this has run.
     */
    fun clearListeners(){
        changePwdResult = null
        loginFormResult = null
    }
}
