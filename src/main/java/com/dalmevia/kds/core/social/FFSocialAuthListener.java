package com.dalmevia.kds.core.social;

/**
 * The end of a third-party sign-in: code 0 with the signed-in user, otherwise the plugin's code
 * and message (the user is then empty).
 */
public interface FFSocialAuthListener {
    /**
     * Check code first, because only 0 comes with a signed-in user.
     */
    void onAuthFinish(int code, String message, FFSocialUser user);
}
