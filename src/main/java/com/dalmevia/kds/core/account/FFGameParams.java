package com.dalmevia.kds.core.account;

import com.drataro.commonsdk.bean.WalleUserInfo;

/**
 * The game server's host, port and status that the passport server sends with the user: the same
 * thing as the Walle version's WalleUserInfo.WalleGameParams, under the CPS name.
 */
public class FFGameParams extends WalleUserInfo.WalleGameParams {
    /**
     * A fixed serial version, so serialized copies stay readable while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
}
