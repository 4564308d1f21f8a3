/*
 * Callback receiving an int code when an exit flow finishes.
 */
package com.zenrevex.core.exter;

public interface OnExitCallback {
    void onExit(int code);
}
