package com.drataro.commonsdk.bean;

import com.dalmevia.kds.core.social.FFSocialUser;

/**
 * A bound third-party account in the Walle version: the same thing as the CPS FFSocialUser.
 */
public class WalleUserData extends FFSocialUser {
    private static final long serialVersionUID = 1L;

    /**
     * token is the field inherited from FFSocialUser.
     */
    public String getToken() {
        return token;
    }
}
