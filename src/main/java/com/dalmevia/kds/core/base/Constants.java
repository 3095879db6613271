/*
 * Request codes for permission, notification, Twitter share and Google sign-in results; each value
 * differs, so the results can be told apart.
 */
package com.dalmevia.kds.core.base;

public class Constants {

    public static final int REQUEST_CODE_REQUEST_PERMISSIONS = 10000;
    public static final int REQUEST_CODE_NOTIFICATION_PERMISSION = 10001;
    public static final int REQUEST_CODE_SHARE_BY_TWITTER = 10002;
    public static final int REQUEST_CODE_GOOGLE_RC_SIGN_IN = 13000;
}
