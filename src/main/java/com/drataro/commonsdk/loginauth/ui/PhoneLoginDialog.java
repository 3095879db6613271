/*
 * Builds the phone-number step as a full-screen, non-cancelable dialog whose style, layout and
 * view ids are looked up by name through GetResUtils. The constructor registers the dialog with
 * the live LoginContainerActivity so the activity can dismiss it on destroy. That instance exists
 * because the container creates this dialog in its onCreate. Both buttons are routed through
 * onClick and told apart by view identity.
 */
package com.drataro.commonsdk.loginauth.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.drataro.commonsdk.loginauth.LoginContainerActivity;
import com.drataro.commonsdk.loginauth.utils.GetResUtils;
import com.drataro.commonsdk.utils.LogUtils;

/**
 * The phone-number step of the SMS login, shown by LoginContainerActivity: next opens
 * VerificationCodeDialog for the typed number (it hides this dialog and shows it again on back);
 * close ends the login screen.
 */
public class PhoneLoginDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = "PhoneLoginDialog";

    private Activity mActivity;
    private View btn_close;
    private View btn_next;
    private EditText edit_phone_number;

    public PhoneLoginDialog(Activity context) {
        super(context, GetResUtils.getStyleId(context, "WalFFDialogAct"));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(GetResUtils.getLayoutId(context, "wal_ff_phone_login_dialog"));
        // Color 0 makes the window background fully transparent, so only the layout's own views
        // are drawn.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        mActivity = context;
        setCancelable(false);

        btn_close = findViewById(GetResUtils.getId(context, "btn_close"));
        btn_close.setOnClickListener(this);
        btn_next = findViewById(GetResUtils.getId(context, "btn_next"));
        btn_next.setOnClickListener(this);
        edit_phone_number = findViewById(GetResUtils.getId(context, "edit_phone_number"));
        TextView text_app_name = findViewById(GetResUtils.getId(context, "text_app_name"));
        // Shows the host app's label as read from its manifest.
        text_app_name.setText(context.getApplicationInfo().loadLabel(context.getPackageManager()));

        LoginContainerActivity.getInstance().setDialog(this);
        LogUtils.d(TAG, "PhoneLoginDialog");
    }

    @Override
    public void onClick(View v) {
        if (v == btn_close) {
            // Dismissed before finish so the dialog's window is closed before the activity is torn
            // down.
            dismiss();
            mActivity.finish();
        }
        if (v == btn_next) {
            // Surrounding spaces are trimmed, and the trimmed text, even when empty, is what
            // VerificationCodeDialog receives.
            String phoneNum = edit_phone_number.getText().toString().trim();
            LogUtils.d(TAG, "next,phoneNum=" + phoneNum);
            new VerificationCodeDialog(mActivity, this, phoneNum).show();
        }
    }
}
