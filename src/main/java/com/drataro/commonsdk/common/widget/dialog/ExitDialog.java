/*
 * Blocking full-screen dialog with a warning text and a single quit button. Clicking the button
 * dismisses the dialog, then calls the supplied listener, or ends the process with System.exit(0)
 * when no listener was given.
 */
package com.drataro.commonsdk.common.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.drataro.commonsdk.common.StringUtils;

public class ExitDialog extends BaseDialog {
    private final String warningMessage;
    private final String quitButtonText;
    private final OnExitListener onExitListener;

    public ExitDialog(Context context, String warningMessageText, String quitButtonText, OnExitListener onExitListener) {
        super(context);
        this.warningMessage = warningMessageText;
        this.quitButtonText = quitButtonText;
        this.onExitListener = onExitListener;
    }

    @Override
    public void initViews() {
        final TextView warningMsgTv = findViewById(getViewIdValue("warning_tv"));
        // A null or empty message leaves the text already in the layout in place; the view stays
        // visible.
        if (StringUtils.isNotNullAndNotEmpty(warningMessage)) {
            warningMsgTv.setText(warningMessage);
        }
        final Button quitBt = findViewById(getViewIdValue("quit_bt"));
        // Same rule for the button: empty text keeps the layout's own label.
        if (StringUtils.isNotNullAndNotEmpty(quitButtonText)) {
            quitBt.setText(quitButtonText);
        }
        quitBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the listener or the exit runs with the dialog already
                // closed.
                ExitDialog.this.dismiss();
                if (null != onExitListener) {
                    onExitListener.exitNow();
                } else {
                    // Without a listener the whole process terminates with status 0.
                    System.exit(0);
                }
            }
        });
    }

    @Override
    public String currentContentViewLayoutName() {
        // Also the prefix for the warning_tv and quit_bt ids looked up in initViews.
        return "wal_common_base_exit_app_dialog";
    }

    public interface OnExitListener {
        void exitNow();
    }
}
