/*
 * Records on the outer video view's campaign which kind of view was clicked, then passes a click
 * event name to MBridgeVideoView.
 */
package com.mbridge.msdk.video.module;

import android.view.View;
import android.widget.TextView;

import com.mbridge.msdk.widget.ViewClickListener;

final class MBridgeVideoView$12$1 extends ViewClickListener {
    /**
     * Enclosing instance; its this$0 reaches the video view whose campaign is updated.
     */
    final /* synthetic */ MBridgeVideoView$12 this$1;

    MBridgeVideoView$12$1(MBridgeVideoView$12 this$1) {
        super();
        this.this$1 = this$1;
    }

    @Override
    protected final void onViewClick(View view) {
        // Clicks on a TextView are reported as source 1, any other view as source 2
        if (view instanceof TextView) {
            this.this$1.this$0.campaign.setTriggerClickSource(1);
        } else {
            this.this$1.this$0.campaign.setTriggerClickSource(2);
        }
        // Runs after the source is set, so the campaign already carries it.
        MBridgeVideoView.access$18900(this.this$1.this$0, "video_play_click");
    }
}
