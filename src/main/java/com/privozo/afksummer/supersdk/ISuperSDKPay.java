/*
 * Result of SuperSDKBase.pay: the order id on success, or a message on failure.
 */
package com.privozo.afksummer.supersdk;

public interface ISuperSDKPay {
    void paySuccess(String orderId);

    void payFailed(String message);
}
