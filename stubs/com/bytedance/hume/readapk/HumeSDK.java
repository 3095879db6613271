// Stand-in for ByteDance's HumeSDK: no channel is written into this apk, so the channel is "".
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {
    public static String getChannel(Context context) {
        return "";
    }
}
