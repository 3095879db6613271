package com.drataro.commonsdk.loginauth;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

/**
 * Hosts the login and pay dialogs; getInstance() is the live instance (null when none runs), and
 * the dialog it holds is closed with it.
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
        sInstance = this;
    }

    @Override
    protected void onDestroy() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        if (sInstance == this) {
            sInstance = null;
        }
        super.onDestroy();
    }
}
