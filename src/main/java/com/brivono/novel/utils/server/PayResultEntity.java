package com.brivono.novel.utils.server;

import java.io.Serializable;

/**
 * The outcome of a payment: whether it succeeded, the pay SDK's text, and the pay type (1
 * Alipay, 2 WeChat).
 */
public class PayResultEntity implements Serializable {
    /**
     * Defaults to false, so an entity whose flag was never set reads as a failed payment.
     */
    private boolean paySuc;
    private String txt;
    /**
     * Set from PayPresenter's payType, which is PayPhoneActivity.ALI_PAY or WECHAT_PAY.
     */
    private int payType;

    public boolean isPaySuc() {
        return paySuc;
    }

    public void setPaySuc(boolean paySuc) {
        this.paySuc = paySuc;
    }

    public String getTxt() {
        return txt;
    }

    public void setTxt(String txt) {
        this.txt = txt;
    }

    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }
}
