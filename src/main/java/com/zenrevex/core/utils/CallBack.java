/*
 * Generic single-method callback that delivers one value of type T.
 */
package com.zenrevex.core.utils;

public interface CallBack<T> {
    void back(T t);
}
