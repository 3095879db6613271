package com.dalmevia.kds.global.account;

/**
 * What a verification code was sent for; the passport request carries it as "msgType".
 */
public enum SMSType {
    /**
     * 2 is the msgType value for binding an email.
     */
    BIND_EMAIL(2);

    private final int type;

    SMSType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
