package com.zenrevex.core.exter;

/**
 * Receives account changes: the outcome of a login attempt, and later logouts.
 */
public interface AccountChangeListener {

    /**
     * 登录成功
     *
     * @param uid       用户唯一ID
     * @param userToken 用户身份token
     * @param username  用户名称
     * @param extra     其他额外字段
     */
    void onLoginSuccess(String uid, String userToken, String username, String extra);

    /**
     * 登录失败
     *
     * @param msg
     */
    void onLoginFailure(String msg);

    /**
     * 登录取消
     */
    void onLoginCancel();

    /**
     * 登出
     */
    void onLogout();

}
