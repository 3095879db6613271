package com.drataro.commonsdk.loginauth;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import com.drataro.commonsdk.loginauth.ui.PhoneLoginDialog;

/**
 * Hosts the SMS login's dialogs, starting with the phone-number step; getInstance() is the live
 * instance (null when none runs), and the dialog it holds is closed with it.
 */
public class LoginContainerActivity extends Activity {
    private static LoginContainerActivity sInstance;
    private Dialog mDialog;

    public static LoginContainerActivity getInstance() {
        return sInstance;
    }

    public void setDialog(Dialog dialog) {
        mDialog = dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the dialog is built, because PhoneLoginDialog registers itself through
        // getInstance() in its constructor.
        sInstance = this;
        new PhoneLoginDialog(this).show();
    }

    @Override
    protected void onDestroy() {
        // The held dialog is dismissed here so it does not outlive the activity's window.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // Cleared only if it is still this instance, so a newer instance that was already set
        // stays.
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }
}
