/*
 * Drives the exposure screen of a real MainActivity under Robolectric, with setup opening the
 * exposure tab. Each test picks spinner entries or types into fields and reads the computed ND or
 * star result. It then starts the countdown with the FAB and advances the main looper's clock to
 * check the notification, progress bar, navigation lock, vibration and end-of-countdown
 * interstitial. Both tests share the notification shadow captured in setup.
 */
package com.gmail.nellorocca.dslrtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.RadioButton;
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
import org.robolectric.shadows.ShadowVibrator;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ExposureFragmentTest {

    private MainActivity activity;
    private ShadowNotificationManager notifications;

    @Before
    public void openExposureTab() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_exposure);
        // Selecting a tab commits a fragment transaction asynchronously, so idling the looper
        // attaches ExposureFragment before its views are looked up.
        ShadowLooper.idleMainLooper();
        notifications = shadowOf(activity.getSystemService(NotificationManager.class));
    }

    @Test
    public void ndAndStarResultsAndACountdownToItsEnd() {
        select(R.id.spinner_shutter, "1/125");
        select(R.id.spinner_stop, "10");
        // 1/125 s lengthened by 10 stops is 2^10/125 = 1024/125 = 8.192 s, shown to two decimals.
        assertEquals("0h 0m 8.19s", text(R.id.nd_result));

        ((RadioButton) activity.findViewById(R.id.radioButton2)).setChecked(true);
        ((TextView) activity.findViewById(R.id.star_lens_length)).setText("50");
        assertFalse(((RadioButton) activity.findViewById(R.id.radioButton)).isChecked());
        // With the star option checked, the result follows the lens length instead: 500/50 = 10.0
        // s here, and 500/600 ≈ 0.833 s in the next test.
        assertEquals("0h 0m 10.0s", text(R.id.nd_result));

        activity.findViewById(R.id.ndFAB).performClick();
        Notification countdown = notifications.getNotification(1);
        assertEquals("my_channel_exp", countdown.getChannelId());
        assertTrue((countdown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertTrue(activity.findViewById(R.id.progressBar3).isShown());
        assertFalse(activity.findViewById(R.id.bottom_navigation).isEnabled());

        // The countdown starts at 10 s, so 4 s of looper time leave 6 on the screen and in the
        // notification text.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals("6 s", text(R.id.textNdCountDown));
        assertTrue(notifications.getNotification(1).extras.getString(Notification.EXTRA_TEXT).endsWith(" 6"));

        // Seven more seconds pass the end: the notification is cancelled, a 500 ms vibration fires
        // and the screen returns to its result view.
        ShadowLooper.idleMainLooper(7, TimeUnit.SECONDS);
        assertEquals(0, notifications.size());
        assertEquals(500, ((ShadowVibrator) shadowOf(activity.getSystemService(android.os.Vibrator.class))).getMilliseconds());
        assertTrue(activity.findViewById(R.id.bottom_navigation).isEnabled());
        assertTrue(activity.findViewById(R.id.nd_result).isShown());
        assertFalse(activity.findViewById(R.id.progressBar3).isShown());
        // not premium: the interstitial
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void starErrorsTooShortAndStoppedCountdowns() {
        ((RadioButton) activity.findViewById(R.id.radioButton2)).setChecked(true);
        assertEquals(activity.getString(R.string.error_star), text(R.id.nd_result));
        activity.findViewById(R.id.ndFAB).performClick();
        assertEquals(activity.getString(R.string.star_bad_argument), ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.star_lens_length)).setText("abc");
        assertEquals(activity.getString(R.string.error_star), text(R.id.nd_result));

        ((TextView) activity.findViewById(R.id.star_lens_length)).setText("600");
        assertEquals("0h 0m 0.833s", text(R.id.nd_result));
        activity.findViewById(R.id.ndFAB).performClick();
        // 0.833 s is too short to count down, so the FAB only shows a toast and posts no
        // notification.
        assertEquals(activity.getString(R.string.not_enough_time), ShadowToast.getTextOfLatestToast());
        assertEquals(0, notifications.size());

        ((RadioButton) activity.findViewById(R.id.radioButton)).setChecked(true);
        select(R.id.spinner_shutter, "30");
        activity.findViewById(R.id.ndFAB).performClick();
        assertEquals(1, notifications.size());
        // A second tap on a running countdown stops it: the notification goes and the navigation
        // is enabled again.
        activity.findViewById(R.id.ndFAB).performClick();
        assertEquals(0, notifications.size());
        assertTrue(activity.findViewById(R.id.bottom_navigation).isEnabled());
        // Running the clock past the 30 s that was set shows no interstitial, so a stopped
        // countdown does not reach its end actions.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
    }

    private void select(int spinnerId, String entry) {
        Spinner spinner = activity.findViewById(spinnerId);
        // Every entry is compared, so with duplicates the last match wins, and with no match the
        // selection stays as it was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(entry)) {
                spinner.setSelection(i);
            }
        }
        // Idling lets the selection callbacks posted to the main looper recompute the result
        // before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
