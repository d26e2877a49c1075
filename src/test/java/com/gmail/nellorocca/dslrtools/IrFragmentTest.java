/*
 * Checks the infrared remote screen against the emitter returned by ConsumerIrStandIn.install,
 * whose sent list records each pattern in order. Setup installs the emitter before building
 * MainActivity and opens the IR tab. The tests then tap the FAB with different switch settings and
 * compare what was sent, along with notifications, the progress bar, the navigation lock and
 * toasts. The arrays below are the exact patterns expected for each model.
 */
package com.gmail.nellorocca.dslrtools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.SwitchCompat;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import stubs.ConsumerIrStandIn;
import stubs.StartApp;

@RunWith(RobolectricTestRunner.class)
public class IrFragmentTest {

    private static final int[] CANON_1 = {33000, 500, 7300, 500, 200};
    private static final int[] CANON_2 = {33000, 555, 5250, 555, 7143, 555, 200};
    private static final int[] CANON_3 = {33000, 555, 5250, 555, 7143, 555, 1000, 555, 5250, 555, 7143, 555, 1000};
    private static final int[] NIKON = {38400, 2000, 27800, 400, 1600, 400, 3600, 400, 200};

    private ConsumerIrStandIn emitter;
    private MainActivity activity;

    @Before
    public void openIrTab() {
        emitter = ConsumerIrStandIn.install();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_ir);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void eachTapSendsTheModelsNextPatternAndALapseRunsToItsEnd() throws Exception {
        // With the default model, each tap sends the next of its three patterns and wraps back to
        // the first on the fourth tap.
        for (int tap = 0; tap < 4; tap++) {
            activity.findViewById(R.id.irFAB).performClick();
        }
        assertEquals(4, emitter.sent.size());
        assertArrayEquals(CANON_1, emitter.sent.get(0));
        assertArrayEquals(CANON_2, emitter.sent.get(1));
        assertArrayEquals(CANON_3, emitter.sent.get(2));
        assertArrayEquals(CANON_1, emitter.sent.get(3));

        ((Spinner) activity.findViewById(R.id.spinner_ir_models)).setSelection(1);
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.irFAB).performClick();
        assertArrayEquals(NIKON, emitter.sent.get(4));
        // The chosen model is saved by name under CameraModel.
        assertEquals("Nikon", PreferenceManager.getDefaultSharedPreferences(activity).getString("CameraModel", ""));

        ((SwitchCompat) activity.findViewById(R.id.lapse_switch)).setChecked(true);
        ((TextView) activity.findViewById(R.id.lapse_seconds)).setText("0.2");
        ((TextView) activity.findViewById(R.id.lapse_shots)).setText("3");
        // Three shots 0.2 s apart: a running lapse posts an IR-channel notification, shows
        // progressBar2 and locks the navigation.
        activity.findViewById(R.id.irFAB).performClick();
        ShadowNotificationManager notifications = shadowOf(activity.getSystemService(NotificationManager.class));
        assertEquals("my_channel_ir", notifications.getNotification(1).getChannelId());
        assertTrue(activity.findViewById(R.id.progressBar2).isShown());
        assertFalse(activity.findViewById(R.id.bottom_navigation).isEnabled());

        // The lapse is awaited through its progress bar rather than the looper clock; the five
        // earlier sends plus three shots give the eight counted below.
        StartApp.waitUntil(() -> !activity.findViewById(R.id.progressBar2).isShown());
        assertEquals(8, emitter.sent.size());
        assertArrayEquals(NIKON, emitter.sent.get(7));
        assertEquals(0, notifications.size());
        assertTrue(activity.findViewById(R.id.bottom_navigation).isEnabled());
        // not premium: the interstitial
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aDelayedShotSendsOnePulse() throws Exception {
        ((SwitchCompat) activity.findViewById(R.id.delay_switch)).setChecked(true);
        ((TextView) activity.findViewById(R.id.delay_seconds)).setText("0.1");
        activity.findViewById(R.id.irFAB).performClick();
        // Waiting for the first pulse and then 100 ms more gives a second pulse time to appear, so
        // the count of one is meaningful.
        StartApp.waitUntil(() -> !emitter.sent.isEmpty());
        Thread.sleep(100);
        // Idling lets posted UI work run before the navigation is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(1, emitter.sent.size());
        assertTrue(activity.findViewById(R.id.bottom_navigation).isEnabled());
    }

    @Test
    public void aLapseNeedsTwoShotsAndBulbAndLapseExcludeEachOther() {
        SwitchCompat bulb = activity.findViewById(R.id.bulb_switch);
        SwitchCompat lapse = activity.findViewById(R.id.lapse_switch);
        bulb.setChecked(true);
        // Checking lapse unchecks bulb and checking bulb unchecks lapse, so at most one is on.
        lapse.setChecked(true);
        assertFalse(bulb.isChecked());
        bulb.setChecked(true);
        assertFalse(lapse.isChecked());

        lapse.setChecked(true);
        ((TextView) activity.findViewById(R.id.lapse_seconds)).setText("2");
        ((TextView) activity.findViewById(R.id.lapse_shots)).setText("1");
        activity.findViewById(R.id.irFAB).performClick();
        // One shot is not a lapse: the FAB only shows a toast and nothing reaches the emitter.
        assertEquals(activity.getString(R.string.alert_timelapse), ShadowToast.getTextOfLatestToast());
        assertTrue(emitter.sent.isEmpty());
    }
}
