/*
 * Int constants distinguishing a confirmed exit from a cancelled one.
 */
package com.zenrevex.core.exter;

public interface YYStatusCode {
    /**
     * 确认退出
     */
    int EXIT_CONFIRM = 1;

    /**
     * 取消退出
     */
    int EXIT_CANCEL = 2;
}
