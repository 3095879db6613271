/*
 * Builds a second, non-cancelable GDPR dialog on the shared gdpr_dialog layout, replacing its text
 * and button labels with the cancel-step strings. The owner sets the listener after construction.
 * Each button dismisses first and then calls the listener, so a listener that opens another dialog
 * does so after this one is closed.
 */
package com.dalmevia.kds.gdpr.common;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dalmevia.kds.core.R;
import com.dalmevia.kds.core.utils.LogUtil;

/**
 * Asks a user who declines whether to go back to the policy (positive) or decline (negative);
 * both buttons close the dialog and report to the listener.
 */
public class GDPRCancelDialog extends Dialog {

    /**
     * Null until setDialogListener is called; a click before that only closes the dialog.
     */
    private IGDPRDialogListener mDialogListener;

    public GDPRCancelDialog(Activity activity, int from) {
        super(activity);
        LogUtil.d("gdpr", "GDPRCancelDialog from:" + from);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.gdpr_dialog);
        // Back presses cannot close it, so the dialog ends only through one of its two buttons.
        setCancelable(false);
        ((TextView) findViewById(R.id.gdpr_text)).setText(R.string.gdpr_cancel_text);

        Button back = findViewById(R.id.gdpr_positive);
        back.setText(R.string.gdpr_cancel_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != mDialogListener) {
                    mDialogListener.onPositiveClick();
                }
            }
        });
        Button decline = findViewById(R.id.gdpr_negative);
        decline.setText(R.string.gdpr_decline);
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != mDialogListener) {
                    mDialogListener.onNegativeClick();
                }
            }
        });
    }

    public void setDialogListener(IGDPRDialogListener dialogListener) {
        mDialogListener = dialogListener;
    }
}
