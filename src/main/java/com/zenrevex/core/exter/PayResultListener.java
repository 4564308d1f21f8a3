package com.zenrevex.core.exter;

public abstract class PayResultListener {

    /**
     * 支付成功
     *
     * @param orderId  订单号
     */
    public abstract void onPaySuccess(String orderId);

    /**
     * 支付失败
     *
     * @param msg
     */
    public abstract void onPayFailure(String msg);

    /**
     * 支付取消
     */
    public void onPayCancel(){
        // Unless overridden, a cancel reaches onPayFailure with an empty message.
        onPayFailure("");
    }

}
