/*
 * Full-screen, transparent prompt with two buttons: exit only closes it, and next opens the app
 * settings page through NotificationUtil and then closes it. The callback next passes along is
 * kept in a static field, which setListener must fill before the tap. If it is still null, next
 * does nothing and the prompt stays open. The back key is blocked, so the buttons are the only way
 * out.
 */
package com.bralevex.android.firebase.push.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bralevex.android.firebase.R;

public class TipsActivity extends Activity {
    /**
     * Static, so it outlives each instance and is shared by all of them; it is set only through
     * setListener.
     */
    private static NotificationUtil.onSettingListener settingListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Must run before setContentView, because window features cannot be requested once
            // content is set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } catch (Throwable ex) {
        }

        setContentView(R.layout.venus_sdkds_dialog_tips_layout);

        try {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // MATCH_PARENT for both width and height, so the transparent window fills the
            // screen.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } catch (Throwable ex) {
        }

        // The layout must contain both ids, or the listener calls below throw.
        TextView exit_btn = findViewById(R.id.exit_btn);
        TextView next_btn = findViewById(R.id.next_btn);

        exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        next_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set the tap is ignored, which keeps the prompt on screen.
                if (settingListener == null) {
                    return;
                }
                NotificationUtil.openAppSettings(TipsActivity.this, settingListener);
                finish();
            }
        });
    }

    public static void setListener(NotificationUtil.onSettingListener listener) {
        settingListener = listener;
    }

    /**
     * 禁用返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super skips the tracking that starts the back action, so
        // back presses do not close the prompt; other keys go to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
