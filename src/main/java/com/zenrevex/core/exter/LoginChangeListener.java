/*
 * Callbacks reporting the outcome of real-name verification and phone binding: each step is either
 * missing, completed or cancelled.
 */
package com.zenrevex.core.exter;

public interface LoginChangeListener {
    /**
     * 没有实名认证
     */
    void noRealNameAuth();

    /**
     * 实名认证
     */
    void successRealNameAuth();

    /**
     * 取消实名认证
     */
    void cancelRealNameAuth();

    /**
     * 没有绑定手机
     */
    void noBindPhone();

    /**
     * 绑定手机
     */
    void successBindPhone();

    /**
     * 取消绑定手机
     */
    void cancelBindPhone();
}
