/*
 * Gathers the string keys used by the rest of the code into one object as compile-time constants,
 * so each caller refers to the same key by name.
 */
package com.zenrevex.core.utils

object SharedPrefs {
    const val KEY_FILE_PERMISSION = "FILE_PERMISSION"
    const val KEY_FIRST_ENTER = "first_enter"
    const val KEY_FIRST_START = "FIRST_START"
    const val KEY_USER = "current_user"
    const val KEY_PAY_METHOD = "pay_method"
    const val KEY_PAY_STATUS = "paying"
    const val KEY_CHANNEL = "KEY_CHANNEL"
    const val KEY_PASSWORD = "current_user_password"
    const val KEY_AUTO_LOGIN = "auto_login"
    const val KEY_SERVICE_FLOAT = "service_float"
    const val KEY_USER_FLOAT = "user_float"
    const val KEY_BUBBLE_FLOAT = "bubble_float"
    const val KEY_RECOMMEND = "recommend"
    const val KEY_GIFT = "gift"
    const val KEY_DEBUG = "KEY_DEBUG"
    const val KEY_UDID = "udid"
    const val KEY_SIGN_AN_AGREEMENT = "SIGN_AN_AGREEMENT"
    const val KEY_SESSID = "sessid"
    const val KEY_USER_UID = "current_user_uid"
    const val KEY_PRIVACY_POLICY = "PRIVACY_POLICY"
    const val KEY_IS_FU = "is_fu"

    /* 会员中心 */
    const val KEY_USER_URL = "userurl"
    /**
     * Each value is the exact string looked up at runtime, so editing one makes anything saved
     * under the old string unreachable.
     */
    const val KEY_AGREE_URL = "agreeurl"
    /* 忘记密码 */
    const val KEY_FPWD_URL = "fpwdurl"

    const val KEY_ANNOUNCE_URL = "KEY_ANNOUNCE_URL"

    /* download */
    const val KEY_DOWNLOAD_URL = "KEY_DOWNLOAD_URL"
    /**
     * These download keys reuse their constant names as values, unlike most keys above.
     */
    const val KEY_DOWNLOAD_PATH = "KEY_DOWNLOAD_PATH"
    const val KEY_DOWNLOAD_ID = "KEY_DOWNLOAD_ID"
}
