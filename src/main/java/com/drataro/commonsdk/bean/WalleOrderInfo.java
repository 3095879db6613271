package com.drataro.commonsdk.bean;

import com.dalmevia.kds.core.payment.FFOrder;

/**
 * A payment order in the Walle version: the CPS FFOrder plus the pay parameters the order server
 * returns for the channel's pay plug-in.
 */
public class WalleOrderInfo extends FFOrder {
    /**
     * The text the order server returned for the channel's pay plug-in.
     */
    private String payExtraParams;

    public void setPayExtraParams(String payExtraParams) {
        this.payExtraParams = payExtraParams;
    }
}
