/*
 * Listener notified once when initialization succeeds or fails with a message.
 */
package com.zenrevex.core.exter;

public interface InitListener {

    void onInitSuccess();

    void onInitFailure(String message);
}
