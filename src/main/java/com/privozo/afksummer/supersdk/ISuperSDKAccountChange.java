/*
 * Listener the SDK calls when the player's account state changes; it is registered through
 * setAccountChangeCallback.
 */
package com.privozo.afksummer.supersdk;

public interface ISuperSDKAccountChange {
    void onLogout();

    void onLoginSuccess(SuperLoginSuccessData loginSuccessData);

    void onLoginFailure(String message);

    void onLoginCancel();
}
