/*
 * Checks the consent dialog that showGdpr opens and the GdprCallback answers it sends to Unity.
 * Setup builds a MainActivity, initialises the SDK with env 0 and clears UnityPlayer.sent.
 * showGdpr calls the bridge, idles the main looper and returns the latest dialog, and answers
 * collects the callback payloads in order. After an accept, a later call answers true at once
 * without a new dialog. After a decline, the next call shows a new dialog and sends nothing until
 * that dialog is answered.
 */
package com.dalmevia.kds.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.widget.TextView;

import com.dalmevia.kds.core.R;
import com.dalmevia.kds.gdpr.common.GDPRController;
import com.dalmevia.kds.gdpr.common.GDPRPolicyTextSpan;
import com.dalmevia.kds.platform.MainActivity;
import com.dalmevia.kds.unity.CpsUnityBridge;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import gameserver.GameServer;

/** showGdpr as Unity calls it: the consent dialog, its answer, and when it comes again. */
@RunWith(RobolectricTestRunner.class)
public class GdprTest {
    private final CpsUnityBridge bridge = CpsUnityBridge.getInstance();
    private Activity activity;

    @Before
    public void init() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        bridge.initNativeSDK(activity, "{\"Cps\":{\"gameId\":\"1001\",\"env\":0,\"passportUrl\":\"" + GameServer.start() + "\"}}");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        UnityPlayer.sent.clear();
    }

    private Dialog showGdpr() {
        bridge.showGdpr();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static List<String> answers() {
        List<String> answers = new ArrayList<>();
        String prefix = "CPSSDKCallback|GdprCallback|";
        for (String m : UnityPlayer.sent) {
            if (m.startsWith(prefix)) answers.add(m.substring(prefix.length()));
        }
        return answers;
    }

    @Test
    public void acceptAnswersTrueAndTheNextCallAnswersAtOnce() {
        Dialog dialog = showGdpr();
        assertTrue(dialog.isShowing());
        TextView text = dialog.findViewById(R.id.gdpr_text);
        // The consent text is expected to hold exactly four GDPRPolicyTextSpan spans.
        assertEquals(4, ((Spanned) text.getText()).getSpans(0, text.length(), GDPRPolicyTextSpan.class).length);
        // No answer may reach Unity while the dialog is still open.
        assertTrue(answers().isEmpty());

        dialog.findViewById(R.id.gdpr_positive).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[true]", answers().toString());

        // The latest dialog is still the first one, so no new dialog was created, and a second
        // true arrives without any click.
        assertEquals(dialog, showGdpr());
        assertEquals("[true, true]", answers().toString());
    }

    @Test
    public void declineAnswersFalseAndTheDialogComesBack() {
        Dialog dialog = showGdpr();
        dialog.findViewById(R.id.gdpr_negative).performClick();
        assertEquals("[false]", answers().toString());

        Dialog again = showGdpr();
        // A new dialog object is expected, and no second false yet, because the answer waits for a
        // click on the new dialog.
        assertNotSame(dialog, again);
        assertTrue(again.isShowing());
        assertEquals("[false]", answers().toString());
    }

    @Test
    public void aListenerHearsOnlyTheAnswerOfItsOwnCall() {
        List<Boolean> first = new ArrayList<>();
        List<Boolean> second = new ArrayList<>();
        // GDPRController is called directly with separate listeners. Each list must get only the
        // answer to its own dialog, so the first listener must not also hear the later true.
        GDPRController.showGDPRDialog(activity, first::add);
        ShadowDialog.getLatestDialog().findViewById(R.id.gdpr_negative).performClick();
        GDPRController.showGDPRDialog(activity, second::add);
        ShadowDialog.getLatestDialog().findViewById(R.id.gdpr_positive).performClick();
        assertEquals("[false]", first.toString());
        assertEquals("[true]", second.toString());
    }
}
