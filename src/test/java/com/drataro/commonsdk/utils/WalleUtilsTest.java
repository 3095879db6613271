/*
 * Checks that BitmapUtils.decodeBitmap shrinks an image wider than the limit, and that
 * LogUtils.setDebug(false) stops LogUtils.d from logging.
 */
package com.drataro.commonsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;

/** Walle's image and log helpers. */
@RunWith(RobolectricTestRunner.class)
public class WalleUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void anImageWiderThanTheLimitIsDecodedDownsampled() throws Exception {
        File png = tmp.newFile("wide.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The 400-pixel width is four times the 100 limit, and the decoded width must come out
            // at exactly 100.
            Bitmap.createBitmap(400, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bitmap bm = BitmapUtils.decodeBitmap(png.getPath(), 100, 100);
        assertEquals(100, bm.getWidth());
    }

    @Test
    public void setDebugFalseTurnsLoggingOff() {
        // finally turns debug back on, so later tests still log.
        try {
            LogUtils.setDebug(false);
            LogUtils.d("Test", "hidden");
            // "Test#hidden" under tag "WalleSDK" is the line this call would write with debug on.
            assertFalse(ShadowLog.getLogsForTag("WalleSDK").stream().anyMatch(l -> l.msg.equals("Test#hidden")));
        } finally {
            LogUtils.setDebug(true);
        }
    }
}
