/*
 * Checks the launch path: LaunchActivity passes its start intent, data and extras included, on to
 * MainActivity and finishes, then MainActivity, started with that intent, records itself and the
 * data URI in static fields.
 */
package com.dalmevia.kds.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensTheUnityActivityWithItsIntentAndFinishes() {
        Intent open = new Intent(Intent.ACTION_MAIN).setData(Uri.parse("game://open?level=3")).putExtra("title", "Daily reward");
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, open).setup().get();
        // Robolectric records started activities instead of running them, so the forwarded intent
        // is read back here.
        Intent next = Shadows.shadowOf(launch).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Daily reward", next.getStringExtra("title"));
        assertTrue(launch.isFinishing());

        // Starting MainActivity with the forwarded intent shows the data URI survived the hop.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals(main, MainActivity.mainActivity);
        assertEquals("game://open?level=3", MainActivity.mData);
    }
}
