/*
 * Exercises the golden-hour screen, which MainActivity opens first, after WebServices.start runs
 * in setup. search types a city and fires the keyboard's search action, and waitForTimes holds
 * until the progress bar is gone. The eight shown times are then compared with expectedHours,
 * which computes sunrise and sunset independently with suncalc. The tests also cover the
 * 12/24-hour toggle, the three-entry recent list, the date picker and the empty view for unknown
 * or unreachable places.
 */
package com.gmail.nellorocca.dslrtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.shredzone.commons.suncalc.SunTimes;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import stubs.StartApp;
import stubs.WebServices;

@RunWith(RobolectricTestRunner.class)
public class GoldenFragmentTest {

    /**
     * These are the eight time views in display order; shownHours reads them in this order, so it
     * must match the order of the list that expectedHours builds.
     */
    private static final int[] HOURS = {R.id.text_start_blue1, R.id.text_end_blue1, R.id.text_start_golden1,
            R.id.text_end_golden1, R.id.text_start_golden2, R.id.text_end_golden2, R.id.text_start_blue2,
            R.id.text_end_blue2};

    private MainActivity activity;

    @Before
    public void start() throws Exception {
        WebServices.start();
        // Starting in 24-hour format lets the first assertions use the HH:mm:ss pattern.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isAmPm", false).apply();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void eachCityShowsItsOwnBlueAndGoldenHoursIn24hThenAmPm() throws Exception {
        search("Rome");
        assertEquals(expectedHours("Europe/Rome", 41.9028, 12.4964, LocalDate.now(ZoneId.of("Europe/Rome")), "HH:mm:ss"), shownHours());
        search("Sydney");
        LocalDate sydneyToday = LocalDate.now(ZoneId.of("Australia/Sydney"));
        assertEquals(expectedHours("Australia/Sydney", -33.8688, 151.2093, sydneyToday, "HH:mm:ss"), shownHours());

        // The hour menu item switches to 12-hour format, hence the hh:mm:ss a pattern for the same
        // Sydney times.
        shadowOf(activity).clickMenuItem(R.id.action_hour);
        assertEquals(expectedHours("Australia/Sydney", -33.8688, 151.2093, sydneyToday, "hh:mm:ss a"), shownHours());
        // each redraw starts from the service's times: Sydney's sunset is on the next day in UTC
        shadowOf(activity).clickMenuItem(R.id.action_hour);
        assertEquals(expectedHours("Australia/Sydney", -33.8688, 151.2093, sydneyToday, "HH:mm:ss"), shownHours());
        // The latest search heads the recent list and pushes the earlier one down.
        assertEquals("Sydney", text(R.id.textFirstRecent));
        assertEquals("Rome", text(R.id.textSecondRecent));
    }

    @Test
    public void anUnknownCityOrAnUnreachableServiceLeavesTheEmptyView() throws Exception {
        search("Atlantis");
        assertTrue(activity.findViewById(R.id.golden_empty_layout).isShown());
        assertFalse(activity.findViewById(R.id.golden_loaded_layout).isShown());
        assertFalse(activity.findViewById(R.id.progress_bar).isShown());
        // An unknown place is not added to the recent list, so the first recent slot stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.textFirstRecent).getVisibility());

        String address = System.getProperty("webservices.address");
        // nothing listens on port 1: as with no network
        System.setProperty("webservices.address", "127.0.0.1:1");
        // finally restores the address even if the search throws, so later tests reach the service
        // again.
        try {
            search("Rome");
        } finally {
            System.setProperty("webservices.address", address);
        }
        assertFalse(activity.findViewById(R.id.progress_bar).isShown());
        assertTrue(activity.findViewById(R.id.golden_empty_layout).isShown());
        // no times to redraw
        shadowOf(activity).clickMenuItem(R.id.action_hour);
        assertFalse(activity.findViewById(R.id.golden_loaded_layout).isShown());
    }

    @Test
    public void aRecentPlaceReloadsAndMovesToTheTopAndAnotherDateRefetches() throws Exception {
        search("Rome");
        search("Tokyo");
        search("Sydney");
        // Before this tap the list reads Sydney, Tokyo, Rome; picking Rome from the third slot
        // moves it to the top and shifts the other two down.
        activity.findViewById(R.id.textThirdRecent).performClick();
        waitForTimes();
        assertEquals(Arrays.asList("Rome", "Sydney", "Tokyo"), Arrays.asList(text(R.id.textFirstRecent),
                text(R.id.textSecondRecent), text(R.id.textThirdRecent)));
        assertEquals(expectedHours("Europe/Rome", 41.9028, 12.4964, LocalDate.now(ZoneId.of("Europe/Rome")), "HH:mm:ss"),
                shownHours());

        shadowOf(activity).clickMenuItem(R.id.action_calendar);
        ShadowLooper.idleMainLooper();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 5 appears as 6 in the date label checked
        // below.
        picker.updateDate(2027, 5, 21);
        // The hours are captured before confirming, so waitUntil can tell when the refetched times
        // replace them.
        List<String> today = shownHours();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // no progress bar for a new date: wait for the new hours
        StartApp.waitUntil(() -> !shownHours().equals(today));
        assertEquals("2027 / 6 / 21", text(R.id.textDate));
        assertEquals(expectedHours("Europe/Rome", 41.9028, 12.4964, LocalDate.of(2027, 6, 21), "HH:mm:ss"),
                shownHours());

        // Clearing the search field returns the screen to its empty view within the second of
        // looper time that follows.
        activity.findViewById(R.id.place_autocomplete_clear_button).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(activity.findViewById(R.id.golden_empty_layout).isShown());
        assertFalse(activity.findViewById(R.id.golden_loaded_layout).isShown());
    }

    private void search(String city) throws Exception {
        TextView searchBox = activity.findViewById(R.id.place_autocomplete_search_input);
        searchBox.setText(city);
        searchBox.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForTimes();
    }

    private void waitForTimes() throws Exception {
        View progress = activity.findViewById(R.id.progress_bar);
        // The progress bar going away marks a finished lookup; the extra second of looper time
        // then runs the UI updates posted after it.
        StartApp.waitUntil(() -> progress.getVisibility() != View.VISIBLE);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** The hours as the screen lists them: blue and golden in the morning, golden and blue at night. */
    private static List<String> expectedHours(String zone, double latitude, double longitude, LocalDate day, String format) {
        // Sun times are computed from the start of the day in the city's own zone, then moved into
        // that zone so they format as local clock times.
        SunTimes sun = SunTimes.compute().on(day.atStartOfDay(ZoneId.of(zone))).at(latitude, longitude).execute();
        ZonedDateTime rise = sun.getRise().withZoneSameInstant(ZoneId.of(zone));
        ZonedDateTime set = sun.getSet().withZoneSameInstant(ZoneId.of(zone));
        // Locale.US fixes the AM/PM marker of the a pattern, whatever the default locale is.
        DateTimeFormatter f = DateTimeFormatter.ofPattern(format, Locale.US);
        // Blue hour is the hour before sunrise and the hour after sunset, and golden hour the hour
        // after sunrise and the hour before sunset, which is why rise and set each appear twice.
        return Arrays.asList(rise.minusHours(1).format(f), rise.format(f), rise.format(f), rise.plusHours(1).format(f),
                set.minusHours(1).format(f), set.format(f), set.format(f), set.plusHours(1).format(f));
    }

    private List<String> shownHours() {
        String[] shown = new String[HOURS.length];
        for (int i = 0; i < HOURS.length; i++) {
            shown[i] = text(HOURS[i]);
        }
        return Arrays.asList(shown);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
