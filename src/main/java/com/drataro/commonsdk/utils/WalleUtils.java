package com.drataro.commonsdk.utils;

import android.content.Context;
import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import com.dalmevia.kds.core.utils.FFNetUtils;
import com.drataro.commonsdk.common.DataEncoders;
import com.drataro.commonsdk.common.MetaDataUtils;
import com.drataro.commonsdk.common.StringUtils;
import com.drataro.commonsdk.common.UUIDUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Small helpers of the Walle code; each hands over to the shared helper that does the work.
 */
public class WalleUtils {

    public static boolean isNullOrEmpty(String s) {
        return StringUtils.isNullOrEmpty(s);
    }

    /** CRC32 of the UTF-8 text, appended to the order URL as its sign. */
    public static long getCRC32Sign(String content) {
        CRC32 crc32 = new CRC32();
        // Fixed to UTF-8 so the sign does not depend on the device's default charset. content must
        // not be null.
        crc32.update(content.getBytes(StandardCharsets.UTF_8));
        // Unsigned 32 bits, 0 to 4294967295, hence long. For example, "123456789" gives
        // 3421780262.
        return crc32.getValue();
    }

    public static String getDeviceUUID(Context context) {
        return UUIDUtils.getDeviceUUID(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        return FFNetUtils.isNetworkAvailable(context);
    }

    /** Meta-data value from the manifest, "" when absent. */
    public static String getMetaData(Context context, String key) {
        return MetaDataUtils.readSafeStringValue(context, key);
    }

    public static String generateUniqueId() {
        // A random UUID's text hashed to hex; every call gives a new value.
        return DataEncoders.md5Hex(UUID.randomUUID().toString());
    }

    /** Grows the view's touch area by size pixels on each side, through its parent's TouchDelegate. */
    public static void expandTouchArea(final View view, final int size) {
        // The view must have a View parent, or this cast fails.
        final View parent = (View) view.getParent();
        // Posted so the hit rect is read after layout, when the view has its final bounds.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect rect = new Rect();
                view.getHitRect(rect);
                // For example, hit rect (10,10,50,50) with size 8 becomes (2,2,58,58).
                rect.left -= size;
                rect.top -= size;
                rect.right += size;
                rect.bottom += size;
                // A parent holds one TouchDelegate, so expanding a second child of the same parent
                // replaces the first child's delegate.
                parent.setTouchDelegate(new TouchDelegate(rect, view));
            }
        });
    }
}
