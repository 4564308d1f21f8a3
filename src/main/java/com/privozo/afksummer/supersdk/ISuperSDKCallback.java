/*
 * Success-or-failure result of an SDK step, such as init or a role data report.
 */
package com.privozo.afksummer.supersdk;

public interface ISuperSDKCallback {
    void onSuccess();

    void onFailed(String message);
}
